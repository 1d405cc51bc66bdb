package com.oracle.goldengate.jmx.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oracle.goldengate.jmx.mxbeans.GoldenGateExtMXBean;
import com.oracle.goldengate.jmx.mxbeans.GoldenGateMXBean;
import com.oracle.goldengate.jmx.mxbeans.JAgentException;

import java.io.File;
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
    agent = ReplicationAgentStandIn.start(port, "root", "secret", home.toFile());
  }

  @AfterAll
  static void stopAgent() throws Exception
  {
    agent.stop();
  }

  @Test
  void obeyFileSavedReadBackAndRunThroughTheProxies() throws Exception
  {
    try (JMXConnector connector = JMXClientUtil.create("localhost", port, "root", "secret"))
    {
      GoldenGateExtMXBean ext = JMXClientUtil.getGGExtMXBean(connector);
      assertTrue(ext.saveParameterFile("rep1.prm", "REPLICAT rep1\n"));
      GoldenGateMXBean bean = JMXClientUtil.getMXBean(connector);
      String obey = bean.getWorkingDir() + File.separator + "run.oby";
      assertTrue(bean.saveFile(obey, "start mgr\nstart rep1\n"));
      assertEquals("start mgr\nstart rep1\n", bean.getFile(obey));
      assertEquals("start rep1\n", ext.getFile(obey, 2, 2));
      bean.executeObeyFile(obey);
      assertEquals(Integer.valueOf(ReplicationAgentStandIn.MANAGER_RUNNING), bean.getManagerStatus());
      assertTrue(bean.executeCommand("info all").matches("(?s).*REPLICAT +RUNNING +REP1.*"));
      assertThrows(JAgentException.class, () -> bean.executeDBCommand("info all", "", "x", null, false));
    }
  }

  @Test
  void connectionNotMadeInTimeFails() throws Exception
  {
    // A socket that accepts but never answers the RMI handshake.
    try (ServerSocket silent = new ServerSocket(0))
    {
      JAgentException e = assertThrows(JAgentException.class,
          () -> JMXClientUtil.createWithTimeoutAndEnv("localhost", silent.getLocalPort(), "root", "secret", null, 300));
      assertEquals("Unable to get create connection", e.getMessage());
    }
    assertThrows(JAgentException.class, () -> JMXClientUtil.createWithTimeoutAndEnv("localhost", port, "root", "secret", null, 0));
  }
}
