package oracle.odi.core;

import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import oracle.odi.core.security.SecurityManager;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * Fresh in-memory master and work repositories created from the schema scripts.
 */
public final class RepositoryCoreTestSupport
{
  public static final String PASSWORD = "secret";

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
    jdbc.update("INSERT INTO SNP_USER (I_WUSER, WUSER_NAME, PASS, IND_SUPERVISOR) VALUES (0, 'SUPERVISOR', ?, '1')",
        SecurityManager.encodePassword(PASSWORD.toCharArray()));
    return ds;
  }
}
