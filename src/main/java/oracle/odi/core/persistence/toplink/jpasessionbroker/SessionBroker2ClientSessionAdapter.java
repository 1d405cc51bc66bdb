/*
 * Wraps a client-mode EclipseLink SessionBroker so it can be used wherever a ClientSession is
 * expected, with a SessionBroker2ServerSessionAdapter as its server-side parent. The constructor
 * first builds the ClientSession superclass from the parent and the parent's default connection
 * policy, then checks that the broker is not a server broker, and then stores both references.
 * Almost every public session method is forwarded unchanged to the broker. Queries, transactions,
 * units of work, descriptors, properties, logging and profiling therefore act on the broker's
 * state, not on ClientSession's own fields. Eight methods about write connections, connection
 * policy, activity and basic transaction steps throw a RuntimeException, getParent returns the
 * stored parent, and four methods tolerate the broker field still being null.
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
import org.eclipse.persistence.sessions.server.ServerSession;
import org.springframework.util.Assert;

public class SessionBroker2ClientSessionAdapter extends ClientSession 
{
	/**
	 * The wrapped client broker that receives nearly every call. It is assigned once, in the
	 * constructor body after super(...) returns, so it is still null while the superclass
	 * constructor runs.
	 */
	private SessionBroker mSessionBroker;
	/**
	 * Kept separately so getParent can return the server-side adapter given at construction
	 * instead of asking the broker.
	 */
	private SessionBroker2ServerSessionAdapter mParent;
	
	/**
	 * Both arguments must be non-null. The parent is dereferenced for its default connection
	 * policy, and the broker is asked isServerSessionBroker, so a null in either place throws
	 * NullPointerException before any field is set.
	 */
	public SessionBroker2ClientSessionAdapter
	(
		SessionBroker2ServerSessionAdapter pParent, 
		SessionBroker pClientSessionBroker
	)
	{
		// ClientSession is built from the parent and the parent's default connection policy before
		// either field of this class holds a value.
		super(pParent, pParent.getDefaultConnectionPolicy());
		// Spring's Assert.isTrue throws IllegalArgumentException with this message when the broker
		// reports itself as a server broker, so only client-side brokers can be wrapped.
		Assert.isTrue( !pClientSessionBroker.isServerSessionBroker(), "Should be a client SessionBroker" );
		// These assignments come after super(...). Any overridden method reached during superclass
		// construction sees mSessionBroker as null, which is why a few methods below test for it.
		mParent = pParent;
		mSessionBroker = pClientSessionBroker;
	}
	
	// Not supported: these calls throw =============================================
	
	@Override
	public Accessor getWriteConnection() {
		// Write connections are not exposed by this adapter. Every caller of this override gets an
		// unchecked RuntimeException instead of an accessor.
		throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
	}

	/**
	 * Activity cannot be queried on this adapter. A caller that needs to know whether the session
	 * is usable must ask something else that delegates, such as isConnected.
	 */
	@Override
	public boolean isActive() {
		throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
	}

	/**
	 * Storing a write connection is refused in the same way, so nothing is ever saved through this
	 * override.
	 */
	@Override
	public void setWriteConnection(Accessor writeConnection) {
		throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
	}

	/**
	 * The policy handed to the superclass at construction cannot be read back through this method,
	 * because it throws.
	 */
	@Override
	public ConnectionPolicy getConnectionPolicy() {
		throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
	}
	
	/**
	 * Replacing the connection policy is refused as well. This override never calls the superclass
	 * setter.
	 */
	@Override
	public void setConnectionPolicy(ConnectionPolicy connectionPolicy) {
		throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
	}

	
  /**
   * The basic* transaction steps throw. Transaction control has to go through beginTransaction,
   * commitTransaction and rollbackTransaction, which forward to the broker.
   */
  public void basicBeginTransaction() {
	  	throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
	}

	
	/**
	 * A basic-level commit is not adapted. commitTransaction below reaches the broker instead.
	 */
	public void basicCommitTransaction() {
		throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
	}

	
	/**
	 * A basic-level rollback also throws. Use rollbackTransaction, which forwards to the broker.
	 */
	public void basicRollbackTransaction() {
		throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
	}

	//================================== Delegated to the session broker =======================================
	
	
	public SessionBroker acquireClientSessionBroker() {
		// The new client broker is returned as a plain SessionBroker. It is not wrapped in another
		// adapter.
		return mSessionBroker.acquireClientSessionBroker();
	}

	
	/**
	 * The historical session is produced by the broker, not by ClientSession's own code, and is
	 * returned unwrapped. ValidationException propagates unchanged.
	 */
	public Session acquireHistoricalSession(AsOfClause pAsOfClause)
			throws ValidationException {
		return mSessionBroker.acquireHistoricalSession(pAsOfClause);
	}

	
	/**
	 * Units of work, in both the plain and ReferenceMode variants, are created by the broker. This
	 * adapter keeps no reference to them.
	 */
	public UnitOfWorkImpl acquireNonSynchronizedUnitOfWork() {
		return mSessionBroker.acquireNonSynchronizedUnitOfWork();
	}

	
	public UnitOfWorkImpl acquireNonSynchronizedUnitOfWork(ReferenceMode pMode) {
		return mSessionBroker.acquireNonSynchronizedUnitOfWork(pMode);
	}

	
	/**
	 * The unit of work comes from the broker. releaseUnitOfWork further down also forwards there,
	 * so acquiring and releasing act on the same object.
	 */
	public UnitOfWorkImpl acquireUnitOfWork() {
		return mSessionBroker.acquireUnitOfWork();
	}

	
	public UnitOfWorkImpl acquireUnitOfWork(ReferenceMode pMode) {
		return mSessionBroker.acquireUnitOfWork(pMode);
	}

	
	/**
	 * Aliases are registered on the broker, so getDescriptorForAlias and
	 * getClassDescriptorForAlias on this adapter find them.
	 */
	public void addAlias(String pAlias, ClassDescriptor pDescriptor) {
		mSessionBroker.addAlias(pAlias, pDescriptor);
	}

	
	public void addDescriptor(ClassDescriptor pDescriptor) {
		mSessionBroker.addDescriptor(pDescriptor);
	}

	
	/**
	 * The addDescriptors overloads for Collection, Project and Vector all pass their argument
	 * straight through. Duplicate or invalid descriptors are the broker's to handle, and
	 * ValidationException propagates.
	 */
	public void addDescriptors(Collection pDescriptors) {
		mSessionBroker.addDescriptors(pDescriptors);
	}

	
	public void addDescriptors(Project pProject) throws ValidationException {
		mSessionBroker.addDescriptors(pProject);
	}

	
	public void addDescriptors(Vector pDescriptors) throws ValidationException {
		mSessionBroker.addDescriptors(pDescriptors);
	}

	
	/**
	 * Queries added here go to the broker, so getQuery, containsQuery, getQueries and
	 * getAllQueries on this adapter read them back from the same place.
	 */
	public void addJPAQuery(DatabaseQuery pQuery) {
		mSessionBroker.addJPAQuery(pQuery);
	}

	
	public void addQuery(String pName, DatabaseQuery pQuery) {
		mSessionBroker.addQuery(pName, pQuery);
	}

	
	/**
	 * The boolean result is the broker's answer. beginExternalTransaction and
	 * commitExternalTransaction both act on the broker, so they stay paired.
	 */
	public boolean beginExternalTransaction() {
		return mSessionBroker.beginExternalTransaction();
	}

	
	/**
	 * Starts a transaction on the broker. isInTransaction also asks the broker, so it reflects
	 * this call, and the transaction must end through commitTransaction or rollbackTransaction.
	 */
	public void beginTransaction() throws DatabaseException,
			ConcurrencyException {
		mSessionBroker.beginTransaction();

	}

	
	/**
	 * Clears the broker's integrity checker, which is the same one getIntegrityChecker and
	 * setIntegrityChecker reach.
	 */
	public void clearIntegrityChecker() {
		mSessionBroker.clearIntegrityChecker();
	}

	
	public void clearLastDescriptorAccessed() {
		mSessionBroker.clearLastDescriptorAccessed();
	}

	
	/**
	 * clearProfile, startOperationProfile, endOperationProfile, updateProfile and incrementProfile
	 * all forward to the broker, alongside the profiler that setProfiler installs there.
	 */
	public void clearProfile() {
		mSessionBroker.clearProfile();
	}

	
	/**
	 * Returns the broker's clone, not a copy of this adapter. The result is whatever type the
	 * broker's clone produces, and mParent is not carried into it.
	 */
	public Object clone() {
		return mSessionBroker.clone();
	}

	
	public boolean commitExternalTransaction() {
		return mSessionBroker.commitExternalTransaction();
	}

	
	public void commitTransaction() throws DatabaseException,
			ConcurrencyException {
		mSessionBroker.commitTransaction();
	}

	
	/**
	 * Both comparisons are decided by the broker. compareObjectsDontMatch is a separate broker
	 * call, not the negation of compareObjects computed here.
	 */
	public boolean compareObjects(Object pFirstObject, Object pSecondObject) {
		return mSessionBroker.compareObjects(pFirstObject, pSecondObject);
	}

	
	public boolean compareObjectsDontMatch(Object pFirstObject,
			Object pSecondObject) {
		return mSessionBroker.compareObjectsDontMatch(pFirstObject, pSecondObject);
	}

	
	/**
	 * The level-named log methods config, fine, finer, finest, info, warning and severe all
	 * forward to the broker, so its log level and session log decide what is written.
	 */
	public void config(String pMessage, String pCategory) {
		mSessionBroker.config(pMessage, pCategory);
	}

	
	/**
	 * connect, disconnect, login and logout act on the broker's connections, not on anything held
	 * by the ClientSession superclass.
	 */
	public void connect() throws DatabaseException {
		mSessionBroker.connect();
	}

	
	public boolean containsQuery(String pQueryName) {
		return mSessionBroker.containsQuery(pQueryName);
	}

	
	/**
	 * The flag is passed through exactly as given. Handling of same-named queries with different
	 * arguments is the broker's.
	 */
	public void copyDescriptorNamedQueries(boolean pAllowSameQueryNameDiffArgsCopyToSession) {
		mSessionBroker.copyDescriptorNamedQueries(pAllowSameQueryNameDiffArgsCopyToSession);
	}

	
	/**
	 * Both copyObject overloads forward the original, and the policy if one is given, so the copy
	 * is made by the broker.
	 */
	public Object copyObject(Object pOriginal, ObjectCopyingPolicy pPolicy) {
		return mSessionBroker.copyObject(pOriginal, pPolicy);
	}

	
	public Object copyObject(Object pOriginal) {
		return mSessionBroker.copyObject(pOriginal);
	}

	
	public Vector copyReadOnlyClasses() {
		return mSessionBroker.copyReadOnlyClasses();
	}

	
	/**
	 * Deletes and writes run on the broker. DatabaseException and OptimisticLockException are not
	 * caught here and reach the caller unchanged.
	 */
	public void deleteAllObjects(Collection pDomainObjectCollection)
			throws DatabaseException, OptimisticLockException {
		mSessionBroker.deleteAllObjects(pDomainObjectCollection);
	}

	
	public void deleteAllObjects(Vector pDomainObjectVector)
			throws DatabaseException, OptimisticLockException {
		mSessionBroker.deleteAllObjects(pDomainObjectVector);
	}

	
	public Object deleteObject(Object pDomainObject) throws DatabaseException,
			OptimisticLockException {
		return mSessionBroker.deleteObject(pDomainObject);
	}

	
	/**
	 * Disconnecting the broker does not touch the superclass, which this adapter never reconnects
	 * itself.
	 */
	public void disconnect() throws DatabaseException {
		mSessionBroker.disconnect();
	}

	
	/**
	 * The existence check runs on the broker and may throw DatabaseException to the caller.
	 */
	public boolean doesObjectExist(Object pObject) throws DatabaseException {
		return mSessionBroker.doesObjectExist(pObject);
	}

	
	public void dontLogMessages() {
		mSessionBroker.dontLogMessages();
	}

	
	/**
	 * The overload taking a query and a weight passes all three values to the broker untouched.
	 * The name-only overload below does the same with one value.
	 */
	public void endOperationProfile(String pOperationName, DatabaseQuery pQuery,
			int pWeight) {
		mSessionBroker.endOperationProfile(pOperationName, pQuery, pWeight);
	}

	
	public void endOperationProfile(String pOperationName) {
		mSessionBroker.endOperationProfile(pOperationName);
	}

	
	/**
	 * Equality comes from the broker: this returns broker.equals(pObject). Whether the adapter
	 * equals its broker or another adapter therefore depends on SessionBroker.equals.
	 */
	public boolean equals(Object pObject) {
		return mSessionBroker.equals(pObject);
	}

	
	/**
	 * The call, translation row and query are handed over unchanged. This adapter adds no
	 * translation of its own.
	 */
	public Object executeCall(Call pCall, AbstractRecord pTranslationRow,
			DatabaseQuery pQuery) throws DatabaseException {
		return mSessionBroker.executeCall(pCall, pTranslationRow, pQuery);
	}

	
	/**
	 * Returns the broker's int result for the non-selecting call as is.
	 */
	public int executeNonSelectingCall(Call pCall) throws DatabaseException {
		return mSessionBroker.executeNonSelectingCall(pCall);
	}

	
	/**
	 * The SQL string is forwarded verbatim, with no parameter binding or checking done in this
	 * adapter.
	 */
	public void executeNonSelectingSQL(String pSQLString) throws DatabaseException {
		mSessionBroker.executeNonSelectingSQL(pSQLString);
	}

	
	/**
	 * Every executeQuery overload forwards its arguments in the same order. Named queries are
	 * looked up in the broker's store, which addQuery fills.
	 */
	public Object executeQuery(DatabaseQuery pQuery, AbstractRecord pArgumentRow,
			int pArgumentCount) throws DatabaseException {
		return mSessionBroker.executeQuery(pQuery, pArgumentRow, pArgumentCount);
	}

	
	public Object executeQuery(DatabaseQuery pQuery, AbstractRecord pArgumentRow)
			throws DatabaseException {
		return mSessionBroker.executeQuery(pQuery, pArgumentRow);
	}

	
	public Object executeQuery(DatabaseQuery pQuery, List pArgumentValues)
			throws DatabaseException {
		return mSessionBroker.executeQuery(pQuery, pArgumentValues);
	}

	
	public Object executeQuery(DatabaseQuery pQuery) throws DatabaseException {
		return mSessionBroker.executeQuery(pQuery);
	}

	
	public Object executeQuery(String pQueryName, Class pDomainClass,
			List pArgumentValues) throws DatabaseException {
		return mSessionBroker.executeQuery(pQueryName, pDomainClass, pArgumentValues);
	}

	
	/**
	 * Positional arguments keep their order. For example, executeQuery("q", C.class, a, b, c)
	 * becomes the identical five-argument call on the broker.
	 */
	public Object executeQuery(String pQueryName, Class pDomainClass,
			Object pArgument1, Object pArgument2, Object pArgument3)
			throws DatabaseException {
		return mSessionBroker.executeQuery(pQueryName, pDomainClass, pArgument1, pArgument2, pArgument3);
	}

	
	public Object executeQuery(String pQueryName, Class pDomainClass,
			Object pArgument1, Object pArgument2) throws DatabaseException {
		return mSessionBroker.executeQuery(pQueryName, pDomainClass, pArgument1, pArgument2);
	}

	
	public Object executeQuery(String pQueryName, Class pDomainClass,
			Object pArgument1) throws DatabaseException {
		return mSessionBroker.executeQuery(pQueryName, pDomainClass, pArgument1);
	}

	
	/**
	 * The Vector and List argument forms are kept as separate overloads so each matches a broker
	 * method of the same signature.
	 */
	public Object executeQuery(String pQueryName, Class pDomainClass,
			Vector pArgumentValues) throws DatabaseException {
		return mSessionBroker.executeQuery(pQueryName, pDomainClass, pArgumentValues);
	}

	
	public Object executeQuery(String pQueryName, Class pDomainClass)
			throws DatabaseException {
		return mSessionBroker.executeQuery(pQueryName, pDomainClass);
	}

	
	public Object executeQuery(String pQueryName, List pArgumentValues)
			throws DatabaseException {
		return mSessionBroker.executeQuery(pQueryName, pArgumentValues);
	}

	
	public Object executeQuery(String pQueryName, Object pArgument1,
			Object pArgument2, Object pArgument3) throws DatabaseException {
		return mSessionBroker.executeQuery(pQueryName, pArgument1, pArgument2, pArgument3);
	}

	
	public Object executeQuery(String pQueryName, Object pArgument1,
			Object pArgument2) throws DatabaseException {
		return mSessionBroker.executeQuery(pQueryName, pArgument1, pArgument2);
	}

	
	public Object executeQuery(String pQueryName, Object pArgument)
			throws DatabaseException {
		return mSessionBroker.executeQuery(pQueryName, pArgument);
	}

	
	public Object executeQuery(String pQueryName, Vector pArgumentValues)
			throws DatabaseException {
		return mSessionBroker.executeQuery(pQueryName, pArgumentValues);
	}

	
	/**
	 * With only a name, the broker resolves the query itself. No domain class narrows the lookup.
	 */
	public Object executeQuery(String pQueryName) throws DatabaseException {
		return mSessionBroker.executeQuery(pQueryName);
	}

	
	/**
	 * Both the selecting call and executeSQL return the broker's Vector of rows directly, without
	 * copying.
	 */
	public Vector executeSelectingCall(Call pCall) throws DatabaseException {
		return mSessionBroker.executeSelectingCall(pCall);
	}

	
	public Vector executeSQL(String pQuery) throws DatabaseException {
		return mSessionBroker.executeSQL(pQuery);

	}

	
	public void fine(String pMessage, String pCategory) {
		mSessionBroker.fine(pMessage, pCategory);
	}

	
	public void finer(String pMessage, String pCategory) {
		mSessionBroker.finer(pMessage, pCategory);
	}

	
	public void finest(String pMessage, String pCategory) {
		mSessionBroker.finest(pMessage, pCategory);
	}

	
	/**
	 * getAccessor yields the broker's accessor, while getWriteConnection throws. Connection access
	 * through this adapter goes this way.
	 */
	public Accessor getAccessor() {
		return mSessionBroker.getAccessor();
	}

	
	public ExposedNodeLinkedList getActiveCommandThreads() {
		return mSessionBroker.getActiveCommandThreads();
	}

	
	/**
	 * The active session and active unit of work are read from the broker, so they reflect units
	 * acquired through acquireUnitOfWork on this adapter.
	 */
	public Session getActiveSession() {
		return mSessionBroker.getActiveSession();
	}

	
	public UnitOfWork getActiveUnitOfWork() {
		return mSessionBroker.getActiveUnitOfWork();
	}

	
	public Map getAliasDescriptors() {
		return mSessionBroker.getAliasDescriptors();
	}

	
	public List<DatabaseQuery> getAllQueries() {
		return mSessionBroker.getAllQueries();
	}

	
	public AsOfClause getAsOfClause() {
		return mSessionBroker.getAsOfClause();
	}

	
	/**
	 * getBroker reads the broker's own broker field, which setBroker further down writes.
	 * ClientSession's field is not used.
	 */
	public AbstractSession getBroker() {
		return mSessionBroker.getBroker();
	}

	
	/**
	 * Descriptor lookups by class, by object or by alias all consult the broker's descriptors,
	 * which addDescriptor and addDescriptors fill.
	 */
	public ClassDescriptor getClassDescriptor(Class pTheClass) {
		return mSessionBroker.getClassDescriptor(pTheClass);
	}

	
	public ClassDescriptor getClassDescriptor(Object pDomainObject) {
		return mSessionBroker.getClassDescriptor(pDomainObject);
	}

	
	public ClassDescriptor getClassDescriptorForAlias(String pAlias) {
		return mSessionBroker.getClassDescriptorForAlias(pAlias);
	}

	
	public CommandManager getCommandManager() {
		return mSessionBroker.getCommandManager();

	}

	
	/**
	 * The commit manager is the broker's, and hasCommitManager and setCommitManager reach the same
	 * broker.
	 */
	public CommitManager getCommitManager() {
		return mSessionBroker.getCommitManager();
	}

	
	public long getConnectedTime() {
		return mSessionBroker.getConnectedTime();
	}

	
	/**
	 * The login and platform come from the broker, not from the parent or the connection policy
	 * given to ClientSession.
	 */
	public Login getDatasourceLogin() {
		return mSessionBroker.getDatasourceLogin();
	}

	
	public Platform getDatasourcePlatform() {
		return mSessionBroker.getDatasourcePlatform();
	}

	
	public Vector getDefaultReadOnlyClasses() {
		return mSessionBroker.getDefaultReadOnlyClasses();
	}

	
	/**
	 * The default reference mode is the broker's, and setDefaultReferenceMode changes that same
	 * value.
	 */
	public ReferenceMode getDefaultReferenceMode() {
		return mSessionBroker.getDefaultReferenceMode();
	}

	
	public ClassDescriptor getDescriptor(Class pTheClass) {
		return mSessionBroker.getDescriptor(pTheClass);
	}

	
	public ClassDescriptor getDescriptor(Object pDomainObject) {
		return mSessionBroker.getDescriptor(pDomainObject);
	}

	
	public ClassDescriptor getDescriptorForAlias(String pAlias) {
		return mSessionBroker.getDescriptorForAlias(pAlias);
	}

	
	/**
	 * The whole descriptor map is the broker's, returned without a defensive copy in this adapter.
	 */
	public Map getDescriptors() {
		return mSessionBroker.getDescriptors();
	}

	
	public SessionEventManager getEventManager() {
		return mSessionBroker.getEventManager();
	}

	
	public ExceptionHandler getExceptionHandler() {
		return mSessionBroker.getExceptionHandler();
	}

	
	public String getExceptionHandlerClass() {
		return mSessionBroker.getExceptionHandlerClass();
	}

	
	/**
	 * The broker chooses which session executes a query, so ClientSession's own routing is never
	 * used through this adapter.
	 */
	public AbstractSession getExecutionSession(DatabaseQuery pQuery) {
		return mSessionBroker.getExecutionSession(pQuery);
	}

	
	public ExternalTransactionController getExternalTransactionController() {
		return mSessionBroker.getExternalTransactionController();
	}

	
	/**
	 * There are two accessors: the public IdentityMapAccessor and the internal-package instance
	 * below. Both come from the broker.
	 */
	public IdentityMapAccessor getIdentityMapAccessor() {
		return mSessionBroker.getIdentityMapAccessor();
	}

	
	public org.eclipse.persistence.internal.sessions.IdentityMapAccessor getIdentityMapAccessorInstance() {
		return mSessionBroker.getIdentityMapAccessorInstance();
	}

	
	public IntegrityChecker getIntegrityChecker() {
		return mSessionBroker.getIntegrityChecker();
	}

	
	public List getJPAQueries() {
		return mSessionBroker.getJPAQueries();
	}

	
	/**
	 * The writer is the broker's log, which setLog replaces.
	 */
	public Writer getLog() {
		return mSessionBroker.getLog();
	}

	
	public DatabaseLogin getLogin() {
		return mSessionBroker.getLogin();
	}

	
	/**
	 * The log level can be read overall or per category. Both readings come from the broker, which
	 * setLogLevel updates.
	 */
	public int getLogLevel() {
		return mSessionBroker.getLogLevel();

	}

	
	public int getLogLevel(String pCategory) {
		return mSessionBroker.getLogLevel(pCategory);
	}

	
	public String getLogSessionString() {
		return mSessionBroker.getLogSessionString();
	}

	
	/**
	 * The name is the broker's, so setName further down renames the broker itself, not only this
	 * adapter.
	 */
	public String getName() {
		return mSessionBroker.getName();
	}

	
	/**
	 * Query ids are issued by the broker, so they are unique in whatever sequence the broker
	 * keeps, not one kept here.
	 */
	public long getNextQueryId() {
		return mSessionBroker.getNextQueryId();
	}

	
	/**
	 * Sequence values are drawn through the broker, the same object that getSequencing,
	 * getSequencingControl and initializeSequencing reach.
	 */
	public Number getNextSequenceNumberValue(Class pDomainClass) {
		return mSessionBroker.getNextSequenceNumberValue(pDomainClass);
	}

	
	public int getNumberOfActiveUnitsOfWork() {
		return mSessionBroker.getNumberOfActiveUnitsOfWork();
	}

	
	/**
	 * This is the one method in the delegating group that does not consult the broker. It returns
	 * the parent stored at construction, typed as ServerSession.
	 */
	public ServerSession getParent() {
		return mParent;
	}

	
	/**
	 * Both overloads leave the choice of identity-map session to the broker. The two flags are
	 * passed through unchanged.
	 */
	public AbstractSession getParentIdentityMapSession(DatabaseQuery pQuery,
			boolean pCanReturnSelf, boolean pTerminalOnly) {
		return mSessionBroker.getParentIdentityMapSession(pQuery, pCanReturnSelf, pTerminalOnly);
	}

	
	public AbstractSession getParentIdentityMapSession(DatabaseQuery pQuery) {
		return mSessionBroker.getParentIdentityMapSession(pQuery);
	}

	
	/**
	 * The no-argument form returns the broker's database platform. The overload taking a class
	 * forwards that class so the broker can pick the platform.
	 */
	public DatabasePlatform getPlatform() {
		return mSessionBroker.getPlatform();
	}

	
	public Platform getPlatform(Class pDomainClass) {
		return mSessionBroker.getPlatform(pDomainClass);
	}

	
	public SessionProfiler getProfiler() {
		return mSessionBroker.getProfiler();
	}

	
	public Project getProject() {
		return mSessionBroker.getProject();
	}

	
	/**
	 * Properties live on the broker. getProperty, setProperty, removeProperty, setProperties and
	 * hasProperties all forward there.
	 */
	public Map getProperties() {
		return mSessionBroker.getProperties();
	}

	
	public Object getProperty(String pTopic) {
		return mSessionBroker.getProperty(pTopic);
	}

	
	public Map getQueries() {
		return mSessionBroker.getQueries();
	}

	
	/**
	 * getQuery is overloaded by name alone and by name plus a List or a Vector of arguments. Each
	 * overload forwards unchanged.
	 */
	public DatabaseQuery getQuery(String pQueryName, List pArguments) {
		return mSessionBroker.getQuery(pQueryName, pArguments);
	}

	
	public DatabaseQuery getQuery(String pQueryName, Vector pArguments) {
		return mSessionBroker.getQuery(pQueryName, pArguments);
	}

	
	public DatabaseQuery getQuery(String pQueryName) {
		return mSessionBroker.getQuery(pQueryName);
	}

	
	/**
	 * The root session for a query is resolved by the broker, not by walking this adapter's
	 * parent.
	 */
	public AbstractSession getRootSession(DatabaseQuery pQuery) {
		return mSessionBroker.getRootSession(pQuery);
	}

	
	public Sequencing getSequencing() {
		return mSessionBroker.getSequencing();
	}

	
	public SequencingControl getSequencingControl() {
		return mSessionBroker.getSequencingControl();

	}

	
	public ServerPlatform getServerPlatform() {
		return mSessionBroker.getServerPlatform();
	}

	
	/**
	 * Member sessions are looked up by class or by name on the broker. ValidationException
	 * propagates unchanged.
	 */
	public AbstractSession getSessionForClass(Class pTheClass)
			throws ValidationException {
		return mSessionBroker.getSessionForClass(pTheClass);
	}

	
	public AbstractSession getSessionForName(String pName)
			throws ValidationException {
		return mSessionBroker.getSessionForName(pName);
	}

	
	public SessionLog getSessionLog() {
		return mSessionBroker.getSessionLog();
	}

	
	/**
	 * The name-to-session map is the broker's, which setSessionsByName replaces and
	 * registerSession adds to.
	 */
	public Map getSessionsByName() {
		return mSessionBroker.getSessionsByName();
	}

	
	public String getSessionTypeString() {
		return mSessionBroker.getSessionTypeString();
	}

	
	/**
	 * Returns the broker's transaction mutex, not one owned by ClientSession.
	 */
	public ConcurrencyManager getTransactionMutex() {
		return mSessionBroker.getTransactionMutex();
	}

	
	/**
	 * Exceptions go to the broker's handler. Whatever it returns or rethrows reaches the caller
	 * unchanged.
	 */
	public Object handleException(RuntimeException pException)
			throws RuntimeException {
		return mSessionBroker.handleException(pException);
	}

	
	public Object handleSevere(RuntimeException pSevereException)
			throws RuntimeException {
		return mSessionBroker.handleSevere(pSevereException);
	}

	
	public boolean hasBroker() {
		return mSessionBroker.hasBroker();
	}

	
	public boolean hasCommitManager() {
		return mSessionBroker.hasCommitManager();
	}

	
	public boolean hasDescriptor(Class pTheClass) {
		return mSessionBroker.hasDescriptor(pTheClass);
	}

	
	public boolean hasExceptionHandler() {
		return mSessionBroker.hasExceptionHandler();
	}

	
	public boolean hasExternalTransactionController() {
		return mSessionBroker.hasExternalTransactionController();
	}

	
	/**
	 * The hash code is the broker's, which matches equals above, since both answers come from the
	 * broker.
	 */
	public int hashCode() {
		return mSessionBroker.hashCode();
	}

	
	public boolean hasProperties() {
		return mSessionBroker.hasProperties();
	}

	
	/**
	 * The callback count is the broker's, and isSequencingCallbackRequired reads the same state.
	 */
	public int howManySequencingCallbacks() {
		return mSessionBroker.howManySequencingCallbacks();
	}

	
	/**
	 * The null check covers calls made before the constructor assigns mSessionBroker, for example
	 * during superclass construction. Such calls do nothing instead of throwing
	 * NullPointerException.
	 */
	public void incrementProfile(String pOperationName) {
		if (mSessionBroker != null)
		{
			mSessionBroker.incrementProfile(pOperationName);
		}
		
	}

	
	public void info(String pMessage, String pCategory) {
		mSessionBroker.info(pMessage, pCategory);
	}

	
	/**
	 * Resets the broker's connected time, which getConnectedTime then reports.
	 */
	public void initializeConnectedTime() {
		mSessionBroker.initializeConnectedTime();

	}

	
	public void initializeDescriptorIfSessionAlive(ClassDescriptor pDescriptor) {
		mSessionBroker.initializeDescriptorIfSessionAlive(pDescriptor);
	}

	
	/**
	 * The descriptors can be initialized with no argument, with a Collection or with a Map. Each
	 * form initializes on the broker.
	 */
	public void initializeDescriptors() {
		mSessionBroker.initializeDescriptors();
	}

	
	public void initializeDescriptors(Collection pDescriptors) {
		mSessionBroker.initializeDescriptors(pDescriptors);
	}

	
	public void initializeDescriptors(Map pDescriptors) {
		mSessionBroker.initializeDescriptors(pDescriptors);
	}

	
	/**
	 * Skipped while mSessionBroker is still null. An identity-map setup requested during
	 * superclass construction is therefore dropped rather than failing.
	 */
	public void initializeIdentityMapAccessor() {
		if (mSessionBroker != null)
			mSessionBroker.initializeIdentityMapAccessor();
	}

	
	public void initializeSequencing() {
		mSessionBroker.initializeSequencing();
	}

	
	public Object insertObject(Object pDomainObject) throws DatabaseException {
		return mSessionBroker.insertObject(pDomainObject);
	}

	
	/**
	 * Internal execution also goes to the broker, so the adapter never runs its own query path.
	 * QueryException and DatabaseException propagate.
	 */
	public Object internalExecuteQuery(DatabaseQuery pQuery,
			AbstractRecord pArgumentRow) throws DatabaseException,
			QueryException {
		return mSessionBroker.internalExecuteQuery(pQuery, pArgumentRow);
	}

	
	/**
	 * Type tests such as isBroker, isClientSession and isServerSession report what the broker is,
	 * not what ClientSession would report about this object.
	 */
	public boolean isBroker() {
		return mSessionBroker.isBroker();
	}

	
	public boolean isClassReadOnly(Class pClass, ClassDescriptor pDescriptor) {
		return mSessionBroker.isClassReadOnly(pClass, pDescriptor);
	}

	
	public boolean isClassReadOnly(Class pClass) {
		return mSessionBroker.isClassReadOnly(pClass);
	}

	
	public boolean isClientSession() {
		return mSessionBroker.isClientSession();
	}

	
	public boolean isClientSessionBroker() {
		return mSessionBroker.isClientSessionBroker();
	}

	
	/**
	 * Connection state is the broker's answer. Unlike isActive above, this call returns a value.
	 */
	public boolean isConnected() {
		return mSessionBroker.isConnected();
	}

	
	public boolean isDatabaseSession() {
		return mSessionBroker.isDatabaseSession();
	}

	
	public boolean isDistributedSession() {
		return mSessionBroker.isDistributedSession();
	}

	
	public boolean isExclusiveConnectionRequired() {
		return mSessionBroker.isExclusiveConnectionRequired();
	}

	
	public boolean isExclusiveIsolatedClientSession() {
		return mSessionBroker.isExclusiveIsolatedClientSession();
	}

	
	public boolean isFinalizersEnabled() {
		return mSessionBroker.isFinalizersEnabled();
	}

	
	public boolean isHistoricalSession() {
		return mSessionBroker.isHistoricalSession();
	}

	
	/**
	 * Reads back the flag that setIsInBroker stores on the broker.
	 */
	public boolean isInBroker() {
		return mSessionBroker.isInBroker();
	}

	
	/**
	 * Returns false while mSessionBroker is null, so profiling checks made before construction
	 * finishes see no profile in progress.
	 */
	public boolean isInProfile() {
		if (mSessionBroker == null)
			return false;
		else
		return mSessionBroker.isInProfile();
	}

	
	public boolean isInTransaction() {
		return mSessionBroker.isInTransaction();
	}

	
	public boolean isIsolatedClientSession() {
		return mSessionBroker.isIsolatedClientSession();
	}

	
	public boolean isRemoteSession() {
		return mSessionBroker.isRemoteSession();
	}

	
	public boolean isRemoteUnitOfWork() {
		return mSessionBroker.isRemoteUnitOfWork();
	}

	
	public boolean isSequencingCallbackRequired() {
		return mSessionBroker.isSequencingCallbackRequired();
	}

	
	public boolean isServerSession() {
		return mSessionBroker.isServerSession();
	}

	
	/**
	 * The constructor's assertion guarantees this returned false when the adapter was built. Later
	 * answers depend only on the broker.
	 */
	public boolean isServerSessionBroker() {
		return mSessionBroker.isServerSessionBroker();
	}

	
	public boolean isSessionBroker() {
		return mSessionBroker.isSessionBroker();
	}

	
	public boolean isSynchronized() {
		return mSessionBroker.isSynchronized();
	}

	
	public boolean isUnitOfWork() {
		return mSessionBroker.isUnitOfWork();
	}

	
	/**
	 * This overload takes a descriptor and returns an Object. The one near the end takes only the
	 * object and returns a Vector.
	 */
	public Object keyFromObject(Object pDomainObject,
			ClassDescriptor pDescriptor) throws ValidationException {
		return mSessionBroker.keyFromObject(pDomainObject, pDescriptor);
	}

	
	/**
	 * Every log overload passes its level, category or session string, message, parameters and
	 * accessor in the same order. The broker decides whether the entry is translated or dropped.
	 */
	public void log(int pLevel, String pSessionString, Object[] pParameters,
			Accessor pAccessor, boolean pShouldTranslate) {
		mSessionBroker.log(pLevel, pSessionString, pParameters, pAccessor, pShouldTranslate);
	}

	
	public void log(int pLevel, String pSessionString, Object[] pParameters,
			Accessor pAccessor) {
		mSessionBroker.log(pLevel, pSessionString, pParameters, pAccessor);

	}

	
	public void log(int pLevel, String pCategory, String pMsg, Object pParam1,
			Object pParam2, Object pParam3) {
		mSessionBroker.log(pLevel, pCategory, pMsg, pParam1, pParam2, pParam3);

	}

	
	public void log(int pLevel, String pCategory, String pMsg, Object pParam1,
			Object pParam2) {
		mSessionBroker.log(pLevel, pCategory, pMsg, pParam1, pParam2);

	}

	
	public void log(int pLevel, String pCategory, String pMsg, Object pParam) {
		mSessionBroker.log(pLevel, pCategory, pMsg, pParam);
	}

	
	public void log(int pLevel, String pCategory, String pMsg,
			Object[] pParameters, Accessor pAccessor, boolean pShouldTranslate) {
		mSessionBroker.log(pLevel, pCategory, pMsg, pParameters, pAccessor, pShouldTranslate);
	}

	
	public void log(int pLevel, String pCategory, String pMsg,
			Object[] pParameters, Accessor pAccessor) {
		mSessionBroker.log(pLevel, pCategory, pMsg, pParameters, pAccessor);
	}

	
	public void log(int pLevel, String pCategory, String pMsg,
			Object[] pParameters) {
		mSessionBroker.log(pLevel, pCategory, pMsg, pParameters);
	}

	
	public void log(int pLevel, String pCategory, String pMsg) {
		mSessionBroker.log(pLevel, pCategory, pMsg);

	}

	
	/**
	 * A ready-made log entry is handed over whole, without being changed.
	 */
	public void log(SessionLogEntry pEntry) {
		mSessionBroker.log(pEntry);
	}

	
	public void login() throws DatabaseException {
		mSessionBroker.login();
	}

	
	public void login(Login pLogin) throws DatabaseException {
		mSessionBroker.login(pLogin);

	}

	
	/**
	 * The name and password go straight to the broker and are not stored in this adapter.
	 */
	public void login(String pName, String pPassword) throws DatabaseException {
		mSessionBroker.login(pName, pPassword);

	}

	
	public void loginAndDetectDatasource() throws DatabaseException {
		mSessionBroker.loginAndDetectDatasource();
	}

	
	public void logMessage(int pLevel, String pMsg) {
		mSessionBroker.logMessage(pLevel, pMsg);	
	}

	
	public void logMessage(String pMessage) {
		mSessionBroker.logMessage(pMessage);
	}

	
	public void logout() throws DatabaseException {
		mSessionBroker.logout();
	}

	
	/**
	 * Throwables are logged by the broker under the given level and namespace.
	 */
	public void logThrowable(int pLevel, String pNamespace, Throwable pThrowable) {
		mSessionBroker.logThrowable(pLevel, pNamespace, pThrowable);

	}

	
	/**
	 * The connection hooks are forwarded, so the broker is told about each accessor acquired and
	 * about to be released.
	 */
	public void postAcquireConnection(Accessor pConnection) {
		mSessionBroker.postAcquireConnection(pConnection);
	}

	
	public void preReleaseConnection(Accessor pConnection) {
		mSessionBroker.preReleaseConnection(pConnection);
	}

	
	/**
	 * The query the broker returns is passed back as is, and it may differ from the one passed in.
	 */
	public DatabaseQuery prepareDatabaseQuery(DatabaseQuery pQuery) {
		return mSessionBroker.prepareDatabaseQuery(pQuery);
	}

	
	public void processCommand(Object pCommand) {
		mSessionBroker.processCommand(pCommand);
	}

	
	/**
	 * The four readAllObjects overloads, by Call, Expression, query string or class alone, return
	 * the broker's Vector unchanged.
	 */
	public Vector readAllObjects(Class pReferenceClass, Call pCall)
			throws DatabaseException {
		return mSessionBroker.readAllObjects(pReferenceClass, pCall);
	}

	
	public Vector readAllObjects(Class pDomainClass, Expression pExpression)
			throws DatabaseException {
		return mSessionBroker.readAllObjects(pDomainClass, pExpression);
	}

	
	public Vector readAllObjects(Class pDomainClass, String pEJBQLString)
			throws DatabaseException {
		return mSessionBroker.readAllObjects(pDomainClass, pEJBQLString);
	}

	
	public Vector readAllObjects(Class pDomainClass) throws DatabaseException {
		return mSessionBroker.readAllObjects(pDomainClass);
	}

	
	/**
	 * The readObject overloads mirror readAllObjects but return the broker's single result.
	 */
	public Object readObject(Class pReferenceClass, Call pCall)
			throws DatabaseException {
		return mSessionBroker.readObject(pReferenceClass, pCall);
	}

	
	public Object readObject(Class pDomainClass, Expression pExpression)
			throws DatabaseException {
		return mSessionBroker.readObject(pDomainClass, pExpression);
	}

	
	public Object readObject(Class pDomainClass, String pEJBQLString)
			throws DatabaseException {
		return mSessionBroker.readObject(pDomainClass, pEJBQLString);
	}

	
	public Object readObject(Class pDomainClass) throws DatabaseException {
		return mSessionBroker.readObject(pDomainClass);
	}

	
	public Object readObject(Object pObject) throws DatabaseException {
		return mSessionBroker.readObject(pObject);
	}

	
	/**
	 * The lock mode is a short passed through untouched. The broker interprets it.
	 */
	public Object refreshAndLockObject(Object pObject, short pLockMode)
			throws DatabaseException {
		return mSessionBroker.refreshAndLockObject(pObject, pLockMode);
	}

	
	public Object refreshAndLockObject(Object pObject) throws DatabaseException {
		return mSessionBroker.refreshAndLockObject(pObject);
	}

	
	public Object refreshObject(Object pObject) throws DatabaseException {
		return mSessionBroker.refreshObject(pObject);
	}

	
	public void registerFinalizer() {
		mSessionBroker.registerFinalizer();
	}

	
	/**
	 * Sessions registered under a name, in either overload, go to the broker, so getSessionForName
	 * looks them up there.
	 */
	public void registerSession(String pSessionName, AbstractSession pSession) {
		mSessionBroker.registerSession(pSessionName, pSession);
	}

	
	public void registerSession(String pSessionName, Session pSession) {
		mSessionBroker.registerSession(pSessionName, pSession);
	}

	
	/**
	 * Only the broker is released. This override never calls super.release(), so ClientSession's
	 * own release logic is not run.
	 */
	public void release() {
		mSessionBroker.release();
	}

	
	public void releaseJTSConnection() {
		mSessionBroker.releaseJTSConnection();
	}

	
	public void releaseReadConnection(Accessor pConnection) {
		mSessionBroker.releaseReadConnection(pConnection);

	}

	
	/**
	 * Matches acquireUnitOfWork: the unit of work goes back to the broker that created it.
	 */
	public void releaseUnitOfWork(UnitOfWorkImpl pUnitOfWork) {
		mSessionBroker.releaseUnitOfWork(pUnitOfWork);

	}

	
	public void removeProperty(String pTopic) {
		mSessionBroker.removeProperty(pTopic);
	}

	
	/**
	 * Queries can be removed by name alone or by name plus arguments, both on the broker.
	 */
	public void removeQuery(String pQueryName, Vector pArguments) {
		mSessionBroker.removeQuery(pQueryName, pArguments);
	}

	
	public void removeQuery(String pQueryName) {
		mSessionBroker.removeQuery(pQueryName);
	}

	
	/**
	 * Rolls back the broker's transaction. DatabaseException and ConcurrencyException propagate
	 * unchanged.
	 */
	public void rollbackTransaction() throws DatabaseException,
			ConcurrencyException {
		mSessionBroker.rollbackTransaction();
	}

	
	/**
	 * Replaces the broker's accessor, which getAccessor then returns. The write-connection setter
	 * above throws instead.
	 */
	public void setAccessor(Accessor pAccessor) {
		mSessionBroker.setAccessor(pAccessor);
	}

	
	/**
	 * The parameter is named pParent but is stored as the broker's broker. mParent is not changed,
	 * so getParent still returns the constructor argument.
	 */
	public void setBroker(AbstractSession pParent) {
		mSessionBroker.setBroker(pParent);
	}

	
	public void setCommandManager(CommandManager pCommandManager) {
		mSessionBroker.setCommandManager(pCommandManager);
	}

	
	public void setCommitManager(CommitManager pCommitManager) {
		mSessionBroker.setCommitManager(pCommitManager);
	}

	
	public void setDatasourceLogin(Login pLogin) {
		mSessionBroker.setDatasourceLogin(pLogin);

	}

	
	public void setDefaultReferenceMode(ReferenceMode pReferenceMode) {
		mSessionBroker.setDefaultReferenceMode(pReferenceMode);
	}

	
	public void setEventManager(SessionEventManager pEventManager) {
		mSessionBroker.setEventManager(pEventManager);

	}

	
	public void setExceptionHandler(ExceptionHandler pHandler) {
		mSessionBroker.setExceptionHandler(pHandler);

	}

	
	public void setExternalTransactionController(
			ExternalTransactionController pExternalTransactionController) {
		mSessionBroker.setExternalTransactionController(pExternalTransactionController);
	}

	
	public void setIntegrityChecker(IntegrityChecker pChecker) {
		mSessionBroker.setIntegrityChecker(pChecker);
	}

	
	/**
	 * Only the broker's finalizer flag changes, which isFinalizersEnabled reads back.
	 */
	public void setIsFinalizersEnabled(boolean pIsEnabled) {
		mSessionBroker.setIsFinalizersEnabled(pIsEnabled);
	}

	
	public void setIsInBroker(boolean pIsInBroker) {
		mSessionBroker.setIsInBroker(pIsInBroker);
	}

	
	/**
	 * Unlike isInProfile, this setter has no null check, so a call before the constructor assigns
	 * mSessionBroker throws NullPointerException.
	 */
	public void setIsInProfile(boolean inProfile) {
		mSessionBroker.setIsInProfile(inProfile);
		
	}

	
	public void setLog(Writer pLog) {
		mSessionBroker.setLog(pLog);
	}

	
	/**
	 * The DatabaseLogin and Login overloads both set the broker's login.
	 */
	public void setLogin(DatabaseLogin pLogin) {
		mSessionBroker.setLogin(pLogin);
	}

	
	public void setLogin(Login pLogin) {
		mSessionBroker.setLogin(pLogin);
	}

	
	public void setLogLevel(int pLevel) {
		mSessionBroker.setLogLevel(pLevel);
	}

	
	public void setName(String pSessionName) {
		mSessionBroker.setName(pSessionName);
	}

	
	public void setProfiler(SessionProfiler pProfiler) {
		mSessionBroker.setProfiler(pProfiler);
	}

	
	/**
	 * Replaces the broker's project, the one getProject returns.
	 */
	public void setProject(Project pProject) {
		mSessionBroker.setProject(pProject);
	}

	
	public void setProperties(Map pProperties) {
		mSessionBroker.setProperties(pProperties);
	}

	
	public void setProperty(String pTopic, Object pValue) {
		mSessionBroker.setProperty(pTopic, pValue);

	}

	
	/**
	 * With the null check, a server platform set during superclass construction is ignored instead
	 * of throwing. Later calls reach the broker.
	 */
	public void setServerPlatform(ServerPlatform pServerPlatform) {
		if(mSessionBroker != null)
		    mSessionBroker.setServerPlatform(pServerPlatform);
		
	}

	
	public void setSessionLog(SessionLog pSessionLog) {
		mSessionBroker.setSessionLog(pSessionLog);
	}

	
	public void setSessionsByName(Map pSessionsByName) {
		mSessionBroker.setSessionsByName(pSessionsByName);

	}

	
	public void setShouldPropagateChanges(boolean pShouldPropagateChanges) {
		mSessionBroker.setShouldPropagateChanges(pShouldPropagateChanges);

	}

	
	public void setSynchronized(boolean pIsSynchronized) {
		mSessionBroker.setSynchronized(pIsSynchronized);
	}

	
	public void setWasJTSTransactionInternallyStarted(
			boolean wasJTSTransactionInternallyStarted) {
		mSessionBroker.setWasJTSTransactionInternallyStarted(wasJTSTransactionInternallyStarted);
	}

	
	/**
	 * warning and severe take a message and a second string named as a session string. Both go to
	 * the broker unchanged.
	 */
	public void severe(String pMessage, String pSessionString) {
		mSessionBroker.severe(pMessage, pSessionString);
	}

	
	/**
	 * The level parameter is named Level here. shouldLog, shouldLogMessages and isLoggingOff all
	 * answer from the broker's log settings.
	 */
	public boolean shouldLog(int Level, String pCategory) {
		return mSessionBroker.shouldLog(Level, pCategory);

	}

	
	public boolean shouldLogMessages() {
		return mSessionBroker.shouldLogMessages();
	}

	
	public boolean shouldLogMessages(int pLogLevel) {
		return mSessionBroker.shouldLogMessages(pLogLevel);
	}

	
	public boolean shouldPropagateChanges() {
		return mSessionBroker.shouldPropagateChanges();
	}

	
	/**
	 * The startOperationProfile overloads match the endOperationProfile overloads above. Both
	 * reach the broker.
	 */
	public void startOperationProfile(String pOperationName,
			DatabaseQuery pQuery, int pWeight) {
		mSessionBroker.startOperationProfile(pOperationName, pQuery, pWeight);
	}

	
	public void startOperationProfile(String pOperationName) {
		mSessionBroker.startOperationProfile(pOperationName);	
	}

	
	/**
	 * The text is the broker's, so printing this adapter shows the broker's string.
	 */
	public String toString() {
		return mSessionBroker.toString();
	}

	
	/**
	 * wrapObject and unwrapObject both go to the broker, so an object wrapped through this adapter
	 * is unwrapped by the same broker.
	 */
	public Object unwrapObject(Object pProxy) {
		return mSessionBroker.unwrapObject(pProxy);
	}

	
	public Object updateObject(Object pDomainObject) throws DatabaseException,
			OptimisticLockException {
		return mSessionBroker.updateObject(pDomainObject);
	}

	
	public void updateProfile(String pOperationName, Object pQuery) {
		mSessionBroker.updateProfile(pOperationName, pQuery);

	}

	
	public void validateCache() {
		mSessionBroker.validateCache();
	}

	
	/**
	 * Validation is done entirely by the broker. No check is added here.
	 */
	public void validateQuery(DatabaseQuery pQuery) {
		mSessionBroker.validateQuery(pQuery);

	}

	
	public boolean verifyDelete(Object pObject) {
		return mSessionBroker.verifyDelete(pObject);
	}

	
	public void warning(String pMessage, String pSessionString) {
		mSessionBroker.warning(pMessage, pSessionString);
	}

	
	public boolean wasJTSTransactionInternallyStarted() {
		return mSessionBroker.wasJTSTransactionInternallyStarted();
	}

	
	public Object wrapObject(Object pImplementation) {
		return mSessionBroker.wrapObject(pImplementation);
	}

	
	/**
	 * The Collection and Vector overloads of writeAllObjects forward to the broker. Their
	 * exceptions propagate.
	 */
	public void writeAllObjects(Collection pDomainObjectCollection)
			throws DatabaseException, OptimisticLockException {
		mSessionBroker.writeAllObjects(pDomainObjectCollection);
	}

	
	public void writeAllObjects(Vector pDomainObjectVector)
			throws DatabaseException, OptimisticLockException {
		mSessionBroker.writeAllObjects(pDomainObjectVector);
	}

	
	public Object writeObject(Object pDomainObject) throws DatabaseException,
			OptimisticLockException {
		return mSessionBroker.writeObject(pDomainObject);
	}

	
	/**
	 * Signals the broker that writes are finished. The superclass is not notified.
	 */
	public void writesCompleted() {
		mSessionBroker.writesCompleted();
	}

	
	public boolean hasEventManager() {
		return mSessionBroker.hasEventManager();
	}

	
	/**
	 * Static metamodel names are stored on the broker, where getStaticMetamodelClass reads them.
	 */
	public void addStaticMetamodelClass(String pModelClassName, String pMetamodelClassName)
	{
		mSessionBroker.addStaticMetamodelClass(pModelClassName, pMetamodelClassName);
	}

	
	public void clearDescriptors() {
		mSessionBroker.clearDescriptors();
	}

	
	/**
	 * copy with an AttributeGroup, copy alone, and copyInternal with a CopyGroup all produce their
	 * copies through the broker.
	 */
	public Object copy(Object pOriginal, AttributeGroup pGroup) {
		return mSessionBroker.copy(pOriginal, pGroup);
	}

	
	public Object copy(Object pOriginal) {
		return mSessionBroker.copy(pOriginal);
	}

	
	public Object copyInternal(Object pOriginal, CopyGroup pCopyGroup) {
		return mSessionBroker.copyInternal(pOriginal, pCopyGroup);
	}

	
	public Object getId(Object pDomainObject) throws ValidationException {
		return mSessionBroker.getId(pDomainObject);
	}

	
	/**
	 * The class loader comes from the broker, not from ClientSession.
	 */
	public ClassLoader getLoader() {
		return mSessionBroker.getLoader();
	}

	
	/**
	 * The pessimistic lock timeout default is an Integer, so it can be null. It is read and
	 * written on the broker.
	 */
	public Integer getPessimisticLockTimeoutDefault() {
		return mSessionBroker.getPessimisticLockTimeoutDefault();
	}

	
	/**
	 * The query timeout default is a primitive int, read and set on the broker.
	 */
	public int getQueryTimeoutDefault() {
		return mSessionBroker.getQueryTimeoutDefault();
	}

	
	public String getStaticMetamodelClass(String pModelClassName) {
		return mSessionBroker.getStaticMetamodelClass(pModelClassName);
	}

	
	public boolean isLoggingOff() {
		return mSessionBroker.isLoggingOff();
	}

	
	/**
	 * This overload takes no descriptor and returns a Vector, unlike the Object-returning
	 * keyFromObject above.
	 */
	public Vector keyFromObject(Object pDomainObject) throws ValidationException {
		return mSessionBroker.keyFromObject(pDomainObject);
	}

	
	/**
	 * An object or a collection is passed to the broker together with its attribute group.
	 */
	public void load(Object pObjectOrCollection, AttributeGroup pGroup) {
		mSessionBroker.load(pObjectOrCollection, pGroup);
	}

	
	/**
	 * Processes the JPA queries on the broker, where addJPAQuery and getJPAQueries also act.
	 */
	public void processJPAQueries() {
		mSessionBroker.processJPAQueries();
	}

	
	public void setPessimisticLockTimeoutDefault(
			Integer pPessimisticLockTimeoutDefault) {
		mSessionBroker.setPessimisticLockTimeoutDefault(pPessimisticLockTimeoutDefault);
	}

	
	/**
	 * Sets the broker's query timeout default, the value getQueryTimeoutDefault above returns.
	 */
	public void setQueryTimeoutDefault(int pQueryTimeoutDefault) {
		mSessionBroker.setQueryTimeoutDefault(pQueryTimeoutDefault);
	}
}
