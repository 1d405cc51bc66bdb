/*
 * Exercises the GoldenGate MXBean end to end. It connects using system properties for the host and
 * port, gets the bean proxy, and writes a two-command obey file into the working directory. It
 * then reads the file back and runs it, issues single GGSCI commands, and closes the connector.
 */
package com.oracle.goldengate.jmx.mxbeans;

import com.oracle.goldengate.jmx.util.JMXClientUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.management.MalformedObjectNameException;
import javax.management.remote.JMXConnector;

public class TestClient
{

  public static void main(String[] args) throws Exception
  {
    JMXConnector connector = null;
    try
    {
      // A failure to connect or to find the bean ends the run with its exception.
      connector = JMXClientUtil.create(System.getProperty("ogg.agent.host", "ogg-agent.example"), Integer.getInteger("ogg.agent.port", 5559), "root", "PASSWORD");
    }
    catch (IOException e)
    {
      throw e;
    }
    GoldenGateMXBean bean = null;
    try
    {
      bean = JMXClientUtil.getMXBean(connector);
    }
    catch (MalformedObjectNameException e)
    {
      throw e;
    }
    catch (IOException e)
    {
      throw e;
    }
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    pw.println("info all");
    pw.println("start mgr");
    // The text is info all and start mgr, each ending with the platform line separator, one
    // command per line.
    String fileContent = sw.toString();
    String workingDir = bean.getWorkingDir();
    String filePath = workingDir + "/newFileMxBean.txt";
    bean.saveFile(filePath, fileContent);
    String read = bean.getFile(filePath);
    System.out.println(read);
    bean.executeObeyFile(filePath);
    // Only a JAgentException from these direct command calls is caught and printed; failures in
    // the file steps above propagate out of main.
    try
    {
      String str = bean.executeCommand("start mgr");
      System.out.println("start mgr result ==" + str);
      str = bean.executeCommand("stop mgr");
      System.out.println("stop mgr result ==" + str);
      str = bean.executeCommand("start mgr");
      System.out.println("start mgr result ==" + str);
      str = bean.executeCommand("info all");
      System.out.println("Info all result ==" + str);
      // A null encryption key with useEncryption false marks the password as not encrypted, as the
      // interface describes.
      str = bean.executeDBCommand("start mgr", "monitor", "PASSWORD", null, false);
      System.out.println("start mgr dbcommand result ==" + str);
    }
    catch (JAgentException e)
    {
      System.out.println("ERROR.....................");
      e.printStackTrace();
    }
    connector.close();
  }
}
