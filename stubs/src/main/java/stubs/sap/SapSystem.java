/*
 * Stand-in for an SAP ABAP application server as the SAP JCo 3 client library reaches it (no
 * registry serves the library, and the real server is a whole host system). It runs in-process: a
 * destination reaches it only when its application-server (or message-server) host is this machine
 * and its user and password match the settings below; otherwise the call fails as JCo fails.
 * It holds function modules: for each its parameters and a handler in Java. Uploaded programs,
 * background jobs and the application server's files are kept in a folder, so that one run can
 * upload and a later one execute.
 *
 * Settings (system properties, read at each call):
 *   sap.system.dir       folder of the system's state (default: <java.io.tmpdir>/sap-system):
 *                        programs/ (installed programs), jobs/, applog/, files/ (the file system
 *                        that programs write to)
 *   sap.system.user      the user that may log on
 *   sap.system.password  its password
 *   sap.system.r3name    the system ID (default S4H)
 *   sap.system.absent    function modules the system lacks, comma-separated
 *   sap.system.version   the version ZODI_GET_VERSION answers (default 40)
 *   sap.system.jobtime   how long a background job runs, in ms (default 3000)
 */
package stubs.sap;

import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SapSystem
{
  /** What a function module does when called. */
  interface Handler
  {
    void run(Call call) throws IOException;
  }

  /** A function module: its parameters ("NAME TAB(F1,F2) STRUCT{F1,F2}") and its handler. */
  static final class Module
  {
    final String name;
    final String imports;
    final String exports;
    final String tables;
    final Handler handler;

    Module(String name, String imports, String exports, String tables, Handler handler)
    {
      this.name = name;
      this.imports = imports;
      this.exports = exports;
      this.tables = tables;
      this.handler = handler;
    }
  }

  private static final String RETURN = "ET_FILE_RETURN(TYPE,MESSAGE,MESSAGE_V1,MESSAGE_V2,MESSAGE_V3,MESSAGE_V4)";

  private static final Map<String, Module> MODULES = new LinkedHashMap<String, Module>();

  static
  {
    String wrapper = "MODE PROGRAMNAME LV_TASK FUNCTION EXEC_AND_DEL IV_BACKGROUND";
    String program = "PROGRAM(LINE) WRITES(ZEILE)";
    module("RFC_ABAP_INSTALL_AND_RUN", "MODE PROGRAMNAME", "ERRORMESSAGE", program, SapSystem::installAndRun);
    module("ZODI_UPLOAD_INSTALL_WRAPPER", wrapper, "ERRORMESSAGE", program + " ET_FILE_RETURN(TYPE,MESSAGE)",
           SapSystem::installAndRun);
    module("ZRFC_UPLOAD_INSTALL_WRAPPER", wrapper, "ERRORMESSAGE", program + " ET_FILE_RETURN(TYPE,MESSAGE)",
           SapSystem::installAndRun);
    module("ZODI_RFC_ABAP_INSTALL_AND_RUN", "MODE PROGRAMNAME EXEC_AND_DEL", "ERRORMESSAGE", program,
           SapSystem::installAndRun);
    module("ZRFC_ABAP_INSTALL_AND_RUN", "MODE PROGRAMNAME EXEC_AND_DEL", "ERRORMESSAGE", program,
           SapSystem::installAndRun);
    module("ZODI_ABAP_SYNTAX_CHECK", "", "", "PROGRAM(LINE) ET_FILE_RETURN(TYPE,MESSAGE,ROW)", SapSystem::syntaxCheck);
    module("ZODI_BG_REPORT_SAVE_ACTV", "IV_PROGNAME IV_PACKAGE IV_PREFIX OBJECT IV_DESC IV_TRAN_LAYER{LAYER_SET,LAYER}",
           "", "ET_FILE_RETURN(TYPE,MESSAGE)", SapSystem::saveAndActivate);
    module("ZODI_BG_CONTROLLER",
           "IV_ACTION IV_JOBNAME IV_JOBCLASS IV_JOBCOUNT IV_DELIMITER IV_FILENAME IV_USER IV_PWD IV_HOST IV_HASHVALUE"
           + " IV_PATH IV_MAX_ROW_CNT IV_FETCH_BATCH_SIZE IV_PROGNAME IV_TMP_DIR_PATH IV_LOG_DIR_PATH I_CHAIN IV_CHAIN"
           + " IV_TIMEOUT IV_NOPLAN OHDEST OH_DBTABLE IV_REQUID_L IV_REQUID_H IV_HIERNAME IV_HIER_VERS IV_HIER_DATETO"
           + " IV_APPOBJ_NAME IV_SUBOBJ_NAME IV_EXT_ID IT_ODIVAR(FIELD,VAL)",
           "EV_JOBCOUNT EV_JOBSTATE EV_APIVERSION EV_EXT_ID",
           RETURN + " ET_JOBLOGTBL(ENTERDATE,ENTERTIME,MSGTYPE,TEXT)", SapSystem::controller);
    module("ZODI_GET_VERSION", "", "EX_VERSION", "",
           call -> call.exports.setValue("EX_VERSION", setting("version", "40")));
    // Probed by the connection check only
    for (String name : ("ZODI_RFC_DELETE_FTP_FILE ZODI_APPLOG ZODI_LOGMSG_ADD_TASK ZODI_LOGMSG_ADD"
                        + " ZODI_RFC_GET_TABLES ZODI_RFC_TABLE_KEYS ZODI_RFC_GET_TABLE_INDEXES ZODI_GET_SAP_MODULES"
                        + " ZODI_RFC_GET_FIELDS ZODI_INFOAREA_GETLIST ZODI_ODS_GETDETAILS ZODI_RSPC_API_CHAIN_START"
                        + " ZODI_IOBJ_GETDETAILS ZODI_CUBE_GETDETAILS ZODI_CUBE_SEARCH ZODI_GET_MAX_REQID"
                        + " ZODI_INFOAREA_GETDETAILS ZODI_IOBJ_SEARCH ZODI_LKM_OPENHUB ZODI_ODSO_SEARCH"
                        + " ZODI_OHDEST_SEARCH").split(" "))
    {
      module(name, "", "", "", call -> { });
    }
  }

  private SapSystem()
  {
  }

  private static void module(String name, String imports, String exports, String tables, Handler handler)
  {
    MODULES.put(name, new Module(name, imports, exports, tables, handler));
  }

  static String setting(String key, String defaultValue)
  {
    return System.getProperty("sap.system." + key, defaultValue);
  }

  /** @return the folder of the system's state, or one of its sub-folders */
  static File folder(String sub)
  {
    File dir = new File(setting("dir", new File(System.getProperty("java.io.tmpdir"), "sap-system").getPath()), sub);
    dir.mkdirs();
    return dir;
  }

  /** The JCo destination of the given settings (used by the stand-in's JCoDestinationManager). */
  public static JCoDestination destination(String name, Properties settings)
  {
    return new Destination(name, settings);
  }

  /** @return the module of that name, built in or installed, or null */
  static Module find(String name) throws IOException
  {
    String upper = name.toUpperCase();
    if (Arrays.asList(setting("absent", "").toUpperCase().split("\\s*,\\s*")).contains(upper))
    {
      return null;
    }
    Module module = MODULES.get(upper);
    if (module == null)
    {
      Properties program = Store.program(upper);
      if (program != null && "FUNCTION".equals(program.getProperty("kind")))
      {
        module = new Module(upper, program.getProperty("imports"), program.getProperty("exports"),
                            program.getProperty("tables"), SapSystem::runFunction);
      }
    }
    return module;
  }

  // ---------------------------------------------------------------------------------------------
  // Logon

  static boolean isThisMachine(String host)
  {
    try
    {
      InetAddress address = InetAddress.getByName(host);
      return address.isLoopbackAddress() || address.isAnyLocalAddress()
             || NetworkInterface.getByInetAddress(address) != null;
    }
    catch (IOException e)
    {
      return false;
    }
  }

  static final class Destination implements JCoDestination
  {
    private final String name;
    private final Properties settings;
    private final Repository repository = new Repository(this);

    Destination(String name, Properties settings)
    {
      this.name = name;
      this.settings = settings;
    }

    private String get(String key)
    {
      return settings.getProperty("jco.client." + key, "");
    }

    void logon() throws JCoException
    {
      String host = get("ashost").isEmpty() ? get("mshost") : get("ashost");
      if (host.isEmpty() || !isThisMachine(host))
      {
        throw new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION",
                               "Connect to SAP gateway failed\nConnection parameters: TYPE=A DEST=" + name + " ASHOST="
                               + host + " SYSNR=" + get("sysnr") + "\nERROR partner '" + host + ":33" + get("sysnr")
                               + "' not reached");
      }
      String user = setting("user", null);
      String password = setting("password", null);
      if (user == null || password == null || !user.equalsIgnoreCase(get("user")) || !password.equals(get("passwd")))
      {
        throw new JCoException(JCoException.JCO_ERROR_LOGON_FAILURE, "JCO_ERROR_LOGON_FAILURE",
                               "Name or password is incorrect (repeat logon)");
      }
    }

    public JCoRepository getRepository() throws JCoException
    {
      logon();
      return repository;
    }

    public JCoAttributes getAttributes() throws JCoException
    {
      logon();
      final String text = "DEST:                  " + name + "\nPARTNER_HOST:          "
                          + get("ashost") + get("mshost") + "\nSYSTNR:                " + get("sysnr")
                          + "\nSYSID:                 " + getR3Name() + "\nCLIENT:                " + get("client")
                          + "\nUSER:                  " + get("user").toUpperCase() + "\nLANGUAGE:              "
                          + get("lang") + "\n";
      // Only toString carries the logon data here. The anonymous object overrides nothing else,
      // whereas JCo's attributes object also hands out the system ID, client, user and language
      // through its own getters.
      return new JCoAttributes()
      {
        @Override
        public String toString()
        {
          return text;
        }
      };
    }

    public String getR3Name()
    {
      return setting("r3name", "S4H");
    }

    @Override
    public String toString()
    {
      return "Destination " + name + " [ashost=" + get("ashost") + get("mshost") + ", sysnr=" + get("sysnr") + ", client="
             + get("client") + ", user=" + get("user") + ", lang=" + get("lang") + "]";
    }
  }

  static final class Repository implements JCoRepository
  {
    private final Destination destination;
    private final Map<String, Module> templates = new HashMap<String, Module>();

    Repository(Destination destination)
    {
      this.destination = destination;
    }

    public synchronized JCoFunction getFunction(String name) throws JCoException
    {
      destination.logon();
      Module module = templates.get(name.toUpperCase());
      if (module == null)
      {
        try
        {
          module = find(name);
        }
        catch (IOException e)
        {
          throw new JCoException(104, "JCO_ERROR_SYSTEM_FAILURE", e.toString());
        }
        if (module == null)
        {
          return null;
        }
        templates.put(module.name, module);
      }
      return new Call(module);
    }

    public synchronized void removeFunctionTemplateFromCache(String name)
    {
      templates.remove(name.toUpperCase());
    }
  }

  /** One call of a function module. */
  static final class Call implements JCoFunction
  {
    final Module module;
    final SapRecord imports;
    final SapRecord exports;
    final SapRecord tables;

    Call(Module module)
    {
      this.module = module;
      imports = module.imports.trim().isEmpty() ? null : new SapRecord("INPUT", module.imports, false);
      exports = module.exports.trim().isEmpty() ? null : new SapRecord("OUTPUT", module.exports, false);
      tables = module.tables.trim().isEmpty() ? null : new SapRecord("TABLES", module.tables, false);
    }

    public JCoParameterList getImportParameterList()
    {
      return imports;
    }

    public JCoParameterList getExportParameterList()
    {
      return exports;
    }

    public JCoParameterList getTableParameterList()
    {
      return tables;
    }

    public void execute(JCoDestination destination) throws JCoException
    {
      ((Destination) destination).logon();
      // Every call of every module runs under one class-wide lock, so concurrent callers wait for
      // each other. A real application server serves separate sessions in parallel.
      synchronized (SapSystem.class)
      {
        try
        {
          module.handler.run(this);
        }
        catch (IOException e)
        {
          throw new JCoException(104, "JCO_ERROR_SYSTEM_FAILURE", module.name + ": " + e);
        }
      }
    }

    String in(String field)
    {
      return imports.hasField(field) ? imports.getString(field).trim() : "";
    }

    SapRecord table(String name)
    {
      return (SapRecord) tables.getTable(name);
    }

    /** Adds a message row to ET_FILE_RETURN, when the module has it. */
    void answer(String type, String message)
    {
      if (tables != null && tables.hasField("ET_FILE_RETURN"))
      {
        table("ET_FILE_RETURN").addRow(type, message);
      }
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Function modules

  private static final Pattern LITERAL = Pattern.compile("'(?:[^']|'')*'|`[^`]*`");

  private static final List<String> STATEMENTS = Arrays.asList(
      ("REPORT PROGRAM DATA TYPES CONSTANTS PARAMETER PARAMETERS SELECT-OPTIONS FIELD-SYMBOLS WRITE IF ELSEIF ELSE"
       + " ENDIF CASE WHEN ENDCASE DO ENDDO WHILE ENDWHILE LOOP ENDLOOP CALL PERFORM FORM ENDFORM FUNCTION ENDFUNCTION"
       + " MOVE CLEAR REFRESH FREE APPEND INSERT MODIFY DELETE READ SELECT ENDSELECT OPEN CLOSE TRANSFER CONCATENATE"
       + " SPLIT CONDENSE TRANSLATE REPLACE ASSIGN UNASSIGN EXIT CHECK RETURN CONTINUE SUBMIT COMMIT ROLLBACK MESSAGE"
       + " DESCRIBE SORT START-OF-SELECTION END-OF-SELECTION INITIALIZATION").split(" "));

  /**
   * The syntax rule of the stand-in: a statement ends with a period before the next statement
   * begins (a line starting with a statement keyword that is not assigned to) and before the
   * program ends. Comment lines (*) and comments (") are skipped.
   *
   * @return per error, its row (from 1) and its message
   */
  static List<String[]> syntaxErrors(List<String> lines)
  {
    List<String[]> errors = new ArrayList<String[]>();
    int openRow = 0;
    for (int i = 0; i < lines.size(); i++)
    {
      String line = LITERAL.matcher(lines.get(i).trim()).replaceAll("''");
      line = (line.startsWith("*") ? "" : line.split("\"", -1)[0]).trim();
      if (line.isEmpty())
      {
        continue;
      }
      String[] words = line.split("[\\s:.,]+", 2);
      if (openRow > 0 && STATEMENTS.contains(words[0].toUpperCase()) && !(words.length > 1 && words[1].startsWith("=")))
      {
        errors.add(unclosed(lines, openRow));
        openRow = 0;
      }
      boolean closed = line.substring(line.lastIndexOf('.') + 1).trim().isEmpty();
      openRow = closed ? 0 : (openRow > 0 ? openRow : i + 1);
    }
    if (openRow > 0)
    {
      errors.add(unclosed(lines, openRow));
    }
    return errors;
  }

  /** @return the error of the statement that begins on the row (from 1) and has no period */
  private static String[] unclosed(List<String> lines, int row)
  {
    return new String[] { String.valueOf(row), "Statement is not closed with a period: " + lines.get(row - 1).trim() };
  }

  private static List<String> lines(SapRecord table, String field)
  {
    List<String> lines = new ArrayList<String>();
    for (int r = 0; r < table.getNumRows(); r++)
    {
      table.setRow(r);
      lines.add(table.getString(field));
    }
    return lines;
  }

  /** ZODI_ABAP_SYNTAX_CHECK: an E row per error, with its row; else one S row. */
  static void syntaxCheck(Call call)
  {
    List<String> program = lines(call.table("PROGRAM"), "LINE");
    SapRecord result = call.table("ET_FILE_RETURN");
    for (String[] error : syntaxErrors(program))
    {
      result.addRow("E", error[1], error[0]);
    }
    if (result.getNumRows() == 0)
    {
      result.addRow("S", "No syntax errors in " + program.size() + " lines", "0");
    }
  }

  private static final Pattern QUOTED = Pattern.compile("'((?:[^']|'')*)'");

  /** @return the quoted names that follow "<key> =" in the program text, in order */
  private static List<String> assigned(String text, String key)
  {
    List<String> names = new ArrayList<String>();
    Matcher m = Pattern.compile("(?i)" + Pattern.quote(key) + "\\s*=\\s*'([^']*)'").matcher(text);
    while (m.find())
    {
      names.add(m.group(1).trim().toUpperCase());
    }
    return names;
  }

  /**
   * RFC_ABAP_INSTALL_AND_RUN and the ZODI/ZRFC wrappers: keep the program lines; with IV_BACKGROUND
   * the program is a report, installed (not yet active) under its name; else it is run: an uploader
   * that creates a function module (FUNCTION_CREATE_REMOTE) installs that module with its
   * parameters and the lines it inserts, any other program is kept under its name.
   */
  static void installAndRun(Call call) throws IOException
  {
    String name = call.in("PROGRAMNAME").toUpperCase();
    List<String> program = lines(call.table("PROGRAM"), "LINE");
    List<String[]> errors = syntaxErrors(program);
    String message;
    if (name.isEmpty() || !errors.isEmpty())
    {
      message = name.isEmpty() ? "No program name given"
                : "Syntax error in program " + name + ", row " + errors.get(0)[0] + ": " + errors.get(0)[1];
      call.exports.setValue("ERRORMESSAGE", message);
      call.table("WRITES").addRow(message);
      call.answer("E", message);
      return;
    }
    String text = String.join("\n", program);
    Properties installed = new Properties();
    List<String> source = program;
    if ("X".equals(call.in("IV_BACKGROUND")))
    {
      installed.setProperty("kind", "REPORT");
      installed.setProperty("active", "false");
      message = "Report " + name + " uploaded (" + program.size() + " lines), not yet active";
    }
    else if (text.toUpperCase().contains("FUNCTION_CREATE_REMOTE"))
    {
      List<String> functions = assigned(text, "funcname");
      name = functions.get(functions.size() - 1);
      List<String> tables = assigned(text, "wa_tab-parameter");
      StringBuilder tableFields = new StringBuilder(tables.contains("ET_FILE_RETURN") ? "" : RETURN);
      for (String table : tables)
      {
        tableFields.append(' ').append(table.equals("ET_FILE_RETURN") ? RETURN : table + "(LINE)");
      }
      List<String> groups = assigned(text, "function_pool");
      installed.setProperty("kind", "FUNCTION");
      installed.setProperty("group", groups.isEmpty() ? "" : groups.get(0));
      installed.setProperty("imports", String.join(" ", assigned(text, "wa_imp-parameter")));
      installed.setProperty("exports", String.join(" ", assigned(text, "wa_exp-parameter")));
      installed.setProperty("tables", tableFields.toString().trim());
      source = new ArrayList<String>();
      for (String line : program)
      {
        Matcher m = QUOTED.matcher(line);
        if (line.trim().toUpperCase().startsWith("INSERT '") && m.find())
        {
          source.add(m.group(1).replace("''", "'"));
        }
      }
      message = "Function module " + name + " installed in function group " + installed.getProperty("group")
                + " (" + source.size() + " lines)";
    }
    else
    {
      installed.setProperty("kind", "REPORT");
      installed.setProperty("active", "true");
      message = "Program " + name + " installed and run (" + program.size() + " lines)";
    }
    // On success the program is only stored, never executed, and WRITES gets no rows. SAP's
    // RFC_ABAP_INSTALL_AND_RUN generates and runs the report and returns its list output in
    // WRITES.
    Store.saveProgram(name, installed, source);
    call.exports.setValue("ERRORMESSAGE", "");
    call.answer("S", message);
    call.answer("S", "SUCCESS");
  }

  /** ZODI_BG_REPORT_SAVE_ACTV: activates an uploaded report in a package, on a new transport request. */
  static void saveAndActivate(Call call) throws IOException
  {
    String name = call.in("IV_PROGNAME").toUpperCase();
    String prefix = call.in("IV_PREFIX").toUpperCase();
    Properties report = Store.program(name);
    if (report == null || !"REPORT".equals(report.getProperty("kind")))
    {
      call.answer("E", "Report " + name + " does not exist");
      return;
    }
    if (!name.startsWith(prefix))
    {
      call.answer("E", "Report name " + name + " does not start with the prefix " + prefix);
      return;
    }
    SapRecord layer = (SapRecord) call.imports.getStructure("IV_TRAN_LAYER");
    String transport = setting("r3name", "S4H") + "K9" + String.format("%05d", Store.next("transport"));
    report.setProperty("active", "true");
    report.setProperty("package", call.in("IV_PACKAGE"));
    report.setProperty("transport", transport);
    report.setProperty("layer", layer.getString("LAYER"));
    Store.saveProgram(name, report, null);
    call.answer("S", "Report " + name + " saved and activated in package " + call.in("IV_PACKAGE")
                     + " on transport request " + transport + " (" + call.in("IV_DESC") + ")");
  }

  /** An installed function module: writes one line with the import values it got to IV_FILENAME. */
  static void runFunction(Call call) throws IOException
  {
    String file = call.in("IV_FILENAME");
    if (file.isEmpty())
    {
      call.answer("E", "No output file: IV_FILENAME is empty");
      return;
    }
    File written = Store.appendLine(file, valuesLine(call.imports == null ? Collections.<String, Object>emptyMap()
                                                     : call.imports.values(), null));
    call.answer("S", "Output file " + written + ": 1 line written");
  }

  /** @return "NAME=value, ..." of the values given, then of the variables (FIELD, VAL rows) */
  static String valuesLine(Map<String, Object> values, SapRecord variables)
  {
    StringBuilder line = new StringBuilder();
    for (Map.Entry<String, Object> value : values.entrySet())
    {
      if (!(value.getValue() instanceof SapRecord) && !value.getValue().toString().isEmpty())
      {
        line.append(line.length() == 0 ? "" : ", ").append(value.getKey()).append('=').append(value.getValue());
      }
    }
    for (int r = 0; variables != null && r < variables.getNumRows(); r++)
    {
      variables.setRow(r);
      line.append(line.length() == 0 ? "" : ", ").append(variables.getString("FIELD")).append('=')
          .append(variables.getString("VAL"));
    }
    return line.toString();
  }

  private static final List<String> JOB_FIELDS = Arrays.asList("IV_ACTION", "IV_JOBNAME", "IV_JOBCLASS", "IV_JOBCOUNT",
                                                               "IV_PROGNAME", "IV_EXT_ID", "IT_ODIVAR");

  /**
   * ZODI_BG_CONTROLLER. JOB_STATE, JOB_LOG, LOG_DISP, JOB_SPOOL, JOB_ABORT, SPOOL_CLR and LOG_DEL
   * act on the job IV_JOBNAME / IV_JOBCOUNT; any other action submits a job that runs the active
   * report IV_PROGNAME for sap.system.jobtime ms and then writes the values it got to IV_FILENAME.
   */
  static void controller(Call call) throws IOException
  {
    String action = call.in("IV_ACTION").toUpperCase();
    SapRecord result = call.table("ET_FILE_RETURN");
    SapRecord jobLog = call.table("ET_JOBLOGTBL");
    result.clear();
    jobLog.clear();
    if (!Arrays.asList("JOB_STATE", "JOB_LOG", "LOG_DISP", "JOB_SPOOL", "JOB_ABORT", "SPOOL_CLR", "LOG_DEL").contains(action))
    {
      submit(call, action);
      return;
    }
    Job job = Job.find(call.in("IV_JOBNAME"), call.in("IV_JOBCOUNT"));
    if (job == null && !action.equals("LOG_DEL") && !action.equals("LOG_DISP"))
    {
      call.exports.setValue("EV_JOBSTATE", "");
      call.answer("E", "Job " + call.in("IV_JOBNAME") + " / " + call.in("IV_JOBCOUNT") + " does not exist");
      return;
    }
    if (job != null)
    {
      job.advance();
      call.exports.setValue("EV_JOBCOUNT", job.count);
      call.exports.setValue("EV_JOBSTATE", job.state());
    }
    File appLog = new File(folder("applog"), call.in("IV_EXT_ID") + ".log");
    if (action.equals("JOB_LOG"))
    {
      for (String entry : Store.readLines(job.file("joblog")))
      {
        jobLog.addRow((Object[]) entry.split("\\|", 4));
      }
    }
    else if (action.equals("LOG_DISP"))
    {
      for (String entry : call.in("IV_EXT_ID").isEmpty() ? Collections.<String>emptyList() : Store.readLines(appLog))
      {
        result.addRow((Object[]) entry.split("\\|", 2));
      }
    }
    else if (action.equals("JOB_SPOOL"))
    {
      for (String entry : Store.readLines(job.file("spool")))
      {
        result.addRow("S", entry);
      }
    }
    else if (action.equals("JOB_ABORT"))
    {
      if (!job.state().equals("RUNNING"))
      {
        call.answer("E", "Job " + job.name + " / " + job.count + " is not running (" + job.state() + ")");
        return;
      }
      job.log("A", "Job cancelled by JOB_ABORT");
      job.end("ABORTED");
      call.exports.setValue("EV_JOBSTATE", job.state());
      call.answer("S", "Job " + job.name + " / " + job.count + " aborted");
    }
    else if (action.equals("SPOOL_CLR"))
    {
      Files.deleteIfExists(job.file("spool").toPath());
      call.answer("S", "Spool of job " + job.name + " / " + job.count + " deleted");
    }
    else
    {
      Files.deleteIfExists(appLog.toPath());
      call.answer("S", "Application log " + call.in("IV_EXT_ID") + " deleted");
    }
  }

  private static void submit(Call call, String action) throws IOException
  {
    String program = call.in("IV_PROGNAME").toUpperCase();
    Map<String, Object> values = new LinkedHashMap<String, Object>(call.imports.values());
    values.keySet().removeAll(JOB_FIELDS);
    Job job = Job.create(call.in("IV_JOBNAME"), program, valuesLine(values, (SapRecord) call.imports.getTable("IT_ODIVAR")),
                         call.in("IV_FILENAME"));
    job.log("S", "Job started by action " + action);
    job.log("S", "Step 001 started (program " + program + ", user ID " + setting("user", "").toUpperCase() + ")");
    Properties report = Store.program(program);
    if (report == null || !"REPORT".equals(report.getProperty("kind")) || !"true".equals(report.getProperty("active")))
    {
      job.fail("Report " + program + (report == null ? " does not exist" : " is not active"));
    }
    call.exports.setValue("EV_JOBCOUNT", job.count);
    call.exports.setValue("EV_JOBSTATE", job.state());
    call.exports.setValue("EV_APIVERSION", "1");
    call.exports.setValue("EV_EXT_ID", job.extId);
    call.answer("S", "Job " + job.name + " / " + job.count + " submitted");
  }

  /** A background job, kept in jobs/<count>.properties with its job log and spool beside it. */
  static final class Job
  {
    final String count;
    final String name;
    final String extId;
    final Properties props;

    private Job(String count, Properties props)
    {
      this.count = count;
      this.props = props;
      name = props.getProperty("name");
      extId = props.getProperty("extId");
    }

    static Job create(String name, String program, String values, String file) throws IOException
    {
      String count = String.format("%08d", Store.next("job"));
      Properties props = new Properties();
      props.setProperty("name", name);
      props.setProperty("program", program);
      props.setProperty("values", values);
      props.setProperty("file", file);
      props.setProperty("state", "RUNNING");
      props.setProperty("ends", String.valueOf(System.currentTimeMillis() + Long.parseLong(setting("jobtime", "3000"))));
      props.setProperty("extId", "ODI" + count);
      Job job = new Job(count, props);
      job.save();
      return job;
    }

    static Job find(String name, String count) throws IOException
    {
      Properties props = Store.load(new File(folder("jobs"), count + ".properties"));
      return props == null || !props.getProperty("name").equalsIgnoreCase(name) ? null : new Job(count, props);
    }

    File file(String kind)
    {
      return new File(folder("jobs"), count + "." + kind);
    }

    String state()
    {
      return props.getProperty("state");
    }

    void save() throws IOException
    {
      Store.save(props, file("properties"));
    }

    void log(String type, String text) throws IOException
    {
      String now = new SimpleDateFormat("yyyyMMdd|HHmmss").format(new Date());
      Store.append(file("joblog"), now + "|" + type + "|" + text);
    }

    void end(String state) throws IOException
    {
      props.setProperty("state", state);
      log(state.equals("FINISHED") ? "S" : "A", "Job " + (state.equals("FINISHED") ? "finished" : "cancelled"));
      save();
    }

    void fail(String message) throws IOException
    {
      Store.append(new File(folder("applog"), extId + ".log"), "E|" + message);
      log("E", message);
      end("ABORTED");
    }

    /** Once its time is up, a running job runs its report and finishes. */
    void advance() throws IOException
    {
      if (!state().equals("RUNNING") || System.currentTimeMillis() < Long.parseLong(props.getProperty("ends")))
      {
        return;
      }
      String file = props.getProperty("file");
      if (file.isEmpty())
      {
        fail("No output file: IV_FILENAME is empty");
        return;
      }
      File written = Store.appendLine(file, props.getProperty("values"));
      Store.append(file("spool"), props.getProperty("values"));
      Store.append(new File(folder("applog"), extId + ".log"), "S|Output file " + written + ": 1 line written");
      log("S", "Output file " + written + " written");
      end("FINISHED");
    }
  }

  /** The folder's files. */
  public static final class Store
  {
    /** @return the properties of the file, or null when there is no such file */
    public static Properties load(File file) throws IOException
    {
      if (!file.isFile())
      {
        return null;
      }
      Properties props = new Properties();
      try (InputStream in = new FileInputStream(file))
      {
        props.load(in);
      }
      return props;
    }

    static void save(Properties props, File file) throws IOException
    {
      try (OutputStream out = new FileOutputStream(file))
      {
        props.store(out, null);
      }
    }

    static Properties program(String name) throws IOException
    {
      return load(new File(folder("programs"), name + ".properties"));
    }

    /** @param source  the program lines, or null to keep them */
    static void saveProgram(String name, Properties program, List<String> source) throws IOException
    {
      save(program, new File(folder("programs"), name + ".properties"));
      if (source != null)
      {
        Files.write(new File(folder("programs"), name + ".abap").toPath(), source, StandardCharsets.UTF_8);
      }
    }

    static long next(String counter) throws IOException
    {
      File file = new File(folder(""), "counters.properties");
      Properties counters = load(file);
      counters = counters == null ? new Properties() : counters;
      long next = Long.parseLong(counters.getProperty(counter, "0")) + 1;
      counters.setProperty(counter, String.valueOf(next));
      save(counters, file);
      return next;
    }

    static List<String> readLines(File file) throws IOException
    {
      return file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : Collections.<String>emptyList();
    }

    static void append(File file, String line) throws IOException
    {
      Files.write(file.toPath(), Collections.singletonList(line), StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                  StandardOpenOption.APPEND);
    }

    /** Appends a line to a file of the application server (under files/). */
    static File appendLine(String name, String line) throws IOException
    {
      File file = new File(folder("files"), name);
      file.getParentFile().mkdirs();
      append(file, line);
      return file;
    }
  }
}
