/*
 * Runs a handful of domain services against a master and a work repository held as HSQLDB files in
 * one folder, creating and seeding both on first use. main hands the arguments to run, which opens
 * both databases, logs in an OdiInstance and dispatches on the command in args[1]. User creation
 * and the authentication switch run directly; the role mapping commands and the run search go
 * through inTransaction, which shares one transactional entity manager with findOrCreateRole and
 * searchRuns. Whatever the command, the instance is closed and both databases are shut down at the
 * end.
 */
package examples;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.SecurityManager;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.lpi.finder.IOdiLoadPlanInstanceRunFinder;
import oracle.odi.domain.runtime.lpi.finder.OdiLoadPlanInstanceRunCriteria;
import oracle.odi.domain.security.OdiEnterprisePrincipal;
import oracle.odi.domain.security.OdiRole;
import oracle.odi.domain.security.OdiUser;
import oracle.odi.domain.security.OdiUserCreationServiceImpl;
import oracle.odi.domain.security.support.OdiRoleEnterprisePrincipalMappingServiceImpl;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * Runs the domain services on a master and a work repository kept in a folder (HSQLDB files
 * <code>master</code> and <code>work</code>, created on first use with the user SUPERVISOR,
 * password "sunset"). The commands log in as the user of the system properties
 * <code>odi.user</code> and <code>odi.password</code> (default SUPERVISOR, sunset):
 * <pre>
 * DomainServicesExample &lt;folder&gt; create-user &lt;name&gt; &lt;password&gt; [supervisor]
 * DomainServicesExample &lt;folder&gt; authentication internal|external
 * DomainServicesExample &lt;folder&gt; create-directory-user &lt;name&gt; [supervisor]
 * DomainServicesExample &lt;folder&gt; map &lt;role&gt; &lt;name&gt; user|role
 * DomainServicesExample &lt;folder&gt; unmap &lt;role&gt; &lt;name&gt;
 * DomainServicesExample &lt;folder&gt; runs KEY=VALUE ...
 * </pre>
 * A new user logs in to a new instance once created. The run criteria are NAME, AGENT, CONTEXT,
 * SUBMITTER, STATUS (comma list of RUNNING, DONE, ERROR), FROM, TO (timestamps),
 * OR_NOT_STARTED, DURATION, KEYWORDS (comma list), JOB_ID, PARENT_GUID, ERROR, RECORD_ERRORS,
 * INSTANCE, CASE_SENSITIVE, EQUALITY, MAX (default 20).
 */
public class DomainServicesExample
{
  public static void main(final String[] args)
  {
    // Every failure reaches here as a RuntimeException, including the IllegalStateException that
    // inTransaction wraps around checked exceptions, so it ends as one "Failed:" line with exit
    // code 1.
    try
    {
      run(args);
    }
    catch (RuntimeException e)
    {
      System.out.println("Failed: " + e.getMessage());
      System.exit(1);
    }
  }

  private static void run(final String[] args)
  {
    // args[0] is the folder; both databases live side by side in it as "master" and "work".
    DataSource master = open(args[0], "master");
    DataSource work = open(args[0], "work");
    // Logging in happens here, before any command runs, so a bad odi.user or odi.password fails
    // every command alike.
    final OdiInstance instance = new OdiInstance(master, work, System.getProperty("odi.user", "SUPERVISOR"),
        System.getProperty("odi.password", "sunset").toCharArray());
    try
    {
      String command = args[1];
      if (command.equals("create-user") || command.equals("create-directory-user"))
      {
        // A supervisor flag is any extra argument past the required ones, whatever its text:
        // "create-user ALICE pw x" has 5 arguments, and 5 > 4 gives true; "create-directory-user
        // BOB" has 3, and 3 > 3 gives false.
        boolean supervisor = args.length > (command.equals("create-user") ? 4 : 3);
        OdiUserCreationServiceImpl service = new OdiUserCreationServiceImpl(instance);
        // create-user stores a password; create-directory-user uses the overload without one.
        OdiUser user = command.equals("create-user") ? service.createOdiUser(args[2], args[3].toCharArray(), supervisor, null)
            : service.createOdiUser(args[2], supervisor, null);
        System.out.println("Created " + user + ", external GUID " + user.getExternalGuid());
        if (command.equals("create-user"))
        {
          // Only create-user can check the new account by logging in, since a directory user has
          // no password here; that second instance is closed at once.
          OdiInstance userInstance = new OdiInstance(master, work, args[2], args[3].toCharArray());
          System.out.println("Logged in as " + userInstance.getSecurityManager().getCurrentAuthentication().getUserName()
              + ", supervisor: " + userInstance.getSecurityManager().getCurrentAuthentication().isSupervisor());
          userInstance.close();
        }
      }
      else if (command.equals("authentication"))
      {
        // Any value other than "external" writes "0", so a misspelt mode switches external
        // authentication off.
        new JdbcTemplate(master).update("UPDATE SNP_LOC_REP SET IND_EXT_AUTH = ?", args[2].equals("external") ? "1" : "0");
        // Reports what the already open instance's security manager says after the update.
        System.out.println("External authentication: " + instance.getSecurityManager().isUsingLdapAuthentication());
      }
      else
      {
        // Every other command, "runs", "map" and anything else, goes through the transactional
        // path.
        inTransaction(instance, master, args);
      }
    }
    finally
    {
      instance.close();
      // The instance is closed first, then SHUTDOWN lets HSQLDB write each file database to disk
      // and close it, so the next run finds the .script file and skips seeding.
      new JdbcTemplate(master).execute("SHUTDOWN");
      new JdbcTemplate(work).execute("SHUTDOWN");
    }
  }

