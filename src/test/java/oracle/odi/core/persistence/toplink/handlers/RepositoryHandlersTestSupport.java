package oracle.odi.core.persistence.toplink.handlers;

import java.util.function.Consumer;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.RepositoryCoreTestSupport;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.domain.util.ObfuscatedString;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * An instance on fresh master and work repositories, with JDBC access to both.
 */
abstract class RepositoryHandlersTestSupport
{
  /**
   * All five are rebuilt before each test, so no test sees another's rows.
   */
  protected DataSource mMaster;
  protected DataSource mWork;
  protected JdbcTemplate mMasterJdbc;
  protected JdbcTemplate mWorkJdbc;
  protected OdiInstance mInstance;

  @BeforeEach
  void start()
  {
    mMaster = RepositoryCoreTestSupport.createMaster(1);
    mWork = RepositoryCoreTestSupport.createRepository("schema/work.sql");
    mMasterJdbc = new JdbcTemplate(mMaster);
    mWorkJdbc = new JdbcTemplate(mWork);
    // Login needs both repositories to exist, so it comes last.
    mInstance = RepositoryCoreTestSupport.login(mMaster, mWork);
  }

  @AfterEach
  void stop()
  {
    // Only the instance is closed here; the data sources are left as they are.
    mInstance.close();
  }

  /**
   * @return the password encrypted with the instance's default cipher, as the rows keep it
   */
  protected ObfuscatedString encrypt(String pPassword) throws Exception
  {
    // Needs the logged-in instance, so it can be called only after start.
    return ObfuscatedString.valueOf(new String(CipherFactory.getCipherFactory(mInstance.getSecurityManager())
        .getDefaultOdiCipher().encryptPassword(pPassword.toCharArray())));
  }

  /**
   * Runs the work with the entity manager of a new transaction, then commits.
   */
  protected void inTransaction(final Consumer<IOdiEntityManager> pWork)
  {
    // Returning null fits the consumer to the value-returning helper, which runs the transaction
    // and commits.
    RepositoryCoreTestSupport.inTransaction(mInstance, em -> {
      pWork.accept(em);
      return null;
    });
  }
}
