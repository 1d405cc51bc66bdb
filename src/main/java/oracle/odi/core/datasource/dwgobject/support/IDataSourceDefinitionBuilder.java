package oracle.odi.core.datasource.dwgobject.support;

import com.torrorix.dwg.dbobj.SnpConnect;

import oracle.odi.core.datasource.DataSourceDefinition;

/**
 * Builds the definition of the data source through which a connection's database is reached.
 */
public interface IDataSourceDefinitionBuilder
{
  /**
   * The implementation decides between a JNDI and a JDBC definition.
   */
  DataSourceDefinition buildDataSourceDefinition(SnpConnect pSnpConnect);
}
