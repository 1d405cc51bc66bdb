/*
 * Presents an EclipseLink SessionBroker that brokers server sessions as a single ServerSession, so
 * code typed against ServerSession can work with it through one object. Java runs the inherited
 * no-argument ServerSession constructor first, and only then does this constructor store the
 * broker. After that, almost every overridden method passes its arguments unchanged to the broker
 * and returns the broker's result. Client sessions come from the broker's client session broker,
 * wrapped in SessionBroker2ClientSessionAdapter together with this adapter. The exceptions are
 * these: isServerSession is fixed to true, login() with no arguments does nothing, two setup hooks
 * skip the broker while it is still null, and every connection-pool, read-connection and
 * sequencing-server member throws.
 */
package oracle.odi.core.persistence.toplink.jpasessionbroker;

import java.io.Writer;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.persistence.config.ReferenceMode;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.exceptions.ConcurrencyException;
import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.exceptions.ExceptionHandler;
import org.eclipse.persistence.exceptions.IntegrityChecker;
import org.eclipse.persistence.exceptions.OptimisticLockException;
import org.eclipse.persistence.exceptions.QueryException;
import org.eclipse.persistence.exceptions.ValidationException;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.history.AsOfClause;
import org.eclipse.persistence.internal.databaseaccess.Accessor;
import org.eclipse.persistence.internal.databaseaccess.Platform;
import org.eclipse.persistence.internal.helper.ConcurrencyManager;
import org.eclipse.persistence.internal.helper.linkedlist.ExposedNodeLinkedList;
import org.eclipse.persistence.internal.sequencing.Sequencing;
import org.eclipse.persistence.internal.sequencing.SequencingServer;
import org.eclipse.persistence.internal.sessions.AbstractRecord;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.internal.sessions.CommitManager;
import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;
import org.eclipse.persistence.logging.SessionLog;
import org.eclipse.persistence.logging.SessionLogEntry;
import org.eclipse.persistence.platform.database.DatabasePlatform;
import org.eclipse.persistence.platform.server.ServerPlatform;
import org.eclipse.persistence.queries.AttributeGroup;
import org.eclipse.persistence.queries.Call;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.sequencing.SequencingControl;
import org.eclipse.persistence.sessions.CopyGroup;
import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.ExternalTransactionController;
import org.eclipse.persistence.sessions.IdentityMapAccessor;
import org.eclipse.persistence.sessions.Login;
import org.eclipse.persistence.sessions.ObjectCopyingPolicy;
import org.eclipse.persistence.sessions.Project;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.SessionEventManager;
import org.eclipse.persistence.sessions.SessionProfiler;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.broker.SessionBroker;
import org.eclipse.persistence.sessions.coordination.CommandManager;
import org.eclipse.persistence.sessions.server.ClientSession;
import org.eclipse.persistence.sessions.server.ConnectionPolicy;
import org.eclipse.persistence.sessions.server.ConnectionPool;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.springframework.util.Assert;

/**
 * Extends ServerSession so that an instance can be passed wherever a server session is expected.
 * Its only own state is the wrapped broker. Forwarded methods answer from that broker rather than
 * from inherited fields, except where a method below says otherwise.
 */
public class SessionBroker2ServerSessionAdapter extends ServerSession
{

  /**
   * Assigned once, in the constructor, and never reassigned in this class. It is null only while
   * the superclass constructor runs. Every forwarding method dereferences it without a check, so
   * any override other than the two guarded ones that is reached during that window would throw
   * NullPointerException.
   */
  private SessionBroker mSessionBroker;

  /**
   * The inherited no-argument ServerSession constructor has already run when this body starts, so
   * overrides called from it see a null broker. A null argument fails with NullPointerException at
   * the isServerSessionBroker call. A broker that reports false makes Spring's Assert throw
   * IllegalArgumentException with the given message, and in that case the field is never set.
   */
  public SessionBroker2ServerSessionAdapter(SessionBroker pSessionBroker)
  {
    Assert.isTrue(pSessionBroker.isServerSessionBroker(), "Not a server session broker");
    mSessionBroker = pSessionBroker;
  }

  /**
   * Returns the same broker object that every forwarding method uses. Changes made directly on it
   * are therefore seen through this adapter, and changes made through the adapter are seen on it.
   */
  public SessionBroker getSessionBroker()
  {
    return mSessionBroker;
  }

  /**
   * Both parameters are ignored. Each call asks the broker for a new client session broker and
   * wraps it, with this adapter as the server argument, in a fresh
   * SessionBroker2ClientSessionAdapter. A connection policy or properties map given by the caller
   * never reaches the broker, and two calls return two distinct adapter objects.
   */
  @Override
  public ClientSession acquireClientSession(final ConnectionPolicy connectionPolicy, final Map properties)
    throws DatabaseException, ValidationException
  {
    return new SessionBroker2ClientSessionAdapter(this, mSessionBroker.acquireClientSessionBroker());
  }

  /**
   * Uses the same source as acquireClientSession but returns the broker's result bare, without the
   * client adapter. Callers get the broker type directly, and this adapter is not passed to or
   * recorded with the result.
   */
  public SessionBroker acquireClientSessionBroker()
  {
    return mSessionBroker.acquireClientSessionBroker();
  }

  /**
   * The historical session is acquired from the broker with the clause passed through unchanged.
   * The returned Session is the broker's result, not an adapter.
   */
  @Override
  public Session acquireHistoricalSession(final AsOfClause clause) throws ValidationException
  {
    return mSessionBroker.acquireHistoricalSession(clause);
  }

  /**
   * Each unit-of-work method returns the broker's own UnitOfWorkImpl, not something built by the
   * inherited ServerSession code, and the result is not wrapped. The overloads differ only in
   * whether a ReferenceMode is given and whether the non-synchronized form is used.
   */
  @Override
  public UnitOfWorkImpl acquireNonSynchronizedUnitOfWork()
  {
    return mSessionBroker.acquireNonSynchronizedUnitOfWork();
  }

  @Override
  public UnitOfWorkImpl acquireNonSynchronizedUnitOfWork(final ReferenceMode referenceMode)
  {
    return mSessionBroker.acquireNonSynchronizedUnitOfWork(referenceMode);
  }

  @Override
  public UnitOfWorkImpl acquireUnitOfWork()
  {
    return mSessionBroker.acquireUnitOfWork();
  }

  @Override
  public UnitOfWorkImpl acquireUnitOfWork(final ReferenceMode referenceMode)
  {
    return mSessionBroker.acquireUnitOfWork(referenceMode);
  }

  /**
   * Descriptor registration goes to the broker. Descriptors added here are therefore visible
   * through getDescriptor, getClassDescriptor and getDescriptors below, which read from the same
   * broker.
   */
  @Override
  public void addAlias(final String alias, final ClassDescriptor descriptor)
  {
    mSessionBroker.addAlias(alias, descriptor);
  }

  @Override
  public void addDescriptor(final ClassDescriptor descriptor)
  {
    mSessionBroker.addDescriptor(descriptor);
  }

  @Override
  public void addDescriptors(final Collection descriptors)
  {
    mSessionBroker.addDescriptors(descriptors);
  }

  @Override
  public void addDescriptors(Project project) throws ValidationException
  {
    mSessionBroker.addDescriptors(project);
  }

