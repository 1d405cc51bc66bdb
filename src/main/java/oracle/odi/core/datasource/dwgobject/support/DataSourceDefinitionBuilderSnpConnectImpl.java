/*
 * Turns a connection's own JDBC driver, URL, user name and password into a data source definition
 * that has no JNDI name.
 */
package oracle.odi.core.datasource.dwgobject.support;

import com.torrorix.dwg.dbobj.SnpConnect;

import oracle.odi.core.datasource.DataSourceDefinition;

/**
 * Builds the definition from the connection's own JDBC settings.
 */
public class DataSourceDefinitionBuilderSnpConnectImpl implements IDataSourceDefinitionBuilder
{
  public DataSourceDefinitionBuilderSnpConnectImpl()
  {
  }

  /**
   * @see oracle.odi.core.datasource.dwgobject.support.IDataSourceDefinitionBuilder#buildDataSourceDefinition(com.torrorix.dwg.dbobj.SnpConnect)
   */
  public DataSourceDefinition buildDataSourceDefinition(SnpConnect pSnpConnect)
  {
    // The four-argument constructor leaves the JNDI name null, and getJndiName's null result is
    // what marks a definition built from JDBC settings.
    return new DataSourceDefinition(pSnpConnect.getJavaDriver(), pSnpConnect.getJavaUrl(), pSnpConnect.getUserName(),
        pSnpConnect.getPass());
  }
}
