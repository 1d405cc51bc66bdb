package oracle.odi.core.persistence.dwgobject;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

import java.sql.Connection;

import javax.sql.DataSource;

import oracle.odi.core.security.SecurityManager;

import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * Runs callbacks on the legacy repository objects with the user of the instance and the
 * repository connections: those of the current transaction when there is one, else connections
 * opened for the call and closed after it.
 */
public class DwgObjectTemplate
{
  private final DataSource mMasterDataSource;
  private final DataSource mWorkDataSource;
  private final SecurityManager mSecurityManager;

  /**
   * @param pWorkDataSource the work repository, or null
   */
  public DwgObjectTemplate(DataSource pMasterDataSource, DataSource pWorkDataSource, SecurityManager pSecurityManager)
  {
    mMasterDataSource = pMasterDataSource;
    mWorkDataSource = pWorkDataSource;
    mSecurityManager = pSecurityManager;
  }

  /**
   * @return the result of the callback
   * @throws IllegalStateException wrapping the SQLMasterReposException of the callback
   */
  public Object execute(IMasterMaybeWorkRepositoryDwgObjectCallback pCallback)
  {
    // DataSourceUtils returns the connection bound to the current transaction if there is one;
    // otherwise it opens a new connection.
    Connection master = DataSourceUtils.getConnection(mMasterDataSource);
    Connection work = null;
    try
    {
      // This connection is fetched inside the try, so the master connection is still released if
      // getting the work connection fails.
      work = mWorkDataSource == null ? null : DataSourceUtils.getConnection(mWorkDataSource);
      return pCallback.doAction(new DwgSecurityManager(mSecurityManager.getCurrentAuthentication().getUserName()),
          new DwgConnectConnection(master), work == null ? null : new DwgConnectConnection(work));
    }
    catch (SQLMasterReposException e)
    {
      // Rethrown unchecked, keeping the message and the cause.
      throw new IllegalStateException(e.getMessage(), e);
    }
    finally
    {
      // The work connection is released before the master connection. Releasing a null work
      // connection does nothing.
      DataSourceUtils.releaseConnection(work, mWorkDataSource);
      DataSourceUtils.releaseConnection(master, mMasterDataSource);
    }
  }
}
