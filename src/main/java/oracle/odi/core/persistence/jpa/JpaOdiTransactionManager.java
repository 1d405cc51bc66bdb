/*
 * Manages Spring transactions for an ODI JPA entity manager factory by keeping per-thread
 * resources in TransactionSynchronizationManager. doGetTransaction gathers whatever holders are
 * already bound to the thread into a JpaTransactionObject. doBegin then opens or reuses an entity
 * manager, starts the factory's transaction and binds the entity manager holder and the master and
 * work ConnectionHolders. The entity manager holder is keyed by the factory and its Session, and
 * each connection holder by its repository DataSource. doCommit and doRollback act on the
 * provider's EntityTransaction, and doCleanupAfterCompletion undoes the bindings, releases
 * connections and closes managers this class opened. doSuspend and doResume move the same bindings
 * into a SuspendedResourcesHolder and back, so all of these calls must happen on the thread that
 * began the transaction.
 */
package oracle.odi.core.persistence.jpa;

import javax.persistence.EntityTransaction;
import javax.persistence.PersistenceException;
import javax.persistence.RollbackException;
import javax.sql.DataSource;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.OdiChangeNotificationManager;
import oracle.odi.core.persistence.OdiEntityManagerFactoryUtils;
import oracle.odi.core.persistence.jpa.springeclipselink.SessionFactoryUtils;
import oracle.odi.core.persistence.jpa.toplink.JpaTopLinkOdiEntityManager;
import oracle.odi.core.persistence.support.OdiEntityManagerHolder;
import oracle.odi.core.persistence.support.RepositoryConnectionsHandle;
import oracle.odi.core.security.OdiSecurityException;
import oracle.odi.internal.util.OdiLogger;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.exceptions.EclipseLinkException;
import org.eclipse.persistence.sessions.Session;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.dao.support.PersistenceExceptionTranslator;
import org.springframework.jdbc.datasource.ConnectionHolder;
import org.springframework.orm.jpa.EntityManagerFactoryUtils;
import org.springframework.transaction.CannotCreateTransactionException;
import org.springframework.transaction.IllegalTransactionStateException;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionSystemException;
import org.springframework.transaction.support.AbstractPlatformTransactionManager;
import org.springframework.transaction.support.DefaultTransactionStatus;
import org.springframework.transaction.support.SmartTransactionObject;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.Assert;

/**
 * Spring transaction manager for a single JPA or ODI EntityManager factory (as
 * an alternative to JTA/"JtaTransactionManager"). Binds a JPA or ODI
 * EntityManager from the specified factory to the thread, potentially allowing
 * for one thread-bound EntityManager per factory. SessionFactoryUtils and
 * OdiEntityManagerFactoryUtils provide the corresponding support for retrieval
 * during data access operations through the API.
 * 
 * @see org.springframework.orm.jpa.JpaTransactionManager
 * @see oracle.odi.core.persistence.OdiEntityManagerFactoryUtils
 */
public class JpaOdiTransactionManager extends AbstractPlatformTransactionManager
{
  /**
   * Set once in the constructor and never null afterwards. It is the key for the thread-bound
   * entity manager holder and the source of the data sources, transaction data and repository
   * connections.
   */
  private JpaOdiEntityManagerFactory mOdiEntityManagerFactory;

  
  /**
   * JPA ODI transaction object
   */
  private class JpaTransactionObject implements SmartTransactionObject
  {
    /**
     * Null until a holder is found on the thread or doBegin creates one, and set back to null by
     * doSuspend.
     */
    private OdiEntityManagerHolder mOdiEntityManagerHolder;
    /**
     * Either taken from the thread by doGetTransaction or created by doBegin; null means no master
     * connection is bound.
     */
    private ConnectionHolder mMasterConnectionHolder;
    /**
     * Stays null when the factory has no work repository DataSource or none was bound.
     */
    private ConnectionHolder mWorkConnectionHolder;
    /**
     * True only for a holder that doBegin created. It decides whether this manager binds, unbinds
     * and closes the entity manager or leaves a pre-bound one alone.
     */
    private boolean mNewOdiEntityManagerHolder;
    /**
     * Whatever the factory's beginTransaction returned, kept so the same value can be passed to
     * cleanupTransaction.
     */
    private Object mTransactionData;

