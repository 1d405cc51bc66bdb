package oracle.odi.core;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.sql.DataSource;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.jpa.JpaOdiEntityManagerFactory;
import oracle.odi.core.persistence.jpa.JpaOdiTransactionManager;
import oracle.odi.core.persistence.support.OdiEntityManagerHolder;
import oracle.odi.core.persistence.toplink.jpasessionbroker.SessionBroker2ServerSessionAdapter;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.toplink.handlers.DwgObjectAccessorTopLinkEventAdapter;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractComponentKMDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.ComponentKMLineDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.MapRootContainerDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiCecLoadPlanDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiDataServerDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiEnterprisePrincipalDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiEnterpriseSchedulerDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiFolderDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiInterfaceDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiKMTemplateDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanElementDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanExceptionDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceElementDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceRunDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceStepLogDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLogicalSchemaDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiModelDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiModelFolderDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiPhysicalSchemaDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiRoleDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiUserDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.TimeRangeDescriptorFactory;
import oracle.odi.core.persistence.toplink.sequence.RepositorySequence;
import oracle.odi.core.persistence.toplink.support.PartialCascadeLockingListener;
import oracle.odi.core.persistence.toplink.support.SecurityHelper;
import oracle.odi.core.repository.RepositoryModeListener.RepositoryMode;
import oracle.odi.core.security.SecurityManager;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggMappingDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggMappingDetailDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggPhysicalElementDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggReplicationPathDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggSchemaNameDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggSolutionElementDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggTableNameDescriptorFactory;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.internal.helper.DBPlatformHelper;
import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;
import org.eclipse.persistence.logging.AbstractSessionLog;
import org.eclipse.persistence.logging.SessionLog;
import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.JNDIConnector;
import org.eclipse.persistence.sessions.Project;
import org.eclipse.persistence.sessions.broker.SessionBroker;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * A running connection to a master and a work repository: the EclipseLink session broker with
 * the sessions "master-session" and "work-session", the entity manager factory and transaction
 * manager over it, and the user logged in.
 * <p>
 * The repository mode is read from the system property <code>odi.repository.mode</code>
 * (<code>ODI_12C</code> by default, <code>ODI_11G</code> suffixes IDs with the repository ID).
 */
public class OdiInstance
{
  /** Descriptor factories of the classes mapped on master repository tables. */
  private static final List<Class<? extends AbstractClassDescriptorFactory>> MASTER_DESCRIPTOR_FACTORIES =
      Arrays.<Class<? extends AbstractClassDescriptorFactory>>asList(OdiUserDescriptorFactory.class,
          OdiRoleDescriptorFactory.class,
          OdiEnterprisePrincipalDescriptorFactory.class,
          OdiPhysicalSchemaDescriptorFactory.class,
          OdiDataServerDescriptorFactory.class,
          OdiEnterpriseSchedulerDescriptorFactory.class);

  /** Descriptor factories of the classes mapped on work repository tables. */
  private static final List<Class<? extends AbstractClassDescriptorFactory>> WORK_DESCRIPTOR_FACTORIES =
      Arrays.<Class<? extends AbstractClassDescriptorFactory>>asList(TimeRangeDescriptorFactory.class,
          OdiLoadPlanInstanceDescriptorFactory.class,
          OdiLoadPlanInstanceRunDescriptorFactory.class,
          OdiLoadPlanInstanceStepLogDescriptorFactory.class,
          OdiFolderDescriptorFactory.class,
          OdiInterfaceDescriptorFactory.class,
          ComponentKMLineDescriptorFactory.class,
          AbstractComponentKMDescriptorFactory.class,
          OdiKMTemplateDescriptorFactory.class,
          OdiModelDescriptorFactory.class,
          OdiModelFolderDescriptorFactory.class,
          OdiLogicalSchemaDescriptorFactory.class,
          OdiLoadPlanDescriptorFactory.class,
          OdiLoadPlanElementDescriptorFactory.class,
          OdiLoadPlanExceptionDescriptorFactory.class,
          OdiCecLoadPlanDescriptorFactory.class,
          OdiLoadPlanInstanceElementDescriptorFactory.class,
          MapRootContainerDescriptorFactory.class,
          OggMappingDescriptorFactory.class,
          OggMappingDetailDescriptorFactory.class,
          OggPhysicalElementDescriptorFactory.class,
          OggReplicationPathDescriptorFactory.class,
          OggSchemaNameDescriptorFactory.class,
          OggSolutionElementDescriptorFactory.class,
          OggTableNameDescriptorFactory.class);

