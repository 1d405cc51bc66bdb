package oracle.odi.domain.project.interfaces;

import java.util.Collection;
import java.util.Map;

/**
 * Helpers that move persisted objects between a collection and a map keyed by some property.
 */
public class MappingManager
{
  /**
   * Generic Interface to avoid duplicating similar code for the
   * initialization of a map from a collection and vice versa.
   */
  public interface IKeyRetriever<Key, Persisted extends IOptionnallyPersistedObject>
  {
    public Key retrieveKey(Persisted pPersisted);
  }

  /**
   * Instances come only from the shared getters below, since the constructor is private; they hold
   * no state, so one instance serves all callers.
   */
  public static class KeyRetrieverColumnName implements IKeyRetriever<String, TargetColumn>
  {
    private KeyRetrieverColumnName()
    {
    }

    @Override
    public String retrieveKey(TargetColumn pPersisted)
    {
      return pPersisted.getName();
    }
  }

  static class KeyRetrieverTargetMappingName implements IKeyRetriever<String, TargetMapping>
  {
    private KeyRetrieverTargetMappingName()
    {
    }

    @Override
    public String retrieveKey(TargetMapping pTargetMapping)
    {
      return pTargetMapping.getTargetColumn().getName();
    }
  }

  static class KeyRetrieverTargetMappingDataSet implements IKeyRetriever<DataSet, TargetMapping>
  {
    private KeyRetrieverTargetMappingDataSet()
    {
    }

    @Override
    public DataSet retrieveKey(TargetMapping pTargetMapping)
    {
      return pTargetMapping.getParentDataSet();
    }
  }


  //
  // Public lookup methods
  //
  
  private static KeyRetrieverColumnName sKeyRetrieverColumnName = new KeyRetrieverColumnName();

  public static KeyRetrieverColumnName getKeyRetrieverColumnName()
  {
    return sKeyRetrieverColumnName;
  }

  private static KeyRetrieverTargetMappingDataSet sKeyRetrieverTargetMappingDataSet = new KeyRetrieverTargetMappingDataSet();

  public static KeyRetrieverTargetMappingDataSet getKeyRetrieverTargetMappingDataSet()
  {
    return sKeyRetrieverTargetMappingDataSet;
  }

  private static KeyRetrieverTargetMappingName sKeyRetrieverTargetMappingName = new KeyRetrieverTargetMappingName();

  public static KeyRetrieverTargetMappingName getKeyRetrieverTargetMappingName()
  {
    return sKeyRetrieverTargetMappingName;
  }

  /**
   * Generic method which initializes a map of objects indexed by a particular key
   * from an associated collection of persisted objects associated to the object
   * which contains the map being initialized. 
   */
  public static <Key, Persisted extends IOptionnallyPersistedObject> void initializeMapFromPersistedCollection(Collection< Persisted> pCollection, Map< Key, Persisted > pMap, IKeyRetriever< Key, Persisted > pKeyRetriever)
  {
    for (Persisted alreadyPersisted: pCollection)
    {
      // The map is not cleared first, so existing entries stay; if two elements give the same key,
      // the later one replaces the earlier.
      pMap.put(pKeyRetriever.retrieveKey(alreadyPersisted),alreadyPersisted);
    }
  }

  /**
   * Generic method which repopulates a collection with the persisted objects
   * held as values of the given map.
   */
  public static <Key, Persisted extends IOptionnallyPersistedObject> void populatePersistedCollectionFromMap(Map< Key, Persisted > pMap, Collection< Persisted> pCollection, IKeyRetriever< Key, Persisted > pKeyRetriever)
  {
    // Cleared first so the collection ends up holding exactly the persisted values of the map, in
    // the map's iteration order.
    pCollection.clear();
    for (Persisted persistable: pMap.values())
    {
      // Objects not yet persisted stay only in the map.
      if(persistable.isPersisted())
      {
        pCollection.add(persistable);
      }
    }
  }

}
