/*
 * Checks data extraction by MDX query, report script and calc script, and member extraction of a
 * dimension, into a staging table STG in db. extract creates STG from the given DDL and maps its
 * columns to source columns through MAPPED_COLUMN_NAMES. It then gets a reader from the factory
 * and runs beginExtract before extract. cells rewrites the Plan data before each test, so every
 * query sees the same five cells. Tests compare the statistics and the sorted STG rows, and data
 * extracts also require that no file under dir is left open.
 */
package com.brinera.odi.essbase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.connection.HypAppConnectionFactory;
import com.brinera.odi.connection.IHypAppReader;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** Data extract by MDX, calc and report scripts and member extract into a staging table. */
class EssbaseExtractTest extends EssbaseTestSupport
{
  @BeforeEach
  void cells() throws Exception
  {
    // Cells are stored as Period|Account|Region|value. There is no Feb|Revenue|Bergen cell, which
    // is why the expected rows show null there.
    write("Demo/Plan.dat", "Feb|Cost|Bergen|1.0", "Feb|Revenue|Oslo|6.0", "Jan|Cost|Oslo|2.0",
        "Jan|Revenue|Bergen|3.0", "Jan|Revenue|Oslo|5.0");
  }

  private ODIStatistics extract(String reader, String ddl, String mapping, Map<String, Object> o) throws Exception
  {
    // STG must exist before the reader starts, because the reader loads it through
    // DATABASE_CONNECTION.
    db.createStatement().execute(ddl);
    o.putAll(connection("Plan"));
    o.put("READER_TYPE", reader);
    o.put("STAGING_TABLE_NAME", "STG");
    o.put("DATABASE_CONNECTION", db);
    o.put("MAPPED_COLUMN_NAMES", mapping);
    IHypAppReader r = HypAppConnectionFactory.getAppReader(HypAppConnectionFactory.APP_ESSBASE, o);
    r.beginExtract(o);
    return r.extract();
  }

  static Stream<Arguments> queries()
  {
    // rows gives one STG row per region with a column per month; cells gives one row per cell.
    String rows = "create table STG (REGION varchar(9), JAN numeric(5,1), FEB numeric(5,1))";
    String cells = "create table STG (PERIOD varchar(9), REGION varchar(9), V numeric(5,1))";
    // MDX with Revenue as the slicer yields 4 cells, with the missing Feb Bergen as null. An int
    // FEB column stores 6 rather than 6.0. Report scripts must work with both decimal and numeric
    // columns. Calc-script exports include the Town Size attribute and still work when PERIOD is
    // mapped after Data.
    return Stream.of(
        Arguments.of("MDXQuery", "SELECT {Jan, [Period].[Feb]} ON COLUMNS,\n{[North].Children} ON ROWS\n"
            + "FROM [Demo].[Plan] WHERE ([Revenue])", cells, "PERIOD=Period,REGION=Region,V=Data",
            Arrays.asList("Feb|Bergen|null", "Feb|Oslo|6.0", "Jan|Bergen|3.0", "Jan|Oslo|5.0")),
        Arguments.of("MDXQuery", "SELECT {Jan, Feb} ON COLUMNS, {Bergen, Oslo} ON ROWS FROM Demo.Plan WHERE (Revenue)",
            rows, "REGION=Region,JAN=Jan,FEB=Feb", Arrays.asList("Bergen|3.0|null", "Oslo|5.0|6.0")),
        Arguments.of("MDXQuery", "SELECT {Jan, Feb} ON COLUMNS, {Bergen, Oslo} ON ROWS FROM Demo.Plan WHERE (Revenue)",
            "create table STG (REGION varchar(9), JAN decimal(5,1), FEB int)", "REGION=Region,JAN=Jan,FEB=Feb",
            Arrays.asList("Bergen|3.0|null", "Oslo|5.0|6")),
        Arguments.of("ReportScript", "{TABDELIMIT} <PAGE (Account) Revenue <COLUMN (Period) Jan Feb\n"
            + "<ROW (Region) <CHILDREN North !", rows.replace("numeric", "decimal"), "REGION=Region,JAN=Jan,FEB=Feb",
            Arrays.asList("Bergen|3.0|null", "Oslo|5.0|6.0")),
        Arguments.of("ReportScript", "{TABDELIMIT} <PAGE (Account) Revenue <COLUMN (Period) Jan Feb\n"
            + "<ROW (Region) <CHILDREN North !", rows, "REGION=Region,JAN=Jan,FEB=Feb",
            Arrays.asList("Bergen|3.0|null", "Oslo|5.0|6.0")),
        Arguments.of("CalcScript", "SET DATAEXPORTOPTIONS { DataExportColHeader \"Period\"; };\nFIX (\"Revenue\")\n"
            + "DATAEXPORT \"File\" \"\t\" \"@FILE@\" \"#Missing\";\nENDFIX",
            "create table STG (REGION varchar(9), TOWN_SIZE varchar(9), PERIOD varchar(9), V numeric(5,1))",
            "REGION=Region,TOWN_SIZE=TOWN_SIZE,PERIOD=Period,V=Data",
            Arrays.asList("Bergen|Small|Feb|null", "Bergen|Small|Jan|3.0", "Oslo|Big|Feb|6.0", "Oslo|Big|Jan|5.0")),
        // the pivoted dimension's column after the Data column
        Arguments.of("CalcScript", "SET DATAEXPORTOPTIONS { DataExportColHeader \"Period\"; };\nFIX (\"Revenue\")\n"
            + "DATAEXPORT \"File\" \"\t\" \"@FILE@\" \"#Missing\";\nENDFIX",
            "create table STG (REGION varchar(9), V numeric(5,1), PERIOD varchar(9))", "REGION=Region,V=Data,PERIOD=Period",
            Arrays.asList("Bergen|null|Feb", "Bergen|3.0|Jan", "Oslo|5.0|Jan", "Oslo|6.0|Feb")));
  }

