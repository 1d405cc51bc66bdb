/*
 * Each test gets a new master with repository ID 1, a new work repository, an instance logged in
 * as SUPERVISOR, and a JdbcTemplate on the master's DataSource; @AfterEach closes the instance.
 * The tests run Spring TransactionTemplates on the instance's transaction manager and use plain
 * JDBC counts to see what was committed. They check that entity and JDBC writes commit and roll
 * back together, and that REQUIRES_NEW runs an independent inner transaction. They also check that
 * commit failures become Spring data access exceptions, that a failing pre-commit handler's own
 * exception passes through, that rows with a NULL version are updated under optimistic locking,
 * and that a wrong password is refused.
 */
package oracle.odi.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import javax.sql.DataSource;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.jpa.toplink.JpaTopLinkOdiEntityManager;
import oracle.odi.core.security.OdiSecurityException;
import oracle.odi.domain.security.OdiUser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.ObjectOptimisticLockingFailureException;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Transactions of JpaOdiTransactionManager, with JDBC code in the same transaction;
 * updates of rows with a NULL version; the login.
 */
class RepositoryCoreTransactionTest
{
  private DataSource mMaster;
  private OdiInstance mInstance;
  /**
   * On the same DataSource as the instance's master. Inside a transaction its statements run on
   * that transaction's connection; outside one, they see committed rows only.
   */
  private JdbcTemplate mJdbc;

  @BeforeEach
  void start()
  {
    mMaster = RepositoryCoreTestSupport.createMaster(1);
    mInstance = RepositoryCoreTestSupport.login(mMaster, RepositoryCoreTestSupport.createRepository("schema/work.sql"));
    mJdbc = new JdbcTemplate(mMaster);
  }

  @AfterEach
  void stop()
  {
    mInstance.close();
  }

  private int countUsers(String pName)
  {
    // Inside a transaction this counts uncommitted rows of that transaction too; after it, only
    // what was committed.
    return mJdbc.queryForObject("SELECT COUNT(*) FROM SNP_USER WHERE WUSER_NAME = ?", Integer.class, pName);
  }

  /** Persists a user and inserts another row by JDBC in one transaction, rolled back if asked. */
  private void persistWithJdbc(final String pUser, final int pJdbcId, final String pJdbcUser, final boolean pRollback)
  {
    new TransactionTemplate(mInstance.getTransactionManager()).execute(new TransactionCallbackWithoutResult()
    {
      protected void doInTransactionWithoutResult(TransactionStatus pStatus)
      {
        mInstance.getTransactionalEntityManager().persist(new OdiUser(pUser, false, new Date()));
        // The flush sends the insert now, so the JDBC count on the next line can see it.
        mInstance.getTransactionalEntityManager().flush();
        // the JDBC statement sees the flushed row: it runs on the transaction's connection
        assertEquals(1, countUsers(pUser));
        // This row bypasses the entity manager, so the caller supplies its ID.
        mJdbc.update("INSERT INTO SNP_USER (I_WUSER, WUSER_NAME) VALUES (?, ?)", pJdbcId, pJdbcUser);
        if (pRollback)
        {
          // The template then rolls back instead of committing when the callback returns, and that
          // undoes both the entity row and the JDBC row.
          pStatus.setRollbackOnly();
        }
      }
    });
  }

  @Test
  void commitAndRollbackIncludeJdbcWork()
  {
    persistWithJdbc("ALICE", -1, "ALICE_JDBC", false);
    assertEquals(1, countUsers("ALICE"));
    assertEquals(1, countUsers("ALICE_JDBC"));

    persistWithJdbc("BOB", -2, "BOB_JDBC", true);
    // Both counts are 0, so the JDBC insert was rolled back together with the entity.
    assertEquals(0, countUsers("BOB"));
    assertEquals(0, countUsers("BOB_JDBC"));
  }

