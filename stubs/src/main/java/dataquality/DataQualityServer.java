/*
 * Stand-in for the data-quality server's JMX interface. It serves, over JMX/RMI on localhost and
 * with a user and password, the two MBeans that the data-quality open tool invokes:
 * dndirector:component=Projects,name=Manager and dndirector:component=Missions,name=Manager.
 * The projects and their jobs are given at start-up; a job's run takes a set time. Each run is
 * recorded and printed.
 */
package dataquality;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;

public class DataQualityServer
{
  /** The projects manager MBean. */
  public interface ProjectsManager
  {
    /** @return the project's id, or -1 when there is no project of that name */
    int projectIdFromProjectName(String pName);
  }

  /** The missions (jobs) manager MBean. */
  public interface MissionsManager
  {
    boolean doesNamedMissionExist(int pProjectId, String pName);

    /** Runs a job; when pBlock is true, returns once the run has finished. */
    void runNamedMissionEx(int pProjectId, String pName, boolean pBlock, Map<String, String> pParams)
        throws InterruptedException;
  }

  /** One run of a job. */
  public static final class Run
  {
    public final int mNumber;
    public final String mProject;
    public final String mJob;
    public final boolean mBlocking;
    private volatile boolean mFinished;

    Run(int pNumber, String pProject, String pJob, boolean pBlocking)
    {
      mNumber = pNumber;
      mProject = pProject;
      mJob = pJob;
      mBlocking = pBlocking;
    }

    public boolean isFinished()
    {
      return mFinished;
    }
  }

  /** Listens on the loopback address only (also for the replication agent and Planning stand-ins). */
  public static final RMIServerSocketFactory LOCAL = new RMIServerSocketFactory()
  {
    public ServerSocket createServerSocket(int pPort) throws IOException
    {
      return new ServerSocket(pPort, 0, InetAddress.getLoopbackAddress());
    }
  };

  /* project names in id order (id = index + 1) and their jobs */
  private final List<String> mProjectNames;
  private final Map<String, List<String>> mJobs;
  private final long mRunMillis;
  private final List<Run> mRuns = Collections.synchronizedList(new ArrayList<Run>());
  private Registry mRegistry;
  private JMXConnectorServer mConnector;

  /**
   * @param pJobs       The job names of each project, by project name
   * @param pRunMillis  How long a run takes
   */
  public DataQualityServer(Map<String, List<String>> pJobs, long pRunMillis)
  {
    mJobs = new LinkedHashMap<String, List<String>>(pJobs);
    mProjectNames = new ArrayList<String>(mJobs.keySet());
    mRunMillis = pRunMillis;
  }

  /**
   * Serves the MBeans at service:jmx:rmi:///jndi/rmi://127.0.0.1:port/jmxrmi.
   */
  public void start(int pPort, final String pUser, final String pPassword) throws IOException, JMException
  {
    MBeanServer mbs = MBeanServerFactory.newMBeanServer();
    mbs.registerMBean(new StandardMBean(new ProjectsManager()
    {
      public int projectIdFromProjectName(String pName)
      {
        return mProjectNames.indexOf(pName) < 0 ? -1 : mProjectNames.indexOf(pName) + 1;
      }
    }, ProjectsManager.class), new ObjectName("dndirector:component=Projects,name=Manager"));
    mbs.registerMBean(new StandardMBean(new MissionsManager()
    {
      public boolean doesNamedMissionExist(int pProjectId, String pName)
      {
        return project(pProjectId) != null && mJobs.get(project(pProjectId)).contains(pName);
      }

      public void runNamedMissionEx(int pProjectId, String pName, boolean pBlock, Map<String, String> pParams)
          throws InterruptedException
      {
        if (!doesNamedMissionExist(pProjectId, pName))
        {
          throw new IllegalArgumentException("No job " + pName + " in project " + pProjectId);
        }
        final Run run;
        synchronized (mRuns)
        {
          run = new Run(mRuns.size() + 1, project(pProjectId), pName, pBlock);
          mRuns.add(run);
        }
        System.out.println("run " + run.mNumber + " started: job " + run.mJob + " of project " + run.mProject
                           + (pBlock ? " (blocking)" : " (not blocking)"));
        if (pBlock)
        {
          work(run);
        }
        else
        {
          Thread t = new Thread()
          {
            public void run()
            {
              try
              {
                work(run);
              }
              catch (InterruptedException e)
              {
                System.out.println("run " + run.mNumber + " interrupted");
              }
            }
          };
          t.setDaemon(true);
          t.start();
        }
      }
    }, MissionsManager.class), new ObjectName("dndirector:component=Missions,name=Manager"));

    mRegistry = LocateRegistry.createRegistry(pPort, null, LOCAL);
    mConnector = connector(mbs, pPort, pUser, pPassword);
    mConnector.start();
  }

