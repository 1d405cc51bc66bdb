/*
 * Runs the ABAP execute open tool through OpenToolTestSupport with a base set of options, against
 * a system whose files live in the temporary folder named by sap.system.dir. The tests then check
 * what lands there: program sources, output files, job records and logs. Further tests drive
 * private methods and the version check directly, the latter through a class loader that gives the
 * tool's package an Implementation-Version. JCoTest is checked both as a method and as a separate
 * process. All tests share the properties set in BeforeAll and the one folder, so each test uses
 * its own program, file and pool names, and any test that changes a property restores it in a
 * finally block.
 */
package oracle.odi.sap.km;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import examples.OpenToolTestSupport;
import oracle.odi.sap.km.test.JCoTest;
import oracle.odi.sdk.opentools.OpenToolAbstract;

/**
 * The ABAP tool run as the host runs it, and the connection check. All against the stand-in SAP
 * system on this machine.
 */
class SapAbapExecuteTest
{
  /**
   * A static TempDir is created once for the whole class, so files written by one test stay
   * visible to the others.
   */
  @TempDir
  static Path dir;

  @BeforeAll
  static void system()
  {
    System.setProperty("sap.system.dir", dir.resolve("sap").toString());
    System.setProperty("sap.system.user", "RFCUSER");
    System.setProperty("sap.system.password", "secret");
    // A job time of 0 lets background jobs finish at once. stoppingABackgroundRunAbortsTheJob
    // raises it so that a job stays RUNNING long enough to be stopped.
    System.setProperty("sap.system.jobtime", "0");
  }

  @AfterAll
  static void clear()
  {
    // The absent property is set only by the version check and the separate process, but it is
    // cleared here as well.
    for (String key : new String[] { "dir", "user", "password", "jobtime", "absent" })
    {
      System.clearProperty("sap.system." + key);
    }
  }

  /** The options of a run; later options replace earlier ones, "=<none>" drops one. */
  private static Map<String, String> options(String... pOptions)
  {
    // The base options switch upload and execute on, with pool ODI_POOL of size 5. Each test
    // passes overrides, for example -UPLOAD=0 on the second run. Tests later look for the
    // two-statement body at the end of the stored source.
    return OpenToolTestSupport.options(Arrays.asList("-UPLOAD=1", "-EXECUTE=1", "-ABAP_PROGRAM_NAME=ZODI_FM_TEST",
        "-HOST=localhost", "-USER=rfcuser", "-PASSWORD=secret", "-SAP_CLIENT=100", "-SAP_LANGUAGE=EN",
        "-SAP_SYSTEM_NUMBER=00", "-CONNECTION_POOL_NAME=ODI_POOL", "-CONNECTION_POOL_SIZE=5",
        "-SAP_FUNCTION_GROUP_NAME=ZODI_FG", "-ABAP_PROGRAM_BODY=DATA lv_n TYPE i.\nWRITE lv_n."), pOptions);
  }

  private static void run(String... pOptions) throws Exception
  {
    // Any failure inside the tool propagates as the exception that the tests assert on.
    OpenToolTestSupport.start(_OdiSapAbapExecute.class, options(pOptions));
  }

  private static String read(Path file)
  {
    try
    {
      return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }
    catch (IOException e)
    {
      // The exception is wrapped as unchecked so that read can serve as a method reference inside
      // the stream at the end of stoppingABackgroundRunAbortsTheJob.
      throw new UncheckedIOException(e);
    }
  }

