package oracle.odi.core.persistence.support;

import org.springframework.jdbc.datasource.ConnectionHandle;

/**
 * The JDBC connections of the master and, when there is one, work repository used by a
 * transaction.
 */
public class RepositoryConnectionsHandle
{
  private final ConnectionHandle mMasterJdbcConnection;
  /**
   * Null when the transaction uses only the master repository; the one-argument constructor always
   * leaves it null.
   */
  private final ConnectionHandle mWorkJdbcConnection;

  public RepositoryConnectionsHandle(ConnectionHandle pMasterJdbcConnection)
  {
    this(pMasterJdbcConnection, null);
  }

  public RepositoryConnectionsHandle(ConnectionHandle pMasterJdbcConnection, ConnectionHandle pWorkJdbcConnection)
  {
    mMasterJdbcConnection = pMasterJdbcConnection;
    mWorkJdbcConnection = pWorkJdbcConnection;
  }

  public ConnectionHandle getMasterJdbcConnection()
  {
    return mMasterJdbcConnection;
  }

  /**
   * Returns null for a handle built with the master connection only, so callers must check before
   * use.
   */
  public ConnectionHandle getWorkJdbcConnection()
  {
    return mWorkJdbcConnection;
  }
}