  /**
   * This Vector overload sits beside the Collection and Project forms. Java chooses which broker
   * overload to call from the static Vector type of the argument.
   */
  public void addDescriptors(Vector descriptors) throws ValidationException
  {
    mSessionBroker.addDescriptors(descriptors);
  }

  /**
   * Named and JPA queries are stored in the broker. containsQuery, getQuery and the by-name
   * executeQuery overloads below therefore find queries added here, and removeQuery deletes them
   * from the same place.
   */
  @Override
  public void addJPAQuery(final DatabaseQuery query)
  {
    mSessionBroker.addJPAQuery(query);
  }

  @Override
  public void addQuery(final String name, final DatabaseQuery query)
  {
    mSessionBroker.addQuery(name, query);
  }

  /**
   * Begin, commit and rollback for both local and external transactions all go to the broker. A
   * transaction begun through this adapter can be finished by the matching call here or on the
   * broker itself, since both reach the same object.
   */
  @Override
  public boolean beginExternalTransaction()
  {
    return mSessionBroker.beginExternalTransaction();
  }

  @Override
  public void beginTransaction() throws DatabaseException, ConcurrencyException
  {
    mSessionBroker.beginTransaction();
  }

  @Override
  public void clearIntegrityChecker()
  {
    mSessionBroker.clearIntegrityChecker();
  }

  @Override
  public void clearLastDescriptorAccessed()
  {
    mSessionBroker.clearLastDescriptorAccessed();
  }

  @Override
  public void clearProfile()
  {
    mSessionBroker.clearProfile();
  }

  /**
   * The copy is made by the broker, so the result is whatever the broker's clone returns, not a
   * new instance of this adapter class. Code that needs an adapter around the copy would have to
   * wrap it itself.
   */
  @Override
  public Object clone()
  {
    return mSessionBroker.clone();
  }

  @Override
  public boolean commitExternalTransaction()
  {
    return mSessionBroker.commitExternalTransaction();
  }

  @Override
  public void commitTransaction() throws DatabaseException, ConcurrencyException
  {
    mSessionBroker.commitTransaction();
  }

  /**
   * Object comparison is done by the broker with both arguments passed in the order given.
   */
  @Override
  public boolean compareObjects(final Object firstObject, final Object secondObject)
  {
    return mSessionBroker.compareObjects(firstObject, secondObject);
  }

  @Override
  public boolean compareObjectsDontMatch(final Object firstObject, final Object secondObject)
  {
    return mSessionBroker.compareObjectsDontMatch(firstObject, secondObject);
  }

  /**
   * Logging at each named level goes to the broker. Whether a message is written follows the level
   * set through setLogLevel, which also reaches the broker.
   */
  @Override
  public void config(final String message, final String category)
  {
    mSessionBroker.config(message, category);
  }

  /**
   * Connecting and disconnecting act on the broker. The inherited connection pools are never
   * touched here; the pool members at the end of the class throw instead.
   */
  @Override
  public void connect() throws DatabaseException
  {
    mSessionBroker.connect();
  }

  @Override
  public boolean containsQuery(final String queryName)
  {
    return mSessionBroker.containsQuery(queryName);
  }

  @Override
  public void copyDescriptorNamedQueries(final boolean allowSameQueryNameDiffArgsCopyToSession)
  {
    mSessionBroker.copyDescriptorNamedQueries(allowSameQueryNameDiffArgsCopyToSession);
  }

  /**
   * Both copyObject forms delegate. The policy-free one leaves the choice of copy depth to the
   * broker.
   */
  @Override
  public Object copyObject(final Object original, final ObjectCopyingPolicy policy)
  {
    return mSessionBroker.copyObject(original, policy);
  }

  @Override
  public Object copyObject(final Object original)
  {
    return mSessionBroker.copyObject(original);
  }

  @Override
  public Vector copyReadOnlyClasses()
  {
    return mSessionBroker.copyReadOnlyClasses();
  }

  /**
   * The Collection and Vector overloads of deleteAllObjects both forward. A database or
   * optimistic-lock failure raised by the broker propagates unchanged.
   */
  @Override
  public void deleteAllObjects(final Collection domainObjects) throws DatabaseException, OptimisticLockException
  {
    mSessionBroker.deleteAllObjects(domainObjects);
  }

  @Override
  public void deleteAllObjects(final Vector domainObjects) throws DatabaseException, OptimisticLockException
  {
    mSessionBroker.deleteAllObjects(domainObjects);
  }

  @Override
  public Object deleteObject(final Object domainObject) throws DatabaseException, OptimisticLockException
  {
    return mSessionBroker.deleteObject(domainObject);
  }

  @Override
  public void disconnect() throws DatabaseException
  {
    mSessionBroker.disconnect();
  }

  /**
   * The existence check is answered by the broker, which may query the database. A
   * DatabaseException from it propagates.
   */
  @Override
  public boolean doesObjectExist(final Object object) throws DatabaseException
  {
    return mSessionBroker.doesObjectExist(object);
  }

  @Override
  public void dontLogMessages()
  {
    mSessionBroker.dontLogMessages();
  }

  /**
   * Profiling start and end calls are forwarded one for one. An operation started here with
   * startOperationProfile is ended on the same profiler that getProfiler returns from the broker.
   */
  @Override
  public void endOperationProfile(final String operationName, final DatabaseQuery query, final int weight)
  {
    mSessionBroker.endOperationProfile(operationName, query, weight);
  }

  @Override
  public void endOperationProfile(final String operationName)
  {
    mSessionBroker.endOperationProfile(operationName);
  }

  /**
   * Equality is decided by the broker: obj is compared against the broker, not against this
   * adapter. The result depends only on how the broker compares itself with the argument.
   */
  @Override
  public boolean equals(final Object obj)
  {
    return mSessionBroker.equals(obj);
  }

  /**
   * Raw calls and SQL strings are executed through the broker. This adapter adds no routing, retry
   * or result conversion of its own.
   */
  @Override
  public Object executeCall(final Call call, final AbstractRecord translationRow, final DatabaseQuery query)
    throws DatabaseException
  {
    return mSessionBroker.executeCall(call, translationRow, query);
  }

  @Override
  public int executeNonSelectingCall(final Call call) throws DatabaseException
  {
    return mSessionBroker.executeNonSelectingCall(call);
  }

  @Override
  public void executeNonSelectingSQL(final String sqlString) throws DatabaseException
  {
    mSessionBroker.executeNonSelectingSQL(sqlString);
  }

  /**
   * The retry count is passed through unchanged, and any retrying is left to the broker, since
   * none happens here.
   */
  @Override
  public Object executeQuery(final DatabaseQuery query, final AbstractRecord row, final int retryCount)
    throws DatabaseException
  {
    return mSessionBroker.executeQuery(query, row, retryCount);
  }

  @Override
  public Object executeQuery(final DatabaseQuery query, final AbstractRecord row) throws DatabaseException
  {
    return mSessionBroker.executeQuery(query, row);
  }

  @Override
  public Object executeQuery(final DatabaseQuery query, final List argumentValues) throws DatabaseException
  {
    return mSessionBroker.executeQuery(query, argumentValues);
  }

