/*
 * Runs the EnterpriseDataQuality open tool through OpenToolTestSupport, as the host would, against
 * one DataQualityServer shared by every test. The server is started once on a free port with the
 * user dq and two projects, Customers with Cleanse and Match, and Orders with Dedupe. Each test
 * then checks what the server recorded, or the tool's failure message. The server's run list
 * builds up across tests, so tests read only its last entry or compare sizes taken before and
 * after.
 */
package com.oracle.OpenTools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dataquality.DataQualityServer;
import examples.OpenToolTestSupport;
import oracle.odi.sdk.opentools.OpenToolExecutionException;

/**
 * The data-quality open tool against the stand-in server, run as the host runs it.
 */
class OpenToolsEnterpriseDataQualityTest
{
  private static DataQualityServer server;
  private static int port;

  @BeforeAll
  static void startServer() throws Exception
  {
    try (ServerSocket s = new ServerSocket(0))
    {
      port = s.getLocalPort();
    }
    // A LinkedHashMap keeps the projects in the order added.
    Map<String, List<String>> jobs = new LinkedHashMap<>();
    jobs.put("Customers", Arrays.asList("Cleanse", "Match"));
    jobs.put("Orders", Collections.singletonList("Dedupe"));
    server = new DataQualityServer(jobs, 1500);
    server.start(port, "dq", "secret");
  }

  @AfterAll
  static void stopServer() throws Exception
  {
    server.stop();
  }

  /** Runs the tool as the host runs it; later options replace earlier ones, "=<none>" drops one. */
  private static void run(String... pOptions) throws Exception
  {
    // The defaults select Customers/Match with valid credentials. Passing "-JOB_NAME=Dedupe" alone
    // gives Customers/Dedupe, which fails because Dedupe belongs to Orders.
    OpenToolTestSupport.start(EnterpriseDataQuality.class, OpenToolTestSupport.options(
        Arrays.asList("-JOB_NAME=Match", "-PROJECT_NAME=Customers", "-USER=dq", "-PASSWORD=secret", "-HOST=localhost",
                      "-PORT=" + port), pOptions));
  }

  private static DataQualityServer.Run lastRun()
  {
    List<DataQualityServer.Run> runs = server.getRuns();
    return runs.get(runs.size() - 1);
  }

  @Test
  void synchronousRunReturnsWhenTheJobHasFinished() throws Exception
  {
    run("-JOB_NAME=Dedupe", "-PROJECT_NAME=Orders");

    DataQualityServer.Run run = lastRun();
    assertEquals("Orders", run.mProject);
    assertEquals("Dedupe", run.mJob);
    assertTrue(run.mBlocking);
    assertTrue(run.isFinished());
  }

  @Test
  void asynchronousRunReturnsAtOnce() throws Exception
  {
    // Only the synchronous flag changes, so the job stays Match in Customers.
    run("-SYNCHRONOUS=no");

    DataQualityServer.Run run = lastRun();
    assertEquals("Match", run.mJob);
    assertFalse(run.mBlocking);
    assertFalse(run.isFinished());
  }

  @Test
  void unknownProjectOrJobFailsWithoutARun() throws Exception
  {
    // The size is taken first because earlier tests' runs are already in the list.
    int before = server.getRuns().size();

    Exception project = assertThrows(OpenToolExecutionException.class, () -> run("-PROJECT_NAME=Stock"));
    assertTrue(project.getMessage().contains("Project Stock was not found"), project.getMessage());
    Exception job = assertThrows(OpenToolExecutionException.class, () -> run("-JOB_NAME=Dedupe"));
    assertTrue(job.getMessage().contains("Job Dedupe was not found in project Customers"), job.getMessage());

    assertEquals(before, server.getRuns().size());
  }

  private static long clientHeartbeats()
  {
    // Counts live threads whose names start with the heartbeat prefix; an open JMX client
    // connection keeps such a thread running.
    return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("JMX client heartbeat")).count();
  }

  @Test
  void eachRunClosesItsConnection() throws Exception
  {
    long before = clientHeartbeats();

    run("-SYNCHRONOUS=no");
    // The failing run must close its connection too.
    assertThrows(OpenToolExecutionException.class, () -> run("-JOB_NAME=Dedupe"));

    // a closed connection's heartbeat thread ends
    for (int i = 0; i < 50 && clientHeartbeats() > before; i++)
    {
      Thread.sleep(100);
    }
    assertEquals(before, clientHeartbeats());
  }

  @Test
  void missingOrEmptyMandatoryOptionFailsWithItsMessage()
  {
    Exception missing = assertThrows(OpenToolExecutionException.class, () -> run("-HOST=<none>"));
    assertEquals("-HOST parameter is mandatory.", missing.getMessage());
    Exception empty = assertThrows(OpenToolExecutionException.class, () -> run("-USER="));
    assertEquals("-USER parameter is mandatory.", empty.getMessage());
  }
}