  private static DataSource open(String pFolder, String pName)
  {
    // Checked before anything connects, since connecting to a missing HSQLDB file database creates
    // it; the .script file marks a database that already exists.
    boolean exists = new File(pFolder, pName + ".script").exists();
    // hsqldb.tx=mvcc selects HSQLDB's multiversion transaction mode; every run connects as SA with
    // an empty password.
    DataSource ds = new DriverManagerDataSource("jdbc:hsqldb:file:" + pFolder + "/" + pName + ";hsqldb.tx=mvcc", "SA", "");
    if (!exists)
    {
      // The schema script is named after the database, schema/master.sql or schema/work.sql.
      DatabasePopulatorUtils.execute(new ResourceDatabasePopulator(new ClassPathResource("schema/" + pName + ".sql")), ds);
      if (pName.equals("master"))
      {
        JdbcTemplate jdbc = new JdbcTemplate(ds);
        // The master alone is seeded: one local repository row with ID 1 and a supervisor
        // SUPERVISOR with the default password, stored encoded the same way a login checks it.
        jdbc.update("INSERT INTO SNP_LOC_REP (REP_ID) VALUES (1)");
        jdbc.update("INSERT INTO SNP_USER (I_WUSER, WUSER_NAME, PASS, IND_SUPERVISOR) VALUES (0, 'SUPERVISOR', ?, '1')",
            SecurityManager.encodePassword("sunset".toCharArray()));
      }
    }
    return ds;
  }