  /**
   * Every executeQuery overload forwards as is. They differ only in how arguments arrive (a row, a
   * List or Vector of values, or one to three separate values) and in whether the query is given
   * as an object or as a name the broker resolves, optionally scoped by domain class.
   */
  @Override
  public Object executeQuery(final DatabaseQuery query) throws DatabaseException
  {
    return mSessionBroker.executeQuery(query);
  }

  /**
   * When a domain class is given, the name is looked up by the broker for that class. Without one,
   * as in the overloads further down, the name refers to a session-level query.
   */
  @Override
  public Object executeQuery(final String queryName, final Class domainClass, final List argumentValues)
    throws DatabaseException
  {
    return mSessionBroker.executeQuery(queryName, domainClass, argumentValues);
  }

  @Override
  public Object executeQuery(final String queryName, final Class domainClass, final Object arg1, final Object arg2,
                             final Object arg3) throws DatabaseException
  {
    return mSessionBroker.executeQuery(queryName, domainClass, arg1, arg2, arg3);
  }

  @Override
  public Object executeQuery(final String queryName, final Class domainClass, final Object arg1, final Object arg2)
    throws DatabaseException
  {
    return mSessionBroker.executeQuery(queryName, domainClass, arg1, arg2);
  }

  @Override
  public Object executeQuery(final String queryName, final Class domainClass, final Object arg1)
    throws DatabaseException
  {
    return mSessionBroker.executeQuery(queryName, domainClass, arg1);
  }

  @Override
  public Object executeQuery(final String queryName, final Class domainClass, final Vector argumentValues)
    throws DatabaseException
  {
    return mSessionBroker.executeQuery(queryName, domainClass, argumentValues);
  }

  @Override
  public Object executeQuery(final String queryName, final Class domainClass) throws DatabaseException
  {
    return mSessionBroker.executeQuery(queryName, domainClass);
  }

  @Override
  public Object executeQuery(final String queryName, final List argumentValues) throws DatabaseException
  {
    return mSessionBroker.executeQuery(queryName, argumentValues);
  }

  @Override
  public Object executeQuery(final String queryName, final Object arg1, final Object arg2, final Object arg3)
    throws DatabaseException
  {
    return mSessionBroker.executeQuery(queryName, arg1, arg2, arg3);
  }

  @Override
  public Object executeQuery(final String queryName, final Object arg1, final Object arg2) throws DatabaseException
  {
    return mSessionBroker.executeQuery(queryName, arg1, arg2);
  }

  @Override
  public Object executeQuery(final String queryName, final Object arg1) throws DatabaseException
  {
    return mSessionBroker.executeQuery(queryName, arg1);
  }

  @Override
  public Object executeQuery(final String queryName, final Vector argumentValues) throws DatabaseException
  {
    return mSessionBroker.executeQuery(queryName, argumentValues);
  }

  @Override
  public Object executeQuery(final String queryName) throws DatabaseException
  {
    return mSessionBroker.executeQuery(queryName);
  }

  @Override
  public Vector executeSelectingCall(final Call call) throws DatabaseException
  {
    return mSessionBroker.executeSelectingCall(call);
  }

  @Override
  public Vector executeSQL(final String sqlString) throws DatabaseException
  {
    return mSessionBroker.executeSQL(sqlString);
  }

  /**
   * fine, finer and finest forward the message and category unchanged, like the other level
   * methods.
   */
  @Override
  public void fine(final String message, final String category)
  {
    mSessionBroker.fine(message, category);
  }

  @Override
  public void finer(final String message, final String category)
  {
    mSessionBroker.finer(message, category);
  }

  @Override
  public void finest(final String message, final String category)
  {
    mSessionBroker.finest(message, category);
  }

  /**
   * Returns the broker's accessor. The inherited accessor fields of this ServerSession are not
   * consulted.
   */
  @Override
  public Accessor getAccessor()
  {
    return mSessionBroker.getAccessor();
  }

  @Override
  public ExposedNodeLinkedList getActiveCommandThreads()
  {
    // Command threads, active session and active unit of work are all read from the broker. The
    // adapter keeps no record of them.
    return mSessionBroker.getActiveCommandThreads();
  }

  @Override
  public Session getActiveSession()
  {
    return mSessionBroker.getActiveSession();
  }

  @Override
  public UnitOfWork getActiveUnitOfWork()
  {
    return mSessionBroker.getActiveUnitOfWork();
  }

  @Override
  public Map getAliasDescriptors()
  {
    return mSessionBroker.getAliasDescriptors();
  }

  /**
   * Query lists and alias maps are the broker's collections, returned as the broker gives them.
   */
  @Override
  public List<DatabaseQuery> getAllQueries()
  {
    return mSessionBroker.getAllQueries();
  }

  @Override
  public AsOfClause getAsOfClause()
  {
    return mSessionBroker.getAsOfClause();
  }

  /**
   * Reports the wrapped broker's own parent broker, not the wrapped broker itself;
   * getSessionBroker returns the wrapped broker.
   */
  @Override
  public AbstractSession getBroker()
  {
    return mSessionBroker.getBroker();
  }

  /**
   * Descriptor lookup by class, by instance or by alias is answered by the broker, using whatever
   * was registered through addDescriptor or addDescriptors above.
   */
  @Override
  public ClassDescriptor getClassDescriptor(final Class theClass)
  {
    return mSessionBroker.getClassDescriptor(theClass);
  }

  @Override
  public ClassDescriptor getClassDescriptor(final Object domainObject)
  {
    return mSessionBroker.getClassDescriptor(domainObject);
  }

  @Override
  public ClassDescriptor getClassDescriptorForAlias(final String alias)
  {
    return mSessionBroker.getClassDescriptorForAlias(alias);
  }

  @Override
  public CommandManager getCommandManager()
  {
    return mSessionBroker.getCommandManager();
  }

  /**
   * The commit manager comes from the broker and is replaced through setCommitManager below, so
   * both sides of the pair use the broker.
   */
  @Override
  public CommitManager getCommitManager()
  {
    return mSessionBroker.getCommitManager();
  }

  @Override
  public long getConnectedTime()
  {
    return mSessionBroker.getConnectedTime();
  }

  /**
   * Login and platform information reflect the broker's configuration. setLogin and
   * setDatasourceLogin below write to the same place.
   */
  @Override
  public Login getDatasourceLogin()
  {
    return mSessionBroker.getDatasourceLogin();
  }

  @Override
  public Platform getDatasourcePlatform()
  {
    return mSessionBroker.getDatasourcePlatform();
  }

  @Override
  public Vector getDefaultReadOnlyClasses()
  {
    return mSessionBroker.getDefaultReadOnlyClasses();
  }

  @Override
  public ReferenceMode getDefaultReferenceMode()
  {
    return mSessionBroker.getDefaultReferenceMode();
  }

  @Override
  public ClassDescriptor getDescriptor(final Class theClass)
  {
    return mSessionBroker.getDescriptor(theClass);
  }

  @Override
  public ClassDescriptor getDescriptor(final Object domainObject)
  {
    return mSessionBroker.getDescriptor(domainObject);
  }

  @Override
  public ClassDescriptor getDescriptorForAlias(final String alias)
  {
    return mSessionBroker.getDescriptorForAlias(alias);
  }

  @Override
  public Map getDescriptors()
  {
    return mSessionBroker.getDescriptors();
  }

