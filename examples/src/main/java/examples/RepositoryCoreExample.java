/*
 * Builds a master and a work repository from the schema scripts, then exercises an OdiInstance on
 * them. After one refused login and one successful one, a shared TransactionTemplate runs four
 * transactions: one user committed, one rolled back after a flush, a parent and child folder saved
 * together, and the parent deleted. Plain JdbcTemplate queries read the tables directly between
 * steps to show what each transaction left behind.
 */
package examples;

import java.util.Date;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.security.OdiSecurityException;
import oracle.odi.core.security.SecurityManager;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.security.OdiUser;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Creates a master and a work repository from the schema scripts, starts an OdiInstance on them,
 * logs in, commits one user and rolls back another through the transaction manager, then deletes
 * a folder that another folder is in and shows the reference cleared.
 * <p>
 * Arguments: master JDBC URL, work JDBC URL, repository ID, supervisor password (defaults: two
 * in-memory HSQLDB databases, 1, "sunset").
 */
public class RepositoryCoreExample
{
  public static void main(String[] args)
  {
    String masterUrl = args.length > 0 ? args[0] : "jdbc:hsqldb:mem:master;hsqldb.tx=mvcc";
    String workUrl = args.length > 1 ? args[1] : "jdbc:hsqldb:mem:work;hsqldb.tx=mvcc";
    int repositoryId = args.length > 2 ? Integer.parseInt(args[2]) : 1;
    char[] password = (args.length > 3 ? args[3] : "sunset").toCharArray();

    DataSource master = new DriverManagerDataSource(masterUrl, "SA", "");
    DataSource work = new DriverManagerDataSource(workUrl, "SA", "");
    // The scripts run on every start, which suits the default in-memory databases that begin
    // empty.
    DatabasePopulatorUtils.execute(new ResourceDatabasePopulator(new ClassPathResource("schema/master.sql")), master);
    DatabasePopulatorUtils.execute(new ResourceDatabasePopulator(new ClassPathResource("schema/work.sql")), work);
    JdbcTemplate masterJdbc = new JdbcTemplate(master);
    // Both repositories get the same repository ID.
    masterJdbc.update("INSERT INTO SNP_LOC_REP (REP_ID) VALUES (?)", repositoryId);
    new JdbcTemplate(work).update("INSERT INTO SNP_LOC_REP (REP_ID) VALUES (?)", repositoryId);
    // The supervisor's password is stored in the encoded form a login is checked against.
    masterJdbc.update("INSERT INTO SNP_USER (I_WUSER, WUSER_NAME, PASS, IND_SUPERVISOR) VALUES (0, 'SUPERVISOR', ?, '1')",
        SecurityManager.encodePassword(password));
    System.out.println("Repositories created: " + masterUrl + ", " + workUrl);

    try
    {
      // A wrong password is expected to be refused; only OdiSecurityException is caught, so any
      // other failure ends the program.
      new OdiInstance(master, work, "SUPERVISOR", "wrong".toCharArray());
    }
    catch (OdiSecurityException e)
    {
      System.out.println("Login refused: " + e.getMessage());
    }

    final OdiInstance instance = new OdiInstance(master, work, "SUPERVISOR", password);
    System.out.println("Logged in as " + instance.getSecurityManager().getCurrentAuthentication().getUserName()
        + ", supervisor: " + instance.getSecurityManager().getCurrentAuthentication().isSupervisor());
    try
    {
      TransactionTemplate template = new TransactionTemplate(instance.getTransactionManager());
      final OdiUser alice = new OdiUser("ALICE", false, new Date());
      template.execute(new TransactionCallbackWithoutResult()
      {
        protected void doInTransactionWithoutResult(TransactionStatus pStatus)
        {
          // The callback returns normally, so the template commits and ALICE's row stays.
          instance.getTransactionalEntityManager().persist(alice);
        }
      });
      System.out.println("Committed " + alice);

      final OdiUser bob = new OdiUser("BOB", false, new Date());
      template.execute(new TransactionCallbackWithoutResult()
      {
        protected void doInTransactionWithoutResult(TransactionStatus pStatus)
        {
          instance.getTransactionalEntityManager().persist(bob);
          instance.getTransactionalEntityManager().flush();
          // The flush has already sent BOB's insert, but the rollback-only mark undoes it at the
          // end, so the query below reads only committed rows.
          pStatus.setRollbackOnly();
        }
      });
      System.out.println("Rolled back " + bob);

      System.out.println("Users in the master repository: "
          + masterJdbc.queryForList("SELECT WUSER_NAME FROM SNP_USER ORDER BY I_WUSER", String.class));

      // a folder with a child folder; deleting the parent clears the child's parent column
      final OdiFolder parent = new OdiFolder("Sales", null);
      // The child refers to the parent object, so both are persisted in one transaction, parent
      // first.
      final OdiFolder child = new OdiFolder("Orders", parent);
      template.execute(new TransactionCallbackWithoutResult()
      {
        protected void doInTransactionWithoutResult(TransactionStatus pStatus)
        {
          instance.getTransactionalEntityManager().persist(parent);
          instance.getTransactionalEntityManager().persist(child);
        }
      });
      JdbcTemplate workJdbc = new JdbcTemplate(work);
      String childParent = "SELECT PAR_I_FOLDER FROM SNP_FOLDER WHERE FOLDER_NAME = 'Orders'";
      // The folder ID assigned when Sales was persisted is printed next to the child's parent
      // column for comparison.
      System.out.println("Folder Orders is in folder " + workJdbc.queryForObject(childParent, Long.class)
          + " (Sales is folder " + parent.getFolderId() + ")");
      template.execute(new TransactionCallbackWithoutResult()
      {
        protected void doInTransactionWithoutResult(TransactionStatus pStatus)
        {
          IOdiEntityManager em = instance.getTransactionalEntityManager();
          // The parent is reloaded by ID in this new transaction instead of passing the object
          // saved in the earlier one.
          em.remove(em.find(OdiFolder.class, parent.getFolderId()));
        }
      });
      System.out.println("Deleted folder Sales; folder Orders is in folder "
          + workJdbc.queryForObject(childParent, Long.class));
    }
    finally
    {
      // The instance is closed however the steps above end.
      instance.close();
    }
  }
}
