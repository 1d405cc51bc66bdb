package oracle.odi.sap.km.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * OT5: the connection check against the stand-in SAP system on this machine.
 */
class SapConnectionCheckTest
{
  @TempDir
  static Path dir;

  @BeforeAll
  static void system()
  {
    System.setProperty("sap.system.dir", dir.resolve("sap").toString());
    System.setProperty("sap.system.user", "RFCUSER");
    System.setProperty("sap.system.password", "secret");
  }

  @AfterAll
  static void clear()
  {
    System.clearProperty("sap.system.user");
    System.clearProperty("sap.system.password");
  }

  @Test
  void testSAPConnectionLogsOnAndFailsOnceThePasswordChanges()
  {
    String log = JCoTest.testSAPConnection("localhost", "00", "100", "EN", "rfcuser", "secret");
    assertTrue(log.contains("SYSID:                 S4H") && log.contains("CLIENT:                100"), log);
    assertTrue(log.endsWith("Successfully connected to SAP System....\n\n"), log);

    RuntimeException wrong = assertThrows(RuntimeException.class,
                                          () -> JCoTest.testSAPConnection("localhost", "00", "100", "EN", "rfcuser", "wrong"));
    assertTrue(wrong.getMessage().contains("Name or password is incorrect"), wrong.getMessage());
  }

  @Test
  void fileModeReportsThePresentAndTheMissingFunctionModules() throws Exception
  {
    Path work = Files.createDirectories(dir.resolve("work"));
    String destination = "jco.client.ashost=127.0.0.1\njco.client.sysnr=00\njco.client.client=200\n"
                         + "jco.client.user=rfcuser\njco.client.passwd=secret\njco.client.lang=DE\n";
    Files.write(work.resolve("LOCAL_SAP.jcoDestination"), destination.getBytes(StandardCharsets.UTF_8));

    Process check = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                                       "-cp", System.getProperty("java.class.path"),
                                       "-Dsap.system.dir=" + dir.resolve("sap"), "-Dsap.system.user=RFCUSER",
                                       "-Dsap.system.password=secret", "-Dsap.system.r3name=ERP",
                                       "-Dsap.system.absent=ZODI_GET_VERSION,ZODI_ODS_GETDETAILS",
                                       JCoTest.class.getName(), "LOCAL_SAP.jcoDestination", "check.log")
                      .directory(work.toFile()).redirectErrorStream(true).start();
    assertEquals(0, check.waitFor());

    String log = new String(Files.readAllBytes(work.resolve("check.log")), StandardCharsets.UTF_8);
    assertTrue(log.contains("R3 Name: ERP") && log.contains("CLIENT:                200"), log);
    assertTrue(log.contains("RFC ZODI_BG_CONTROLLER exists") && log.contains("RFC ZODI_RFC_GET_FIELDS exists"), log);
    assertTrue(log.contains("RFC ZODI_GET_VERSION doesn't exists"), log);
    assertTrue(!log.contains("BW system"), log);
    assertEquals(destination, new String(Files.readAllBytes(work.resolve("LOCAL_SAP.jcoDestination")), StandardCharsets.UTF_8));
  }
}