  /**
   * Unlike the other getters, this one also copies the broker's manager into the inherited
   * eventManager field. Inherited code that reads the field directly then sees the same manager as
   * callers of this method. The field changes only when this getter runs; setEventManager below
   * does not touch it.
   */
  @Override
  public SessionEventManager getEventManager()
  {
    eventManager = mSessionBroker.getEventManager();
    return eventManager;
  }

  @Override
  public ExceptionHandler getExceptionHandler()
  {
    return mSessionBroker.getExceptionHandler();
  }

  @Override
  public String getExceptionHandlerClass()
  {
    return mSessionBroker.getExceptionHandlerClass();
  }

  /**
   * The broker chooses the session that will execute the query. The adapter takes no part in that
   * choice.
   */
  @Override
  public AbstractSession getExecutionSession(final DatabaseQuery query)
  {
    return mSessionBroker.getExecutionSession(query);
  }

  @Override
  public ExternalTransactionController getExternalTransactionController()
  {
    return mSessionBroker.getExternalTransactionController();
  }

  @Override
  public IdentityMapAccessor getIdentityMapAccessor()
  {
    return mSessionBroker.getIdentityMapAccessor();
  }

  /**
   * Two accessors with similar names are returned here: the public IdentityMapAccessor above and
   * this internal variant. Both come from the broker.
   */
  @Override
  public org.eclipse.persistence.internal.sessions.IdentityMapAccessor getIdentityMapAccessorInstance()
  {
    return mSessionBroker.getIdentityMapAccessorInstance();
  }

  @Override
  public IntegrityChecker getIntegrityChecker()
  {
    return mSessionBroker.getIntegrityChecker();
  }

  @Override
  public List getJPAQueries()
  {
    return mSessionBroker.getJPAQueries();
  }

  @Override
  public Writer getLog()
  {
    return mSessionBroker.getLog();
  }

  @Override
  public DatabaseLogin getLogin()
  {
    return mSessionBroker.getLogin();
  }

  @Override
  public int getLogLevel()
  {
    return mSessionBroker.getLogLevel();
  }

  @Override
  public int getLogLevel(final String category)
  {
    return mSessionBroker.getLogLevel(category);
  }

  @Override
  public String getLogSessionString()
  {
    return mSessionBroker.getLogSessionString();
  }

  @Override
  public String getName()
  {
    return mSessionBroker.getName();
  }

  /**
   * Query ids and sequence numbers are drawn from the broker's counters and sequencing, so values
   * do not repeat across callers of the adapter and of the broker.
   */
  @Override
  public long getNextQueryId()
  {
    return mSessionBroker.getNextQueryId();
  }

  @Override
  public Number getNextSequenceNumberValue(final Class domainClass)
  {
    return mSessionBroker.getNextSequenceNumberValue(domainClass);
  }

  @Override
  public int getNumberOfActiveUnitsOfWork()
  {
    return mSessionBroker.getNumberOfActiveUnitsOfWork();
  }

  /**
   * The return type is narrowed to SessionBroker, matching what the broker's getParent returns.
   */
  @Override
  public SessionBroker getParent()
  {
    return mSessionBroker.getParent();
  }

  /**
   * Both overloads of getParentIdentityMapSession forward. The three-argument form passes
   * canReturnSelf and terminalOnly through as given.
   */
  @Override
  public AbstractSession getParentIdentityMapSession(DatabaseQuery query, boolean canReturnSelf, boolean terminalOnly)
  {
    return mSessionBroker.getParentIdentityMapSession(query, canReturnSelf, terminalOnly);
  }

  @Override
  public AbstractSession getParentIdentityMapSession(final DatabaseQuery query)
  {
    return mSessionBroker.getParentIdentityMapSession(query);
  }

  /**
   * Without arguments the broker's database platform is returned. With a domain class, the broker
   * answers for the platform tied to that class.
   */
  @Override
  public DatabasePlatform getPlatform()
  {
    return mSessionBroker.getPlatform();
  }

  @Override
  public Platform getPlatform(Class domainClass)
  {
    return mSessionBroker.getPlatform(domainClass);
  }

  /**
   * The profiler, project and properties are the broker's objects. Changing them through the
   * returned references affects the broker directly.
   */
  @Override
  public SessionProfiler getProfiler()
  {
    return mSessionBroker.getProfiler();
  }

  @Override
  public Project getProject()
  {
    return mSessionBroker.getProject();
  }

  @Override
  public Map getProperties()
  {
    return mSessionBroker.getProperties();
  }

  @Override
  public Object getProperty(final String name)
  {
    return mSessionBroker.getProperty(name);
  }

  @Override
  public Map getQueries()
  {
    return mSessionBroker.getQueries();
  }

  /**
   * The List and Vector argument forms select among same-named queries by their arguments. The
   * name-only form leaves that choice to the broker.
   */
  @Override
  public DatabaseQuery getQuery(final String name, final List arguments)
  {
    return mSessionBroker.getQuery(name, arguments);
  }

  @Override
  public DatabaseQuery getQuery(final String name, final Vector arguments)
  {
    return mSessionBroker.getQuery(name, arguments);
  }

  @Override
  public DatabaseQuery getQuery(final String name)
  {
    return mSessionBroker.getQuery(name);
  }

  @Override
  public AbstractSession getRootSession(final DatabaseQuery query)
  {
    return mSessionBroker.getRootSession(query);
  }

  /**
   * Sequencing and its control object come from the broker. getSequencingServer at the end throws
   * instead of forwarding.
   */
  @Override
  public Sequencing getSequencing()
  {
    return mSessionBroker.getSequencing();
  }

  @Override
  public SequencingControl getSequencingControl()
  {
    return mSessionBroker.getSequencingControl();
  }

  @Override
  public ServerPlatform getServerPlatform()
  {
    return mSessionBroker.getServerPlatform();
  }

  /**
   * These two methods return the member session that the broker holds for a class or for a
   * registered name. A ValidationException raised by the broker propagates unchanged.
   */
  @Override
  public AbstractSession getSessionForClass(final Class domainClass) throws ValidationException
  {
    return mSessionBroker.getSessionForClass(domainClass);
  }

  @Override
  public AbstractSession getSessionForName(String name) throws ValidationException
  {
    return mSessionBroker.getSessionForName(name);
  }

  @Override
  public SessionLog getSessionLog()
  {
    return mSessionBroker.getSessionLog();
  }

  /**
   * Exposes the broker's map of member sessions by name. setSessionsByName and registerSession
   * below also forward to the broker.
   */
  public Map getSessionsByName()
  {
    return mSessionBroker.getSessionsByName();
  }

  @Override
  public String getSessionTypeString()
  {
    return mSessionBroker.getSessionTypeString();
  }

  @Override
  public ConcurrencyManager getTransactionMutex()
  {
    return mSessionBroker.getTransactionMutex();
  }

  /**
   * Exceptions are handed to the broker's handling. Whatever it returns or rethrows becomes the
   * result of this method.
   */
  @Override
  public Object handleException(final RuntimeException exception) throws RuntimeException
  {
    return mSessionBroker.handleException(exception);
  }

  @Override
  public Object handleSevere(final RuntimeException exception) throws RuntimeException
  {
    return mSessionBroker.handleSevere(exception);
  }

  /**
   * Each has-check reports on the broker's state, not on inherited fields of this adapter.
   */
  @Override
  public boolean hasBroker()
  {
    return mSessionBroker.hasBroker();
  }

