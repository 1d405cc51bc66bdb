package oracle.odi.core.datasource;

import com.torrorix.dwg.dbobj.SnpDatasource;

/**
 * Builds data source definitions from repository objects.
 */
public final class DataSourceDefinitionUtils
{
  private DataSourceDefinitionUtils()
  {
  }

  /**
   * @return the definition by the JNDI name of the data source
   */
  public static DataSourceDefinition createJndiDataSourceDefinition(SnpDatasource pSnpDatasource)
  {
    // Only the JNDI name is read. The JDBC fields of the result stay null.
    return new DataSourceDefinition(pSnpDatasource.getJndiName());
  }
}
