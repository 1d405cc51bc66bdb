/*
 * Round-trips a list of target mappings through a map and back: the map is filled from the list
 * under a key chosen by a key retriever, then edited, then written back into the same list. The
 * written list keeps each persisted key in its place with the map's current value and leaves out
 * an entry built with both flags false. A second fill keyed by data set shows which of two
 * mappings sharing one key is kept.
 */
package oracle.odi.domain.project.interfaces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A map built from the persisted target mappings, changed, and written back keeping only the
 * persisted values.
 */
class DomainServicesMappingManagerTest
{
  @Test
  void mapAndCollectionRoundTripKeepsPersistedValues()
  {
    DataSet orders = new DataSet();
    TargetMapping id = new TargetMapping(new TargetColumn("ID", true), orders, true);
    TargetMapping name = new TargetMapping(new TargetColumn("NAME", true), orders, true);
    // A mutable copy, because populatePersistedCollectionFromMap writes its result back into this
    // list.
    List<TargetMapping> persisted = new ArrayList<TargetMapping>(Arrays.asList(id, name));

    // LinkedHashMap keeps insertion order, so the key-order assertion holds only when filling
    // follows the list order.
    Map<String, TargetMapping> byColumn = new LinkedHashMap<String, TargetMapping>();
    MappingManager.initializeMapFromPersistedCollection(persisted, byColumn, MappingManager.getKeyRetrieverTargetMappingName());
    assertEquals(Arrays.asList("ID", "NAME"), new ArrayList<String>(byColumn.keySet()));

    TargetMapping renamed = new TargetMapping(new TargetColumn("NAME", true), orders, true);
    byColumn.put("NAME", renamed);
    // Both flags are false here, and the next assertion shows this entry does not reach the list.
    byColumn.put("DRAFT", new TargetMapping(new TargetColumn("DRAFT", false), orders, false));
    MappingManager.populatePersistedCollectionFromMap(byColumn, persisted, MappingManager.getKeyRetrieverTargetMappingName());
    // ID is unchanged and NAME now holds the replacement, in the same position as before.
    assertEquals(Arrays.asList(id, renamed), persisted);

    Map<DataSet, TargetMapping> byDataSet = new LinkedHashMap<DataSet, TargetMapping>();
    // Both mappings share one data set, and the assertion requires the later one, renamed, to be
    // kept.
    MappingManager.initializeMapFromPersistedCollection(persisted, byDataSet, MappingManager.getKeyRetrieverTargetMappingDataSet());
    assertSame(renamed, byDataSet.get(orders));
  }
}