  @ParameterizedTest
  @MethodSource("queries")
  void dataExtractGivesTheStoredCells(String type, String query, String ddl, String mapping, List<String> expected)
    throws Exception
  {
    // @FILE@ is replaced with the same export.txt path that EXTRACT_DATA_FILE_IN_CALC_SCRIPT
    // names, so the reader reads the file the calc script writes.
    write("query.txt", query.replace("@FILE@", dir.resolve("export.txt").toString()));
    Map<String, Object> o = new java.util.HashMap<String, Object>();
    o.put("EXTRACTION_QUERY_TYPE", type);
    o.put("EXTRACTION_QUERY_FILE", dir.resolve("query.txt").toString());
    o.put("EXTRACT_DATA_FILE_IN_CALC_SCRIPT", dir.resolve("export.txt").toString());
    o.put("EXT_COL_DELIMITER", "\t");
    ODIStatistics stats = extract("DATA_READER", ddl, mapping, o);

    // Null-valued cells count as successful rows, so the count equals the number of expected rows.
    assertEquals(expected.size(), stats.successRows);
    // Ordering by the first three columns gives a stable order to compare against.
    assertEquals(expected, rows("select * from STG order by 1, 2, 3"));
    assertEquals(new ArrayList<String>(), openFiles());
  }

