/*
 * Drives the Essbase adapter through HypAppConnectionFactory. It covers table reverse-engineering,
 * free-form and rules-file data loads, ASO loads with clears, dimension builds, member rename and
 * delete, and a pre-load MaxL script run in a child JVM. Data loads and builds go through
 * PlanningAdapterTest.load, with options that start from loadOptions. Each test then checks the
 * returned statistics, the cell (.dat) and outline (.otl) files under dir, and the error files.
 * describe flattens the tables into "name:col,col" strings, so a single list equality checks table
 * order, names and column order.
 */
package com.brinera.odi.essbase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.common.ODITable;
import com.brinera.odi.connection.HypAppConnectionFactory;
import com.brinera.odi.connection.IHypAppConnection;
import com.brinera.odi.planning.PlanningAdapterTest;
import com.essbase.api.base.EssException;

import java.io.File;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Reverse-engineering, data load, dimension build, member edits and MaxL. */
class EssbaseAdapterTest extends EssbaseTestSupport
{
  /**
   * Each table becomes "Name:col1,col2". The ternary puts a comma before every column except the
   * first, so a table with no columns gives "Name:".
   */
  private List<String> describe(ODITable[] tables)
  {
    List<String> result = new ArrayList<String>();
    for (ODITable t : tables) {
      StringBuilder s = new StringBuilder(t.getTableName()).append(':');
      for (int i = 0; i < t.getColumns().length; i++) {
        s.append(i > 0 ? "," : "").append(t.getColumns()[i].getColumnName());
      }
      result.add(s.toString());
    }
    return result;
  }

  private ODITable[] tables(Map<String, Object> options) throws Exception
  {
    IHypAppConnection c = HypAppConnectionFactory.getAppConnection(HypAppConnectionFactory.APP_ESSBASE,
        connection("Plan"));
    c.connect();
    try {
      return options == null ? c.getTables() : c.getTables(options);
    } finally {
      c.disconnect();
    }
  }

  @Test
  void tablesWithoutOptionsHaveOneDataColumn() throws Exception
  {
    // These columns come first in every dimension table. Dimension-specific columns follow, and
    // the data table has one column per dimension plus Data.
    String common = "sortid,ParentName,MemberName,Alias,DataStorage,TwoPassCalc,Consolidation,UDA,Formula,Comment";
    assertEquals(Arrays.asList("Period:" + common,
        "Account:" + common + ",TimeBalance,TimeBalanceSkip,VarReporting,CurrConv,CurrConvCategory",
        "Region:" + common + ",Town Size", "Demo_PlanData:Period,Account,Region,Data"), describe(tables(null)));
  }

  @Test
  void tablesWithAttributesAndSeveralDataColumns() throws Exception
  {
    Map<String, Object> o = new HashMap<String, Object>();
    // With several data columns, Account supplies the columns Revenue and Cost. Account therefore
    // drops out of the data table's keys, and the attribute dimension Town Size becomes its own
    // table and a key column.
    o.put("MULTIPLE_DATA_COLUMNS", Boolean.TRUE);
    o.put("EXTRACT_ATTRIBUTE_MEMBERS", Boolean.TRUE);
    o.put("DATA_COLUMN_DIMENSION", "account");
    o.put("DATA_COLUMN_MEMBERS", "Revenue,Cost");
    List<String> tables = describe(tables(o));

    // Three dimension tables, Town Size and the data table make five.
    assertEquals(5, tables.size());
    assertTrue(tables.get(3).startsWith("Town Size:sortid,ParentName,MemberName"), tables.get(3));
    assertEquals("Demo_PlanData:Period,Region,Town Size,Revenue,Cost", tables.get(4));

    // The check is expected to reject this list, because Jan is not an Account member.
    o.put("DATA_COLUMN_MEMBERS", "Revenue,Jan");
    ODIHAppException e = assertThrows(ODIHAppException.class, () -> tables(o));
    assertTrue(e.getMessage().endsWith("The data column members are not all members of the data column dimension."),
        e.getMessage());
  }

