package examples;

import com.brinera.odi.common.ODIModelImporter;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.connection.HypAppConnectionFactory;
import com.brinera.odi.connection.IHypAppWriter;
import com.brinera.odi.planning.ODIPlanningScraper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * Plays the knowledge-module scripts that drive the Planning adapter. Usage:
 * <pre>
 * PlanningKm scrape|import|load KEY=VALUE ...
 * </pre>
 * Connection keys: SERVER, PORT, USER, PASSWORD, APPLICATION_NAME. Reverse-engineering (scrape,
 * import) writes to the work repository REP_URL (REP_USER, REP_PASSWORD) under MODEL_ID or
 * MOD_GUID, creating its tables from schema/work.sql when they are missing. A load reads QUERY
 * from SOURCE_URL (SOURCE_USER, SOURCE_PASSWORD) into DIMENSION; the other keys are the
 * knowledge-module options, with the defaults below.
 */
public class PlanningKm
{
  public static void main(String[] args) throws Exception
  {
    Map<String, Object> p = new HashMap<String, Object>();
    String[] defaults = {"PORT=11333", "MODEL_ID=1", "REP_USER=SA", "REP_PASSWORD=", "SOURCE_USER=SA",
        "SOURCE_PASSWORD=", "CREATE_UDA_TARGET=true", "LOG_ENABLED=false", "LOG_FILE_NAME=target/planning.log",
        "LOG_ERRORS=false", "ERR_LOG_HEADER_ROW=true", "ERR_COL_DELIMITER=,", "ERR_ROW_DELIMITER=\\r\\n",
        "ERR_TEXT_DELIMITER=\"", "MAXIMUM_ERRORS_ALLOWED=0", "SORT_IN_PARENT_CHILD=false",
        "LOAD_ORDER_BY_INPUT=false", "REFRESH_DATABASE=false"};
    for (String[] list : new String[][] {defaults, args}) {
      for (int i = list == args ? 1 : 0; i < list.length; i++) {
        String key = list[i].substring(0, list[i].indexOf('='));
        String value = list[i].substring(key.length() + 1);
        boolean flag = value.equals("true") || value.equals("false");
        p.put(key, flag ? (Object) Boolean.valueOf(value) : value);
      }
    }
    p.put("MAXIMUM_ERRORS_ALLOWED", Integer.valueOf((String) p.get("MAXIMUM_ERRORS_ALLOWED")));
    p.put("DEBUG_ENABLED", p.get("LOG_ENABLED"));

    if (args[0].equals("load")) {
      IHypAppWriter writer = HypAppConnectionFactory.getAppWriter(HypAppConnectionFactory.APP_PLANNING, p);
      writer.beginLoad(p);
      Connection source = DriverManager.getConnection((String) p.get("SOURCE_URL"), (String) p.get("SOURCE_USER"),
          (String) p.get("SOURCE_PASSWORD"));
      try {
        ResultSet rs = source.createStatement().executeQuery((String) p.get("QUERY"));
        ODIStatistics stats = writer.loadData(rs);
        System.out.println(stats);
      } finally {
        source.close();
      }
      return;
    }

    Connection rep = DriverManager.getConnection((String) p.get("REP_URL"), (String) p.get("REP_USER"),
        (String) p.get("REP_PASSWORD"));
    try {
      if (!rep.getMetaData().getTables(null, null, "SNP_REV_TABLE", null).next()) {
        ScriptUtils.executeSqlScript(rep, new ClassPathResource("schema/work.sql"));
      }
      int modelId = Integer.parseInt((String) p.get("MODEL_ID"));
      if (args[0].equals("scrape")) {
        Map<String, Object> source = new HashMap<String, Object>(p);
        source.put("SERVER", p.get("SERVER") + ":" + p.get("PORT"));
        Map<String, Object> repProps = new HashMap<String, Object>();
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
          scraper.cleanUp();
        }
      } else {
        ODIModelImporter importer = p.get("MOD_GUID") != null
            ? new ODIModelImporter((String) p.get("MOD_GUID"),
                HypAppConnectionFactory.getAppConnection(HypAppConnectionFactory.APP_PLANNING, p), rep, p)
            : new ODIModelImporter(modelId,
                HypAppConnectionFactory.getAppConnection(HypAppConnectionFactory.APP_PLANNING, p), rep, p);
        importer.importModels();
      }
      ResultSet rs = rep.createStatement().executeQuery(
          "select I_MOD, MOD_GUID, TABLE_NAME, COL_NAME, POS from SNP_REV_COL order by I_MOD, MOD_GUID, TABLE_NAME, POS");
      while (rs.next()) {
        System.out.println((rs.getString(1) != null ? rs.getString(1) : rs.getString(2)) + " " + rs.getString(3)
            + "." + rs.getString(4) + " (" + rs.getInt(5) + ")");
      }
    } finally {
      rep.close();
    }
  }
}
