/*
 * Abstract base for tests that need a folder of database outline and data files plus an in-memory
 * HSQLDB database. Before each test it writes two outlines (one with hierarchy, aliases, UDAs and
 * attributes), a data file and a users file under a fresh JUnit temp folder. It then sets the
 * folder in a system property and opens the database. After each test it drops every table. The
 * helpers write and read files in that folder, build connection option maps, and pass table
 * building and querying on to the static helpers of PlanningAdapterTest.
 */
package com.brinera.odi.essbase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.brinera.odi.planning.PlanningAdapterTest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** A stand-in Essbase folder with the BSO database Demo.Plan and the ASO database Demo.Agg. */
abstract class EssbaseTestSupport
{
  @TempDir
  Path dir;

  /**
   * Shared by every test of a subclass; the database name is fixed, so each test must start from
   * an empty schema.
   */
  Connection db;

  @BeforeEach
  void startStandIn() throws Exception
  {
    Files.createDirectories(dir.resolve("Demo"));
    write("Demo/Plan.otl", "database BSO", "dimension Period | time", "dimension Account | accounts",
        "dimension Region | none | Town Size", "dimension Town Size | attribute",
        "member Q1 | Period", "member Jan | Q1", "member Feb | Q1",
        "member Revenue | Account | alias=Income | uda=Key", "member Cost | Account | cons=- | expense=E",
        "member North | Region | attr.Town Size=Big | uda=Key",
        "member Oslo | North | alias=Capital | attr.Town Size=Big",
        "member Bergen | North | attr.Town Size=Small", "member South | Region",
        "member Big | Town Size", "member Small | Town Size");
    write("Demo/Plan.dat", "Jan|Revenue|Oslo|5.0", "Q1|Revenue|North|9.0");
    write("Demo/Agg.otl", "database ASO", "dimension Period | time", "dimension Account | accounts",
        "member Jan | Period", "member Feb | Period", "member Revenue | Account");
    write("users.properties", "tester=pw");
    // Each test overwrites this JVM-wide property with its own temp folder.
    System.setProperty("essbase.standin.dir", dir.toString());
    // The URL settings are HSQLDB options: char_literal=false types quoted literals as VARCHAR
    // rather than padded CHAR, and get_column_name=false makes getColumnName return the column
    // label.
    db = DriverManager.getConnection("jdbc:hsqldb:mem:essbase;sql.char_literal=false;get_column_name=false", "SA", "");
  }

  @AfterEach
  void stopStandIn() throws Exception
  {
    // A named in-memory HSQLDB database outlives its connections, so without this drop the next
    // test's create table would find the tables already there.
    db.createStatement().execute("drop schema public cascade");
    db.close();
  }

  void write(String file, String... lines) throws Exception
  {
    // Lines are joined with '\n' and a final newline is added; an existing file is overwritten.
    Files.write(dir.resolve(file), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
  }

  List<String> lines(String file) throws Exception
  {
    return Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8);
  }

  /**
   * Returns a new mutable map on each call, so a test can change or add keys without affecting
   * other tests.
   */
  Map<String, Object> connection(String database)
  {
    Map<String, Object> p = new HashMap<String, Object>();
    p.put("SERVER", "localhost");
    p.put("PORT", "1423");
    p.put("USER", "tester");
    p.put("PASSWORD", "pw");
    p.put("APPLICATION_NAME", "Demo");
    p.put("DATABASE_NAME", database);
    p.put("LOG_ENABLED", Boolean.FALSE);
    p.put("ABORT_ON_PRE_MAXL_ERROR", Boolean.TRUE);
    return p;
  }

  ResultSet table(String name, String columns, String... rows) throws Exception
  {
    return PlanningAdapterTest.table(db, name, columns, rows);
  }

  List<String> rows(String sql) throws Exception
  {
    return PlanningAdapterTest.rows(db, sql);
  }
}
