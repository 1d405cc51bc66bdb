/*
 * Runs the Planning and Essbase adapter classes from the command line in the way knowledge-module
 * scripts call them. main first builds one option map from built-in defaults overlaid with
 * KEY=VALUE arguments, converting booleans and a few numeric keys. It then dispatches on args[0]:
 * delete and rename go to the Essbase member classes, extract and load go through a reader or
 * writer from HypAppConnectionFactory, and any other command reverse-engineers into the work
 * repository and lists the columns it holds. print writes the rows of a result set.
 */
package examples;

import com.brinera.odi.common.ODIModelImporter;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.connection.HypAppConnectionFactory;
import com.brinera.odi.connection.IHypAppReader;
import com.brinera.odi.connection.IHypAppWriter;
import com.brinera.odi.essbase.ODIEssbaseDeleteMembers;
import com.brinera.odi.essbase.ODIEssbaseRenameMembers;
import com.brinera.odi.planning.ODIPlanningScraper;
import com.brinera.odi.planning.ODIPlanningWriter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * Plays the knowledge-module scripts that drive the Planning adapter and, with APP_TYPE=ESSBASE,
 * the Essbase adapter. Usage:
 * <pre>
 * PlanningKm scrape|import|load|extract|delete|rename KEY=VALUE ...
 * </pre>
 * Connection keys: SERVER, PORT, USER, PASSWORD, APPLICATION_NAME. Reverse-engineering (scrape,
 * import) writes to the work repository REP_URL (REP_USER, REP_PASSWORD) under MODEL_ID or
 * MOD_GUID, creating its tables from schema/work.sql when they are missing. A load reads QUERY
 * from SOURCE_URL (SOURCE_USER, SOURCE_PASSWORD) into DIMENSION; the other keys are the
 * knowledge-module options, with the defaults below. Essbase adds DATABASE_NAME; an extract
 * (READER_TYPE) fills STAGING_TABLE_NAME in the database STAGING_URL (created by STAGING_DDL when
 * missing) and prints it; delete and rename take MEMBER (and NEW_NAME).
 */
