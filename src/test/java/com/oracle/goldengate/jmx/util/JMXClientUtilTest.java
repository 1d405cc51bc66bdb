/*
 * Tests JMXClientUtil against a ReplicationAgentStandIn JMX connector server, started once for the
 * class on a free port with user root and a shared temp home folder. The first test goes through
 * the standard and extended MXBean proxies to save, read and run an obey file, then checks manager
 * status and command output. The second runs TestClient.main with the agent's host and port in
 * system properties and checks what it prints. The last checks that connecting fails, both with a
 * short timeout against a socket that never answers and with a timeout of 0 against the live
 * agent.
 */
package com.oracle.goldengate.jmx.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oracle.goldengate.jmx.mxbeans.GoldenGateExtMXBean;
import com.oracle.goldengate.jmx.mxbeans.GoldenGateMXBean;
import com.oracle.goldengate.jmx.mxbeans.JAgentException;
import com.oracle.goldengate.jmx.mxbeans.TestClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Path;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.replication.ReplicationAgentStandIn;

class JMXClientUtilTest
{
  @TempDir
  static Path home;

  static int port;

  static JMXConnectorServer agent;

  @BeforeAll
  static void startAgent() throws Exception
  {
    try (ServerSocket s = new ServerSocket(0))
    {
      port = s.getLocalPort();
    }
    agent = ReplicationAgentStandIn.start(port, "root", "PASSWORD", home.toFile());
  }

  @AfterAll
  static void stopAgent() throws Exception
  {
    agent.stop();
  }

  @Test
  void obeyFileSavedReadBackAndRunThroughTheProxies() throws Exception
  {
    // Try-with-resources closes the connector even when an assertion fails.
    try (JMXConnector connector = JMXClientUtil.create("localhost", port, "root", "PASSWORD"))
    {
      GoldenGateExtMXBean ext = JMXClientUtil.getGGExtMXBean(connector);
      assertTrue(ext.saveParameterFile("rep1.prm", "REPLICAT rep1\n"));
      GoldenGateMXBean bean = JMXClientUtil.getMXBean(connector);
      String obey = bean.getWorkingDir() + File.separator + "run.oby";
      assertTrue(bean.saveFile(obey, "start mgr\nstart rep1\n"));
      assertEquals("start mgr\nstart rep1\n", bean.getFile(obey));
      // The file has two lines, and with 2 as both arguments only the second line comes back.
      assertEquals("start rep1\n", ext.getFile(obey, 2, 2));
      bean.executeObeyFile(obey);
      assertEquals(Integer.valueOf(ReplicationAgentStandIn.MANAGER_RUNNING), bean.getManagerStatus());
      // (?s) lets .* match across the newlines of the multi-line output.
      assertTrue(bean.executeCommand("info all").matches("(?s).*REPLICAT +RUNNING +REP1.*"));
    }
  }

  /** The client program against the agent on this machine. */
  @Test
  void testClientRunsTheObeyFileAndTheCommands() throws Exception
  {
    // System.out is swapped for a buffer so the client's printed output can be searched.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setProperty("ogg.agent.host", "localhost");
    System.setProperty("ogg.agent.port", String.valueOf(port));
    try
    {
      System.setOut(new PrintStream(printed, true, "UTF-8"));
      TestClient.main(new String[0]);
    }
    finally
    {
      System.setOut(out);
      System.clearProperty("ogg.agent.host");
      System.clearProperty("ogg.agent.port");
    }
    String text = printed.toString("UTF-8");
    // Each fragment must appear somewhere in the output; order is not checked.
    for (String line : new String[] { "info all\nstart mgr\n", "stop mgr result ==Manager stopped.",
                                      "Info all result ==Program", "dbcommand result ==Successfully logged into database as monitor." })
    {
      assertTrue(text.contains(line), text);
    }
  }

  @Test
  void connectionNotMadeInTimeFails() throws Exception
  {
    // A socket that accepts but never answers the RMI handshake.
    try (ServerSocket silent = new ServerSocket(0))
    {
      // The socket is never accepted by the test, so the RMI handshake gets no answer and the 300
      // timeout expires.
      JAgentException e = assertThrows(JAgentException.class,
          () -> JMXClientUtil.createWithTimeoutAndEnv("localhost", silent.getLocalPort(), "root", "PASSWORD", null, 300));
      assertEquals("Unable to get create connection", e.getMessage());
    }
    // A timeout of 0 fails even against the working agent.
    assertThrows(JAgentException.class, () -> JMXClientUtil.createWithTimeoutAndEnv("localhost", port, "root", "PASSWORD", null, 0));
  }
}