  @Override
  public boolean hasCommitManager()
  {
    return mSessionBroker.hasCommitManager();
  }

  @Override
  public boolean hasDescriptor(final Class theClass)
  {
    return mSessionBroker.hasDescriptor(theClass);
  }

  @Override
  public boolean hasExceptionHandler()
  {
    return mSessionBroker.hasExceptionHandler();
  }

  @Override
  public boolean hasExternalTransactionController()
  {
    return mSessionBroker.hasExternalTransactionController();
  }

  /**
   * The hash code is the broker's, so this adapter and its broker have the same hash value.
   */
  @Override
  public int hashCode()
  {
    return mSessionBroker.hashCode();
  }

  @Override
  public boolean hasProperties()
  {
    return mSessionBroker.hasProperties();
  }

  /**
   * Broker-specific count, exposed here so callers need not unwrap the broker.
   */
  public int howManySequencingCallbacks()
  {
    return mSessionBroker.howManySequencingCallbacks();
  }

  /**
   * incrementProfile and updateProfile feed the broker's profiler, the same one that
   * startOperationProfile and endOperationProfile use.
   */
  @Override
  public void incrementProfile(final String operationName)
  {
    mSessionBroker.incrementProfile(operationName);
  }

  @Override
  public void info(String message, String category)
  {
    mSessionBroker.info(message, category);
  }

  /**
   * Connected time is initialized and read on the broker. getConnectedTime returns the broker's
   * value.
   */
  @Override
  public void initializeConnectedTime()
  {
    mSessionBroker.initializeConnectedTime();
  }

  /**
   * Descriptor initialization runs on the broker for each form: a single descriptor, all
   * descriptors, a collection or a map.
   */
  @Override
  public void initializeDescriptorIfSessionAlive(ClassDescriptor descriptor)
  {
    mSessionBroker.initializeDescriptorIfSessionAlive(descriptor);
  }

  @Override
  public void initializeDescriptors()
  {
    mSessionBroker.initializeDescriptors();
  }

  @Override
  public void initializeDescriptors(final Collection descriptors)
  {
    mSessionBroker.initializeDescriptors(descriptors);
  }

  @Override
  public void initializeDescriptors(final Map descriptors)
  {
    mSessionBroker.initializeDescriptors(descriptors);
  }

  /**
   * This override never calls the inherited version, so the inherited identity map accessor is not
   * set up on this path. Identity map lookups after construction use the broker's accessor,
   * returned by getIdentityMapAccessor and getIdentityMapAccessorInstance.
   */
  @Override
  public void initializeIdentityMapAccessor()
  {
    // The broker is not yet set while the superclass is being constructed
    if (mSessionBroker != null)
      mSessionBroker.initializeIdentityMapAccessor();
  }

  /**
   * Sequencing setup happens on the broker, matching getSequencing above.
   */
  @Override
  public void initializeSequencing()
  {
    mSessionBroker.initializeSequencing();
  }

  /**
   * Insert, update, write and delete of domain objects all go through the broker. Database and
   * optimistic-lock exceptions it raises propagate unchanged.
   */
  @Override
  public Object insertObject(final Object domainObject) throws DatabaseException
  {
    return mSessionBroker.insertObject(domainObject);
  }

  /**
   * Both DatabaseException and QueryException may propagate from the broker's internal execution.
   */
  @Override
  public Object internalExecuteQuery(final DatabaseQuery query, final AbstractRecord row) throws DatabaseException,
                                                                                                 QueryException
  {
    return mSessionBroker.internalExecuteQuery(query, row);
  }

  /**
   * The type checks below (broker, client, database, distributed, historical, remote, unit of work
   * and the isolation checks) report the broker's own answers, except isServerSession.
   */
  @Override
  public boolean isBroker()
  {
    return mSessionBroker.isBroker();
  }

  @Override
  public boolean isClassReadOnly(final Class theClass, final ClassDescriptor descriptor)
  {
    return mSessionBroker.isClassReadOnly(theClass, descriptor);
  }

  @Override
  public boolean isClassReadOnly(final Class theClass)
  {
    return mSessionBroker.isClassReadOnly(theClass);
  }

  @Override
  public boolean isClientSession()
  {
    return mSessionBroker.isClientSession();
  }

  public boolean isClientSessionBroker()
  {
    return mSessionBroker.isClientSessionBroker();
  }

  @Override
  public boolean isConnected()
  {
    return mSessionBroker.isConnected();
  }

  @Override
  public boolean isDatabaseSession()
  {
    return mSessionBroker.isDatabaseSession();
  }

  @Override
  public boolean isDistributedSession()
  {
    return mSessionBroker.isDistributedSession();
  }

  /**
   * Exclusive-connection and isolation flags describe the broker, not this adapter.
   */
  @Override
  public boolean isExclusiveConnectionRequired()
  {
    return mSessionBroker.isExclusiveConnectionRequired();
  }

  @Override
  public boolean isExclusiveIsolatedClientSession()
  {
    return mSessionBroker.isExclusiveIsolatedClientSession();
  }

  @Override
  public boolean isFinalizersEnabled()
  {
    return mSessionBroker.isFinalizersEnabled();
  }

  @Override
  public boolean isHistoricalSession()
  {
    return mSessionBroker.isHistoricalSession();
  }

  @Override
  public boolean isInBroker()
  {
    return mSessionBroker.isInBroker();
  }

  @Override
  public boolean isInProfile()
  {
    return mSessionBroker.isInProfile();
  }

  @Override
  public boolean isInTransaction()
  {
    return mSessionBroker.isInTransaction();
  }

  @Override
  public boolean isIsolatedClientSession()
  {
    return mSessionBroker.isIsolatedClientSession();
  }

  @Override
  public boolean isRemoteSession()
  {
    return mSessionBroker.isRemoteSession();
  }

  @Override
  public boolean isRemoteUnitOfWork()
  {
    return mSessionBroker.isRemoteUnitOfWork();
  }

  @Override
  public boolean isSequencingCallbackRequired()
  {
    return mSessionBroker.isSequencingCallbackRequired();
  }

  /**
   * Returns a constant rather than asking the broker. Any code that tests isServerSession treats
   * this adapter as a server session whatever the broker reports, while isSessionBroker and
   * isServerSessionBroker still answer from the broker.
   */
  @Override
  public boolean isServerSession()
  {
    return true;
  }

  /**
   * Once the constructor has succeeded, the assertion there has seen true from this same broker
   * call.
   */
  public boolean isServerSessionBroker()
  {
    return mSessionBroker.isServerSessionBroker();
  }

  @Override
  public boolean isSessionBroker()
  {
    return mSessionBroker.isSessionBroker();
  }

  @Override
  public boolean isSynchronized()
  {
    return mSessionBroker.isSynchronized();
  }

  @Override
  public boolean isUnitOfWork()
  {
    return mSessionBroker.isUnitOfWork();
  }

  /**
   * Both keyFromObject forms ask the broker. The two-argument form uses the given descriptor
   * instead of looking one up.
   */
  @Override
  public Object keyFromObject(final Object domainObject, final ClassDescriptor descriptor) throws ValidationException
  {
    return mSessionBroker.keyFromObject(domainObject, descriptor);
  }

  @Override
  public Vector keyFromObject(final Object domainObject) throws ValidationException
  {
    return mSessionBroker.keyFromObject(domainObject);
  }

