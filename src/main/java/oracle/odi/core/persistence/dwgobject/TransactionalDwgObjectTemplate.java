package oracle.odi.core.persistence.dwgobject;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

import java.sql.Connection;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;

import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * Runs repository object code in a transaction of an instance: the code gets the user of the
 * instance and the transaction's connection to the master repository, so that its SQL commits or
 * rolls back with the entities of the transaction.
 */
public class TransactionalDwgObjectTemplate
{
  private final OdiInstance mOdiInstance;
  private final ITransactionDefinition mTransactionDefinition;

  public TransactionalDwgObjectTemplate(OdiInstance pOdiInstance, ITransactionDefinition pTransactionDefinition)
  {
    mOdiInstance = pOdiInstance;
    mTransactionDefinition = pTransactionDefinition;
  }

  /**
   * @return the callback's result
   * @throws RuntimeException wrapping the callback's SQLMasterReposException; the transaction is
   *           rolled back
   */
  public Object execute(final IMasterRepositoryDwgObjectCallback pCallback)
  {
    // A new template is built for each call. What the callback returns is what execute returns.
    return new TransactionTemplate(mOdiInstance.getTransactionManager(), mTransactionDefinition)
        .execute(new ITransactionCallback()
        {
          public Object doInTransaction(ITransactionStatus pStatus)
          {
            // This must be the data source the transaction binds a connection to. With any other,
            // DataSourceUtils opens a connection outside the transaction.
            DataSource master = mOdiInstance.getTransactionManager().getOdiEntityManagerFactory()
                .getMasterRepositoryDataSource();
            Connection connection = DataSourceUtils.getConnection(master);
            try
            {
              return pCallback.doAction(
                  new DwgSecurityManager(mOdiInstance.getSecurityManager().getCurrentAuthentication().getUserName()),
                  new DwgConnectConnection(connection));
            }
            catch (SQLMasterReposException e)
            {
              // Thrown out of the callback so that the template rolls the transaction back, as
              // execute's contract states.
              throw new RuntimeException(e);
            }
            finally
            {
              // A connection bound to the transaction stays open for its commit. Only a connection
              // opened for this call is closed.
              DataSourceUtils.releaseConnection(connection, master);
            }
          }
        });
  }
}
