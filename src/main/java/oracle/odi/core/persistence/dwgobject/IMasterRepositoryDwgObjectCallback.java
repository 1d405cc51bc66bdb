package oracle.odi.core.persistence.dwgobject;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

/**
 * Repository object code run on the master repository by a {@link TransactionalDwgObjectTemplate}.
 */
public interface IMasterRepositoryDwgObjectCallback
{
  /**
   * @param pSecurityToken the user of the instance
   * @param pMasterRepository the connection of the transaction to the master repository
   * @return the result, returned by the template
   */
  Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
      throws SQLMasterReposException;
}