    public boolean hasWorkConnectionHolder()
    {
      return mWorkConnectionHolder != null;
    }
    
    public boolean hasMasterConnectionHolder()
    {
      return mMasterConnectionHolder != null;
    }

    public void setMasterConnectionHolder(ConnectionHolder pConnectionHolder)
    {
      mMasterConnectionHolder = pConnectionHolder;
    }
    
    public void setWorkConnectionHolder(ConnectionHolder pConnectionHolder)
    {
      mWorkConnectionHolder = pConnectionHolder;
    }    
    
    public void setOdiEntityManagerHolder(OdiEntityManagerHolder pHolder, boolean pNewHolder)
    {
      mOdiEntityManagerHolder = pHolder;
      mNewOdiEntityManagerHolder = pNewHolder;
    }

    /**
     * Also flags the holder as transaction-active, which hasTransaction reads. The holder must
     * already be set, or this throws a NullPointerException, so setOdiEntityManagerHolder has to
     * be called first.
     */
    public void setTransactionData(Object pTransactionData)
    {
      mTransactionData = pTransactionData;
      mOdiEntityManagerHolder.setTransactionActive(true);
    }

    public OdiEntityManagerHolder getOdiEntityManagerHolder()
    {
      return mOdiEntityManagerHolder;
    }

    public boolean isNewOdiEntityManagerHolder()
    {
      return mNewOdiEntityManagerHolder;
    }

    public Object getTransactionData()
    {
      return mTransactionData;
    }

    /**
     * Rollback-only state is read from the provider's EntityTransaction only, not from the
     * connection holders. The holder's manager is assumed to be a JpaOdiEntityManager.
     */
    public boolean isRollbackOnly()
    {
      EntityTransaction tx = ((JpaOdiEntityManager) mOdiEntityManagerHolder.getOdiEntityManager()).getJpaEntityManager().
          getTransaction();
      return tx.getRollbackOnly();
    }

    public void setRollbackOnly()
    {
      // first obtain the underlying transaction implementation
      // from the JPA provider (e.g. TopLink)
      EntityTransaction tx = ((JpaOdiEntityManager) mOdiEntityManagerHolder.getOdiEntityManager()).getJpaEntityManager().
          getTransaction();

      // set the rollback only state for the underlying transaction, depending on the state of the transaction.
      // the transaction may not have begun or might already have ended, in which case we don't want to initiate
      // an irrelevant marking for rollback
      if (tx.isActive())
      {
        tx.setRollbackOnly();
      }

      // set everything to "rollback only" so that this transaction is doomed
      if (hasMasterConnectionHolder())
      {
        // The shared connection holders are marked too, so JDBC code running on the same
        // connections sees that the transaction is doomed.
        getMasterConnectionHolder().setRollbackOnly();
      }
      if (hasWorkConnectionHolder())
      {
        getWorkConnectionHolder().setRollbackOnly();
      }
    }

    /**
     * Backs isExistingTransaction: a transaction exists only when a holder is present and flagged
     * active by setTransactionData.
     */
    public boolean hasTransaction()
    {
      return (mOdiEntityManagerHolder != null) && mOdiEntityManagerHolder.isTransactionActive();
    }

    public ConnectionHolder getMasterConnectionHolder()
    {
      return mMasterConnectionHolder;
    }
    
    public ConnectionHolder getWorkConnectionHolder()
    {
      return mWorkConnectionHolder;
    }

    /**
     * Does nothing when there is no holder or no entity manager, so flushing before begin or after
     * suspend is harmless.
     */
    public void flush()
    {
      if (mOdiEntityManagerHolder != null && mOdiEntityManagerHolder.getOdiEntityManager() != null)
      {
        mOdiEntityManagerHolder.getOdiEntityManager().flush();
      }
    }
  }
  

