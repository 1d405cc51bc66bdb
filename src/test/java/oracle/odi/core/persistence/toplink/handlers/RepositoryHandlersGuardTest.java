/*
 * Checks the integrity guards run when repository objects are deleted or saved. Fixture rows are
 * inserted straight through work JDBC. By the expected messages, the third column of each row
 * names the id the row refers to. Each parameter set tries to remove a referenced object, expects
 * a RepositoryIntegrityViolationException with the given message, and then removes an unreferenced
 * one. The mapping test saves mappings whose name is taken, with and without a folder, and then
 * updates an existing one. refusal pulls the violation's message out of whatever the transaction
 * throws.
 */
package oracle.odi.core.persistence.toplink.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.stream.Stream;

import oracle.odi.core.RepositoryCoreTestSupport;
import oracle.odi.core.repository.RepositoryIntegrityViolationException;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiKMTemplate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The integrity guards refuse a referenced object's deletion, and a mapping name used twice
 * in a folder, with their messages; unreferenced objects go.
 */
class RepositoryHandlersGuardTest extends RepositoryHandlersTestSupport
{
  /**
   * Each set gives the entity class, the id of a referenced row, the id of a row nothing refers to
   * (3), and the expected refusal text.
   */
  static Stream<Arguments> referencedObjects()
  {
    return Stream.of(
        Arguments.of(ComponentKMLine.class, 1, 3,
            "The knowledge module line L1 cannot be removed: it is referenced by [L2] [L4] ."),
        // a template used by knowledge modules lists only them, even when templates refer to it
        Arguments.of(OdiKMTemplate.class, 1, 3, "The template T1 cannot be removed: it is referenced by [KM1] ."),
        Arguments.of(OdiKMTemplate.class, 2, 3, "The template T2 cannot be removed: it is referenced by [T3] ."));
  }

  @ParameterizedTest
  @MethodSource("referencedObjects")
  void referencedObjectIsKeptUnreferencedGoes(Class<?> pClass, int pReferencedId, int pFreeId, String pMessage)
  {
    // L2 and L4 point at L1; L3 points at nothing.
    mWorkJdbc.update("INSERT INTO SNP_KM_LINE VALUES (1, 'L1', NULL), (2, 'L2', 1), (3, 'L3', NULL), (4, 'L4', 1)");
    // T3 points at T2 and T4 points at T1. Nothing points at T3, so it can be removed.
    mWorkJdbc.update("INSERT INTO SNP_KM_TEMPLATE VALUES (1, 'T1', NULL), (2, 'T2', NULL), (3, 'T3', 2), (4, 'T4', 1)");
    // KM1 uses template 1. This is why T1's message lists KM1 and not T4.
    mWorkJdbc.update("INSERT INTO SNP_KM VALUES (1, 'KM1', 1)");

    // The refused transaction rolls back, so the referenced row is still there afterwards.
    assertEquals(pMessage, refusal(() -> inTransaction(em -> em.remove(em.find(pClass, pReferencedId)))));
    // The free row's removal goes through while the referenced row is still found in the same
    // transaction.
    inTransaction(em -> {
      em.remove(em.find(pClass, pFreeId));
      assertNotNull(em.find(pClass, pReferencedId));
    });
  }

  @Test
  void mappingNameIsUniqueInItsFolder()
  {
    // The first M1 has no folder; the second is a reusable M1 inside F. Both save in one
    // transaction because they differ in folder.
    final OdiFolder folder = new OdiFolder("F", null);
    final MapRootContainer first = new MapRootContainer("M1", null, false);
    inTransaction(em -> {
      em.persist(folder);
      em.persist(first);
      em.persist(new MapRootContainer("M1", folder, true));
    });

    // Same name, no folder and not reusable collides with the first mapping.
    assertEquals("A mapping with this name already exists in this folder.",
        refusal(() -> inTransaction(em -> em.persist(new MapRootContainer("M1", null, false)))));
    // The reusable variant gives its own message.
    assertEquals("A reusable mapping with this name already exists in this folder.",
        refusal(() -> inTransaction(em -> em.persist(new MapRootContainer("M1", folder, true)))));
    // an update keeps its own name
    inTransaction(em -> em.merge(first).setMetadataVersion("11"));
    // The merge commits without a refusal even though M1 exists, because the row being updated is
    // the one holding the name.
    assertEquals("[11, 12]", mWorkJdbc.queryForList("SELECT METADATA_VERSION FROM SNP_MAPPING ORDER BY 1", String.class)
        .toString());
  }

  /**
   * @return the message of the integrity violation the work fails with
   */
  private static String refusal(Runnable pWork)
  {
    // assertThrows fails the test if the work throws no RuntimeException. The thrown exception and
    // the violation class are passed to RepositoryCoreTestSupport.cause, and the message of its
    // result is returned.
    return RepositoryCoreTestSupport.cause(assertThrows(RuntimeException.class, pWork::run),
        RepositoryIntegrityViolationException.class).getMessage();
  }
}
