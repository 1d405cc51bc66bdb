package oracle.odi.runtime.agent.support;

import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpDatasource;

import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.DataSourceDefinitionUtils;
import oracle.odi.core.datasource.dwgobject.support.DataSourceDefinitionBuilderSnpConnectImpl;
import oracle.odi.runtime.agent.IAgentNameAware;

import org.springframework.beans.factory.InitializingBean;

/**
 * Agent specific implementation of {@link IDataSourceDefinitionBuilder}.
 *
 * If a {@link SnpDatasource} is defined for the physical schema
 * referenced by the {@link SnpConnect} in the agents context it is used as the data source definition.
 * 
 * If no {@link SnpDatasource} can be found the responsibility is handed over to the base class.
 * 
 */
public class DataSourceDefinitionBuilderSnpDatasourceImpl extends DataSourceDefinitionBuilderSnpConnectImpl 
  implements IAgentNameAware, InitializingBean
{

  private String mAgentName;
  
  public DataSourceDefinitionBuilderSnpDatasourceImpl()
  {
    super();
  }
  
  public DataSourceDefinitionBuilderSnpDatasourceImpl(String pAgentName)
  {
    super();
    // Passing the name through the constructor sets it at once for use outside the container;
    // afterPropertiesSet is called only to follow the same steps the container would.
    this.setAgentName(pAgentName);
    this.afterPropertiesSet();
  }

  /**
   * @see oracle.odi.runtime.agent.IAgentNameAware#setAgentName(java.lang.String)
   */
  public void setAgentName(String pAgentName)
  {
    mAgentName = pAgentName;
  }
  
  /**
   * @see oracle.odi.core.datasource.dwgobject.support.IDataSourceDefinitionBuilder#buildDataSourceDefinition(com.torrorix.dwg.dbobj.SnpConnect)
   */
  public DataSourceDefinition buildDataSourceDefinition(SnpConnect pSnpConnect)
  {
    SnpDatasource snpDatasource = null; 
    try
    {
      // A data source set up for this agent name takes priority; when there is none, the base
      // class builds the definition from the SnpConnect.
      snpDatasource = SnpDatasource.getSnpDatasourceByIConnectAndAgentName(
          pSnpConnect.getIConnect(), mAgentName, pSnpConnect.getSecurityConnection(),  pSnpConnect.getSecurityToken());
      if (snpDatasource != null)
        return DataSourceDefinitionUtils.createJndiDataSourceDefinition(snpDatasource);
      else
        return super.buildDataSourceDefinition(pSnpConnect);
    }
    catch (RuntimeException e)
    {
      // Runtime exceptions pass through unchanged, and only checked exceptions are wrapped, so
      // callers are not forced to handle them.
      throw e;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }


  /**
   * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
   */
  public void afterPropertiesSet()
  {
    // Nothing to initialize
  }

}
