/*
 * Checks what saving a mapping does to the mapping itself. After a persist, the mapping holds the
 * entity manager of the saving transaction and a references list naming its folder. After an
 * update, the PROPERTIES column is rewritten as name, folder and reusable lines. A mapping marked
 * with metadata version "11" keeps the references info it was given. Once the static edition check
 * is switched off, that info is rebuilt, which is empty for a mapping with no folder.
 */
package oracle.odi.core.persistence.toplink.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.project.OdiFolder;

import org.junit.jupiter.api.Test;

/**
 * A saved mapping gets the entity manager of its session, its references info and its
 * properties list rebuilt; a compatible (11g) mapping that may not be edited keeps its references
 * info unless the check is switched off.
 */
class RepositoryHandlersMappingTest extends RepositoryHandlersTestSupport
{
  @Test
  void savedMappingGetsEntityManagerAndRebuiltProperties()
  {
    final OdiFolder folder = new OdiFolder("Sales", null);
    final MapRootContainer mapping = new MapRootContainer("LoadOrders", folder, false);
    // The lambdas can capture only effectively final locals, so the entity manager is passed out
    // through this holder.
    final AtomicReference<IOdiEntityManager> used = new AtomicReference<IOdiEntityManager>();
    inTransaction(em -> {
      used.set(em);
      em.persist(folder);
      em.persist(mapping);
    });
    assertSame(used.get(), mapping.getEntityManager());
    // The folder's id is assigned when it is persisted. For example, id 5 gives the single entry
    // "OdiFolder:5".
    assertEquals(Collections.singletonList("OdiFolder:" + folder.getFolderId()), mapping.getReferencesInfo());

    // merge returns the managed copy, and the rename is applied to that copy. The local mapping
    // stays detached.
    inTransaction(em -> em.merge(mapping).setName("LoadAllOrders"));
    // There is no WHERE clause because this test stores exactly one mapping.
    assertEquals("name=LoadAllOrders\nfolder=Sales\nreusable=false",
        mWorkJdbc.queryForObject("SELECT PROPERTIES FROM SNP_MAPPING", String.class));

    // read again in a later transaction, renamed and saved: it has that transaction's entity manager
    final AtomicReference<MapRootContainer> read = new AtomicReference<MapRootContainer>();
    // The holder is reset to the new transaction's entity manager before the find.
    inTransaction(em -> {
      used.set(em);
      read.set(em.find(MapRootContainer.class, mapping.getInternalId()));
      // The instance is managed, so the rename is written at commit without persist or merge.
      read.get().setName("LoadEveryOrder");
    });
    assertSame(used.get(), read.get().getEntityManager());
    assertEquals("name=LoadEveryOrder\nfolder=Sales\nreusable=false",
        mWorkJdbc.queryForObject("SELECT PROPERTIES FROM SNP_MAPPING", String.class));
  }

  @Test
  void compatibleMappingReferencesFollowTheEditionCheck()
  {
    final MapRootContainer reusable = new MapRootContainer("Reusable", null, true);
    reusable.setMetadataVersion("11");
    // The entry is set before the save, so the assertion shows whether the save rebuilt it.
    reusable.getReferencesInfo().add("stale");
    inTransaction(em -> em.persist(reusable));
    assertEquals(Collections.singletonList("stale"), reusable.getReferencesInfo());

    // The switch is static, so the finally block restores it; otherwise later tests would run
    // without the check.
    CompatibleMappingEditionHandler.setDisableCompatibleModificationChecking(true);
    try
    {
      final MapRootContainer other = new MapRootContainer("Other", null, true);
      other.setMetadataVersion("11");
      other.getReferencesInfo().add("stale");
      inTransaction(em -> em.persist(other));
      // With the check off, the stale entry is dropped. A mapping with no folder has no
      // references, so the list is empty.
      assertEquals(Collections.emptyList(), other.getReferencesInfo());
    }
    finally
    {
      CompatibleMappingEditionHandler.setDisableCompatibleModificationChecking(false);
    }
  }
}