  /**
   * Holder for the resources of a suspended transaction.
   */
  private class SuspendedResourcesHolder
  {
    /**
     * Any of the three may be null; the connection holders are null when nothing was bound under
     * their DataSource at suspend time.
     */
    private OdiEntityManagerHolder mOdiEntityManagerHolder;
    private ConnectionHolder mMasterConnectionHolder;
    private ConnectionHolder mWorkConnectionHolder;

    public SuspendedResourcesHolder(OdiEntityManagerHolder pOdiEntityManagerHolder, ConnectionHolder pMasterConnectionHolder, ConnectionHolder pWorkConnectionHolder)
    {
      mOdiEntityManagerHolder = pOdiEntityManagerHolder;
      mMasterConnectionHolder = pMasterConnectionHolder;
      mWorkConnectionHolder = pWorkConnectionHolder;
    }

    public ConnectionHolder getMasterConnectionHolder()
    {
      return mMasterConnectionHolder;
    }

    public OdiEntityManagerHolder getOdiEntityManagerHolder()
    {
      return mOdiEntityManagerHolder;
    }
    
    public ConnectionHolder getWorkConnectionHolder()
    {
      return mWorkConnectionHolder;
    }
  }


  /**
   * Constructs a new <code>JpaOdiTransactionManager</code> instance.
   * 
   * @param pOdiEntityManagerFactory
   *          JPA ODI entity manager factory to use for transactions.
   */
  public JpaOdiTransactionManager(JpaOdiEntityManagerFactory pOdiEntityManagerFactory)
  {
    // Fails fast, because every other method dereferences the factory without checking it.
    Assert.notNull(pOdiEntityManagerFactory, "odiEntityManagerFactory must be set");
    mOdiEntityManagerFactory = pOdiEntityManagerFactory;
  }


