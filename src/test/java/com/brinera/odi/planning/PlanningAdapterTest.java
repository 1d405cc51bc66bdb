/*
 * Tests reverse-engineering and member, UDA and attribute loads against a StandInPlanningServer.
 * Each test starts that server on a free port with application Plan1, configured from Properties,
 * and opens an in-memory HSQLDB source database; both are torn down afterwards. Load tests turn
 * literal rows into a source table and get a writer from HypAppConnectionFactory. They then check
 * the returned statistics, the events the server records (filtered by prefix), the log file and
 * the error file. Reverse tests build a repository from schema/work.sql and query SNP_REV_TABLE
 * and SNP_REV_COL. The public static helpers are also used by other test classes.
 */
package com.brinera.odi.planning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIModelImporter;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.connection.HypAppConnectionFactory;
import com.brinera.odi.connection.IHypAppWriter;
import com.brinera.planning.StandInPlanningServer;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/** Reverse-engineering and member/UDA loads against the stand-in Planning server. */
public class PlanningAdapterTest
{
  private StandInPlanningServer server;
  private int port;
  private Connection source;

  @TempDir
  Path dir;

  @BeforeEach
  void start() throws Exception
  {
    Properties data = new Properties();
    // Users are given as name:password, and lists as comma-separated names; each dimension's
    // column ports are set by a Plan1.ports.<name> key.
    data.setProperty("users", "admin:secret");
    data.setProperty("applications", "Plan1");
    data.setProperty("Plan1.dimensions", "Account,Entity");
    // not in sorted order, so that a binary search misses Color
    data.setProperty("Plan1.attributeDimensions", "Size,Color");
    data.setProperty("Plan1.udaPorts", "Dimension,Uda,Operation");
    data.setProperty("Plan1.ports.Account", "Account,Parent,Alias: Default");
    data.setProperty("Plan1.ports.Entity", "Entity,Parent");
    data.setProperty("Plan1.ports.Size", "Size,Parent");
    data.setProperty("Plan1.ports.Color", "Color,Parent,Uda");
    // Binding to port 0 lets the OS choose a free port; the socket is closed so the server can
    // bind that port itself.
    ServerSocket s = new ServerSocket(0);
    port = s.getLocalPort();
    s.close();
    server = new StandInPlanningServer(data);
    server.start(port);
    source = DriverManager.getConnection("jdbc:hsqldb:mem:plansrc", "SA", "");
  }

  @AfterEach
  void stop() throws Exception
  {
    // The plansrc database outlives the connection, so its tables are dropped to keep the next
    // test's create table from clashing.
    source.createStatement().execute("drop schema public cascade");
    source.close();
    server.stop();
  }

  private Map<String, Object> props()
  {
    Map<String, Object> p = new HashMap<String, Object>();
    p.put("SERVER", "127.0.0.1");
    p.put("PORT", String.valueOf(port));
    p.put("USER", "admin");
    p.put("PASSWORD", "secret");
    p.put("APPLICATION_NAME", "Plan1");
    return p;
  }

  private Connection repository(String name) throws Exception
  {
    // Each test uses its own database name. The scraper later opens that same name by URL and sees
    // the tables the script created here.
    Connection rep = DriverManager.getConnection("jdbc:hsqldb:mem:" + name, "SA", "");
    ScriptUtils.executeSqlScript(rep, new ClassPathResource("schema/work.sql"));
    return rep;
  }

