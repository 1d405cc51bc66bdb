package oracle.odi.core.persistence.toplink.handlers;

import java.util.function.Consumer;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.RepositoryCoreTestSupport;
import oracle.odi.core.persistence.IOdiEntityManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * An instance on fresh master and work repositories, with JDBC access to both.
 */
abstract class RepositoryHandlersTestSupport
{
  protected DataSource mMaster;
  protected JdbcTemplate mMasterJdbc;
  protected JdbcTemplate mWorkJdbc;
  protected OdiInstance mInstance;

  @BeforeEach
  void start()
  {
    mMaster = RepositoryCoreTestSupport.createMaster(1);
    DataSource work = RepositoryCoreTestSupport.createRepository("schema/work.sql");
    mMasterJdbc = new JdbcTemplate(mMaster);
    mWorkJdbc = new JdbcTemplate(work);
    mInstance = new OdiInstance(mMaster, work, "SUPERVISOR", RepositoryCoreTestSupport.PASSWORD.toCharArray());
  }

  @AfterEach
  void stop()
  {
    mInstance.close();
  }

  /**
   * Runs the work with the entity manager of a new transaction, then commits.
   */
  protected void inTransaction(final Consumer<IOdiEntityManager> pWork)
  {
    new TransactionTemplate(mInstance.getTransactionManager()).execute(status -> {
      pWork.accept(mInstance.getTransactionalEntityManager());
      return null;
    });
  }
}