  @Override
  protected void doBegin(Object pTransaction, TransactionDefinition pDefinition) throws TransactionException
  {
    // The steps run in this order: check for foreign JDBC transactions, obtain an entity manager,
    // start the factory transaction, set the timeout, expose JDBC connections, bind the holder,
    // mark it synchronized.
    JpaTransactionObject txObject = (JpaTransactionObject) pTransaction;
    // A connection holder bound to the thread but not synchronized with a transaction was put
    // there by something other than this manager, such as a DataSourceTransactionManager, so
    // beginning here would run two transactions on one DataSource.
    if ((txObject.hasMasterConnectionHolder() && !txObject.getMasterConnectionHolder()
        .isSynchronizedWithTransaction())
        || (txObject.hasWorkConnectionHolder() && !txObject.getWorkConnectionHolder()
        .isSynchronizedWithTransaction()))
    {
      throw new IllegalTransactionStateException(
          "Pre-bound JDBC Connection found! JpaOdiTransactionManager does not support "
              + "running within DataSourceTransactionManager if told to manage the DataSource itself. "
              + "It is recommended to use a single JpaOdiTransactionManager for all transactions, "
              + "no matter whether JPA or JDBC access.");
    }
    
    JpaOdiEntityManager em = null;
    
    try
    {
      // A new manager is opened when none is bound, or when the bound one is already synchronized
      // with a transaction. After doSuspend the holder is null, so a suspended outer transaction
      // never shares its manager with the inner one.
      if (txObject.getOdiEntityManagerHolder() == null || txObject.getOdiEntityManagerHolder()
          .isSynchronizedWithTransaction())
      {
        IOdiEntityManager newEm = createOdiEntityManagerForTransaction();
        if (logger.isDebugEnabled())
        {
          logger.debug("Opened new IOdiEntityManager [" + newEm + "] for ODI-JPA transaction");
        }
        txObject.setOdiEntityManagerHolder(new OdiEntityManagerHolder(newEm, false), true);
      }
      
      // set the transaction on the ODI entity manager itself
      em = (JpaOdiEntityManager) txObject.getOdiEntityManagerHolder().getOdiEntityManager();
      // setTransactionData stores the returned value and marks the holder active, which is what
      // later makes isExistingTransaction return true.
      Object transactionData = getOdiEntityManagerFactory().beginTransaction(em, pDefinition);
      txObject.setTransactionData(transactionData);
      
      // configure a timeout if necessary
      int timeout = determineTimeout(pDefinition);
      // TIMEOUT_DEFAULT (-1) means no timeout was requested. For example, a definition with
      // timeout 30 gives the holder, and below each connection holder, a 30-second deadline.
      if (timeout != TransactionDefinition.TIMEOUT_DEFAULT)
      {
        txObject.getOdiEntityManagerHolder().setTimeoutInSeconds(timeout);
      }
      
      // expose the repository JDBC connections of this transaction
      // so that JDBC access runs on the same connections
      RepositoryConnectionsHandle repHandle = 
          getOdiEntityManagerFactory().getRepositoryJdbcConnections(em, pDefinition.isReadOnly());
      // A null handle means the factory offers no JDBC connections; no connection holders are
      // bound, and cleanup then skips the release step.
      if (repHandle != null)
      {
        try
        {
          // register a JDBC connection for the repository connection
          ConnectionHolder masterHolder = new ConnectionHolder(repHandle.getMasterJdbcConnection());
          if (timeout != TransactionDefinition.TIMEOUT_DEFAULT)
          {
            masterHolder.setTimeoutInSeconds(timeout);
          }
          
          if (logger.isDebugEnabled())
          {
            logger.debug("Exposing ODI-JPA transaction as JDBC transaction [" + masterHolder.getConnectionHandle() + "]");
          }
          // bind the connection holder to the thread
          TransactionSynchronizationManager.bindResource(doGetMasterRepositoryDataSource(), masterHolder);
          txObject.setMasterConnectionHolder(masterHolder);
          
          // Only the master connection is exposed unless the factory also has a work repository
          // DataSource.
          if (hasWorkRepositoryDataSource())
          {
            // register a JDBC connection for the work repository connection, if it is available
            ConnectionHolder workHolder = new ConnectionHolder(repHandle.getWorkJdbcConnection());
          
            if (timeout != TransactionDefinition.TIMEOUT_DEFAULT)
            {
              workHolder.setTimeoutInSeconds(timeout);
            }
            
            if (logger.isDebugEnabled())
            {
              logger.debug("Exposing ODI-JPA transaction as JDBC transaction [" + workHolder.getConnectionHandle() + "]");
            }
            // bind the connection holder to the thread
            TransactionSynchronizationManager.bindResource(doGetWorkRepositoryDataSource(), workHolder);
            txObject.setWorkConnectionHolder(workHolder);
          }

        }
        catch (Exception
            e)
        {
          // Removes whichever bindings were already made before the failure, so no half-set-up
          // connections stay on the thread. The rethrown exception is then handled by the outer
          // catch blocks.
          if (TransactionSynchronizationManager.hasResource(doGetMasterRepositoryDataSource()))
          {
            TransactionSynchronizationManager.unbindResource(doGetMasterRepositoryDataSource());
          }
          if (hasWorkRepositoryDataSource() && TransactionSynchronizationManager.hasResource(doGetWorkRepositoryDataSource()))
          {
            TransactionSynchronizationManager.unbindResource(doGetWorkRepositoryDataSource());
          }          
          throw e;
        }
      }
      else if (logger.isDebugEnabled())
      {
        logger.debug("Not exposing ODI-JPA transaction [" + em + "] as JDBC transaction because " +
                     "OdiEntityManagerFactory [" + getOdiEntityManagerFactory() + "] does not support JDBC Connection retrieval");
      }

      // bind the ODI entity manager holder to the thread if we've just allocated a new one
      if (txObject.isNewOdiEntityManagerHolder())
      {
        // A reused holder is already bound, and binding the same key twice would fail, so only a
        // new holder is bound. It is also bound under its Session, if any, so lookups keyed by the
        // Session find the same holder.
        TransactionSynchronizationManager.bindResource(getOdiEntityManagerFactory(), txObject.getOdiEntityManagerHolder());

        // also bind the holder under its Session, if there is one
        Session session = txObject.getOdiEntityManagerHolder().getSession();
        if (session != null)
        {
          TransactionSynchronizationManager.bindResource(session, txObject.getOdiEntityManagerHolder());
        }
      }

      // Marks the holder as in use by a transaction, so a later doBegin that finds it on the
      // thread opens a fresh manager instead (see the check on holder reuse above).
      txObject.getOdiEntityManagerHolder().setSynchronizedWithTransaction(true);
    }
    catch (TransactionException ex)
    {
      // TransactionExceptions pass through unchanged; any other failure is wrapped below. In both
      // cases a manager opened by this begin is closed first.
      closeEntityManagerAfterFailedBegin(txObject);
      throw ex;
    }
    catch (Exception ex)
    {
      closeEntityManagerAfterFailedBegin(txObject);
      throw new CannotCreateTransactionException("Could not open ODI-JPA EntityManager for transaction", ex);
    }    
  }