  /**
   * Last listener of each descriptor: an object built in a transaction is backed up before the
   * postBuild handlers run, so the backup is taken again after them, and what they set is not a
   * change of the transaction.
   */
  private static final DescriptorEventAdapter BACKUP_AFTER_POST_BUILD = new DescriptorEventAdapter()
  {
    @Override
    public void postBuild(DescriptorEvent pEvent)
    {
      // Only a transaction keeps backup clones. Objects built outside one are left alone.
      if (pEvent.getSession().isUnitOfWork())
      {
        UnitOfWorkImpl unitOfWork = (UnitOfWorkImpl) pEvent.getSession();
        // Replaces the backup taken before the postBuild handlers ran. At commit the working copy
        // is compared with this backup, so values the handlers set compare equal and are not
        // written.
        unitOfWork.getCloneMapping().put(pEvent.getObject(), pEvent.getDescriptor().getObjectChangePolicy()
            .buildBackupClone(pEvent.getObject(), pEvent.getDescriptor().getObjectBuilder(), unitOfWork));
      }
    }
  };

  private final SessionBroker mSessionBroker;
  private final JpaOdiEntityManagerFactory mOdiEntityManagerFactory;
  private final JpaOdiTransactionManager mTransactionManager;
  private final SecurityManager mSecurityManager;
  private final SecretKey mCipherKey;
  private volatile boolean mNeedAudit;

  /**
   * Starts the persistence layer on the repositories and logs the user in.
   * 
   * @param pMasterRepositoryDataSource the master repository
   * @param pWorkRepositoryDataSource the work repository, or null to work on the master only
   * @throws oracle.odi.core.security.OdiSecurityException if the user or password is refused
   */
  public OdiInstance(DataSource pMasterRepositoryDataSource, DataSource pWorkRepositoryDataSource, String pUserName,
      char[] pPassword)
  {
    mSecurityManager = new SecurityManager(this, pMasterRepositoryDataSource);
    // Login comes first, so a refused user fails before any session or descriptor is built.
    mSecurityManager.login(pUserName, pPassword);
    // A new random key for each instance. A value ciphered with it cannot be deciphered by another
    // instance or after a restart.
    mCipherKey = createCipherKey();
    // Both descriptor lists receive the master data source. Descriptors of the work list go unused
    // when there is no work repository.
    mSessionBroker = createSessionBroker(pMasterRepositoryDataSource,
        createDescriptors(MASTER_DESCRIPTOR_FACTORIES, pMasterRepositoryDataSource), pWorkRepositoryDataSource,
        createDescriptors(WORK_DESCRIPTOR_FACTORIES, pMasterRepositoryDataSource));
    // Both properties are set before the entity manager factory below is built, so no entity
    // manager runs on the broker without them.
    mSessionBroker.setProperty(SecurityHelper.ODI_SECURITY_MANAGER, mSecurityManager);
    mSessionBroker.setProperty(DwgObjectAccessorTopLinkEventAdapter.ODI_DWG_OBJECT_TEMPLATE, new DwgObjectTemplate(
        pMasterRepositoryDataSource, pWorkRepositoryDataSource, mSecurityManager));
    // The name must match a RepositoryMode constant exactly. Any other value throws
    // IllegalArgumentException and stops the constructor.
    RepositoryMode mode = RepositoryMode.valueOf(System.getProperty("odi.repository.mode", RepositoryMode.ODI_12C.name()));
    // Done before the entity manager factory exists, so no ID is taken before the sequences know
    // the mode.
    for (ClassDescriptor descriptor : mSessionBroker.getDescriptors().values())
    {
      if (descriptor.getSequence() instanceof RepositorySequence)
      {
        ((RepositorySequence) descriptor.getSequence()).repositoryModeInit(mode);
      }
    }
    mOdiEntityManagerFactory = new JpaOdiEntityManagerFactory(new SessionBroker2ServerSessionAdapter(mSessionBroker),
        pMasterRepositoryDataSource, pWorkRepositoryDataSource);
    mTransactionManager = new JpaOdiTransactionManager(mOdiEntityManagerFactory);
  }