  /** The files of the test folder that this process still holds open. */
  private List<String> openFiles() throws Exception
  {
    List<String> open = new ArrayList<String>();
    // On Linux, each /proc/self/fd entry is a link to a file this process has open.
    try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
      for (Path fd : fds) {
        try {
          Path file = Files.readSymbolicLink(fd);
          // toRealPath resolves links in dir itself, so that startsWith compares like with like.
          if (file.startsWith(dir.toRealPath())) open.add(file.toString());
        } catch (IOException closedMeanwhile) {
        }
      }
    }
    return open;
  }

  @Test
  void mdxDataColumnsOfTwoDimensionsAreRejected() throws Exception
  {
    // The data columns Jan (Period) and Bergen (Region) come from different dimensions.
    write("query.txt", "SELECT {Jan, Feb} ON COLUMNS, {Bergen, Oslo} ON ROWS FROM Demo.Plan");
    Map<String, Object> o = new java.util.HashMap<String, Object>();
    o.put("EXTRACTION_QUERY_TYPE", "MDXQuery");
    o.put("EXTRACTION_QUERY_FILE", dir.resolve("query.txt").toString());
    o.put("EXT_COL_DELIMITER", ",");
    ODIHAppException e = assertThrows(ODIHAppException.class, () -> extract("DATA_READER",
        "create table STG (JAN numeric(5,1), BERGEN numeric(5,1))", "JAN=Jan,BERGEN=Bergen", o));
    assertEquals("The data columns are members of different dimensions.", e.getMessage());
  }

  /** Member-extract options: the dimension and the member filter. */
  private static Map<String, Object> members(String dimension, String criteria, String value)
  {
    Map<String, Object> o = new java.util.HashMap<String, Object>();
    o.put("DIMENSION", dimension);
    o.put("MEMBER_FILTER_CRITERIA", criteria);
    o.put("MEMBER_FILTER_VALUE", value);
    return o;
  }

  static Stream<Arguments> memberFilters()
  {
    // IDescendants of North gives North itself (sortid 0, parent Region) and its two children,
    // while uda Key matches only North. Columns are sortid|parent|member|alias|UDA|Town Size; a
    // member without an alias gives null, and Oslo has an empty UDA.
    return Stream.of(
        Arguments.of("IDescendants", "North", Arrays.asList("0|Region|North|null|Key|Big", "1|North|Oslo|Capital||Big",
            "2|North|Bergen|null||Small")),
        Arguments.of("uda", "Key", Arrays.asList("0|Region|North|null|Key|Big")));
  }

  @ParameterizedTest
  @MethodSource("memberFilters")
  void membersOfADimensionWithAliasUdaAndAttribute(String criteria, String value, List<String> expected)
    throws Exception
  {
    extract("METADATA_READER", "create table STG (N int, P varchar(9), M varchar(9), A varchar(9), U varchar(9), "
        + "S varchar(9))", "N=sortid,P=ParentName,M=MemberName,A=alias,U=UDA,S=TOWN_SIZE",
        members("Region", criteria, value));

    assertEquals(expected, rows("select * from STG order by N"));
  }

  @Test
  void anUnknownSourceColumnIsRejected() throws Exception
  {
    // The dimension is named "Region Dimension" yet the message names Region; Population is not a
    // column of it.
    ODIHAppException e = assertThrows(ODIHAppException.class, () -> extract("METADATA_READER",
        "create table STG (M varchar(9), X varchar(9))", "M=MemberName,X=Population",
        members("Region Dimension", "Children", null)));
    assertEquals("Source column Population is not a column of dimension Region.", e.getMessage());
  }

  static Stream<Arguments> failedBatches()
  {
    // North and Bergen do not fit in 4 characters: the batch fails at its first row; Bergen does not
    // fit in 5: the batch fails at its third row, after North and Oslo went in
    return Stream.of(Arguments.of("IDescendants", "North", 4, 1, 2, Arrays.asList("1|Oslo")),
        Arguments.of("Descendants", "Region", 5, 3, 1, Arrays.asList("0|North", "1|Oslo", "3|South")));
  }

  @ParameterizedTest
  @MethodSource("failedBatches")
  void aFailedStagingBatchIsReplayedRowByRow(String criteria, String value, int width, int loaded, int errors,
    List<String> expected) throws Exception
  {
    // The width of M decides which member names fit.
    ODIStatistics stats = extract("METADATA_READER", "create table STG (N int, M varchar(" + width + "))",
        "N=sortid,M=MemberName", members("Region", criteria, value));

    // After the replay, each row that fits is loaded and each row that is too long counts as one
    // error.
    assertEquals(loaded, stats.successRows);
    assertEquals(errors, stats.errorRows);
    assertEquals(expected, rows("select * from STG order by N"));
  }
}