  /**
   * Connection options of the given database, plus data-writer settings, the error file under dir
   * and an error limit of 1.
   */
  private Map<String, Object> loadOptions(String database, String errorFile)
  {
    Map<String, Object> o = connection(database);
    o.put("WRITER_TYPE", "DATA_WRITER");
    o.put("RUN_CALC_SCRIPT_ONLY", Boolean.FALSE);
    PlanningAdapterTest.errorOptions(o, dir.resolve(errorFile), false, 1);
    return o;
  }

  private ODIStatistics load(Map<String, Object> options, ResultSet rs) throws Exception
  {
    return PlanningAdapterTest.load(HypAppConnectionFactory.APP_ESSBASE, options, rs);
  }

  @Test
  void freeFormLoadStoresCellsAndRejectsAnUnknownMember() throws Exception
  {
    // one rejected record stays below the maximum of 1 errors
    ODIStatistics stats = load(loadOptions("Plan", "err.csv"), table("src",
        "\"Region\" varchar(20), \"Period\" varchar(20), \"Revenue\" numeric(10,2), \"Cost\" numeric(10,2)",
        "'Bergen', 'Feb', 7.5, 2", "'Paris', 'Jan', 1, 1"));

    // Source has no Account column, so Revenue and Cost act as Account members. The Bergen row
    // becomes two cells stored as Period|Account|Region, while Jan|Revenue|Oslo|5.0, a cell that
    // was already stored, stays.
    assertEquals(1, stats.successRows);
    assertEquals(1, stats.errorRows);
    assertTrue(lines("Demo/Plan.dat").containsAll(Arrays.asList("Feb|Revenue|Bergen|7.5", "Feb|Cost|Bergen|2.0",
        "Jan|Revenue|Oslo|5.0")), lines("Demo/Plan.dat").toString());
    // The rejected row's values are written as numeric(10,2) renders them, then the server's
    // reason.
    assertEquals(Arrays.asList("Paris,Jan,1.00,1.00,Record rejected: 3303: Member Paris Not Found In Database"
        + "-Member not found in database."), lines("err.csv"));
  }

  @ParameterizedTest
  @CsvSource({ "'decimal(9,2)'", "double", "int" })
  void dataColumnOfAnyNumericTypeIsLoaded(String type) throws Exception
  {
    // Whether the value 3 arrives as decimal, double or int, it is stored as 3.0.
    load(loadOptions("Plan", "err.csv"), table("src",
        "\"Period\" varchar(9), \"Account\" varchar(9), \"Region\" varchar(9), \"Data\" " + type, "'Feb', 'Cost', 'Oslo', 3"));

    assertTrue(lines("Demo/Plan.dat").contains("Feb|Cost|Oslo|3.0"), lines("Demo/Plan.dat").toString());
  }

  @Test
  void rulesFileLoadAfterClearingUpperBlocks() throws Exception
  {
    File rules = dir.resolve("load.rul").toFile();
    // Semicolon-delimited rules file. The first source column (id) is ignored and the rest map, in
    // order, to Region, Period, Account and the data value.
    write("load.rul", "delimiter ;", "fields ignore, Region, Period, Account, data");
    Map<String, Object> o = loadOptions("Plan", "err.csv");
    o.put("RULES_FILE", rules.getAbsolutePath());
    o.put("RULE_SEPARATOR", ";");
    o.put("CLEAR_DATABASE", "upper block");
    load(o, table("src", "id int, r varchar(9), p varchar(9), a varchar(9), v int", "1, 'South', 'Feb', 'Cost', 3"));

    assertEquals(Arrays.asList("Feb|Cost|South|3.0", "Jan|Revenue|Oslo|5.0"), lines("Demo/Plan.dat").subList(1, 3));
    assertEquals(3, lines("Demo/Plan.dat").size());
    assertTrue(!dir.resolve("Demo/Plan/load.rul").toFile().exists(), "the copy on the server is deleted");
  }

