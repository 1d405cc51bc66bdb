package examples;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;

import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentNameAware;
import oracle.odi.runtime.agent.processor.IAgentRequestProcessor;
import oracle.odi.runtime.agent.processor.IAgentRequestProcessorRegistry;
import oracle.odi.runtime.agent.support.DataSourceDefinitionBuilderSnpDatasourceImpl;
import oracle.odi.runtime.agent.support.JPSCredentialProvider;

import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * Plays the agent's caller: starts the agent context from the shipped file
 * (oracle/odi/runtime/agent/agent-context.xml, agent name from -Dodi.agent.name) with its own
 * request processors, and asks the registry for the processor of each request type.
 * <p>
 * Arguments: <code>name=type,type...</code> adds a processor bean of that name for those request
 * types; any other argument is a request type to look up. With <code>-Dodi.master.url=</code> (user
 * <code>odi.master.user</code>, default SA, password <code>odi.master.password</code>, default
 * empty) it also prints the data source definition of every connection of that master
 * repository for this agent; with <code>-Dodi.agent.credmap=</code> it reads the agent's credential
 * (key: the agent name) from that map of the credential store.
 */
public class AgentRuntimeExample
{
  /**
   * The agent name comes from -Dodi.agent.name, which main reads only for printing and as the
   * credential key.
   */
  public static final String CONTEXT_FILE = "classpath:oracle/odi/runtime/agent/agent-context.xml";

  /**
   * A processor of the request types it is given; told the agent name like every IAgentNameAware
   * bean of the context.
   */
  public static class RequestTypesProcessor implements IAgentRequestProcessor, IAgentNameAware
  {
    private final String mName;
    private final List<String> mTypes;
    private String mAgentName;

    /**
     * The types are kept in argument order. supports() is an exact, case-sensitive match against
     * them.
     */
    public RequestTypesProcessor(String pName, String[] pTypes)
    {
      mName = pName;
      mTypes = Arrays.asList(pTypes);
    }

    public boolean supports(String pRequestType)
    {
      return mTypes.contains(pRequestType);
    }

    public void setAgentName(String pAgentName)
    {
      mAgentName = pAgentName;
    }

    public String getAgentName()
    {
      return mAgentName;
    }

    public String toString()
    {
      return mName + " " + mTypes;
    }
  }

  /**
   * Loads the shipped context, adds one RequestTypesProcessor bean per "name=type,type..." entry
   * and starts it.
   */
  public static GenericXmlApplicationContext startContext(List<String> pProcessors)
  {
    GenericXmlApplicationContext context = new GenericXmlApplicationContext();
    context.load(CONTEXT_FILE);
    for (String processor : pProcessors)
    {
      // The name is everything before the first '='. main passes only arguments whose '=' is past
      // index 0, so the name is never empty.
      String name = processor.substring(0, processor.indexOf('='));
      RootBeanDefinition definition = new RootBeanDefinition(RequestTypesProcessor.class);
      definition.getConstructorArgumentValues().addIndexedArgumentValue(0, name);
      // The types are what follows the first '=', split on commas. For "p=" this gives one empty
      // type, because "".split(",") returns [""].
      definition.getConstructorArgumentValues().addIndexedArgumentValue(1, processor.substring(name.length() + 1).split(","));
      // Definitions must be registered before refresh(), which creates the singletons of the
      // loaded file and of these entries together.
      context.registerBeanDefinition(name, definition);
    }
    // A bean that fails here surfaces as BeanCreationException, which main reports.
    context.refresh();
    return context;
  }

  public static void main(String[] args) throws Exception
  {
    List<String> processors = new ArrayList<String>();
    List<String> requestTypes = new ArrayList<String>();
    for (String arg : args)
    {
      (arg.indexOf('=') > 0 ? processors : requestTypes).add(arg);
    }
    String agentName = System.getProperty("odi.agent.name");

    GenericXmlApplicationContext context;
    try
    {
      context = startContext(processors);
    }
    catch (BeanCreationException e)
    {
      System.out.println("The agent context did not start: " + e.getMostSpecificCause().getMessage());
      System.exit(1);
      // System.exit does not return, but the compiler needs this return to treat context as
      // assigned below.
      return;
    }
    try
    {
      System.out.println("Agent context of " + agentName + " started from " + CONTEXT_FILE);
      IAgentRequestProcessorRegistry registry = context.getBean(IAgentRequestProcessorRegistry.class);
      for (String requestType : requestTypes)
      {
        try
        {
          // Only processors added from the arguments can be printed: the cast throws
          // ClassCastException for any other processor class the registry returns.
          RequestTypesProcessor processor = (RequestTypesProcessor) registry.getAgentRequestProcessor(requestType);
          // The agent name is whatever the context set through IAgentNameAware. It is null when
          // odi.agent.name is unset.
          System.out.println(requestType + " -> processor " + processor + " of agent " + processor.getAgentName());
        }
        catch (IllegalArgumentException e)
        {
          System.out.println(requestType + " -> refused: " + e.getMessage());
        }
      }

      String masterUrl = System.getProperty("odi.master.url");
      if (masterUrl != null)
      {
        DataSourceDefinitionBuilderSnpDatasourceImpl builder = context.getBean(DataSourceDefinitionBuilderSnpDatasourceImpl.class);
        try (Connection master = DriverManager.getConnection(masterUrl, System.getProperty("odi.master.user", "SA"),
            System.getProperty("odi.master.password", "")))
        {
          DwgConnectConnection repository = new DwgConnectConnection(master);
          DwgSecurityManager token = new DwgSecurityManager(System.getProperty("user.name"));
          // Closing the connection at the end of the try block also releases this statement and
          // result set.
          ResultSet ids = master.createStatement().executeQuery("SELECT I_CONNECT FROM SNP_CONNECT ORDER BY I_CONNECT");
          while (ids.next())
          {
            DataSourceDefinition definition = builder.buildDataSourceDefinition(
                SnpConnect.getSnpConnectByIConnect(new DbInt(ids.getInt(1)), repository, token));
            // A definition with a JNDI name prints only that name. The JDBC URL, user and driver
            // are shown only when no JNDI name is set.
            System.out.println("connection " + ids.getInt(1) + " -> " + (definition.getJndiName() != null
                ? "JNDI " + definition.getJndiName()
                : "JDBC " + definition.getUrl() + " as " + definition.getUserName() + " (" + definition.getDriverClassName() + ")"));
          }
        }
      }

      String credentialMap = System.getProperty("odi.agent.credmap");
      if (credentialMap != null)
      {
        try
        {
          // The lookup key is the agent name, so without odi.agent.name the key is null.
          IAgentCredential credential = new JPSCredentialProvider(credentialMap, agentName).getCredential();
          System.out.println("credential of " + agentName + " in " + credentialMap + ": user " + credential.getUserName());
        }
        catch (RuntimeException e)
        {
          System.out.println("no credential: " + e.getMessage());
          // System.exit does not return, so the finally block's close() is not run on this path.
          System.exit(1);
        }
      }
    }
    finally
    {
      // This also runs when a lookup throws, so the context's beans are destroyed on every path
      // but the exit above.
      context.close();
    }
  }
}