  /**
   * Builds and logs in a server session broker with the session "master-session" and, when there
   * is a work repository, "work-session", each holding the descriptors of its tables. The broker
   * carries the partial cascade locking listener.
   */
  public static SessionBroker createSessionBroker(DataSource pMasterRepositoryDataSource,
      List<ClassDescriptor> pMasterDescriptors, DataSource pWorkRepositoryDataSource,
      List<ClassDescriptor> pWorkDescriptors)
  {
    SessionBroker broker = new SessionBroker();
    broker.registerSession(JpaOdiEntityManagerFactory.MASTER_SESSION,
        createServerSession(JpaOdiEntityManagerFactory.MASTER_SESSION, pMasterRepositoryDataSource, pMasterDescriptors));
    // With no work repository, only master-session is registered.
    if (pWorkRepositoryDataSource != null)
    {
      broker.registerSession(JpaOdiEntityManagerFactory.WORK_SESSION,
          createServerSession(JpaOdiEntityManagerFactory.WORK_SESSION, pWorkRepositoryDataSource, pWorkDescriptors));
    }
    broker.setLogLevel(SessionLog.WARNING);
    // Added before login, so the listener is in place for every session event after it.
    broker.getEventManager().addListener(new PartialCascadeLockingListener());
    // Login connects both sessions and sets up the descriptors; a failure here is thrown from the
    // constructor.
    broker.login();
    return broker;
  }

  private static ServerSession createServerSession(String pName, DataSource pDataSource,
      List<ClassDescriptor> pDescriptors)
  {
    DatabaseLogin login = new DatabaseLogin();
    login.setConnector(new JNDIConnector(pDataSource));
    // The data source pools the connections; EclipseLink only borrows and returns them.
    login.setUsesExternalConnectionPooling(true);
    // The database platform is read from the repository itself, so the same code runs on any
    // supported database.
    login.setPlatformClassName(detectPlatform(pDataSource));
    Project project = new Project(login);
    for (ClassDescriptor descriptor : pDescriptors)
    {
      project.addDescriptor(descriptor);
      if (descriptor.getSequence() != null)
      {
        // Each sequence is registered on the login, so it is known when the session starts.
        login.addSequence(descriptor.getSequence());
      }
    }
    ServerSession session = (ServerSession) project.createServerSession();
    session.setName(pName);
    // IDs are taken in their own transactions, on connections apart from those of the entity
    // managers, so that a suspended transaction cannot hold the sequence rows.
    session.getSequencingControl().setShouldUseSeparateConnection(true);
    session.setLogLevel(SessionLog.WARNING);
    return session;
  }

  private static String detectPlatform(DataSource pDataSource)
  {
    try
    {
      // This connection is opened only to read the product name and version. The finally closes it
      // even if reading the metadata fails.
      Connection con = pDataSource.getConnection();
      try
      {
        DatabaseMetaData meta = con.getMetaData();
        return DBPlatformHelper.getDBPlatform(meta.getDatabaseProductName(),
            String.valueOf(meta.getDatabaseMinorVersion()), String.valueOf(meta.getDatabaseMajorVersion()), AbstractSessionLog.getLog());
      }
      finally
      {
        con.close();
      }
    }
    catch (SQLException e)
    {
      // Rethrown unchecked: a repository that cannot be reached stops the session from being
      // built.
      throw new IllegalStateException("Could not connect to the repository", e);
    }
  }

