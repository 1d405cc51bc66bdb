package oracle.odi.domain.mapping;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.project.OdiFolder;

/**
 * The root of a mapping: table SNP_MAPPING of the work repository. Its properties list (column
 * PROPERTIES) lists its attributes as "name=value" lines; its references info lists the objects
 * it refers to.
 */
public class MapRootContainer
{
  private Number mInternalId;
  private String mName;
  private OdiFolder mParentFolder;
  /**
   * Must not be null, since isReusableMapping unboxes it.
   */
  private Boolean mReusableMapping = Boolean.FALSE;
  /**
   * New mappings start in the "12" format.
   */
  private String mMetadataVersion = "12";
  private String mPropertiesList;
  /**
   * Transient, so it is not stored with the mapping. updateReferencesInfo fills it again.
   */
  private transient List<String> mReferencesInfo = new ArrayList<String>();
  private transient IOdiEntityManager mEntityManager;

  protected MapRootContainer()
  {
  }

  /**
   * @param pFolder the folder of the mapping, or null
   * @param pReusableMapping true for a reusable mapping
   */
  public MapRootContainer(String pName, OdiFolder pFolder, boolean pReusableMapping)
  {
    mName = pName;
    mParentFolder = pFolder;
    // Autoboxed, so the field is never null after this constructor.
    mReusableMapping = pReusableMapping;
  }

  public Number getInternalId()
  {
    return mInternalId;
  }

  public String getName()
  {
    return mName;
  }

  public void setName(String pName)
  {
    mName = pName;
  }

  public OdiFolder getFolder()
  {
    return mParentFolder;
  }

  public boolean isReusableMapping()
  {
    return mReusableMapping;
  }

  /**
   * @return "11" for a mapping kept in the compatible format, "12" otherwise
   */
  public String getMetadataVersion()
  {
    return mMetadataVersion;
  }

  public void setMetadataVersion(String pMetadataVersion)
  {
    mMetadataVersion = pMetadataVersion;
  }

  public IOdiEntityManager getEntityManager()
  {
    return mEntityManager;
  }

  public void setEntityManager(IOdiEntityManager pEntityManager)
  {
    mEntityManager = pEntityManager;
  }

  /**
   * @return true if the mapping keeps the entity manager it was given instead of that of the
   *         session it is read or written in; no mapping here does
   */
  public boolean useExtendedEntityManager()
  {
    return false;
  }

  /**
   * Rebuilds the properties list from the current attributes.
   */
  public void rebuildPropertiesList()
  {
    // setName and the other setters do not call this, so it must be called after attributes
    // change. Name M1 with no folder gives "name=M1\nfolder=\nreusable=false".
    mPropertiesList = "name=" + mName + "\nfolder=" + (mParentFolder == null ? "" : mParentFolder.getName())
        + "\nreusable=" + mReusableMapping;
  }

  public List<String> getReferencesInfo()
  {
    // The live list, not a copy.
    return mReferencesInfo;
  }

  /**
   * Records the objects the mapping refers to: its folder.
   */
  public void updateReferencesInfo()
  {
    // Cleared first, so repeated calls do not duplicate entries.
    mReferencesInfo.clear();
    if (mParentFolder != null)
    {
      // The folder id is null until the folder is stored, which would record "OdiFolder:null".
      mReferencesInfo.add("OdiFolder:" + mParentFolder.getFolderId());
    }
  }

  /**
   * Drops the references info of objects that the mapping no longer refers to.
   */
  public void removeUnusedReferences()
  {
    // Only an absent folder drops entries. A changed folder keeps its old entry until
    // updateReferencesInfo runs.
    if (mParentFolder == null)
    {
      mReferencesInfo.clear();
    }
  }
}
