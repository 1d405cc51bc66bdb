/*
 * Stand-in for the replication agent (a server that commands the replication processes of other
 * machines; not rebuilt). It serves the agent's two MXBeans over JMX/RMI on localhost, checks the user
 * and password, keeps its files in a working directory, and answers manager and group commands from
 * an in-memory process table. A group exists when its parameter file dirprm/<group>.prm starts with
 * EXTRACT or REPLICAT, which gives its type; other parameter files (the manager's mgr.prm) are no group.
 */
package stubs.replication;

import com.oracle.goldengate.jmx.mxbeans.GoldenGateExtMXBean;
import com.oracle.goldengate.jmx.mxbeans.JAgentException;
import com.oracle.goldengate.jmx.mxbeans.MBeansConstants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import dataquality.DataQualityServer;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;

public class ReplicationAgentStandIn implements GoldenGateExtMXBean
{
  /** Manager status codes answered by getManagerStatus. */
  public static final int MANAGER_STOPPED = 0;
  public static final int MANAGER_RUNNING = 1;

  private final File mWorkingDir;

  private boolean mManagerRunning;

  /** Group name (upper case) to status (RUNNING, STOPPED). */
  private final Map<String, String> mGroupStatus = new HashMap<String, String>();

  public ReplicationAgentStandIn(File pWorkingDir)
  {
    mWorkingDir = pWorkingDir.getAbsoluteFile();
    mWorkingDir.mkdirs();
  }