  /**
   * Each log overload passes level, category, message, parameters, accessor and translation flag
   * through as given. No filtering happens here, so the broker decides whether an entry is
   * written.
   */
  @Override
  public void log(final int level, final String message, final Object[] params, final Accessor accessor,
                  final boolean shouldTranslate)
  {
    mSessionBroker.log(level, message, params, accessor, shouldTranslate);
  }

  @Override
  public void log(int level, String message, Object[] params, Accessor accessor)
  {
    mSessionBroker.log(level, message, params, accessor);
  }

  @Override
  public void log(int level, String category, String message, Object param1, Object param2, Object param3)
  {
    mSessionBroker.log(level, category, message, param1, param2, param3);
  }

  @Override
  public void log(int level, String category, String message, Object param1, Object param2)
  {
    mSessionBroker.log(level, category, message, param1, param2);
  }

  @Override
  public void log(int level, String category, String message, Object param)
  {
    mSessionBroker.log(level, category, message, param);
  }

  @Override
  public void log(int level, String category, String message, Object[] params, Accessor accessor,
                  boolean shouldTranslate)
  {
    mSessionBroker.log(level, category, message, params, accessor, shouldTranslate);
  }

  @Override
  public void log(int level, String category, String message, Object[] params, Accessor accessor)
  {
    mSessionBroker.log(level, category, message, params, accessor);
  }

  @Override
  public void log(int level, String category, String message, Object[] params)
  {
    mSessionBroker.log(level, category, message, params);
  }

  @Override
  public void log(int level, String category, String message)
  {
    mSessionBroker.log(level, category, message);
  }

  /**
   * Log entries already built by the caller are handed to the broker's log unchanged.
   */
  @Override
  public void log(final SessionLogEntry entry)
  {
    mSessionBroker.log(entry);
  }

  /**
   * The no-argument form leaves the broker untouched, so calling it neither connects nor logs in
   * any member session. The other login overloads and loginAndDetectDatasource forward to the
   * broker.
   */
  @Override
  public void login() throws DatabaseException
  {
    // Intentionally does nothing
  }

  @Override
  public void login(final Login login) throws DatabaseException
  {
    mSessionBroker.login(login);
  }

  @Override
  public void login(final String username, final String password) throws DatabaseException
  {
    mSessionBroker.login(username, password);
  }

  @Override
  public void loginAndDetectDatasource() throws DatabaseException
  {
    mSessionBroker.loginAndDetectDatasource();
  }

  /**
   * logMessage with or without a level forwards. The single-argument form uses the broker's
   * default level.
   */
  @Override
  public void logMessage(final int logLevel, final String message)
  {
    mSessionBroker.logMessage(logLevel, message);
  }

  @Override
  public void logMessage(final String message)
  {
    mSessionBroker.logMessage(message);
  }

  /**
   * Logout acts on the broker and its member sessions, not on inherited pools.
   */
  @Override
  public void logout() throws DatabaseException
  {
    mSessionBroker.logout();
  }

  @Override
  public void logThrowable(final int level, final String category, final Throwable throwable)
  {
    mSessionBroker.logThrowable(level, category, throwable);
  }

  /**
   * Connection hooks are forwarded for the accessor given. The adapter does no bookkeeping of its
   * own around acquire or release.
   */
  @Override
  public void postAcquireConnection(final Accessor accessor)
  {
    mSessionBroker.postAcquireConnection(accessor);
  }

  @Override
  public void preReleaseConnection(final Accessor accessor)
  {
    mSessionBroker.preReleaseConnection(accessor);
  }

  @Override
  public DatabaseQuery prepareDatabaseQuery(final DatabaseQuery query)
  {
    return mSessionBroker.prepareDatabaseQuery(query);
  }

  /**
   * Commands are processed by the broker, which also holds the command manager set through
   * setCommandManager.
   */
  @Override
  public void processCommand(Object command)
  {
    mSessionBroker.processCommand(command);
  }

  /**
   * Every readAllObjects overload forwards, taking the query as a Call, an Expression, an SQL
   * string or the class alone.
   */
  @Override
  public Vector readAllObjects(final Class referenceClass, final Call call) throws DatabaseException
  {
    return mSessionBroker.readAllObjects(referenceClass, call);
  }

  @Override
  public Vector readAllObjects(final Class domainClass, final Expression expression) throws DatabaseException
  {
    return mSessionBroker.readAllObjects(domainClass, expression);
  }

  @Override
  public Vector readAllObjects(final Class domainClass, final String sqlString) throws DatabaseException
  {
    return mSessionBroker.readAllObjects(domainClass, sqlString);
  }

  @Override
  public Vector readAllObjects(final Class domainClass) throws DatabaseException
  {
    return mSessionBroker.readAllObjects(domainClass);
  }

  /**
   * readObject overloads mirror readAllObjects. The Object form asks the broker to read the given
   * object back.
   */
  @Override
  public Object readObject(final Class domainClass, final Call call) throws DatabaseException
  {
    return mSessionBroker.readObject(domainClass, call);
  }

  @Override
  public Object readObject(final Class domainClass, final Expression expression) throws DatabaseException
  {
    return mSessionBroker.readObject(domainClass, expression);
  }

  @Override
  public Object readObject(final Class domainClass, final String sqlString) throws DatabaseException
  {
    return mSessionBroker.readObject(domainClass, sqlString);
  }

  @Override
  public Object readObject(final Class domainClass) throws DatabaseException
  {
    return mSessionBroker.readObject(domainClass);
  }

  @Override
  public Object readObject(final Object object) throws DatabaseException
  {
    return mSessionBroker.readObject(object);
  }

  /**
   * The lock mode is passed through unchanged. The single-argument form leaves it to the broker's
   * default.
   */
  @Override
  public Object refreshAndLockObject(final Object object, final short lockMode) throws DatabaseException
  {
    return mSessionBroker.refreshAndLockObject(object, lockMode);
  }

  @Override
  public Object refreshAndLockObject(final Object object) throws DatabaseException
  {
    return mSessionBroker.refreshAndLockObject(object);
  }

  @Override
  public Object refreshObject(final Object object) throws DatabaseException
  {
    return mSessionBroker.refreshObject(object);
  }

  @Override
  public void registerFinalizer()
  {
    mSessionBroker.registerFinalizer();
  }

  /**
   * Broker-specific registration of a member session under a name, in either the AbstractSession
   * or the Session form.
   */
  public void registerSession(String name, AbstractSession session)
  {
    mSessionBroker.registerSession(name, session);
  }

  public void registerSession(String name, Session session)
  {
    mSessionBroker.registerSession(name, session);
  }

  /**
   * Release, JTS connection release and read-connection release all go to the broker.
   * allocateReadConnection below throws, so this adapter never hands out the connection being
   * released here.
   */
  @Override
  public void release()
  {
    mSessionBroker.release();
  }

  @Override
  public void releaseJTSConnection()
  {
    mSessionBroker.releaseJTSConnection();
  }

  @Override
  public void releaseReadConnection(final Accessor connection)
  {
    mSessionBroker.releaseReadConnection(connection);
  }

  /**
   * A unit of work acquired through acquireUnitOfWork above is released back to the broker that
   * created it.
   */
  @Override
  public void releaseUnitOfWork(final UnitOfWorkImpl unitOfWork)
  {
    mSessionBroker.releaseUnitOfWork(unitOfWork);
  }

