/*
 * Each test creates a new work repository and a master with repository ID 7, logs in, and takes
 * the broker's server-session adapter from the instance's entity manager factory; @AfterEach
 * closes the instance. One test acquires a client session and writes an entity and a raw SQL
 * insert in one unit of work. It reads both back through the client, then checks the insert
 * reached the work database by plain JDBC. The others draw user IDs from the master session's
 * sequencing and check how the repository mode and a maximum value change them.
 */
package oracle.odi.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.sql.DataSource;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManagerFactory;
import oracle.odi.core.persistence.toplink.jpasessionbroker.SessionBroker2ClientSessionAdapter;
import oracle.odi.core.persistence.toplink.jpasessionbroker.SessionBroker2ServerSessionAdapter;
import oracle.odi.core.persistence.toplink.sequence.RepositorySequence;
import oracle.odi.core.repository.ObjectIdMaxValueReachedException;
import oracle.odi.core.repository.RepositoryModeListener.RepositoryMode;
import oracle.odi.domain.security.OdiUser;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.queries.DataModifyQuery;
import org.eclipse.persistence.queries.ValueReadQuery;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.server.ClientSession;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The broker seen as a server and client session; repository sequence IDs.
 */
class RepositoryCoreSessionTest
{
  /**
   * Kept so the client test can read the work database by JDBC, bypassing the sessions.
   */
  private DataSource mWork;
  private OdiInstance mInstance;
  private SessionBroker2ServerSessionAdapter mServer;

  @BeforeEach
  void start()
  {
    mWork = RepositoryCoreTestSupport.createRepository("schema/work.sql");
    // The repository ID 7 is what reappears as the suffix of IDs in the 11G mode below.
    mInstance = RepositoryCoreTestSupport.login(RepositoryCoreTestSupport.createMaster(7), mWork);
    // The factory's session is the broker adapter itself, which the tests use both as a server
    // session and as a broker.
    mServer = (SessionBroker2ServerSessionAdapter) mInstance.getTransactionManager().getOdiEntityManagerFactory()
        .getSession();
  }

  @AfterEach
  void stop()
  {
    mInstance.close();
  }

  @Test
  void clientSessionReadsAndWritesThroughBothSessions()
  {
    ClientSession client = mServer.acquireClientSession(mServer.getDefaultConnectionPolicy(), null);
    assertTrue(client instanceof SessionBroker2ClientSessionAdapter);
    // The client's parent is the very adapter it came from.
    assertSame(mServer, client.getParent());

    UnitOfWork uow = client.acquireUnitOfWork();
    uow.registerNewObject(new OdiUser("CAROL", false, null));
    DataModifyQuery insert = new DataModifyQuery("INSERT INTO SNP_ID (ID_SEQ, ID_TBL, ID_NEXT) VALUES (1, 'CLIENT_TEST', 5)");
    // The session name routes this raw query to the work member of the broker, while the user
    // object goes through the broker's normal routing.
    insert.setSessionName(JpaOdiEntityManagerFactory.WORK_SESSION);
    uow.executeQuery(insert);
    // One commit writes both the new user and the SNP_ID row.
    uow.commit();

    OdiUser carol = (OdiUser) client.readObject(OdiUser.class, new ExpressionBuilder().get("name").equal("CAROL"));
    assertEquals("CAROL", carol.getName());
    ValueReadQuery select = new ValueReadQuery("SELECT ID_NEXT FROM SNP_ID WHERE ID_TBL = 'CLIENT_TEST'");
    select.setSessionName(JpaOdiEntityManagerFactory.WORK_SESSION);
    // The value 5 read back through the client shows the routed query reaches the same work
    // database.
    assertEquals(5, ((Number) client.executeQuery(select)).intValue());
    client.release();
    // Read after release, outside the sessions, so it shows the row was committed to the work
    // database.
    assertEquals(5, new JdbcTemplate(mWork).queryForObject("SELECT ID_NEXT FROM SNP_ID WHERE ID_TBL = 'CLIENT_TEST'",
        Integer.class).intValue());
  }

  private AbstractSession masterSession()
  {
    // The master member of the broker, which holds the OdiUser descriptor and the sequencing used
    // by the helpers below.
    return mServer.getSessionBroker().getSessionForName(JpaOdiEntityManagerFactory.MASTER_SESSION);
  }

  private RepositorySequence userSequence()
  {
    // Cast so the tests can change the mode, maximum and reset flag of the user sequence.
    return (RepositorySequence) masterSession().getDescriptor(OdiUser.class).getSequence();
  }

  private long nextUserId()
  {
    // Each call consumes one value. The tests count on a new repository starting at 1.
    return ((Number) masterSession().getSequencing().getNextValue(OdiUser.class)).longValue();
  }

  @Test
  void idsWithAndWithoutTheRepositoryIdSuffix()
  {
    assertEquals(1, nextUserId());
    assertEquals(2, nextUserId());
    userSequence().repositoryModeChanged(RepositoryMode.ODI_12C, RepositoryMode.ODI_11G);
    // In 11G mode the counter's next value, 3, is combined with repository ID 7 into 3007.
    assertEquals(3007, nextUserId());
    userSequence().repositoryModeChanged(RepositoryMode.ODI_11G, RepositoryMode.ODI_12C);
    // Back in 12C mode the counter simply goes on, to 4, without the suffix.
    assertEquals(4, nextUserId());
  }

  @Test
  void maximumReachedWithoutReset()
  {
    userSequence().setMaxValue(2);
    assertEquals(1, nextUserId());
    // With maximum 2 and no reset, the call after 1 fails. The exception can arrive wrapped, so
    // cause looks through the chain for the expected type.
    RepositoryCoreTestSupport.cause(assertThrows(RuntimeException.class, this::nextUserId),
        ObjectIdMaxValueReachedException.class);
  }

  @Test
  void maximumReachedWithReset()
  {
    userSequence().setMaxValue(2);
    userSequence().setAllowingResetWhenMaxReached(true);
    assertEquals(1, nextUserId());
    // the value at the maximum is still handed out, then the sequence starts again
    assertEquals(2, nextUserId());
    // After the value at the maximum, 2, the sequence begins again at 1.
    assertEquals(1, nextUserId());
  }
}