  /**
   * Hook for subclasses. The factory's result must be a JpaOdiEntityManager; otherwise the cast
   * fails inside doBegin and surfaces as CannotCreateTransactionException.
   */
  protected JpaOdiEntityManager createOdiEntityManagerForTransaction()
  {
    return (JpaOdiEntityManager) getOdiEntityManagerFactory().createOdiEntityManager();
  }

  /**
   * Only managers opened by the failed begin are touched, and pre-bound ones stay open. A failed
   * rollback is only logged at debug level, and the finally block makes sure the close still
   * happens.
   */
  protected void closeEntityManagerAfterFailedBegin(JpaTransactionObject pTxObject)
  {
    if (pTxObject.isNewOdiEntityManagerHolder())
    {
      JpaOdiEntityManager em = 
          (JpaOdiEntityManager) pTxObject.getOdiEntityManagerHolder().getOdiEntityManager();

      try
      {
        if (em.getJpaEntityManager().getTransaction().isActive())
        {
          em.getJpaEntityManager().getTransaction().rollback();
        }
      }
      catch (Throwable ex)
      {
        logger.debug("Could not rollback EntityManager after failed transaction begin", ex);
      }
      finally
      {
        OdiEntityManagerFactoryUtils.closeEntityManager(em);
      }
    }
  }

  @Override
  protected void doCommit(DefaultTransactionStatus pStatus) throws TransactionException
  {
    JpaTransactionObject txObject = (JpaTransactionObject) pStatus.getTransaction();
    if (pStatus.isDebug())
    {
      logger.debug("Committing ODI-JPA transaction on EntityManager [" + txObject.getOdiEntityManagerHolder()
          .getOdiEntityManager() + "]");
    }
    
    // Pre-commit handlers run before the commit, so their changes become part of it. This cast
    // requires the manager to be a JpaTopLinkOdiEntityManager.
    JpaTopLinkOdiEntityManager em = (JpaTopLinkOdiEntityManager) txObject.getOdiEntityManagerHolder().getOdiEntityManager();
    em.invokePreCommitHandlers();
    
    try
    {
      EntityTransaction tx = ((JpaOdiEntityManager) txObject.getOdiEntityManagerHolder().getOdiEntityManager()).getJpaEntityManager().getTransaction();
      tx.commit();
    }
    catch (RollbackException ex)
    {
      // The cause is unwrapped in order: an OdiSecurityException is rethrown as is, and
      // EclipseLink exceptions are converted by SessionFactoryUtils. Other runtime causes go
      // through Spring's JPA translation, and anything left becomes a TransactionSystemException.
      logger.error(OdiLogger.getStackTrace(ex));
      
      if (ex.getCause() instanceof OdiSecurityException)
      {
        throw (OdiSecurityException) ex.getCause();
      }
      if (ex.getCause() instanceof EclipseLinkException)
      {
        throw SessionFactoryUtils.convertTopLinkAccessException((EclipseLinkException) ex.getCause());
      }
      if (ex.getCause() instanceof RuntimeException)
      {
        DataAccessException dex = EntityManagerFactoryUtils
            .convertJpaAccessExceptionIfPossible((RuntimeException) ex.getCause());
        if (dex != null)
        {
          throw dex;
        }
      }
      throw new TransactionSystemException("Could not commit ODI-JPA transaction", ex);
    }
    catch (RuntimeException ex)
    {
      // try to resolve the raised exception into a Spring exception
      throw DataAccessUtils.translateIfNecessary(ex, new PersistenceExceptionTranslator()
      {
        // translateIfNecessary returns the translated DataAccessException, or the original
        // exception when the translator returns null.
        @Override
        public DataAccessException translateExceptionIfPossible(RuntimeException ex)
        {
          return EntityManagerFactoryUtils.convertJpaAccessExceptionIfPossible(ex);
        }
      });
    }
  }

