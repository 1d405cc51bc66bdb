package oracle.odi.core.persistence.dwgobject;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

/**
 * Work on the legacy repository objects, run by {@link DwgObjectTemplate} with the connections of
 * the master and, when there is one, the work repository.
 */
public interface IMasterMaybeWorkRepositoryDwgObjectCallback
{
  /**
   * @param pSecurityToken the user on whose behalf the work is done
   * @param pMasterRepository the master repository
   * @param pWorkRepository the work repository, or null when the instance has none
   * @return the result handed back by the template
   */
  Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
      DwgConnectConnection pWorkRepository) throws SQLMasterReposException;
}