  /**
   * A JMX connector (not yet started) serving the MBeans at
   * service:jmx:rmi:///jndi/rmi://127.0.0.1:port/jmxrmi on the loopback address, to one user; the
   * port's registry must exist (also for the replication agent stand-in).
   */
  public static JMXConnectorServer connector(MBeanServer pMBeans, int pPort, final String pUser, final String pPassword)
      throws IOException
  {
    if (System.getProperty("java.rmi.server.hostname") == null)
    {
      System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    }
    Map<String, Object> env = new HashMap<String, Object>();
    env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, LOCAL);
    env.put(JMXConnectorServer.AUTHENTICATOR, new JMXAuthenticator()
    {
      public Subject authenticate(Object pCredentials)
      {
        if (!(pCredentials instanceof String[])
            || !Arrays.equals((String[]) pCredentials, new String[] {pUser, pPassword}))
        {
          throw new SecurityException("Wrong user or password");
        }
        return new Subject();
      }
    });
    return JMXConnectorServerFactory.newJMXConnectorServer(
        new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + pPort + "/jmxrmi"), env, pMBeans);
  }

  public void stop() throws IOException
  {
    mConnector.stop();
    UnicastRemoteObject.unexportObject(mRegistry, true);
  }

  /** @return the runs so far, in start order */
  public List<Run> getRuns()
  {
    synchronized (mRuns)
    {
      return new ArrayList<Run>(mRuns);
    }
  }

  private String project(int pProjectId)
  {
    return pProjectId >= 1 && pProjectId <= mProjectNames.size() ? mProjectNames.get(pProjectId - 1) : null;
  }

  private void work(Run pRun) throws InterruptedException
  {
    Thread.sleep(mRunMillis);
    pRun.mFinished = true;
    System.out.println("run " + pRun.mNumber + " finished: job " + pRun.mJob + " of project " + pRun.mProject);
  }

  /**
   * Arguments: port user password run-millis project=job[,job...] ...
   */
  public static void main(String[] pArgs) throws Exception
  {
    if (pArgs.length < 5)
    {
      System.err.println("usage: dataquality.DataQualityServer <port> <user> <password> <run-millis>"
                         + " <project>=<job>[,<job>...] ...");
      System.exit(2);
    }
    Map<String, List<String>> jobs = new LinkedHashMap<String, List<String>>();
    for (int i = 4; i < pArgs.length; i++)
    {
      int eq = pArgs[i].indexOf('=');
      jobs.put(pArgs[i].substring(0, eq), Arrays.asList(pArgs[i].substring(eq + 1).split(",")));
    }
    DataQualityServer server = new DataQualityServer(jobs, Long.parseLong(pArgs[3]));
    server.start(Integer.parseInt(pArgs[0]), pArgs[1], pArgs[2]);
    System.out.println("data-quality stand-in on 127.0.0.1:" + pArgs[0] + ", projects " + jobs);
    Thread.currentThread().join();
  }
}