  @Test
  void dialogUploadInstallsTheFunctionModuleAndEachExecutionWritesTheValuesPassedIn() throws Exception
  {
    // Parameter names come as NAME,TYPE pairs separated by ';', their values are separated by ',',
    // and the ODI variable lists are separated by '|'.
    run("-ABAP_PROGRAM_NAME=ZODI_FM_SALES", "-USER_ABAP_PARAMETER_NAMES=IV_FILENAME,CHAR255;IV_REGION,CHAR10",
        "-USER_ABAP_PARAMETER_VALUES=sales.txt,EMEA", "-ODI_VARIABLE_NAMES=LV_YEAR|LV_MONTH", "-ODI_VARIABLE_VALUES=2026|12");
    // The second run skips the upload and executes the module installed by the first run. Both
    // executions write to sales.txt, which is why two lines are expected.
    run("-UPLOAD=0", "-ABAP_PROGRAM_NAME=ZODI_FM_SALES", "-USER_ABAP_PARAMETER_NAMES=IV_FILENAME,CHAR255;IV_REGION,CHAR10",
        "-USER_ABAP_PARAMETER_VALUES=sales.txt,APAC", "-ODI_VARIABLE_NAMES=LV_YEAR|LV_MONTH", "-ODI_VARIABLE_VALUES=2027|1");

    // Each line lists the user parameters first, then the ODI variables, each in the order they
    // were given.
    assertEquals("IV_FILENAME=sales.txt, IV_REGION=EMEA, LV_YEAR=2026, LV_MONTH=12\n"
                 + "IV_FILENAME=sales.txt, IV_REGION=APAC, LV_YEAR=2027, LV_MONTH=1\n",
                 read(dir.resolve("sap/files/sales.txt")));
    assertTrue(read(dir.resolve("sap/programs/ZODI_FM_SALES.abap")).endsWith("DATA lv_n TYPE i.\nWRITE lv_n.\n"));
  }

  @Test
  void backgroundRunPollsTheJobToItsEndAndLogsItsLogs() throws Exception
  {
    Path log = dir.resolve("bg.log");
    // With job time 0 the submitted job ends at once, so polling finishes with the FINISHED state.
    run("-BACKGROUND_PROCESS_FLAG=1", "-IV_ACTION=JOB_SUBMIT", "-ABAP_PROGRAM_NAME=ZODI_BG_ORDERS", "-FILE_NAME=orders.csv",
        "-FILE_DELIMITER=;", "-ODI_VARIABLE_NAMES=LV_PLANT", "-ODI_VARIABLE_VALUES=1000", "-SAP_REPORT_NAME_PREFIX=zodi",
        "-LOG_FILE_NAME=" + log);

    // IV_HASHVALUE is computed by the tool, so only its form (an optional minus sign, then digits)
    // is checked. FILE_DELIMITER and FILE_NAME arrive as IV_DELIMITER and IV_FILENAME.
    assertTrue(read(dir.resolve("sap/files/orders.csv")).matches("IV_DELIMITER=;, IV_FILENAME=orders.csv, IV_HASHVALUE=-?\\d+, LV_PLANT=1000\n"));
    String text = read(log);
    // Each text comes from a different step of the background run: activation, the job state poll,
    // the job log, the application log and the spool.
    for (String step : new String[] { "saved and activated in package ZODI_DEVCLASS", "Job State : FINISHED",
                                      "JOB_LOG - TEXT: Job finished", "SAP Application Log - MSG : Output file",
                                      "SAP SPOOL - MSG : IV_DELIMITER=;" })
    {
      assertTrue(text.contains(step), step);
    }
  }