  /**
   * Usage: ReplicationAgentStandIn PORT USER PASSWORD WORKING_DIR
   */
  public static void main(String[] args) throws Exception
  {
    if (args.length != 4)
    {
      System.err.println("usage: ReplicationAgentStandIn PORT USER PASSWORD WORKING_DIR");
      System.exit(2);
    }
    start(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
    System.out.println("Replication agent stand-in listening on localhost:" + args[0] + ", working directory " + args[3]);
    Thread.currentThread().join();
  }

  /**
   * Starts an RMI registry on the port and a JMX connector server at the address the client builds,
   * both on the loopback address (the data-quality stand-in's connector).
   */
  public static JMXConnectorServer start(int pPort, final String pUser, final String pPassword, File pWorkingDir) throws Exception
  {
    LocateRegistry.createRegistry(pPort, null, DataQualityServer.LOCAL);
    MBeanServer server = MBeanServerFactory.newMBeanServer();
    ReplicationAgentStandIn agent = new ReplicationAgentStandIn(pWorkingDir);
    // One object is an MXBean under one name only; its operations use open types already, so the
    // other name serves it as a standard MBean.
    server.registerMBean(new StandardMBean(agent, GoldenGateExtMXBean.class, false), new ObjectName(MBeansConstants.GOLDENGATE_OBJECT_NAME));
    server.registerMBean(new StandardMBean(agent, GoldenGateExtMXBean.class, true), new ObjectName(MBeansConstants.GOLDENGATE_EXTENDED_OBJECT_NAME));
    JMXConnectorServer connectorServer = DataQualityServer.connector(server, pPort, pUser, pPassword);
    connectorServer.start();
    return connectorServer;
  }

  private File resolve(String pFileName)
  {
    File file = new File(pFileName);
    return file.isAbsolute() ? file : new File(mWorkingDir, pFileName);
  }

  private String readFile(String pFileName) throws JAgentException
  {
    try
    {
      return new String(Files.readAllBytes(resolve(pFileName).toPath()), StandardCharsets.UTF_8);
    }
    catch (IOException e)
    {
      throw new JAgentException("Cannot read file " + pFileName, e);
    }
  }

  private boolean writeFile(File pFile, String pContents) throws JAgentException
  {
    try
    {
      pFile.getAbsoluteFile().getParentFile().mkdirs();
      Files.write(pFile.toPath(), pContents.getBytes(StandardCharsets.UTF_8));
      return true;
    }
    catch (IOException e)
    {
      throw new JAgentException("Cannot write file " + pFile, e);
    }
  }

  /** Type (EXTRACT or REPLICAT) of the group from its parameter file, or null when it is no group. */
  private String groupType(String pGroup) throws JAgentException
  {
    File prm = new File(new File(mWorkingDir, "dirprm"), pGroup.toLowerCase(Locale.ROOT) + ".prm");
    if (!prm.isFile())
    {
      return null;
    }
    String type = readFile(prm.getPath()).trim().split("\\s+")[0].toUpperCase(Locale.ROOT);
    return type.equals("EXTRACT") || type.equals("REPLICAT") ? type : null;
  }

  public synchronized String executeCommand(String pCommand) throws JAgentException
  {
    String[] words = pCommand.trim().split("\\s+");
    String verb = words[0].toLowerCase(Locale.ROOT);
    String target = words.length > 1 ? words[1].toUpperCase(Locale.ROOT) : "";
    String answer;
    // Only INFO ALL (or INFO *), START/STOP of the manager and START/STOP of a group are
    // understood here; GGSCI itself accepts many more commands (such as ADD EXTRACT or INFO
    // EXTRACT), which this stub answers with an invalid-command error.
    if (verb.equals("info") && (target.equals("ALL") || target.equals("*")))
    {
      answer = infoAll();
    }
    else if ((verb.equals("start") || verb.equals("stop")) && (target.equals("MGR") || target.equals("MANAGER")))
    {
      boolean start = verb.equals("start");
      if (mManagerRunning == start)
      {
        answer = "Manager is " + (start ? "already running." : "not running.");
      }
      else
      {
        mManagerRunning = start;
        answer = "Manager " + (start ? "started." : "stopped.");
      }
    }
    else if ((verb.equals("start") || verb.equals("stop")) && !target.isEmpty())
    {
      String type = groupType(target);
      if (type == null)
      {
        answer = "ERROR: EXTRACT or REPLICAT group " + target + " does not exist.";
      }
      else if (!mManagerRunning)
      {
        answer = "ERROR: The manager is not running; cannot " + verb + " " + type + " " + target + ".";
      }
      else
      {
        // Only the status in the map changes here; in GGSCI, START and STOP act on real Extract or
        // Replicat processes.
        mGroupStatus.put(target, verb.equals("start") ? "RUNNING" : "STOPPED");
        answer = type + " " + target + (verb.equals("start") ? " starting." : " is down.");
      }
    }
    else
    {
      answer = "ERROR: Invalid command: " + pCommand;
    }
    System.out.println("> " + pCommand + System.lineSeparator() + answer);
    return answer;
  }

  private String infoAll() throws JAgentException
  {
    StringBuilder sb = new StringBuilder(String.format("%-12s%-12s%s%n", "Program", "Status", "Group"));
    sb.append(String.format("%-12s%-12s%n", "MANAGER", mManagerRunning ? "RUNNING" : "STOPPED"));
    Set<String> groups = new TreeSet<String>();
    for (String prm : getFileNames(new File(mWorkingDir, "dirprm").getPath(), ".*\\.prm")[0])
    {
      groups.add(prm.substring(0, prm.length() - 4).toUpperCase(Locale.ROOT));
    }
    for (String group : groups)
    {
      String type = groupType(group);
      if (type != null)
      {
        String status = mGroupStatus.containsKey(group) ? mGroupStatus.get(group) : "STOPPED";
        sb.append(String.format("%-12s%-12s%s%n", type, status, group));
      }
    }
    return sb.toString();
  }

  public void executeCommand(String[] pCommands) throws JAgentException
  {
    for (String command : pCommands)
    {
      executeCommand(command);
    }
  }

  public String executeDBCommand(String pDbCommand, String pDbUser, String pDbPass, String pEncryptionKey, boolean pUseEncryption) throws JAgentException
  {
    if (pDbUser == null || pDbUser.trim().isEmpty())
    {
      throw new JAgentException("DBLOGIN needs a database user");
    }
    return "Successfully logged into database as " + pDbUser + "." + System.lineSeparator() + executeCommand(pDbCommand);
  }

  public void executeObeyFile(String pFileName) throws JAgentException
  {
    for (String line : getLines(pFileName))
    {
      if (!line.trim().isEmpty())
      {
        executeCommand(line);
      }
    }
  }

  public String executeDefgen(String pInputFile, String pOutputFile) throws JAgentException
  {
    // This stub always fails, whereas GoldenGate's DEFGEN utility writes a definitions file from
    // its parameter file.
    throw new JAgentException("defgen needs a real installation, which the stand-in agent lacks");
  }

  public boolean saveFile(String pFileName, String pFileContents) throws JAgentException
  {
    return writeFile(resolve(pFileName), pFileContents);
  }

  public boolean deleteFile(String pFileName)
  {
    return resolve(pFileName).delete();
  }

  public String getFile(String pFileName) throws JAgentException
  {
    return readFile(pFileName);
  }

  public String getWorkingDir()
  {
    return mWorkingDir.getPath();
  }

  public void updateOGGProcess()
  {
  }

  public boolean isFileExistsUnderOGGHome(String pFileName)
  {
    return new File(mWorkingDir, pFileName).exists();
  }

  public synchronized Integer getManagerStatus()
  {
    return mManagerRunning ? MANAGER_RUNNING : MANAGER_STOPPED;
  }

  public boolean createDirectory(String pDirectoryName)
  {
    File dir = resolve(pDirectoryName);
    return dir.mkdirs() || dir.isDirectory();
  }

  public boolean fileExists(String pFileName)
  {
    return resolve(pFileName).exists();
  }

  public String[][] getFileNames(String pDirectory, String pFileMask)
  {
    List<String> files = new ArrayList<String>();
    List<String> dirs = new ArrayList<String>();
    File[] entries = resolve(pDirectory).listFiles();
    for (File entry : entries == null ? new File[0] : entries)
    {
      if (pFileMask == null || entry.getName().matches(pFileMask))
      {
        (entry.isDirectory() ? dirs : files).add(entry.getName());
      }
    }
    return new String[][] { files.toArray(new String[0]), dirs.toArray(new String[0]) };
  }

  /** Lines startLineNo to endLineNo, counted from 1, both included. */
  public String getFile(String pFileName, int pStartLineNo, int pEndLineNo) throws JAgentException
  {
    String[] lines = getLines(pFileName);
    StringBuilder sb = new StringBuilder();
    for (int i = Math.max(pStartLineNo, 1); i <= Math.min(pEndLineNo, lines.length); i++)
    {
      sb.append(lines[i - 1]).append(System.lineSeparator());
    }
    return sb.toString();
  }

  public String[] getLines(String pFileName) throws JAgentException
  {
    String contents = readFile(pFileName);
    return contents.isEmpty() ? new String[0] : contents.split("\\r?\\n");
  }

  public boolean saveParameterFile(String pFileName, String pFileContents) throws JAgentException
  {
    return writeFile(new File(new File(mWorkingDir, "dirprm"), pFileName), pFileContents);
  }

  public String getParameterFile(String pFileName) throws JAgentException
  {
    return readFile(new File(new File(mWorkingDir, "dirprm"), pFileName).getPath());
  }

  public int getLineCount(String pFileName) throws JAgentException
  {
    return getLines(pFileName).length;
  }

  public void start(String pProcessType, String pGroupName, int pTimeout) throws JAgentException
  {
    if ("MANAGER".equalsIgnoreCase(pProcessType))
    {
      executeCommand("start mgr");
    }
    else
    {
      checkAnswer(executeCommand("start " + pGroupName));
    }
  }

  private static void checkAnswer(String pAnswer) throws JAgentException
  {
    if (pAnswer.startsWith("ERROR"))
    {
      throw new JAgentException(pAnswer);
    }
  }

  public void stop(String pGroupName, int pTimeout) throws JAgentException
  {
    checkAnswer(executeCommand("stop " + pGroupName));
  }

  public void kill(String pGroupName, int pTimeout) throws JAgentException
  {
    // Kill here is the same as stop; GGSCI's KILL ends a process at once rather than through an
    // orderly stop.
    stop(pGroupName, pTimeout);
  }

  public void resume(String pGroupName, String pProcessType) throws JAgentException
  {
    start(pProcessType, pGroupName, 0);
  }

  public String[] getFileInfo(String pFileName)
  {
    File file = resolve(pFileName);
    return new String[] { file.getName(), (file.canRead() ? "r" : "-") + (file.canWrite() ? "w" : "-") + (file.canExecute() ? "x" : "-"),
        String.valueOf(file.isDirectory()), String.valueOf(file.canRead()), String.valueOf(file.canWrite()), String.valueOf(file.canExecute()) };
  }

  public String getGgserrLogContent(int pLogLineCount) throws JAgentException
  {
    // This stub always fails, whereas GoldenGate keeps an error log, ggserr.log, in its home
    // directory that could be read here.
    throw new JAgentException("The error log needs a real installation, which the stand-in agent lacks");
  }

  public String getFileReverseOrder(String pProcessName, int pReverseOrderLineNum) throws JAgentException
  {
    throw new JAgentException("Process report files need a real installation, which the stand-in agent lacks");
  }

  public boolean copyFile(String pSrcFile, String pDestFile) throws JAgentException
  {
    try
    {
      Files.copy(resolve(pSrcFile).toPath(), resolve(pDestFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
      return true;
    }
    catch (IOException e)
    {
      throw new JAgentException("Cannot copy " + pSrcFile + " to " + pDestFile, e);
    }
  }

  public void resetGGSCIProcessPool()
  {
  }
}