  /** Runs the commands on roles and runs in one transaction. */
  private static void inTransaction(final OdiInstance pInstance, final DataSource pMaster, final String[] args)
  {
    // PROPAGATION_REQUIRED joins an existing transaction or starts one, so the role lookup, the
    // mapping change and the member listing all run in a single transaction.
    new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition(DefaultTransactionDefinition.PROPAGATION_REQUIRED))
        .execute(new ITransactionCallback()
        {
          public Object doInTransaction(ITransactionStatus pStatus)
          {
            IOdiEntityManager em = pInstance.getTransactionalEntityManager();
            try
            {
              // "runs" only reads through the load plan run finder and skips the role handling
              // below.
              if (args[1].equals("runs"))
              {
                searchRuns((IOdiLoadPlanInstanceRunFinder) em.getFinder(OdiLoadPlanInstanceRun.class), args);
                return null;
              }
              OdiRoleEnterprisePrincipalMappingServiceImpl service = new OdiRoleEnterprisePrincipalMappingServiceImpl(pInstance);
              OdiRole role = findOrCreateRole(em, pMaster, args[2]);
              if (args[1].equals("map"))
              {
                // The fifth argument picks the principal type: "role" gives an enterprise role,
                // any other value an enterprise user.
                service.mapEnterprisePrincipalMember(role, args[3], args[4].equals("role")
                    ? OdiEnterprisePrincipal.PrincipalType.ENTERPRISE_ROLE : OdiEnterprisePrincipal.PrincipalType.ENTERPRISE_USER);
              }
              else
              {
                // Any command besides "runs" and "map" that reaches this point unmaps, so only its
                // role and name arguments are used.
                service.unmapEnterprisePrincipalMember(role, args[3]);
              }
              List<String> members = new ArrayList<String>();
              // The members are read after the change, inside the same transaction, so the output
              // shows the mapping as just altered.
              for (OdiEnterprisePrincipal member : role.getEnterprisePrincipalMembers())
              {
                members.add(member.getName() + " (" + member.getPrincipalType() + ", " + member.getUniqueId() + ")");
              }
              System.out.println("Members of " + role.getName() + ": " + members);
              return null;
            }
            catch (Exception e)
            {
              // doInTransaction cannot throw checked exceptions, so each one is wrapped with its
              // text as the message.
              throw new IllegalStateException(e.toString(), e);
            }
          }
        });
  }

  private static OdiRole findOrCreateRole(IOdiEntityManager pEm, DataSource pMaster, String pName)
  {
    // The name is resolved to an ID with plain SQL on the master; if several roles share the name,
    // the first ID returned is used.
    List<Long> ids = new JdbcTemplate(pMaster).queryForList("SELECT I_ROLE FROM SNP_ROLE WHERE ROLE_NAME = ?", Long.class, pName);
    // find may still return null, which is treated like no match and leads to a new role.
    OdiRole role = ids.isEmpty() ? null : pEm.find(OdiRole.class, ids.get(0));
    if (role == null)
    {
      role = new OdiRole(pName);
      pEm.persist(role);
      // The flush writes the new role inside the current transaction before the mapping service
      // works with it.
      pEm.flush();
      System.out.println("Created role " + pName);
    }
    return role;
  }

  private static void searchRuns(IOdiLoadPlanInstanceRunFinder pFinder, String[] args)
  {
    Map<String, String> p = new HashMap<String, String>();
    for (int i = 2; i < args.length; i++)
    {
      // Each argument from args[2] on is split at its first '=', so "KEYWORDS=a=b" gives key
      // KEYWORDS and value "a=b"; an argument without '=' makes substring(0, -1) throw, which main
      // reports as a failure.
      p.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
    }
    OdiLoadPlanInstanceRunCriteria c = new OdiLoadPlanInstanceRunCriteria();
    c.setLoadPlanName(p.get("NAME"));
    c.setAgentName(p.get("AGENT"));
    c.setContextCode(p.get("CONTEXT"));
    c.setSubmitterName(p.get("SUBMITTER"));
    c.setErrorMessage(p.get("ERROR"));
    c.setParentSessGuid(p.get("PARENT_GUID"));
    if (p.containsKey("STATUS"))
    {
      String[] names = p.get("STATUS").split(",");
      OdiLoadPlanInstanceRun.Status[] statuses = new OdiLoadPlanInstanceRun.Status[names.length];
      for (int i = 0; i < names.length; i++)
      {
        // valueOf matches names exactly, so "running" throws where "RUNNING" works.
        statuses[i] = OdiLoadPlanInstanceRun.Status.valueOf(names[i]);
      }
      c.setStatuses(statuses);
    }
    // Timestamp.valueOf takes the form "2020-01-31 08:00:00" and throws on other text; an absent
    // key leaves the bound null.
    c.setStartTime(p.containsKey("FROM") ? Timestamp.valueOf(p.get("FROM")) : null);
    c.setEndTime(p.containsKey("TO") ? Timestamp.valueOf(p.get("TO")) : null);
    // parseBoolean of an absent key is false, and only "true" in any case gives true; the same
    // holds for CASE_SENSITIVE and EQUALITY below.
    c.setCheckDateRangeOrNullStartDate(Boolean.parseBoolean(p.get("OR_NOT_STARTED")));
    c.setDuration(p.containsKey("DURATION") ? Long.valueOf(p.get("DURATION")) : null);
    c.setKeywords(p.containsKey("KEYWORDS") ? p.get("KEYWORDS").split(",") : null);
    c.setEssJobId(p.containsKey("JOB_ID") ? Long.valueOf(p.get("JOB_ID")) : null);
    // Unlike the flags around it, an absent RECORD_ERRORS stays null instead of becoming false.
    c.setHasRecordErrors(p.containsKey("RECORD_ERRORS") ? Boolean.valueOf(p.get("RECORD_ERRORS")) : null);
    c.setLpInstId(p.containsKey("INSTANCE") ? Long.valueOf(p.get("INSTANCE")) : null);
    c.setUseCaseSensitiveComparisons(Boolean.parseBoolean(p.get("CASE_SENSITIVE")));
    c.setUseEqualityComparisons(Boolean.parseBoolean(p.get("EQUALITY")));

    // With no MAX the search returns at most 20 runs.
    Collection<OdiLoadPlanInstanceRun> runs = pFinder.findByCriteria(c, Integer.parseInt(p.containsKey("MAX") ? p.get("MAX") : "20"));
    for (OdiLoadPlanInstanceRun run : runs)
    {
      System.out.println(run.getLoadPlanInstance().getName() + " instance " + run.getLoadPlanInstance().getLoadPlanInstanceId()
          + " run " + run.getRunCount() + ": " + run.getStatus());
    }
    // The totals come from the finder's count methods and leave the criteria aside, so they can be
    // larger than the number of runs listed.
    System.out.println(runs.size() + " run(s) found; all runs: " + pFinder.countAll() + ", running: "
        + pFinder.countByStatus(OdiLoadPlanInstanceRun.Status.RUNNING) + ", done: "
        + pFinder.countByStatus(OdiLoadPlanInstanceRun.Status.DONE) + ", in error: "
        + pFinder.countByStatus(OdiLoadPlanInstanceRun.Status.ERROR));
  }
}