  @Test
  void anErrorRowInTheReturnTableFailsTheCallThoughASuccessRowFollows() throws Exception
  {
    // The tool is built directly rather than through run, so sapLogger has to be set by hand with
    // the tool's own resource bundle.
    _OdiSapAbapExecute tool = new _OdiSapAbapExecute();
    tool.sapLogger = new OdiSapOpenToolLogger("", ResourceBundle.getBundle("oracle/odi/sap/km/_OdiSapAbapExecute"));
    // The function is only fetched from the repository. The return table is then filled locally,
    // and no call is made to the system.
    JCoFunction function = connection("ODI_POOL_ROWS", "secret").getRepository().getFunction("ZODI_BG_CONTROLLER");
    JCoTable rows = function.getTableParameterList().getTable("ET_FILE_RETURN");
    // The error row comes first and a success row follows it, to show that a later S row does not
    // clear the failure.
    for (String[] row : new String[][] { { "E", "Spool of job ZODI_BG / 00000001 not deleted" }, { "S", "Log deleted" } })
    {
      rows.appendRow();
      rows.setValue("TYPE", row[0]);
      rows.setValue("MESSAGE", row[1]);
    }
    Method read = _OdiSapAbapExecute.class.getDeclaredMethod("readET_FILE_RETURN_TAB", JCoFunction.class);
    read.setAccessible(true);

    // Method.invoke wraps whatever the private method throws in InvocationTargetException, so the
    // tool's own exception is getCause.
    InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> read.invoke(tool, function));
    assertTrue(e.getCause().getMessage().contains("not deleted"), e.getCause().getMessage());
  }

  @Test
  void stoppingABackgroundRunAbortsTheJob() throws Exception
  {
    // With 60000 the job stays RUNNING long enough for the stopper thread to see it. The value is
    // reset to 0 in the finally block below.
    System.setProperty("sap.system.jobtime", "60000");
    _OdiSapAbapExecuteStoppable tool = new _OdiSapAbapExecuteStoppable();
    options("-BACKGROUND_PROCESS_FLAG=1", "-IV_ACTION=JOB_SUBMIT", "-ABAP_PROGRAM_NAME=ZODI_BG_STOP", "-FILE_NAME=stop.csv")
        .forEach(tool::setParameterValue);
    Thread stopper = new Thread(() -> {
      // The thread polls the tool's JOBSTATE field every 50 ms, so stop is called only once the
      // job is running.
      while (!"RUNNING".equals(tool.JOBSTATE))
      {
        try
        {
          Thread.sleep(50);
        }
        catch (InterruptedException e)
        {
          // If interrupted, the thread ends without calling stop.
          return;
        }
      }
      // stop runs on this thread while execute is still blocked polling the job on the test
      // thread.
      tool.stop(null, "SUPERVISOR");
    });
    try
    {
      // The thread is a daemon so that, if execute fails before the job reaches RUNNING, the
      // still-waiting stopper does not keep the JVM alive.
      stopper.setDaemon(true);
      stopper.start();
      RuntimeException stopped = assertThrows(RuntimeException.class, tool::execute);
      assertTrue(stopped.getMessage().contains("force fully terminated by the user"), stopped.getMessage());
    }
    finally
    {
      System.setProperty("sap.system.jobtime", "0");
    }
    // The aborted job writes no output file.
    assertFalse(Files.exists(dir.resolve("sap/files/stop.csv")));
    // The stream from Files.list holds an open directory handle, so try-with-resources closes it.
    // Each file in sap/jobs is the record of one job.
    try (java.util.stream.Stream<Path> jobs = Files.list(dir.resolve("sap/jobs")))
    {
      // anyMatch is used because jobs from other tests share the folder.
      assertTrue(jobs.map(SapAbapExecuteTest::read)
                     .anyMatch(job -> job.contains("name=ZODI_BG_STOP") && job.contains("state=ABORTED")));
    }
  }

  /**
   * The columns are minOt, minComp, absent and error, and an empty column gives null. The tool
   * reports open tool version 0 and component version 40, so the first row passes and the rows
   * asking for 1 or 41 fail with both numbers in the message. The last row hides
   * ZODI_RFC_ABAP_INSTALL_AND_RUN, so the components are reported as not installed.
   */
  @ParameterizedTest
  @CsvSource({ "0, 40, , ",
               "1, 40, , 'needs open tool version 1 and SAP component version 40, but the open tool is version 0 and the SAP component is version 40'",
               "0, 41, , 'needs open tool version 0 and SAP component version 41, but the open tool is version 0 and the SAP component is version 40'",
               "0, 40, ZODI_RFC_ABAP_INSTALL_AND_RUN, 'Unable to execute mapping: The ODI SAP components (ZODI_RFC_ABAP_INSTALL_AND_RUN) are not installed'" })
  void versionCheckComparesTheJarAndSapComponentVersions(String minOt, String minComp, String absent, String error)
      throws Exception
  {
    // System.setProperty throws on a null value, so an empty column is passed as an empty string
    // instead.
    System.setProperty("sap.system.absent", absent == null ? "" : absent);
    // The tool is loaded through JarVersionLoader so that it sees the package version. The cast
    // holds because OpenToolAbstract itself comes from the parent loader.
    OpenToolAbstract tool = (OpenToolAbstract) new JarVersionLoader("1.0.0").loadClass(_OdiSapAbapExecute.class.getName())
                                                                           .getDeclaredConstructor().newInstance();
    // a pool of its own, as the repository keeps the function modules it has looked up
    options("-UPLOAD=0", "-EXECUTE=0", "-KM_VERSION=3", "-MIN_OT_VERSION=" + minOt, "-MIN_ODISAPCOMP_VERSION=" + minComp,
            "-CONNECTION_POOL_NAME=POOL_" + minOt + minComp + absent)
        .forEach(tool::setParameterValue);
    try
    {
      if (error == null)
      {
        tool.execute();
      }
      else
      {
        RuntimeException e = assertThrows(RuntimeException.class, tool::execute);
        assertTrue(e.getMessage().contains(error), e.getMessage());
      }
    }
    finally
    {
      System.clearProperty("sap.system.absent");
    }
  }

  /**
   * Loads the tool and its connection class as from a jar whose manifest has the given
   * Implementation-Version (the test classes come from a folder, which has none).
   */
  static class JarVersionLoader extends ClassLoader
  {
    /**
     * Each instance is a fresh loader, so every parameter row gets new copies of the two classes,
     * each with its own static state.
     */
    JarVersionLoader(String version)
    {
      // The parent is the test's own loader, so every class apart from the two below is shared
      // with the test.
      super(JarVersionLoader.class.getClassLoader());
      // The package is defined before any class in it. defineClass then attaches both classes to
      // this package, whose Implementation-Version is the given one.
      definePackage("oracle.odi.sap.km", null, null, null, null, version, null, null);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
    {
      // Only these two classes are defined here. Everything else in the package still comes from
      // the parent, without a version.
      if (!name.equals(_OdiSapAbapExecute.class.getName()) && !name.equals(OdiSapConnection.class.getName()))
      {
        return super.loadClass(name, resolve);
      }
      // The per-name lock and the findLoadedClass check prevent a second defineClass for the same
      // name, which would throw LinkageError.
      synchronized (getClassLoadingLock(name))
      {
        Class<?> c = findLoadedClass(name);
        if (c == null)
        {
          try
          {
            // This reads the bytes of the parent's .class file. Paths.get only accepts the URI
            // because the test classes come from a folder and not from a jar.
            byte[] code = Files.readAllBytes(Paths.get(getParent().getResource(name.replace('.', '/') + ".class").toURI()));
            c = defineClass(name, code, 0, code.length);
          }
          catch (java.io.IOException | java.net.URISyntaxException e)
          {
            throw new ClassNotFoundException(name, e);
          }
        }
        return c;
      }
    }
  }

  /**
   * The columns are background, base RKM and wrapper, covering the dialog and background paths and
   * the base RKM run with and without the install wrapper.
   */
  @ParameterizedTest
  @CsvSource({ "0, 0, 1", "1, 0, 1", "0, 1, 1", "0, 1, 0" })
  void syntaxErrorStopsTheUploadWithItsMessage(String background, String baseRkm, String wrapper) throws Exception
  {
    // The second statement of the body lacks its closing period, so the syntax check fails during
    // the upload.
    RuntimeException e = assertThrows(RuntimeException.class,
                                      () -> run("-BACKGROUND_PROCESS_FLAG=" + background, "-EXECUTE_BASE_RKM=" + baseRkm,
                                                "-ZRFC_RUN_INSTALL=" + wrapper, "-ABAP_PROGRAM_NAME=ZODI_BAD" + background,
                                                "-IV_ACTION=JOB_SUBMIT", "-ABAP_PROGRAM_BODY=DATA lv_n TYPE i.\nlv_n = 2\nWRITE lv_n."));
    assertTrue(e.getMessage().contains("Statement is not closed with a period: lv_n = 2"), e.getMessage());
    assertFalse(e.getMessage().contains("### KEY"), e.getMessage());
    // A failed check leaves no program record, neither for the program itself nor for
    // ZCREATE_BASE_RKM.
    assertFalse(Files.exists(dir.resolve("sap/programs/ZODI_BAD" + background + ".properties")));
    assertFalse(Files.exists(dir.resolve("sap/programs/ZCREATE_BASE_RKM.properties")));
  }

  @Test
  void missingHostIsReportedWithoutTheKmExceptionClass()
  {
    RuntimeException e = assertThrows(RuntimeException.class, () -> run("-HOST=<none>", "-IS10GOR11G=false"));
    assertTrue(e.getMessage().contains("The SAP host is missing."), e.getMessage());
  }

  @Test
  void manualUploadWritesTheUploaderProgramFileAndStops() throws Exception
  {
    Path folder = Files.createDirectories(dir.resolve("manual"));
    // Manual upload only writes the uploader program and then throws, telling the user where the
    // file is. The syntax check is switched off for this run.
    RuntimeException e = assertThrows(RuntimeException.class,
                                      () -> run("-MANUAL_ABAP_CODE_UPLOAD=1", "-SYNTAX_CHECK_FLAG=0", "-TEMP_FILEPATH=" + folder,
                                                "-ABAP_PROGRAM_NAME=ZODI_FM_MANUAL", "-ABAP_PROGRAM_BODY=WRITE 'it''s'."));
    Path file = folder.resolve("REPORT_ZODI_FM_MANUAL.ABAP");
    assertTrue(e.getMessage().contains("The generated abap code is in : " + file), e.getMessage());
    String code = read(file);
    // The quotes in the body are doubled once more inside the uploader's literal. For example,
    // WRITE 'it''s'. becomes INSERT 'WRITE ''it''''s''.'.
    assertTrue(code.startsWith("\nREPORT ZODI_CUSTOM_ABAP_UPLOADER") && code.contains("INSERT 'WRITE ''it''''s''.'"), code);
    // Nothing is installed on the system in manual mode.
    assertFalse(Files.exists(dir.resolve("sap/programs/ZODI_FM_MANUAL.properties")));
  }

  @Test
  void eachConnectionLogsOnWithItsOwnSettings() throws Exception
  {
    connection("ODI_POOL_FIRST", "secret").getRepository();
    // The method reference builds the second connection immediately, and only getRepository is
    // deferred. A wrong password failing here, right after the first pool logged on, shows that
    // pools do not share their logon settings.
    JCoException wrong = assertThrows(JCoException.class, connection("ODI_POOL_SECOND", "wrong")::getRepository);
    assertTrue(wrong.getMessage().contains("Name or password is incorrect"), wrong.getMessage());
  }

  private static OdiSapConnection connection(String pool, String password)
  {
    OdiSapConnection connection = new OdiSapConnection();
    connection.setSAP_CLIENT_NO("100");
    connection.setSAP_LANGUAGE("EN");
    connection.setSAP_USER_NAME("rfcuser");
    connection.setSAP_HOST_NAME("localhost");
    connection.setSAP_SYSTEM_NO("00");
    connection.setSAP_PWD(password);
    connection.setSAP_CONNECTION_POOL_NAME(pool);
    connection.setSAP_CONNECTION_POOL_SIZE("5");
    return connection;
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

    // A new JVM with the same class path runs JCoTest's main. Its working directory is where it
    // finds LOCAL_SAP.jcoDestination and writes check.log, and its -D options set an R3 name and
    // two function modules that count as absent.
    Process check = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                                       "-cp", System.getProperty("java.class.path"),
                                       "-Dsap.system.dir=" + dir.resolve("sap"), "-Dsap.system.user=RFCUSER",
                                       "-Dsap.system.password=secret", "-Dsap.system.r3name=ERP",
                                       "-Dsap.system.absent=ZODI_GET_VERSION,ZODI_ODS_GETDETAILS",
                                       JCoTest.class.getName(), "LOCAL_SAP.jcoDestination", "check.log")
                      .directory(work.toFile()).redirectErrorStream(true).start();
    // waitFor blocks until the process ends, and an exit code of 0 means the check itself ran to
    // completion.
    assertEquals(0, check.waitFor());

    String log = read(work.resolve("check.log"));
    // Client 200 and the R3 name in the log show that the settings came from the destination file
    // and the -D options, not from the base options.
    assertTrue(log.contains("R3 Name: ERP") && log.contains("CLIENT:                200"), log);
    assertTrue(log.contains("RFC ZODI_BG_CONTROLLER exists") && log.contains("RFC ZODI_RFC_GET_FIELDS exists"), log);
    assertTrue(log.contains("RFC ZODI_GET_VERSION doesn't exists"), log);
    assertTrue(!log.contains("BW system"), log);
    // The destination file must be left exactly as it was written.
    assertEquals(destination, read(work.resolve("LOCAL_SAP.jcoDestination")));
  }
}
