package oracle.odi.core;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javax.sql.DataSource;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.security.SecurityManager;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Fresh in-memory master and work repositories created from the schema scripts.
 */
public final class RepositoryCoreTestSupport
{
  /**
   * Clear-text password of SUPERVISOR; createMaster stores it encoded, login sends it.
   */
  public static final String PASSWORD = "secret";

  /**
   * Numbers the in-memory databases rpcore1, rpcore2 and on, so no two repositories share data,
   * even across tests.
   */
  private static final AtomicInteger COUNTER = new AtomicInteger();

  private RepositoryCoreTestSupport()
  {
  }

  /**
   * @return a new repository created from the script, "schema/master.sql" or "schema/work.sql"
   */
  public static DataSource createRepository(String pScript)
  {
    DataSource ds = new DriverManagerDataSource("jdbc:hsqldb:mem:rpcore" + COUNTER.incrementAndGet() + ";hsqldb.tx=mvcc", "SA", "");
    DatabasePopulatorUtils.execute(new ResourceDatabasePopulator(new ClassPathResource(pScript)), ds);
    return ds;
  }

  /**
   * @return a new master repository with the given repository ID and the supervisor SUPERVISOR
   */
  public static DataSource createMaster(int pRepositoryId)
  {
    DataSource ds = createRepository("schema/master.sql");
    JdbcTemplate jdbc = new JdbcTemplate(ds);
    jdbc.update("INSERT INTO SNP_LOC_REP (REP_ID) VALUES (?)", pRepositoryId);
    // Encoded by SecurityManager.encodePassword; login with PASSWORD succeeds against it.
    jdbc.update("INSERT INTO SNP_USER (I_WUSER, WUSER_NAME, PASS, IND_SUPERVISOR) VALUES (0, 'SUPERVISOR', ?, '1')",
        SecurityManager.encodePassword(PASSWORD.toCharArray()));
    return ds;
  }

  /**
   * @return an instance on the master and work repositories, logged in as SUPERVISOR
   */
  public static OdiInstance login(DataSource pMaster, DataSource pWork)
  {
    return new OdiInstance(pMaster, pWork, "SUPERVISOR", PASSWORD.toCharArray());
  }

  /**
   * Runs the work with the entity manager of a new transaction, then commits.
   *
   * @return what the work returns
   */
  public static <T> T inTransaction(OdiInstance pInstance, Function<IOdiEntityManager, T> pWork)
  {
    // The entity manager is fetched inside the callback, so it belongs to the new transaction. A
    // runtime exception from the work rolls back and is rethrown.
    return new TransactionTemplate(pInstance.getTransactionManager())
        .execute(status -> pWork.apply(pInstance.getTransactionalEntityManager()));
  }

  /**
   * @return the failure, or the first of its causes, that is of the type; fails when none is
   */
  public static <T extends Throwable> T cause(Throwable pFailure, Class<T> pType)
  {
    // Starts with the failure itself, then follows getCause until null.
    for (Throwable t = pFailure; t != null; t = t.getCause())
    {
      if (pType.isInstance(t))
      {
        return pType.cast(t);
      }
    }
    throw new AssertionError("no " + pType.getSimpleName() + " in " + pFailure, pFailure);
  }
}