  @Override
  public void removeProperty(String property)
  {
    mSessionBroker.removeProperty(property);
  }

  /**
   * Both removeQuery forms forward. The Vector form removes only the overload matching the
   * argument types.
   */
  @Override
  public void removeQuery(final String queryName, final Vector argumentTypes)
  {
    mSessionBroker.removeQuery(queryName, argumentTypes);
  }

  @Override
  public void removeQuery(String queryName)
  {
    mSessionBroker.removeQuery(queryName);
  }

  @Override
  public void rollbackTransaction() throws DatabaseException, ConcurrencyException
  {
    mSessionBroker.rollbackTransaction();
  }

  /**
   * Setters write to the broker, so a value set here is what the matching getter above returns.
   */
  @Override
  public void setAccessor(final Accessor accessor)
  {
    mSessionBroker.setAccessor(accessor);
  }

  @Override
  public void setBroker(final AbstractSession broker)
  {
    mSessionBroker.setBroker(broker);
  }

  @Override
  public void setCommandManager(final CommandManager mgr)
  {
    mSessionBroker.setCommandManager(mgr);
  }

  @Override
  public void setCommitManager(final CommitManager commitManager)
  {
    mSessionBroker.setCommitManager(commitManager);
  }

  @Override
  public void setDatasourceLogin(final Login login)
  {
    mSessionBroker.setDatasourceLogin(login);
  }

  @Override
  public void setDefaultReferenceMode(ReferenceMode defaultReferenceMode)
  {
    mSessionBroker.setDefaultReferenceMode(defaultReferenceMode);
  }

  /**
   * This only forwards. The inherited eventManager field keeps its previous value until
   * getEventManager next copies the broker's manager into it.
   */
  @Override
  public void setEventManager(final SessionEventManager eventManager)
  {
    mSessionBroker.setEventManager(eventManager);
  }

  @Override
  public void setExceptionHandler(final ExceptionHandler exceptionHandler)
  {
    mSessionBroker.setExceptionHandler(exceptionHandler);
  }

  @Override
  public void setExternalTransactionController(final ExternalTransactionController externalTransactionController)
  {
    mSessionBroker.setExternalTransactionController(externalTransactionController);
  }

  @Override
  public void setIntegrityChecker(final IntegrityChecker integrityChecker)
  {
    mSessionBroker.setIntegrityChecker(integrityChecker);
  }

  /**
   * Finalizer, in-broker and in-profile flags are set on the broker and read back through
   * isFinalizersEnabled, isInBroker and isInProfile.
   */
  @Override
  public void setIsFinalizersEnabled(final boolean isFinalizersEnabled)
  {
    mSessionBroker.setIsFinalizersEnabled(isFinalizersEnabled);
  }

  @Override
  public void setIsInBroker(final boolean isInBroker)
  {
    mSessionBroker.setIsInBroker(isInBroker);
  }

  @Override
  public void setIsInProfile(final boolean inProfile)
  {
    mSessionBroker.setIsInProfile(inProfile);
  }

  @Override
  public void setLog(final Writer log)
  {
    mSessionBroker.setLog(log);
  }

  /**
   * Both setLogin overloads forward; Java picks the broker overload from the static argument type.
   */
  @Override
  public void setLogin(final DatabaseLogin login)
  {
    mSessionBroker.setLogin(login);
  }

  @Override
  public void setLogin(final Login login)
  {
    mSessionBroker.setLogin(login);
  }

  @Override
  public void setLogLevel(final int level)
  {
    mSessionBroker.setLogLevel(level);
  }

  @Override
  public void setName(final String name)
  {
    mSessionBroker.setName(name);
  }

  @Override
  public void setProfiler(final SessionProfiler profiler)
  {
    mSessionBroker.setProfiler(profiler);
  }

  @Override
  public void setProject(final Project project)
  {
    mSessionBroker.setProject(project);
  }

  @Override
  public void setProperties(final Map propertiesMap)
  {
    mSessionBroker.setProperties(propertiesMap);
  }

  @Override
  public void setProperty(final String propertyName, final Object propertyValue)
  {
    mSessionBroker.setProperty(propertyName, propertyValue);
  }

  /**
   * Because the call made during superclass construction is dropped, any platform given then never
   * reaches the broker. Later calls do reach it, and getServerPlatform reads the value back from
   * there.
   */
  @Override
  public void setServerPlatform(ServerPlatform newServerPlatform)
  {
    // The broker is not yet set while the superclass is being constructed
    if (mSessionBroker != null)
      mSessionBroker.setServerPlatform(newServerPlatform);
  }

  @Override
  public void setSessionLog(final SessionLog log)
  {
    mSessionBroker.setSessionLog(log);
  }

  public void setSessionsByName(Map sessionsByName)
  {
    mSessionBroker.setSessionsByName(sessionsByName);
  }

  /**
   * Propagation and synchronization flags live on the broker. shouldPropagateChanges and
   * isSynchronized report them.
   */
  @Override
  public void setShouldPropagateChanges(final boolean choice)
  {
    mSessionBroker.setShouldPropagateChanges(choice);
  }

  @Override
  public void setSynchronized(final boolean synched)
  {
    mSessionBroker.setSynchronized(synched);
  }

  @Override
  public void setWasJTSTransactionInternallyStarted(final boolean wasJTSTransactionInternallyStarted)
  {
    mSessionBroker.setWasJTSTransactionInternallyStarted(wasJTSTransactionInternallyStarted);
  }

  @Override
  public void severe(final String message, final String category)
  {
    mSessionBroker.severe(message, category);
  }

  /**
   * The parameter named Level is the integer log level. It is passed with the category unchanged.
   */
  @Override
  public boolean shouldLog(final int Level, final String category)
  {
    return mSessionBroker.shouldLog(Level, category);
  }

  @Override
  public boolean shouldLogMessages()
  {
    return mSessionBroker.shouldLogMessages();
  }

  @Override
  public boolean shouldLogMessages(final int logLevel)
  {
    return mSessionBroker.shouldLogMessages(logLevel);
  }

  @Override
  public boolean shouldPropagateChanges()
  {
    return mSessionBroker.shouldPropagateChanges();
  }

  @Override
  public void startOperationProfile(final String operationName, final DatabaseQuery query, final int weight)
  {
    mSessionBroker.startOperationProfile(operationName, query, weight);
  }

  @Override
  public void startOperationProfile(String operationName)
  {
    mSessionBroker.startOperationProfile(operationName);
  }

  /**
   * The string form is the broker's, so log output or debugging shows the broker rather than this
   * adapter class.
   */
  @Override
  public String toString()
  {
    return mSessionBroker.toString();
  }

  /**
   * Wrapping and unwrapping are delegated in both directions, so they agree with each other.
   */
  @Override
  public Object unwrapObject(Object proxy)
  {
    return mSessionBroker.unwrapObject(proxy);
  }

  @Override
  public Object updateObject(final Object domainObject) throws DatabaseException, OptimisticLockException
  {
    return mSessionBroker.updateObject(domainObject);
  }

  @Override
  public void updateProfile(final String operationName, final Object value)
  {
    mSessionBroker.updateProfile(operationName, value);
  }