  /** The rows of a query, each with its columns joined by '|'. */
  public static List<String> rows(Connection c, String sql) throws Exception
  {
    // Each column is read with getString, so a SQL NULL shows as the text "null": a row ('Cash',
    // NULL) gives "Cash|null".
    List<String> rows = new ArrayList<String>();
    ResultSet rs = c.createStatement().executeQuery(sql);
    while (rs.next()) {
      StringBuilder row = new StringBuilder();
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
        row.append(i > 1 ? "|" : "").append(rs.getString(i));
      }
      rows.add(row.toString());
    }
    return rows;
  }

  /** Creates the table with the rows; returns a query of it. */
  public static ResultSet table(Connection c, String name, String columns, String... rows) throws Exception
  {
    // Names, columns and rows are pasted into the SQL as they are, so each row must be a SQL value
    // list such as "'E1', 'Entity'". The returned ResultSet stays open on this statement.
    Statement st = c.createStatement();
    st.execute("create table " + name + " (" + columns + ")");
    for (String row : rows) {
      st.execute("insert into " + name + " values (" + row + ")");
    }
    return st.executeQuery("select * from " + name);
  }

  private List<String> events(String prefix)
  {
    // Keeps the server's event order, which the tests assert on.
    List<String> result = new ArrayList<String>();
    for (String e : server.getEvents()) {
      if (e.startsWith(prefix)) result.add(e);
    }
    return result;
  }

  /** Writer options as a knowledge module passes them; error records go to err.csv. */
  private Map<String, Object> loadOptions(String dimension, int maxErrors)
  {
    Map<String, Object> o = props();
    o.put("DIMENSION", dimension);
    o.put("LOG_ENABLED", Boolean.TRUE);
    o.put("LOG_FILE_NAME", dir.resolve("load.log").toString());
    // The error file goes into the test's temp folder, with a header row and the given error
    // limit.
    errorOptions(o, dir.resolve("err.csv"), true, maxErrors);
    o.put("SORT_IN_PARENT_CHILD", Boolean.TRUE);
    o.put("LOAD_ORDER_BY_INPUT", Boolean.FALSE);
    o.put("REFRESH_DATABASE", Boolean.FALSE);
    return o;
  }

  /** Error-file options as a knowledge module passes them: comma-separated fields, a record a line. */
  public static void errorOptions(Map<String, Object> o, Path errorFile, boolean headerRow, int maxErrors)
  {
    o.put("LOG_ERRORS", Boolean.TRUE);
    o.put("ERROR_LOG_FILENAME", errorFile.toString());
    o.put("ERR_LOG_HEADER_ROW", Boolean.valueOf(headerRow));
    o.put("ERR_COL_DELIMITER", ",");
    // The Java literal holds a backslash and an 'n', which is the escaped form of a newline.
    o.put("ERR_ROW_DELIMITER", "\\n");
    // With an empty text delimiter the error file fields are written without quotes, as the
    // error-file assertions expect.
    o.put("ERR_TEXT_DELIMITER", "");
    o.put("MAXIMUM_ERRORS_ALLOWED", Integer.valueOf(maxErrors));
  }

  private ODIStatistics load(Map<String, Object> options, String table, String columns, String... rows)
      throws Exception
  {
    ResultSet rs = table(source, table, columns, rows);
    // The cast gives access to loadData with column labels, which the IHypAppWriter overload below
    // does not take.
    ODIPlanningWriter writer = (ODIPlanningWriter) HypAppConnectionFactory.getAppWriter(
        HypAppConnectionFactory.APP_PLANNING, options);
    writer.beginLoad(options);
    // as the Planning host does, the writer is handed the query's column labels
    String[] labels = new String[rs.getMetaData().getColumnCount()];
    // HSQLDB upper-cases unquoted identifiers, so a column declared as account has the label
    // ACCOUNT, while a quoted "Alias: Default" keeps its case.
    for (int i = 0; i < labels.length; i++) labels[i] = rs.getMetaData().getColumnLabel(i + 1);
    return writer.loadData(rs, labels);
  }

  /** Loads the rows with the Essbase writer the factory gives for the application type. */
  public static ODIStatistics load(int appType, Map<String, Object> options, ResultSet rs) throws Exception
  {
    // Unlike the private load, this passes no column labels to the writer.
    IHypAppWriter writer = HypAppConnectionFactory.getAppWriter(appType, options);
    writer.beginLoad(options);
    return writer.loadData(rs);
  }

  @Test
  void scraperWritesDimensionsAndPortsToTheRepository() throws Exception
  {
    Connection rep = repository("planrep1");
    // The 7 is the model id that comes back as I_MOD in the repository rows.
    ODIPlanningScraper scraper = new ODIPlanningScraper(7, scraperSource(), scraperRepository("planrep1"), true, false,
        null);
    scraper.startReverse();
    scraper.cleanUp();

    // There is one row for each dimension, each attribute dimension and the UDA table, sorted by
    // name here.
    assertEquals(Arrays.asList("7|Account|1", "7|Color|1", "7|Entity|1", "7|Size|1", "7|UDA|1"),
        rows(rep, "select I_MOD, TABLE_NAME, IND_SHOW from SNP_REV_TABLE order by TABLE_NAME"));
    assertEquals(Arrays.asList("Account|1", "Parent|2", "Alias: Default|3"),
        rows(rep, "select COL_NAME, POS from SNP_REV_COL where I_MOD = 7 and TABLE_NAME = 'Account' order by POS"));
    // 13 columns is the sum of the ports: Account 3, Entity 2, Size 2, Color 3 and UDA 3.
    assertEquals(Arrays.asList("13"), rows(rep, "select count(*) from SNP_REV_COL"));
    rep.close();
  }

  private Map<String, Object> scraperSource()
  {
    Map<String, Object> sourceProps = props();
    // The scraper is given the port inside SERVER as host:port rather than through PORT.
    sourceProps.put("SERVER", "127.0.0.1:" + port);
    return sourceProps;
  }

  private static Map<String, Object> scraperRepository(String name)
  {
    Map<String, Object> repProps = new HashMap<String, Object>();
    repProps.put("DRIVER", "org.hsqldb.jdbc.JDBCDriver");
    repProps.put("URL", "jdbc:hsqldb:mem:" + name);
    repProps.put("USER", "SA");
    repProps.put("PASSWORD", "");
    return repProps;
  }

  @Test
  void aScraperLogFileThatCannotBeOpenedIsReported() throws Exception
  {
    repository("planrep3").close();
    // The missing folder is never created, so the log file cannot be opened.
    String log = dir.resolve("missing").resolve("reverse.log").toString();
    ODIPlanningException e = assertThrows(ODIPlanningException.class,
        () -> new ODIPlanningScraper(7, scraperSource(), scraperRepository("planrep3"), true, true, log).startReverse());
    assertEquals("Cannot open the log file " + log, e.getMessage());
  }

  @Test
  void importerWritesTablesUnderTheModelGuid() throws Exception
  {
    Connection rep = repository("planrep2");
    new ODIModelImporter("guid-1", HypAppConnectionFactory.getAppConnection(HypAppConnectionFactory.APP_PLANNING,
        props()), rep).importModels();

    // The query has no ORDER BY, so this expects rows in insertion order: dimensions first, then
    // the attribute dimensions in their configured order Size, Color, then UDA.
    assertEquals(Arrays.asList("guid-1|Account|T", "guid-1|Entity|T", "guid-1|Size|T", "guid-1|Color|T",
        "guid-1|UDA|T"), rows(rep, "select MOD_GUID, TABLE_NAME, TABLE_TYPE from SNP_REV_TABLE"));
    assertEquals(Arrays.asList("Dimension|1", "Uda|2", "Operation|3"),
        rows(rep, "select COL_NAME, POS from SNP_REV_COL where MOD_GUID = 'guid-1' and TABLE_NAME = 'UDA' order by POS"));
    rep.close();
  }

  @Test
  void membersAreSavedParentFirstAndTheLogEndsWithTheDisconnect() throws Exception
  {
    // source column names are upper case, the ports are not
    ODIStatistics stats = load(loadOptions("Account", 0), "accounts",
        "account varchar(20), parent varchar(20), \"Alias: Default\" varchar(40)",
        "'Cash', 'Assets', 'Cash at bank'", "'Assets', 'Account', 'Total assets'");

    assertEquals(2, stats.successRows);
    assertEquals(0, stats.errorRows);
    // Assets is the second source row but is saved first, because it is the parent of Cash and
    // loadOptions turns on SORT_IN_PARENT_CHILD.
    assertEquals(Arrays.asList("saveMember Plan1.Account [Assets, Account, Total assets]",
        "saveMember Plan1.Account [Cash, Assets, Cash at bank]"), events("saveMember"));
    List<String> log = Files.readAllLines(dir.resolve("load.log"), StandardCharsets.UTF_8);
    assertTrue(log.get(log.size() - 1).endsWith("Disconnected."), log.toString());
  }

  @Test
  void udaValuesAreUnquotedInUdaLoads() throws Exception
  {
    ODIStatistics stats = load(loadOptions("UDA", 0), "udas",
        "dimension varchar(20), uda varchar(20), operation varchar(20)",
        "'Account', '\"Big, red\"', 'Add'");

    assertEquals(1, stats.successRows);
    assertEquals(Arrays.asList("saveUDA Plan1 [Account, Big, red, Add]"), events("saveUDA"));
  }

  @Test
  void udaValuesAreUnquotedInAttributeDimensions() throws Exception
  {
    load(loadOptions("Color", 0), "colors", "color varchar(20), parent varchar(20), uda varchar(20)",
        "'Red', 'Color', '\"Warm, bright\"'");

    assertEquals(Arrays.asList("saveMember Plan1.Color [Red, Color, Warm, bright]"), events("saveMember"));
  }

  @Test
  void rejectedRowsAreCountedAndWrittenToTheErrorFile() throws Exception
  {
    ODIStatistics stats = load(loadOptions("Entity", 0), "entities", "entity varchar(20), parent varchar(20)",
        "'E1', 'Entity'", "'E2', 'Nowhere'");

    assertEquals(1, stats.successRows);
    assertEquals(1, stats.errorRows);
    List<String> errors = Files.readAllLines(dir.resolve("err.csv"), StandardCharsets.UTF_8);
    // The header uses the upper-case column labels, followed by the Error_Reason column.
    assertEquals("ENTITY,PARENT,Error_Reason", errors.get(0));
    assertTrue(errors.get(1).startsWith("E2,Nowhere,Cannot load the dimension member: Parent Nowhere"), errors.get(1));
    assertEquals(2, errors.size());
  }

  @Test
  void rejectedRowsGoToTheErrorFileWhenItIsNamedAsTheDisabledLog() throws Exception
  {
    Map<String, Object> o = loadOptions("Entity", 0);
    // Logging is off, but the log name is the same path as the error file; the rejected row must
    // still reach that file.
    o.put("LOG_ENABLED", Boolean.FALSE);
    o.put("LOG_FILE_NAME", dir.resolve("err.csv").toString());
    ODIStatistics stats = load(o, "entities", "entity varchar(20), parent varchar(20)", "'E2', 'Nowhere'");

    assertEquals(1, stats.errorRows);
    List<String> errors = Files.readAllLines(dir.resolve("err.csv"), StandardCharsets.UTF_8);
    assertTrue(errors.get(1).startsWith("E2,Nowhere,Cannot load the dimension member"), errors.toString());
  }

  @Test
  void aLoadBegunForADimensionThatCannotBeLockedIsEnded() throws Exception
  {
    ODIPlanningConnection c = (ODIPlanningConnection) HypAppConnectionFactory.getAppConnection(
        HypAppConnectionFactory.APP_PLANNING, props());
    c.connect();
    // A failed begin must still end the load, so two endLoad events are expected: one for Nowhere
    // and one for Entity.
    assertThrows(ODIPlanningException.class, () -> c.getWrapper().beginLoadDimension("Nowhere", false));
    c.getWrapper().beginLoadDimension("Entity", false);
    c.getWrapper().endLoadDimension("Entity");
    c.disconnect();

    assertEquals(Arrays.asList("endLoad Plan1", "endLoad Plan1"), events("endLoad"));
  }

  @Test
  void theLoadStopsPastTheErrorLimitAndIsEnded() throws Exception
  {
    // With a limit of 1, the two rows under Nowhere exceed it before E3, the one valid row, is
    // reached.
    ODIHAppException e = assertThrows(ODIHAppException.class, () -> load(loadOptions("Entity", 1), "entities",
        "entity varchar(20), parent varchar(20)", "'E1', 'Nowhere'", "'E2', 'Nowhere'", "'E3', 'Entity'"));

    assertEquals("The maximum number of errors allowed has been reached.", e.getMessage());
    assertEquals(Arrays.asList("unlockDimension Plan1.Entity"), events("unlock"));
    assertEquals(Arrays.asList("endLoad Plan1"), events("endLoad"));
    // No member reaches the server, yet the dimension is still unlocked and the load ended, one
    // event each.
    assertEquals(new ArrayList<String>(), events("saveMember"));
  }
}