  /** "NONE" (any case) clears nothing; "All" clears the cells before the buffer is committed. */
  @ParameterizedTest
  @CsvSource({ "NONE, 7, Feb|Revenue|4.0;Jan|Revenue|1.0", "All, , Feb|Revenue|4.0" })
  void asoLoadCommitsItsBufferAfterTheClear(String clear, Integer bufferId, String cells) throws Exception
  {
    write("Demo/Agg.dat", "Jan|Revenue|1.0");
    Map<String, Object> o = loadOptions("Agg", "err.csv");
    o.put("CLEAR_DATABASE", clear);
    // CsvSource turns the empty field of the "All" row into null, so that row sets no BUFFER_ID.
    if (bufferId != null) {
      o.put("BUFFER_ID", bufferId);
    }
    load(o, table("src", "\"Period\" varchar(9), \"Account\" varchar(9), \"data\" numeric(9)", "'Feb', 'Revenue', 4"));

    List<String> dat = lines("Demo/Agg.dat");
    // The comparison skips the first line. NONE keeps Jan beside the new Feb cell, while All
    // leaves only Feb.
    assertEquals(Arrays.asList(cells.split(";")), dat.subList(1, dat.size()));
  }

  private Map<String, Object> buildOptions()
  {
    // Reuses the load settings and switches to the metadata writer, a tab-separated build rules
    // file and a restructure that keeps level-0 data.
    Map<String, Object> o = loadOptions("Plan", "build-err.txt");
    o.put("WRITER_TYPE", "METADATA_WRITER");
    o.put("RULES_FILE", dir.resolve("build.rul").toString());
    o.put("RULE_SEPARATOR", "tab");
    o.put("RESTRUCTURE_DATABASE", "keep_level0_data");
    return o;
  }

  @Test
  void buildAddsMembersUnderTheirParentsAndRejectsAnOrphan() throws Exception
  {
    // Builds the Region dimension from the columns parent, child, alias and the Town Size
    // attribute.
    write("build.rul", "dimension Region", "delimiter tab", "fields parent, child, alias, attr.Town Size");
    // Rome goes under South with an alias and an attribute, and West goes straight under the root
    // Region. Atlantis is not a member, so Lost is rejected.
    ODIStatistics stats = load(buildOptions(), table("src", "p varchar(9), c varchar(9), a varchar(9), s varchar(9)",
        "'South', 'Rome', 'Roma', 'Small'", "'Region', 'West', null, null", "'Atlantis', 'Lost', null, null"));

    assertEquals(1, stats.errorRows);
    List<String> otl = lines("Demo/Plan.otl");
    assertTrue(otl.contains("member Rome | South | alias=Roma | attr.Town Size=Small"), otl.toString());
    assertTrue(otl.contains("member West | Region"), otl.toString());
    // The error file holds a line naming record 3 and its reason, then the record tab-joined, with
    // null fields left empty.
    assertEquals(Arrays.asList("\\\\ Record #3 - Parent Atlantis of Lost is not a member of Region",
        "Atlantis\tLost\t\t\t"), lines("build-err.txt"));
    // the restructure keeps level-0 cells only
    assertEquals(Arrays.asList("Jan|Revenue|Oslo|5.0"), lines("Demo/Plan.dat").subList(1, 2));
  }

  @Test
  void buildWithoutRulesFileNamesTheOption() throws Exception
  {
    Map<String, Object> o = buildOptions();
    o.remove("RULES_FILE");
    // RULES_FILE is missing, so the load fails on the options before any source rows are read,
    // which is why the result set can be null.
    ODIHAppException e = assertThrows(ODIHAppException.class, () -> load(o, null));
    assertEquals("Invalid value null for load option RULES_FILE.", e.getMessage());
  }

  @Test
  void deletedAndRenamedMembersAreSavedWithTheirCells() throws Exception
  {
    // One mutable copy of the connection options is shared by the three member operations.
    HashMap<String, Object> p = new HashMap<String, Object>(connection("Plan"));
    new ODIEssbaseRenameMembers(p, "oslo", "Trondheim").rename();
    new ODIEssbaseDeleteMembers(p, "Revenue").deleteMem();
    // Deleting a member that does not exist is expected to finish without an exception.
    new ODIEssbaseDeleteMembers(p, "Nowhere").deleteMem();

    List<String> otl = lines("Demo/Plan.otl");
    assertTrue(otl.contains("member Trondheim | North | alias=Capital | attr.Town Size=Big"), otl.toString());
    assertTrue(otl.stream().noneMatch(l -> l.contains("Revenue") || l.contains("Oslo")), otl.toString());
    // Only one line is left in the cell file.
    assertEquals(1, lines("Demo/Plan.dat").size());
  }

