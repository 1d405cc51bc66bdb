package com.oracle.goldengate.jmx.util;

import com.oracle.goldengate.jmx.mxbeans.GoldenGateExtMXBean;
import com.oracle.goldengate.jmx.mxbeans.GoldenGateMXBean;
import com.oracle.goldengate.jmx.mxbeans.JAgentException;
import com.oracle.goldengate.jmx.mxbeans.MBeansConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Helpers to open JMX connections to the GoldenGate agent and build typed proxies for its beans.
 */
public class JMXClientUtil
{

  /**
   * 
   * Creates a JMXConnector using default params.
   * 
   * @param agentHost
   * @param jmxPort
   * @param userName
   * @param pass
   * @throws IOException
   */
  public static JMXConnector create(String agentHost, int jmxPort, String userName, String pass) throws IOException
  {
    return create(agentHost, jmxPort, userName, pass, null);
  }

  /**
   * Creates a JMXConnector, adding the entries of <code>envMap</code> to the
   * connection environment.
   * 
   * @param agentHost
   * @param jmxPort
   * @param userName
   * @param pass
   * @param envMap
   * @throws IOException
   */
  public static JMXConnector create(String agentHost, int jmxPort, String userName, String pass, Map<String, Object> envMap) throws IOException
  {
    // Credentials are put first, so an entry in envMap under "jmx.remote.credentials" replaces
    // them.
    JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + agentHost + ":" + jmxPort + "/jmxrmi");
    HashMap<String, Object> env = new HashMap<String, Object>();
    env.put("jmx.remote.credentials", new String[]
    {  userName, pass});
    if (envMap != null)
    {
      env.putAll(envMap);
    }
    return JMXConnectorFactory.connect(url, env);
  }

  /**
   * Creates a connection within given timeout. If the connection is not
   * created within that timeout it throws JAgentException
   * 
   * @param agentHost
   * @param jmxPort
   * @param userName
   * @param pass
   * @param envMap
   * @param timeInMS
   * @throws IOException
   * @throws JAgentException
   */
  public static JMXConnector createWithTimeoutAndEnv(String agentHost, final int jmxPort, final String userName, final String pass, final Map<String, Object> envMap, long timeInMS)
                      throws IOException,
                             JAgentException
  {
    // Zero or negative timeouts are rejected before any connection attempt.
    if (timeInMS < 1)
    {
      throw new JAgentException("Timeout should be greater than zero");
    }
    final JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + agentHost + ":" + jmxPort + "/jmxrmi");
    final HashMap<String, Object> env = new HashMap<String, Object>();
    if (envMap != null)
    {
      env.putAll(envMap);
    }
    // Unlike create(), the credentials are put after envMap, so the given user and password always
    // win.
    env.put("jmx.remote.credentials", new String[]
    {  userName, pass});
    // A daemon thread means a connect that never returns cannot keep the JVM alive after the
    // timeout.
    ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory()
    {
      public Thread newThread(Runnable r)
      {
        Thread t = Executors.defaultThreadFactory().newThread(r);
        t.setDaemon(true);
        return t;
      }
    });

    final Future<JMXConnector> f = executor.submit(new Callable<JMXConnector>()
    {
      public JMXConnector call() throws IOException
      {
        return JMXConnectorFactory.connect(url, env);
      }
    });
    JMXConnector jmxConnector = null;
    try
    {
      // A timeout, interruption or connect failure all become JAgentException. The connect task is
      // not cancelled on timeout and may still finish in the background.
      jmxConnector = f.get(timeInMS, TimeUnit.MILLISECONDS);
    }
    catch (Exception e)
    {
      // A connect still under way is closed by the executor's thread once it has finished.
      executor.execute(new Runnable()
      {
        public void run()
        {
          try
          {
            f.get().close();
          }
          catch (Exception closeFailure)
          {
          }
        }
      });
      throw new JAgentException("Unable to get create connection", e);
    }
    finally
    {
      // shutdown() stops new tasks but lets a pending connect and its close run on.
      executor.shutdown();
    }
    return jmxConnector;
  }

  /**
   * Returns the GoldenGate MXBean proxy
   * 
   * @param jmxConnector
   * @throws MalformedObjectNameException
   * @throws IOException
   */
  public static GoldenGateMXBean getMXBean(JMXConnector jmxConnector) throws MalformedObjectNameException, IOException
  {
    MBeanServerConnection mbs = jmxConnector.getMBeanServerConnection();
    ObjectName mbeanName = new ObjectName(MBeansConstants.GOLDENGATE_OBJECT_NAME);
    // The true flag builds an MXBean proxy, so open types are mapped to and from the interface's
    // Java types.
    return JMX.newMBeanProxy(mbs, mbeanName, GoldenGateMXBean.class, true);
  }

  /**
   * Returns the GoldengateExt MXBean
   * 
   * @param jmxConnector
   * @throws MalformedObjectNameException
   * @throws IOException
   */
  public static GoldenGateExtMXBean getGGExtMXBean(JMXConnector jmxConnector) throws MalformedObjectNameException, IOException
  {
    MBeanServerConnection mbs = jmxConnector.getMBeanServerConnection();
    ObjectName mbeanName = new ObjectName(MBeansConstants.GOLDENGATE_EXTENDED_OBJECT_NAME);
    return JMX.newMBeanProxy(mbs, mbeanName, GoldenGateExtMXBean.class, true);

  }

}