  @Override
  protected Object doGetTransaction() throws TransactionException
  {
    // Called by Spring for every getTransaction call. A holder found on the thread is recorded as
    // not new, so this transaction will neither rebind nor close it.
    JpaTransactionObject txObject = new JpaTransactionObject();

    OdiEntityManagerHolder emHolder = (OdiEntityManagerHolder)
        TransactionSynchronizationManager.getResource(getOdiEntityManagerFactory());

    if (emHolder != null)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Found thread-bound OdiEntityManager [" + emHolder.getOdiEntityManager() + "] for " +
                     "ODI transaction");
      }
      // set the ODI entity manager holder on the transaction object
      txObject.setOdiEntityManagerHolder(emHolder, false);
    }
    
    // retrieve JDBC connection objects
    DataSource masterDs = doGetMasterRepositoryDataSource();
    // getResource returns null when nothing is bound, which leaves the transaction object without
    // a master connection holder.
    ConnectionHolder masterConHolder = (ConnectionHolder) TransactionSynchronizationManager.getResource(masterDs);
    txObject.setMasterConnectionHolder(masterConHolder);
    
    if (hasWorkRepositoryDataSource())
    {
      DataSource workDs = doGetWorkRepositoryDataSource();
      ConnectionHolder workConHolder = (ConnectionHolder) TransactionSynchronizationManager.getResource(workDs);
      txObject.setWorkConnectionHolder(workConHolder);
    }
    
    return txObject;
  }

  @Override
  protected void doRollback(DefaultTransactionStatus pStatus) throws TransactionException
  {
    JpaTransactionObject txObject = (JpaTransactionObject) pStatus.getTransaction();
    if (pStatus.isDebug())
    {
      logger.debug("Rolling back ODI-JPA transaction on EntityManager [" + txObject.getOdiEntityManagerHolder()
          .getOdiEntityManager() + "]");
    }
    
    try
    {
      EntityTransaction tx = ((JpaOdiEntityManager) txObject.getOdiEntityManagerHolder().getOdiEntityManager()).getJpaEntityManager().getTransaction();
      // Rolling back only an active transaction avoids an IllegalStateException when the
      // transaction has already ended.
      if (tx.isActive())
      {
        tx.rollback();
      }
    }
    catch (PersistenceException ex)
    {
      // JPA PersistenceExceptions and EclipseLink DatabaseExceptions are both reported as
      // TransactionSystemException.
      throw new TransactionSystemException("Could not roll back ODI-JPA transaction", ex);
    }
    catch (DatabaseException ex)
    {
      throw new TransactionSystemException("Could not roll back ODI-JPA transaction", ex);
    }
    finally
    {
      // A pre-bound manager outlives the transaction, so its persistence context and
      // change-notification state are cleared to drop the rolled-back changes. A new manager is
      // closed in doCleanupAfterCompletion instead.
      if (!txObject.isNewOdiEntityManagerHolder())
      {
        // clear all changes that the entity manager may be caching
        ((JpaOdiEntityManager) txObject.getOdiEntityManagerHolder().getOdiEntityManager()).getJpaEntityManager().clear();
        OdiChangeNotificationManager.clear(txObject.getOdiEntityManagerHolder().getChangeNotificationManagerHandle());
      }
    }    
  }

  @Override
  protected void doSetRollbackOnly(DefaultTransactionStatus pStatus)
  {
    JpaTransactionObject txObject = (JpaTransactionObject) pStatus.getTransaction();
    if (pStatus.isDebug())
    {
      logger.debug("Setting ODI-JPA transaction on EntityManager [" + txObject.getOdiEntityManagerHolder()
          .getOdiEntityManager() + "] rollback-only");
    }
    // Delegates to the transaction object, which dooms both the EntityTransaction and any shared
    // connection holders.
    txObject.setRollbackOnly();
  }

  @Override
  protected void doCleanupAfterCompletion(Object pTransaction)
  {
    // Cleanup order matters. The holder bindings are removed, the connections are released while
    // the entity manager is still open, the factory's transaction data is cleaned, and only then
    // is a new manager closed.
    JpaTransactionObject txObject = (JpaTransactionObject) pTransaction;

    // Remove the ODI entity manager holder from the thread, if necessary
    if (txObject.isNewOdiEntityManagerHolder())
    {
      TransactionSynchronizationManager.unbindResource(getOdiEntityManagerFactory());

      Session session = txObject.getOdiEntityManagerHolder().getSession();

      if (session != null)
      {
        TransactionSynchronizationManager.unbindResource(session);
      }
    }

    // Reset the ODI entity manager
    OdiEntityManagerHolder entityManagerHolder = txObject.getOdiEntityManagerHolder();

    // Runs for new and pre-bound holders alike, resetting the holder's state once the transaction
    // completes.
    entityManagerHolder.clear();

    // Remove the JDBC connection holder from the thread, if exposed
    RepositoryConnectionsHandle repHandle = null;
    // A work holder is only looked at when a master holder exists. The release handle is built
    // from one or both connection handles.
    if (txObject.hasMasterConnectionHolder())
    {
      TransactionSynchronizationManager.unbindResource(doGetMasterRepositoryDataSource());
      if (txObject.hasWorkConnectionHolder())
      {
        TransactionSynchronizationManager.unbindResource(doGetWorkRepositoryDataSource());
        repHandle = new RepositoryConnectionsHandle(txObject.getMasterConnectionHolder().getConnectionHandle(),
            txObject.getWorkConnectionHolder().getConnectionHandle());
      }
      else
      {
        repHandle = new RepositoryConnectionsHandle(txObject.getMasterConnectionHolder().getConnectionHandle());
      }

      try
      {
        // Close the JDBC Connections
        getOdiEntityManagerFactory()
            .releaseRepositoryJdbcConnections(repHandle, (JpaOdiEntityManager) txObject.getOdiEntityManagerHolder()
                .getOdiEntityManager());
      }
      catch (Exception e)
      {
        // A failed release is logged rather than thrown, so cleanupTransaction and the close of
        // the entity manager still run.
        logger.error("Could not close JDBC connections after transaction", e);
      }
    }

    // Clear the transaction
    getOdiEntityManagerFactory().cleanupTransaction(txObject.getTransactionData());

    // Remove the entity manager holder from the thread, if necessary
    if (txObject.isNewOdiEntityManagerHolder())
    {
      // Extended entity managers are left open even when this transaction created them.
      if (txObject.getOdiEntityManagerHolder().isExtendedOdiEntityManager())
      {
        logger.debug("Not closing extended ODI-JPA EntityManager after transaction");
      }
      else
      {
        JpaOdiEntityManager em = (JpaOdiEntityManager) txObject.getOdiEntityManagerHolder().getOdiEntityManager();
        if (logger.isDebugEnabled())
        {
          logger.debug("Closing ODI-JPA EntityManager [" + em + "] after transaction");
        }
        OdiEntityManagerFactoryUtils.closeEntityManager(em);
      }
    }
    else
    {
      logger.debug("Not closing pre-bound ODI-JPA EntityManager after transaction");
    }
  }

  @Override
  protected Object doSuspend(Object pTransaction)
  {
    // Clearing the holder and connection references makes the next doBegin open a fresh manager
    // and ignore the outer transaction's connections. An entity manager holder is expected to be
    // bound under the factory at this point.
    JpaTransactionObject txObject = (JpaTransactionObject) pTransaction;
    txObject.setOdiEntityManagerHolder(null, false);
    OdiEntityManagerHolder entityManagerHolder = (OdiEntityManagerHolder)
        TransactionSynchronizationManager.unbindResource(getOdiEntityManagerFactory());

      Session session = entityManagerHolder.getSession();
      if (session != null)
      {
        TransactionSynchronizationManager.unbindResource(session);
      }
      
      txObject.setMasterConnectionHolder(null);
      txObject.setWorkConnectionHolder(null);
      
      ConnectionHolder masterConnHolder = null;
      ConnectionHolder workConnHolder = null;

      // Each connection holder is unbound only if present; an absent one is stored as null and
      // skipped on resume.
      if (TransactionSynchronizationManager.hasResource(doGetMasterRepositoryDataSource()))
      {
        masterConnHolder = (ConnectionHolder)TransactionSynchronizationManager.unbindResource(doGetMasterRepositoryDataSource());
      }
      
      if (hasWorkRepositoryDataSource() && TransactionSynchronizationManager.hasResource(doGetWorkRepositoryDataSource()))
      {
        workConnHolder = (ConnectionHolder)TransactionSynchronizationManager.unbindResource(doGetWorkRepositoryDataSource());
      }
      
      return new SuspendedResourcesHolder(entityManagerHolder, masterConnHolder, workConnHolder);
      
  }

  @Override
  protected void doResume(Object transaction, Object suspendedResources)
  {
    SuspendedResourcesHolder resourcesHolder = (SuspendedResourcesHolder) suspendedResources;
    OdiEntityManagerHolder emHolder = resourcesHolder.getOdiEntityManagerHolder();
    // Rebinds the suspended holders under the same keys doBegin used: the factory, the Session
    // when there is one, and each repository DataSource.
    TransactionSynchronizationManager.bindResource(getOdiEntityManagerFactory(), emHolder);

    Session session = emHolder.getSession();

    if (session != null)
    {
      TransactionSynchronizationManager.bindResource(session, emHolder);
    }

    if (resourcesHolder.getMasterConnectionHolder() != null)
    {
      TransactionSynchronizationManager.bindResource(doGetMasterRepositoryDataSource(), resourcesHolder.getMasterConnectionHolder());
    }
    
    // The work holder is rebound only while the factory still reports a work repository
    // DataSource.
    if (hasWorkRepositoryDataSource() && resourcesHolder.getWorkConnectionHolder() != null)
    {
      TransactionSynchronizationManager.bindResource(doGetWorkRepositoryDataSource(), resourcesHolder.getWorkConnectionHolder());
    }
  }

  private DataSource doGetWorkRepositoryDataSource()
  {
    // Looked up from the factory on every call; never cached in this class.
    return getOdiEntityManagerFactory().getWorkRepositoryDataSource();
  }

  private boolean hasWorkRepositoryDataSource()
  {
    return getOdiEntityManagerFactory().hasWorkRepositoryDataSource();
  }
  
  private DataSource doGetMasterRepositoryDataSource()
  {
    return getOdiEntityManagerFactory().getMasterRepositoryDataSource();
  }
  
  /**
   * This implementation returns {@code true}.
   */
  @Override
  protected boolean shouldCommitOnGlobalRollbackOnly()
  {
    // Spring therefore calls doCommit even when the transaction is globally marked rollback-only.
    // JPA's commit on a rollback-only EntityTransaction raises RollbackException, which doCommit
    // then translates.
    return true;
  }

  /**
   * 
   * @see org.springframework.transaction.support.AbstractPlatformTransactionManager#isExistingTransaction(java.lang.Object)
   */
  @Override
  protected boolean isExistingTransaction(Object pTransaction) throws TransactionException
  {
    // Spring uses this to choose the propagation path. A holder counts as an existing transaction
    // only while setTransactionData's active flag is set.
    return ((JpaTransactionObject) pTransaction).hasTransaction();
  }

  /**
   * 
   * @see org.springframework.transaction.support.AbstractPlatformTransactionManager#useSavepointForNestedTransaction()
   */
  @Override
  protected boolean useSavepointForNestedTransaction()
  {
    // Without savepoints, Spring starts a nested transaction by calling doBegin on the existing
    // transaction object, and only if nested transactions are allowed on this manager.
    return false;
  }
    
  /**
   * @return the mOdiEntityManagerFactory
   */
  public JpaOdiEntityManagerFactory getOdiEntityManagerFactory()
  {
    // Also used as the resource key under which the entity manager holder is bound to the thread.
    return mOdiEntityManagerFactory;
  }
}