public class PlanningKm
{
  public static void main(String[] args) throws Exception
  {
    Map<String, Object> p = new HashMap<String, Object>();
    // In the Java source these are the option defaults; ERR_ROW_DELIMITER is the four characters
    // backslash, r, backslash, n rather than control characters.
    String[] defaults = {"PORT=11333", "MODEL_ID=1", "REP_USER=SA", "REP_PASSWORD=", "SOURCE_USER=SA",
        "SOURCE_PASSWORD=", "CREATE_UDA_TARGET=true", "LOG_ENABLED=false", "LOG_FILE_NAME=target/planning.log",
        "LOG_ERRORS=false", "ERR_LOG_HEADER_ROW=true", "ERR_COL_DELIMITER=,", "ERR_ROW_DELIMITER=\\r\\n",
        "ERR_TEXT_DELIMITER=\"", "MAXIMUM_ERRORS_ALLOWED=0", "SORT_IN_PARENT_CHILD=false",
        "LOAD_ORDER_BY_INPUT=false", "REFRESH_DATABASE=false", "APP_TYPE=PLANNING", "WRITER_TYPE=DATA_WRITER",
        "READER_TYPE=DATA_READER", "ABORT_ON_PRE_MAXL_ERROR=false", "RUN_CALC_SCRIPT_ONLY=false",
        "MULTIPLE_DATA_COLUMNS=false", "EXTRACT_ATTRIBUTE_MEMBERS=false", "RESTRUCTURE_DATABASE=KEEP_ALL_DATA"};
    // Defaults are read before the arguments, so "PORT=9000" replaces the default 11333; args
    // starts at index 1 because args[0] is the command.
    for (String[] list : new String[][] {defaults, args}) {
      for (int i = list == args ? 1 : 0; i < list.length; i++) {
        // The key ends at the first '=', so the value may itself contain '='; an entry without '='
        // throws here.
        String key = list[i].substring(0, list[i].indexOf('='));
        String value = list[i].substring(key.length() + 1);
        // Only the exact texts "true" and "false" become Boolean objects; "TRUE" and numbers stay
        // strings.
        boolean flag = value.equals("true") || value.equals("false");
        p.put(key, flag ? (Object) Boolean.valueOf(value) : value);
      }
    }
    for (String key : new String[] {"MAXIMUM_ERRORS_ALLOWED", "COMMIT_INTERVAL", "BUFFER_ID", "BUFFER_SIZE", "GROUP_ID"}) {
      // These keys become Integer only when present, so "MAXIMUM_ERRORS_ALLOWED=0" yields 0 while
      // a missing COMMIT_INTERVAL stays null.
      if (p.get(key) != null) p.put(key, Integer.valueOf((String) p.get(key)));
    }
    // DEBUG_ENABLED follows LOG_ENABLED and is therefore a Boolean as well.
    p.put("DEBUG_ENABLED", p.get("LOG_ENABLED"));
    // Any APP_TYPE other than ESSBASE selects Planning.
    int app = p.get("APP_TYPE").equals("ESSBASE") ? HypAppConnectionFactory.APP_ESSBASE
        : HypAppConnectionFactory.APP_PLANNING;

    if (args[0].equals("delete")) {
      // delete and rename ignore APP_TYPE and always use the Essbase classes, each given its own
      // copy of the map.
      new ODIEssbaseDeleteMembers(new HashMap<String, Object>(p), (String) p.get("MEMBER")).deleteMem();
      return;
    }
    if (args[0].equals("rename")) {
      new ODIEssbaseRenameMembers(new HashMap<String, Object>(p), (String) p.get("MEMBER"), (String) p.get("NEW_NAME"))
          .rename();
      return;
    }
    if (args[0].equals("extract")) {
      Connection staging = DriverManager.getConnection((String) p.get("STAGING_URL"), (String) p.get("SOURCE_USER"),
          (String) p.get("SOURCE_PASSWORD"));
      try {
        String table = (String) p.get("STAGING_TABLE_NAME");
        // The table is created only when STAGING_DDL is given and the metadata lookup finds no
        // table of that name; the lookup uses the name as written, so its case must match how the
        // database stores it.
        if (p.get("STAGING_DDL") != null && !staging.getMetaData().getTables(null, null, table, null).next()) {
          staging.createStatement().execute((String) p.get("STAGING_DDL"));
        }
        // The reader receives the staging connection through the option map, not as an argument.
        p.put("DATABASE_CONNECTION", staging);
        IHypAppReader reader = HypAppConnectionFactory.getAppReader(app, p);
        reader.beginExtract(p);
        System.out.println(reader.extract());
        // The staging table is printed after extract returns, showing what the reader wrote.
        print(staging.createStatement().executeQuery("select * from " + table));
      } finally {
        staging.close();
      }
      return;
    }
    if (args[0].equals("load")) {
      IHypAppWriter writer = HypAppConnectionFactory.getAppWriter(app, p);
      // beginLoad takes the options before any rows are read.
      writer.beginLoad(p);
      Connection source = DriverManager.getConnection((String) p.get("SOURCE_URL"), (String) p.get("SOURCE_USER"),
          (String) p.get("SOURCE_PASSWORD"));
      try {
        ResultSet rs = source.createStatement().executeQuery((String) p.get("QUERY"));
        ODIStatistics stats;
        if (writer instanceof ODIPlanningWriter) {
          // as the Planning host does, the writer is handed the query's column labels
          String[] labels = new String[rs.getMetaData().getColumnCount()];
          // JDBC column labels are 1-based, the array 0-based, so label i + 1 goes to slot i.
          for (int i = 0; i < labels.length; i++) labels[i] = rs.getMetaData().getColumnLabel(i + 1);
          stats = ((ODIPlanningWriter) writer).loadData(rs, labels);
        } else {
          stats = writer.loadData(rs);
        }
        System.out.println(stats);
      } finally {
        source.close();
      }
      return;
    }

    Connection rep = DriverManager.getConnection((String) p.get("REP_URL"), (String) p.get("REP_USER"),
        (String) p.get("REP_PASSWORD"));
    try {
      // The work schema is created only when SNP_REV_TABLE is missing, so a second run keeps what
      // earlier runs reverse-engineered.
      if (!rep.getMetaData().getTables(null, null, "SNP_REV_TABLE", null).next()) {
        ScriptUtils.executeSqlScript(rep, new ClassPathResource("schema/work.sql"));
      }
      // MODEL_ID, default "1", is parsed even when MOD_GUID is given and then goes unused.
      int modelId = Integer.parseInt((String) p.get("MODEL_ID"));
      if (args[0].equals("scrape")) {
        Map<String, Object> source = new HashMap<String, Object>(p);
        // Only the scraper gets SERVER and PORT joined: SERVER=plan1 with the default port becomes
        // "plan1:11333".
        source.put("SERVER", p.get("SERVER") + ":" + p.get("PORT"));
        Map<String, Object> repProps = new HashMap<String, Object>();
        // The driver class is looked up from REP_URL, so the matching JDBC driver must already be
        // loaded.
        repProps.put("DRIVER", DriverManager.getDriver((String) p.get("REP_URL")).getClass().getName());
        repProps.put("URL", p.get("REP_URL"));
        repProps.put("USER", p.get("REP_USER"));
        repProps.put("PASSWORD", p.get("REP_PASSWORD"));
        ODIPlanningScraper scraper = new ODIPlanningScraper(modelId, source, repProps,
            ((Boolean) p.get("CREATE_UDA_TARGET")).booleanValue(), ((Boolean) p.get("LOG_ENABLED")).booleanValue(),
            (String) p.get("LOG_FILE_NAME"));
        try {
          scraper.startReverse();
        } finally {
          // cleanUp runs whether or not startReverse succeeds.
          scraper.cleanUp();
        }
      } else {
        // A MOD_GUID takes precedence over MODEL_ID.
        ODIModelImporter importer = p.get("MOD_GUID") != null
            ? new ODIModelImporter((String) p.get("MOD_GUID"),
                HypAppConnectionFactory.getAppConnection(app, p), rep, p)
            : new ODIModelImporter(modelId, HypAppConnectionFactory.getAppConnection(app, p), rep, p);
        importer.importModels();
      }
      ResultSet rs = rep.createStatement().executeQuery(
          "select I_MOD, MOD_GUID, TABLE_NAME, COL_NAME, POS from SNP_REV_COL order by I_MOD, MOD_GUID, TABLE_NAME, POS");
      while (rs.next()) {
        // A column's model is shown by I_MOD when set, otherwise by MOD_GUID.
        System.out.println((rs.getString(1) != null ? rs.getString(1) : rs.getString(2)) + " " + rs.getString(3)
            + "." + rs.getString(4) + " (" + rs.getInt(5) + ")");
      }
    } finally {
      rep.close();
    }
  }

  private static void print(ResultSet rs) throws Exception
  {
    while (rs.next()) {
      StringBuilder row = new StringBuilder();
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
        // Columns are joined with " | "; a SQL NULL is printed as the word null.
        row.append(i > 1 ? " | " : "").append(rs.getString(i));
      }
      System.out.println(row);
    }
  }
}