  @Test
  void aRenameThatFailsOnAFoundMemberIsNotTakenForAMissingOne() throws Exception
  {
    HashMap<String, Object> p = new HashMap<String, Object>(connection("Plan"));
    // Oslo exists but Bergen is taken, so the server's EssException must come through with its
    // message rather than be reported as a missing member.
    EssException e = assertThrows(EssException.class, () -> new ODIEssbaseRenameMembers(p, "Oslo", "Bergen").rename());
    assertEquals("Member Bergen already exists", e.getMessage());
  }

  /** Runs the example in a JVM whose PATH reaches the MaxL shell stand-in; gives its exit code. */
  private int loadWithMaxl(String script, String... more) throws Exception
  {
    // Starts the same java binary with the same classpath and passes dir as a system property. It
    // runs examples.PlanningKm load against Demo.Agg, with a one-row in-memory HSQLDB query as the
    // source (Jan, Revenue, 2).
    List<String> command = new ArrayList<String>(Arrays.asList(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Dessbase.standin.dir=" + dir,
        "-cp", System.getProperty("java.class.path"), "examples.PlanningKm", "load", "APP_TYPE=ESSBASE",
        "SERVER=localhost", "USER=tester", "PASSWORD=pw", "APPLICATION_NAME=Demo", "DATABASE_NAME=Agg",
        "SOURCE_URL=jdbc:hsqldb:mem:s;get_column_name=false", "LOG_ENABLED=true",
        "LOG_FILE_NAME=" + dir.resolve("maxl.log"), "PRE_LOAD_MAXL_SCRIPT=" + script,
        "QUERY=select 'Jan' as \"Period\", 'Revenue' as \"Account\", cast(2 as numeric(5)) as \"Data\""
            + " from (values(0))"));
    // Extra key=value arguments let a caller add options such as ABORT_ON_PRE_MAXL_ERROR.
    command.addAll(Arrays.asList(more));
    ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true)
        .redirectOutput(dir.resolve("maxl.out").toFile());
    // The stubs folder comes first on PATH, so the essmsh the child finds is the one in stubs.
    pb.environment().put("PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
    // Blocks until the child exits, with no timeout.
    return pb.start().waitFor();
  }

  @Test
  void preLoadMaxlScriptRunsAndItsFailureStopsTheLoadWhenAsked() throws Exception
  {
    write("pre.msh", "alter database Demo.Agg", "  reset data;", "display user;");
    assertEquals(0, loadWithMaxl(dir.resolve("pre.msh").toString()));
    // The two-line statement appears joined: "alter database Demo.Agg" and "  reset data;" with a
    // space between them give three spaces.
    assertTrue(String.join("\n", lines("maxl.log")).contains(
        "Logged in to localhost:11333 as tester.MAXL> alter database Demo.Agg   reset data; OK.MAXL> display user; OK."),
        lines("maxl.log").toString());
    // The load still runs after the script and stores Jan|Revenue|2.0.
    assertEquals(Arrays.asList("Jan|Revenue|2.0"), lines("Demo/Agg.dat").subList(1, 2));

    write("Demo/Agg.dat", "");
    // a folder exists but cannot be read as a script
    assertNotEquals(0, loadWithMaxl(dir.toString(), "ABORT_ON_PRE_MAXL_ERROR=true"));
    // The failure message is the prefix followed by the shell's own error naming the folder.
    assertTrue(String.join("\n", lines("maxl.out")).contains("MaxL script failed: essmsh: cannot read " + dir),
        lines("maxl.out").toString());
    assertEquals(Arrays.asList(""), lines("Demo/Agg.dat"));
  }
}