  @Override
  public void validateCache()
  {
    mSessionBroker.validateCache();
  }

  @Override
  public void validateQuery(final DatabaseQuery query)
  {
    mSessionBroker.validateQuery(query);
  }

  @Override
  public boolean verifyDelete(final Object domainObject)
  {
    return mSessionBroker.verifyDelete(domainObject);
  }

  @Override
  public void warning(final String message, final String category)
  {
    mSessionBroker.warning(message, category);
  }

  @Override
  public boolean wasJTSTransactionInternallyStarted()
  {
    return mSessionBroker.wasJTSTransactionInternallyStarted();
  }

  @Override
  public Object wrapObject(Object implementation)
  {
    return mSessionBroker.wrapObject(implementation);
  }

  /**
   * Both writeAllObjects overloads forward, and writesCompleted signals the end of writing to the
   * broker.
   */
  @Override
  public void writeAllObjects(final Collection domainObjects) throws DatabaseException, OptimisticLockException
  {
    mSessionBroker.writeAllObjects(domainObjects);
  }

  @Override
  public void writeAllObjects(final Vector domainObjects) throws DatabaseException, OptimisticLockException
  {
    mSessionBroker.writeAllObjects(domainObjects);
  }

  @Override
  public Object writeObject(final Object domainObject) throws DatabaseException, OptimisticLockException
  {
    return mSessionBroker.writeObject(domainObject);
  }

  @Override
  public void writesCompleted()
  {
    mSessionBroker.writesCompleted();
  }

  @Override
  public boolean hasEventManager()
  {
    return mSessionBroker.hasEventManager();
  }

  /**
   * Login state is the broker's. It is not changed by the no-argument login above, which does
   * nothing.
   */
  @Override
  public boolean isLoggedIn()
  {
    return mSessionBroker.isLoggedIn();
  }

  /**
   * Static metamodel class names are stored in the broker and read back by
   * getStaticMetamodelClass.
   */
  @Override
  public void addStaticMetamodelClass(String modelClassName, String metamodelClassName)
  {
    mSessionBroker.addStaticMetamodelClass(modelClassName, metamodelClassName);
  }

  @Override
  public void clearDescriptors()
  {
    mSessionBroker.clearDescriptors();
  }

  /**
   * The copy overloads and copyInternal forward. The attribute or copy group, when given, is
   * passed unchanged.
   */
  @Override
  public Object copy(Object originalObjectOrObjects, AttributeGroup group)
  {
    return mSessionBroker.copy(originalObjectOrObjects, group);
  }

  @Override
  public Object copy(Object originalObjectOrObjects)
  {
    return mSessionBroker.copy(originalObjectOrObjects);
  }

  @Override
  public Object copyInternal(Object originalObject, CopyGroup copyGroup)
  {
    return mSessionBroker.copyInternal(originalObject, copyGroup);
  }

  /**
   * getId and getLoader report the broker's result.
   */
  @Override
  public Object getId(Object domainObject) throws ValidationException
  {
    return mSessionBroker.getId(domainObject);
  }

  @Override
  public ClassLoader getLoader()
  {
    return mSessionBroker.getLoader();
  }

  @Override
  public String getStaticMetamodelClass(String modelClassName)
  {
    return mSessionBroker.getStaticMetamodelClass(modelClassName);
  }

  @Override
  public boolean isLoggingOff()
  {
    return mSessionBroker.isLoggingOff();
  }

  /**
   * Loading by attribute group and processing of stored JPA queries happen on the broker.
   */
  @Override
  public void load(Object objectOrCollection, AttributeGroup group)
  {
    mSessionBroker.load(objectOrCollection, group);
  }

  @Override
  public void processJPAQueries()
  {
    mSessionBroker.processJPAQueries();
  }

  // Connection and pool management of the server session cannot be adapted to the broker

  @Override
  public void acquireClientConnection(ClientSession clientSession)
    throws DatabaseException, ConcurrencyException
  {
    // This member and each pool, read-connection or sequencing-server member below it throws an
    // unchecked RuntimeException with the same fixed message, before reading or changing any
    // state.
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  /**
   * Pools cannot be added here, whether given as an object or as a name with login and sizes.
   */
  @Override
  public void addConnectionPool(ConnectionPool pool)
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  @Override
  public void addConnectionPool(String poolName, Login login,
                                int minNumberOfConnections,
                                int maxNumberOfConnections) throws ValidationException
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  /**
   * Reads never draw on an inherited read pool. Queries and reads above go through the broker
   * instead.
   */
  @Override
  public Accessor allocateReadConnection()
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  @Override
  public ConnectionPool getConnectionPool(String poolName)
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  /**
   * Pool lookups throw for every argument, including names that were never registered. None of
   * them returns null or an empty map.
   */
  @Override
  public Map getConnectionPools()
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  @Override
  public ConnectionPool getDefaultConnectionPool()
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  /**
   * Non-pooled connection counters are neither read nor written. Both getters and both setters
   * throw.
   */
  @Override
  public int getMaxNumberOfNonPooledConnections()
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  @Override
  public int getNumberOfNonPooledConnectionsUsed()
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  @Override
  public ConnectionPool getReadConnectionPool()
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  /**
   * getSequencing and getSequencingControl above forward, but a request for the server-side
   * sequencing object fails here.
   */
  @Override
  public SequencingServer getSequencingServer()
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  /**
   * Throws for every argument, including client sessions obtained from acquireClientSession above,
   * so such sessions cannot be released back through this adapter.
   */
  @Override
  public void releaseClientSession(ClientSession clientSession)
    throws DatabaseException
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  @Override
  public void setConnectionPools(Map connectionPools)
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  /**
   * Neither form of default or read pool setup stores anything, so a later getter would throw as
   * well.
   */
  @Override
  public void setDefaultConnectionPool()
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  @Override
  public void setMaxNumberOfNonPooledConnections(
                                                 int maxNumberOfNonPooledConnections)
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  @Override
  public void setNumberOfNonPooledConnectionsUsed(
                                                   int numberOfNonPooledConnectionsUsed)
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  @Override
  public void setReadConnectionPool(ConnectionPool readConnectionPool)
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  @Override
  public void setReadConnectionPool(Login readLogin)
    throws ValidationException
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  /**
   * The pool sizes are never checked or stored. The exception is thrown whatever the numbers are,
   * including zero or a minimum above the maximum.
   */
  @Override
  public void useExclusiveReadConnectionPool(int initialNumberOfConnections,
                                             int minNumberOfConnections,
                                             int maxNumberOfConnections)
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  @Override
  public void useExclusiveReadConnectionPool(int minNumberOfConnections,
                                             int maxNumberOfConnections)
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  /**
   * Switching to an external read pool fails the same way; the inherited read-pool configuration
   * is left as the superclass constructor set it.
   */
  @Override
  public void useExternalReadConnectionPool()
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  /**
   * Both useReadConnectionPool forms reject their size arguments unread, like the exclusive
   * variants above.
   */
  @Override
  public void useReadConnectionPool(int initialNumerOfConnections,
                                    int minNumberOfConnections,
                                    int maxNumberOfConnections)
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

  @Override
  public void useReadConnectionPool(int minNumberOfConnections,
                                    int maxNumberOfConnections)
  {
    throw new RuntimeException(
                                "Expected to be not called. Cannot adapt this method call.");
  }

}
