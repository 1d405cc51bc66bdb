/*
 * Checks the Spring XML context that AgentRuntimeExample.startContext builds. The processor
 * registry looks processors up by request type, the agent name comes from the odi.agent.name
 * system property, and the data source definition builder picks either a JNDI name or the
 * connection's own JDBC settings. Each test starts its context through start, which stores it in
 * mContext so that stop can close it afterwards. System properties are shared by the whole JVM, so
 * stop also clears the agent name, and a name set in one test does not reach the next.
 */
package oracle.odi.runtime.agent.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.Arrays;

import javax.sql.DataSource;

import examples.AgentRuntimeExample;
import examples.AgentRuntimeExample.RequestTypesProcessor;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;

import oracle.odi.core.RepositoryCoreTestSupport;
import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.runtime.agent.processor.IAgentRequestProcessor;
import oracle.odi.runtime.agent.processor.IAgentRequestProcessorRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The beans of the shipped agent context.
 */
class AgentRuntimeContextTest
{
  /**
   * Starts null for each test, because JUnit makes a new test instance per method by default. It
   * stays null when startContext throws, which stop checks for.
   */
  private GenericXmlApplicationContext mContext;

  /**
   * Starts the shipped context with the agent name (none when null) and the processor beans, each
   * given as "name=type,type".
   */
  private GenericXmlApplicationContext start(String pAgentName, String... pProcessors)
  {
    // With null the property stays unset, so the name-aware bean gets no name and context start
    // fails, as contextWithoutAgentNameRefusesTheNameAwareBean expects.
    if (pAgentName != null)
    {
      System.setProperty("odi.agent.name", pAgentName);
    }
    // The context is stored before it is returned, so stop closes it even when the test fails
    // afterwards.
    mContext = AgentRuntimeExample.startContext(Arrays.asList(pProcessors));
    return mContext;
  }

  @AfterEach
  void stop()
  {
    // Clearing the property keeps AGENT_A from leaking into the test that expects no name at all.
    System.clearProperty("odi.agent.name");
    if (mContext != null)
    {
      mContext.close();
    }
  }

  @Test
  void registryFindsTheProcessorOfTheTypeAndTheAgentNameIsSet()
  {
    // The sessions bean handles two types and the ping bean one, so finding Ping must skip the
    // first bean. Restart is handled by neither bean.
    start("AGENT_A", "sessions=StartSession,StopSession", "ping=Ping");
    IAgentRequestProcessorRegistry registry = mContext.getBean(IAgentRequestProcessorRegistry.class);

    IAgentRequestProcessor processor = registry.getAgentRequestProcessor("Ping");
    // assertSame proves that the registry hands out the context's bean itself, not a copy or a
    // wrapper.
    assertSame(mContext.getBean("ping"), processor);
    // getAgentName shows that the name was injected from the property set in start.
    assertEquals("AGENT_A", ((RequestTypesProcessor) processor).getAgentName());
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
        () -> registry.getAgentRequestProcessor("Restart"));
    assertEquals("No AgentRequestProcessor found for request type Restart", e.getMessage());
  }

  @Test
  void registryWithoutProcessorsRefusesEveryType()
  {
    // With no processor arguments the context has no processor beans, and the message differs from
    // the one for an unknown type.
    start("AGENT_A");
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
        () -> mContext.getBean(IAgentRequestProcessorRegistry.class).getAgentRequestProcessor("Ping"));
    assertEquals("No AgentRequestProcessors found within the application context", e.getMessage());
  }

  @Test
  void contextWithoutAgentNameRefusesTheNameAwareBean()
  {
    // The failure comes from context start-up, so start never assigns mContext.
    BeanCreationException e = assertThrows(BeanCreationException.class, () -> start(null));
    // getMostSpecificCause reaches the innermost cause beneath Spring's bean creation wrapping.
    assertTrue(e.getMostSpecificCause() instanceof IllegalStateException);
    assertEquals("Cannot satisfy IAgentNameAware for bean 'dataSourceDefinitionBuilder' without agent name",
        e.getMostSpecificCause().getMessage());
  }

  @Test
  void dataSourceOfThisAgentGivesAJndiDefinitionOtherwiseTheConnectionsOwn() throws Exception
  {
    // The rows below give connection 1 a JNDI entry for AGENT_A, and give connection 2 an entry
    // only for AGENT_B.
    DataSource master = RepositoryCoreTestSupport.createRepository("schema/master.sql");
    JdbcTemplate jdbc = new JdbcTemplate(master);
    jdbc.update("INSERT INTO SNP_CONNECT (I_CONNECT, JAVA_DRIVER, JAVA_URL, USER_NAME, PASS) VALUES (?, ?, ?, ?, ?)",
        1, "org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:sales", "SALES", "s1");
    jdbc.update("INSERT INTO SNP_CONNECT (I_CONNECT, JAVA_DRIVER, JAVA_URL, USER_NAME, PASS) VALUES (?, ?, ?, ?, ?)",
        2, "org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:hr", "HR", "h2");
    jdbc.update("INSERT INTO SNP_DATASOURCE (I_CONNECT, AGENT_NAME, JNDI_NAME) VALUES (?, ?, ?)", 1, "AGENT_A", "jdbc/sales");
    jdbc.update("INSERT INTO SNP_DATASOURCE (I_CONNECT, AGENT_NAME, JNDI_NAME) VALUES (?, ?, ?)", 2, "AGENT_B", "jdbc/hr");
    // The context runs as AGENT_A, so only SNP_DATASOURCE rows with that agent name apply.
    DataSourceDefinitionBuilderSnpDatasourceImpl builder = start("AGENT_A")
        .getBean(DataSourceDefinitionBuilderSnpDatasourceImpl.class);

    try (Connection connection = master.getConnection())
    {
      DwgConnectConnection repository = new DwgConnectConnection(connection);
      DwgSecurityManager token = new DwgSecurityManager("SUPERVISOR");
      // Connection 1 has a row for AGENT_A, so the definition carries jdbc/sales and no URL.
      DataSourceDefinition sales = builder.buildDataSourceDefinition(
          SnpConnect.getSnpConnectByIConnect(new DbInt(1), repository, token));
      assertEquals("jdbc/sales", sales.getJndiName());
      assertNull(sales.getUrl());

      // Connection 2's only row is for AGENT_B, so the builder falls back to the driver, URL, user
      // and password stored in SNP_CONNECT.
      DataSourceDefinition hr = builder.buildDataSourceDefinition(
          SnpConnect.getSnpConnectByIConnect(new DbInt(2), repository, token));
      assertNull(hr.getJndiName());
      assertEquals(Arrays.asList("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:hr", "HR", "h2"),
          Arrays.asList(hr.getDriverClassName(), hr.getUrl(), hr.getUserName(), hr.getPassword()));

      // The connection is read while the repository connection is still open. After the close, the
      // builder's own repository read fails, and the failure arrives as a RuntimeException caused
      // by SQLMasterReposException.
      SnpConnect closed = SnpConnect.getSnpConnectByIConnect(new DbInt(1), repository, token);
      // Try-with-resources closes the connection again at the end; per the JDBC contract, closing
      // a connection that is already closed does nothing.
      connection.close();
      RuntimeException e = assertThrows(RuntimeException.class, () -> builder.buildDataSourceDefinition(closed));
      assertTrue(e.getCause() instanceof SQLMasterReposException);
    }
  }
}