  /**
   * Builds the descriptors; a factory with a constructor taking a DataSource is given the master
   * repository.
   */
  private static List<ClassDescriptor> createDescriptors(List<Class<? extends AbstractClassDescriptorFactory>> pFactories,
      DataSource pMasterRepositoryDataSource)
  {
    List<ClassDescriptor> descriptors = new ArrayList<ClassDescriptor>();
    try
    {
      for (Class<? extends AbstractClassDescriptorFactory> factory : pFactories)
      {
        AbstractClassDescriptorFactory instance;
        try
        {
          // A factory constructor taking a DataSource is preferred. The no-argument constructor is
          // used only when there is none.
          instance = factory.getConstructor(DataSource.class).newInstance(pMasterRepositoryDataSource);
        }
        catch (NoSuchMethodException e)
        {
          instance = factory.newInstance();
        }
        ClassDescriptor descriptor = instance.createClassDescriptor();
        // Each transaction builds its objects from the rows, through the descriptors' postBuild
        // handlers, and merges none into a cache that later transactions copy from; an object merged
        // into a transaction that does not hold it is looked for in the database.
        descriptor.setUnitOfWorkCacheIsolationLevel(ClassDescriptor.ISOLATE_CACHE_ALWAYS);
        descriptor.getQueryManager().checkDatabaseForDoesExist();
        // Added after the listeners the factory registered, so it runs after their postBuild
        // handlers.
        descriptor.getEventManager().addListener(BACKUP_AFTER_POST_BUILD);
        descriptors.add(descriptor);
      }
    }
    catch (Exception e)
    {
      // A failure in any factory aborts the whole list; no partial list is returned.
      throw new IllegalStateException("Could not build the repository descriptors", e);
    }
    return descriptors;
  }

  /**
   * @return true if the instance presents the replication (OGG) view, as set by the system
   *         property <code>odi.useOGGView</code>
   */
  public static boolean useOGGView()
  {
    // True only when the property equals "true", ignoring case. It is read again on each call.
    return Boolean.getBoolean("odi.useOGGView");
  }

  public JpaOdiTransactionManager getTransactionManager()
  {
    return mTransactionManager;
  }

  /**
   * @return the entity manager of the transaction of the current thread
   * @throws IllegalStateException outside a transaction of this instance
   */
  public IOdiEntityManager getTransactionalEntityManager()
  {
    // The resource is keyed by this instance's factory, so a transaction of another OdiInstance on
    // the same thread is not returned.
    OdiEntityManagerHolder holder = (OdiEntityManagerHolder) TransactionSynchronizationManager
        .getResource(mOdiEntityManagerFactory);
    if (holder == null)
    {
      throw new IllegalStateException("No transaction of this OdiInstance on the current thread");
    }
    return holder.getOdiEntityManager();
  }

  public SecurityManager getSecurityManager()
  {
    return mSecurityManager;
  }

  /**
   * @return true if the changes of the audited entities are recorded in SNP_AUDIT
   */
  public boolean getNeedAudit()
  {
    // Volatile, so a change made by setNeedAudit is seen by other threads without a lock.
    return mNeedAudit;
  }

  public void setNeedAudit(boolean pNeedAudit)
  {
    mNeedAudit = pNeedAudit;
  }

  /**
   * @return the key of the cipher of the passwords held by the repository objects, made when the
   *         instance starts
   */
  public SecretKey getCipherKey()
  {
    return mCipherKey;
  }

  private static SecretKey createCipherKey()
  {
    try
    {
      KeyGenerator generator = KeyGenerator.getInstance("AES");
      // A 128-bit AES key.
      generator.init(128);
      return generator.generateKey();
    }
    catch (NoSuchAlgorithmException e)
    {
      // Every Java platform must support AES, so this is not expected in practice.
      throw new IllegalStateException(e);
    }
  }

  /**
   * Closes the entity manager factory and logs the sessions out.
   */
  public void close()
  {
    // The factory is closed before the broker logs out, so no entity manager is left using
    // sessions that have ended.
    mOdiEntityManagerFactory.close();
    mSessionBroker.logout();
  }
}