  @Test
  void requiresNewSuspendsAndResumesTheOuterTransaction()
  {
    final TransactionTemplate outer = new TransactionTemplate(mInstance.getTransactionManager());
    final TransactionTemplate inner = new TransactionTemplate(mInstance.getTransactionManager());
    // REQUIRES_NEW suspends the outer transaction while the inner callback runs.
    inner.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    outer.execute(new TransactionCallbackWithoutResult()
    {
      protected void doInTransactionWithoutResult(TransactionStatus pStatus)
      {
        final IOdiEntityManager outerEm = mInstance.getTransactionalEntityManager();
        outerEm.persist(new OdiUser("OUTER", false, null));
        // Flushed, so the outer connection holds the uncommitted OUTER row while the inner
        // transaction runs.
        outerEm.flush();
        inner.execute(new TransactionCallbackWithoutResult()
        {
          protected void doInTransactionWithoutResult(TransactionStatus pInnerStatus)
          {
            assertTrue(pInnerStatus.isNewTransaction());
            // The inner transaction has its own entity manager, not the suspended outer one.
            assertNotSame(outerEm, mInstance.getTransactionalEntityManager());
            mInstance.getTransactionalEntityManager().persist(new OdiUser("INNER", false, null));
          }
        });
        // Once the inner transaction ends, the outer entity manager is bound again.
        assertSame(outerEm, mInstance.getTransactionalEntityManager());
        // the outer JDBC connection is bound again: it still sees its own uncommitted row
        assertEquals(1, countUsers("OUTER"));
        // Only the outer transaction is rolled back. INNER was committed when the inner callback
        // returned, so the counts after this are 1 and 0.
        pStatus.setRollbackOnly();
      }
    });
    assertEquals(1, countUsers("INNER"));
    assertEquals(0, countUsers("OUTER"));
  }

  @Test
  void commitFailuresBecomeDataAccessExceptions()
  {
    assertThrows(DataIntegrityViolationException.class, () -> RepositoryCoreTestSupport.inTransaction(mInstance, em -> {
      // A second user named SUPERVISOR, next to the row createMaster inserted, makes the database
      // refuse the write. The test expects it as a DataIntegrityViolationException.
      em.persist(new OdiUser("SUPERVISOR", true, null));
      return null;
    }));
  }

  @Test
  void failingPreCommitHandlerRollsBackUntranslated()
  {
    IllegalStateException e = assertThrows(IllegalStateException.class, () -> RepositoryCoreTestSupport.inTransaction(mInstance, em -> {
      em.persist(new OdiUser("DAVE", false, null));
      ((JpaTopLinkOdiEntityManager) em).addPreCommitHandler(() -> {
        throw new IllegalStateException("refused");
      });
      return null;
    }));
    // The message shows it is the handler's own exception, not a translated one.
    assertEquals("refused", e.getMessage());
    // No DAVE row, so the persist was rolled back.
    assertEquals(0, countUsers("DAVE"));
  }

  /** A row whose version is NULL is updated; a row changed meanwhile is refused. */
  @Test
  void updatesOfRowsWithNullVersion()
  {
    // No INTERNAL_VERSION is given, so the row starts with a NULL version.
    mJdbc.update("INSERT INTO SNP_USER (I_WUSER, WUSER_NAME, IND_SUPERVISOR) VALUES (50, 'LEGACY', '0')");
    RepositoryCoreTestSupport.inTransaction(mInstance, em -> {
      em.find(OdiUser.class, 50L).setSupervisor(true);
      return null;
    });
    assertEquals("1", mJdbc.queryForObject("SELECT IND_SUPERVISOR FROM SNP_USER WHERE I_WUSER = 50", String.class));
    // The update set the version from NULL to 1.
    assertEquals(1, mJdbc.queryForObject("SELECT INTERNAL_VERSION FROM SNP_USER WHERE I_WUSER = 50", Integer.class));

    assertThrows(ObjectOptimisticLockingFailureException.class, () -> RepositoryCoreTestSupport.inTransaction(mInstance, em -> {
      OdiUser user = em.find(OdiUser.class, 50L);
      // Runs on the transaction's connection after the find, so at commit the row's version, 7, no
      // longer matches the version the entity was read with. The update is refused.
      mJdbc.update("UPDATE SNP_USER SET INTERNAL_VERSION = 7 WHERE I_WUSER = 50");
      user.setSupervisor(false);
      return null;
    }));
  }

  @Test
  void wrongPasswordIsRefused()
  {
    // A second login on the same master; no work repository is needed to check the password.
    assertThrows(OdiSecurityException.class, () -> new OdiInstance(mMaster, null, "SUPERVISOR", "wrong".toCharArray()));
    // The failed login leaves the existing instance's supervisor login in place.
    assertTrue(mInstance.getSecurityManager().getCurrentAuthentication().isSupervisor());
  }
}
