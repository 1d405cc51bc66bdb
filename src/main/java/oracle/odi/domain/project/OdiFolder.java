package oracle.odi.domain.project;

/**
 * A folder of a project: table SNP_FOLDER of the work repository. A folder may sit in a
 * parent folder.
 */
public class OdiFolder
{
  private Number folderId;
  private String name;
  private OdiFolder parentFolder;

  protected OdiFolder()
  {
  }

  /**
   * @param pParentFolder the folder it is in, or null for a folder at the top of the project
   */
  public OdiFolder(String pName, OdiFolder pParentFolder)
  {
    // folderId stays null until the folder is stored.
    name = pName;
    parentFolder = pParentFolder;
  }

  public Number getFolderId()
  {
    return folderId;
  }

  public String getName()
  {
    return name;
  }
}
