package oracle.odi.core.persistence.jpa;

import java.sql.Connection;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.jpa.toplink.JpaTopLinkOdiEntityManager;
import oracle.odi.core.persistence.support.RepositoryConnectionsHandle;
import oracle.odi.core.persistence.toplink.jpasessionbroker.SessionBroker2ServerSessionAdapter;

import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;
import org.eclipse.persistence.jpa.JpaHelper;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.springframework.jdbc.datasource.SimpleConnectionHandle;
import org.springframework.transaction.TransactionDefinition;

/**
 * Factory of the repository entity managers: a JPA factory over the master/work session broker,
 * seen as one server session.
 */
public class JpaOdiEntityManagerFactory
{
  /**
   * The master session name must stay equal to the literal session name used by OdiAuditor.
   */
  public static final String MASTER_SESSION = "master-session";
  public static final String WORK_SESSION = "work-session";
  /** Key of the property of the unit of work that holds the entity manager it belongs to. */
  public static final String ODI_ENTITY_MANAGER = "ODI_ENTITY_MANAGER";

  private final SessionBroker2ServerSessionAdapter mSession;
  private final EntityManagerFactory mEntityManagerFactory;
  private final DataSource mMasterRepositoryDataSource;
  private final DataSource mWorkRepositoryDataSource;

  /**
   * @param pSession the logged-in broker of the master and work sessions
   * @param pMasterRepositoryDataSource data source of the master session
   * @param pWorkRepositoryDataSource data source of the work session, or null without one
   */
  public JpaOdiEntityManagerFactory(SessionBroker2ServerSessionAdapter pSession,
      DataSource pMasterRepositoryDataSource, DataSource pWorkRepositoryDataSource)
  {
    mSession = pSession;
    // One JPA factory over the broker adapter. close() closes it.
    mEntityManagerFactory = JpaHelper.createEntityManagerFactory(pSession);
    mMasterRepositoryDataSource = pMasterRepositoryDataSource;
    mWorkRepositoryDataSource = pWorkRepositoryDataSource;
  }

  public IOdiEntityManager createOdiEntityManager()
  {
    JpaTopLinkOdiEntityManager entityManager = new JpaTopLinkOdiEntityManager(
        mEntityManagerFactory.createEntityManager(), this);
    // Stored as the property ODI_ENTITY_MANAGER, so code that holds only the unit of work can
    // reach this entity manager.
    entityManager.getJpaEntityManager().unwrap(UnitOfWork.class).setProperty(ODI_ENTITY_MANAGER, entityManager);
    return entityManager;
  }

  /**
   * Begins the JPA transaction of the entity manager.
   * 
   * @return data to hand to {@link #cleanupTransaction(Object)}; none is needed
   */
  public Object beginTransaction(JpaOdiEntityManager pEntityManager, TransactionDefinition pDefinition)
  {
    // Only the JPA transaction begins here. The database transaction starts at the first write, or
    // when getRepositoryJdbcConnections begins it early.
    pEntityManager.getJpaEntityManager().getTransaction().begin();
    return null;
  }

  /**
   * Starts the database transaction of the entity manager now and returns its connections, so
   * that JDBC code runs in the same transaction.
   */
  public RepositoryConnectionsHandle getRepositoryJdbcConnections(JpaOdiEntityManager pEntityManager,
      boolean pReadOnly)
  {
    UnitOfWorkImpl unitOfWork = (UnitOfWorkImpl) pEntityManager.getJpaEntityManager().unwrap(UnitOfWork.class);
    // Begins the database transaction now, so each session's accessor already holds the connection
    // the unit of work will commit on. Without this the accessors may hold no connection yet.
    unitOfWork.beginEarlyTransaction();
    // The parent of the unit of work is the broker, in which each session is found by name.
    Connection master = unitOfWork.getParent().getSessionForName(MASTER_SESSION).getAccessor().getConnection();
    // Without a work repository the handle carries the master connection only.
    if (!hasWorkRepositoryDataSource())
    {
      // SimpleConnectionHandle does nothing on release, so the sessions keep their connections
      // until the transaction ends.
      return new RepositoryConnectionsHandle(new SimpleConnectionHandle(master));
    }
    Connection work = unitOfWork.getParent().getSessionForName(WORK_SESSION).getAccessor().getConnection();
    return new RepositoryConnectionsHandle(new SimpleConnectionHandle(master), new SimpleConnectionHandle(work));
  }

  /**
   * The connections stay with their sessions, which release them when the transaction ends.
   */
  public void releaseRepositoryJdbcConnections(RepositoryConnectionsHandle pHandle,
      JpaOdiEntityManager pEntityManager)
  {
  }

  /**
   * {@link #beginTransaction} keeps no data, so there is nothing to clean up.
   */
  public void cleanupTransaction(Object pTransactionData)
  {
  }

  public DataSource getMasterRepositoryDataSource()
  {
    return mMasterRepositoryDataSource;
  }

  public DataSource getWorkRepositoryDataSource()
  {
    return mWorkRepositoryDataSource;
  }

  public boolean hasWorkRepositoryDataSource()
  {
    // A null work data source means the instance has no work repository.
    return mWorkRepositoryDataSource != null;
  }

  /**
   * @return the broker adapter the entity managers run on
   */
  public Session getSession()
  {
    return mSession;
  }

  public void close()
  {
    mEntityManagerFactory.close();
  }
}
