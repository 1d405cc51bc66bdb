/*
 * Checks over JCo 3 which custom function modules an SAP system has installed. createPool writes a
 * destination properties file from the static connection fields if none exists, resolves that
 * destination by name and fetches its repository. checkRFC then looks for one ERP marker function
 * and one BW marker function. For each marker found, it logs whether every function in the common
 * list and in that system's list exists. All output goes through System.out, which createLogFile
 * may first redirect to a log file in the working directory.
 */
package oracle.odi.sap.km.test;

import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.ext.DestinationDataProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Properties;

public class JCo3Handler {

  /**
   * dest is read by checkCommonRFC, checkbwRFC and checkERPRFC, so createPool or checkRFC must run
   * before them; until then dest is null.
   */
  JCoDestination dest;
  JCoRepository repository;
  
  /**
   * logger is only ever null-checked. It decides whether createPool prints one extra hint line,
   * and createLogFile reports errors to it when it is set.
   */
  public static PrintStream logger = null;
  /**
   * These static values are shared by every instance and overwritten by the two-argument
   * constructor. Together they name the destination and its file, for example
   * "ODI_SAP_CON_POOL.jcoDestination" in the working directory.
   */
  static String ABAP_AS_POOL = "ODI_SAP_CON_POOL";
  static String destFileExt = "jcoDestination";
  /**
   * These logon values are used only by setSAPConnection. They have no effect once the destination
   * file exists, because createDataFile never overwrites it.
   */
  static String SAP_CLIENT = "800";
  static String SAP_USER_ID = "DEMOUSER";
  static String SAP_PASSWORD = "<SAP_PASSWORD>";
  static String SAP_HOST = "10.30.2.71";
  static String SAP_SYS_NUM = "20";
  static String SAP_LN = "EN";
  
  /**
   * This first group is the common function list checked on both ERP and BW systems.
   */
  private static final String GET_SAP_RFC_ABAP_INSTALL_AND_RUN_RFC = "ZODI_RFC_ABAP_INSTALL_AND_RUN";
  private static final String GET_SAP_UPLOAD_INSTALL_WRAPPER_RFC = "ZODI_UPLOAD_INSTALL_WRAPPER";
  private static final String GET_SAP_ABAP_SYNTAX_RFC = "ZODI_ABAP_SYNTAX_CHECK";
  private static final String GET_SAP_RFC_DELETE_FTP_FILE_RFC = "ZODI_RFC_DELETE_FTP_FILE";
  private static final String GET_SAP_APPLOG_RFC = "ZODI_APPLOG";
  private static final String GET_SAP_LOGMSG_ADD_TASK_RFC = "ZODI_LOGMSG_ADD_TASK";
  private static final String GET_SAP_LOGMSG_ADD_RFC = "ZODI_LOGMSG_ADD";
  private static final String GET_SAP_BG_CONTROLLER_RFC = "ZODI_BG_CONTROLLER";
  private static final String GET_SAP_BG_REPORT_SAVE_ACTV_RFC = "ZODI_BG_REPORT_SAVE_ACTV";
  private static final String GET_SAP_GET_VERSION_RFC = "ZODI_GET_VERSION";
  
  /**
   * This group is the BW list. The ODS details function further down is the marker that checkRFC
   * uses to recognise a BW system.
   */
  private static final String GET_SAP_RSPC_API_CHAIN_START_RFC = "ZODI_RSPC_API_CHAIN_START";
  private static final String GET_SAP_CUBE_SEARCH_RFC = "ZODI_CUBE_SEARCH";
  private static final String GET_SAP_IOBJ_SEARCH_RFC = "ZODI_IOBJ_SEARCH";
  private static final String GET_SAP_ODSO_SEARCH_RFC = "ZODI_ODSO_SEARCH";
  private static final String GET_SAP_OHDEST_SEARCH_RFC = "ZODI_OHDEST_SEARCH";
  private static final String GET_SAP_INFOAREA_GETLIST_RFC = "ZODI_INFOAREA_GETLIST";
  private static final String GET_SAP_INFOAREA_GETDETAILS_RFC = "ZODI_INFOAREA_GETDETAILS";
  private static final String GET_SAP_IOBJ_GETDETAILS_RFC = "ZODI_IOBJ_GETDETAILS";
  private static final String GET_SAP_CUBE_GETDETAILS_RFC = "ZODI_CUBE_GETDETAILS";
  private static final String GET_SAP_ODS_DETAILS_RFC = "ZODI_ODS_GETDETAILS";
  private static final String GET_SAP_LKM_OPENHUB_RFC = "ZODI_LKM_OPENHUB";
  private static final String GET_SAP_MAX_REQID_RFC = "ZODI_GET_MAX_REQID";
  
  /**
   * This group is the ERP list. The table keys function is the marker that checkRFC uses to
   * recognise an ERP system.
   */
  private static final String GET_SAP_GET_SAP_MODULES_RFC = "ZODI_GET_SAP_MODULES";
  
  private static final String GET_SAP_GET_TABLES_RFC = "ZODI_RFC_GET_TABLES";
  
  private static final String GET_SAP_GET_FIELDS_RFC = "ZODI_RFC_GET_FIELDS";
  private static final String GET_SAP_TABLES_PK_FK_RFC_NAME = "ZODI_RFC_TABLE_KEYS";
  private static final String GET_SAP_TABLES_INDEXES_RFC_NAME = "ZODI_RFC_GET_TABLE_INDEXES";
  private String logFileName = null;
  
  /**
   * logFileName is still null at this point, so createLogFile prints its banner to the console and
   * the built-in destination name is kept.
   */
  public JCo3Handler() {
    createLogFile();
  }
  
  /**
   * logFileName is assigned before createLogFile so that output is redirected from the banner
   * onward. The destination file name is split at dots, so "MYPOOL.jcoDestination" gives name
   * "MYPOOL" and extension "jcoDestination". A name with no dot throws
   * ArrayIndexOutOfBoundsException, and "a.b.c" keeps only "a" and "b".
   */
  public JCo3Handler(String destFile, String logFile) {
    logFileName = logFile;
    try {
      createLogFile();
      // Class.forName either returns a class or throws. The catch below only prints a
      // ClassNotFoundException, so construction goes on without JCo.
      Class jco3Class = Class.forName("com.sap.conn.jco.JCo");
      if (jco3Class != null) {
        log("JCO3 Libraray available!!");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    String[] parts = destFile.split("\\.");
    ABAP_AS_POOL = parts[0];
    destFileExt = parts[1];
  }
  
  /**
   * Writes to whatever System.out currently is, so once createLogFile has redirected it, every
   * line lands in the log file.
   */
  private void log(String msg) {
    System.out.println(msg);
  }
  
  /**
   * Pool capacity 5 and peak limit 10 allow up to five idle pooled connections and at most ten in
   * use at once.
   */
  public static void setSAPConnection() {
    Properties connectProperties = new Properties();
    connectProperties.setProperty(DestinationDataProvider.JCO_ASHOST, SAP_HOST);
    connectProperties.setProperty(DestinationDataProvider.JCO_SYSNR, SAP_SYS_NUM);
    connectProperties.setProperty(DestinationDataProvider.JCO_CLIENT, SAP_CLIENT);
    connectProperties.setProperty(DestinationDataProvider.JCO_USER, SAP_USER_ID);
    connectProperties.setProperty(DestinationDataProvider.JCO_PASSWD, SAP_PASSWORD);
    connectProperties.setProperty(DestinationDataProvider.JCO_LANG, SAP_LN);
    connectProperties.setProperty(DestinationDataProvider.JCO_POOL_CAPACITY, "5");
    connectProperties.setProperty(DestinationDataProvider.JCO_PEAK_LIMIT, "10");
    createDataFile(ABAP_AS_POOL, destFileExt, connectProperties);
  }
  
  /**
   * The file is written as name.suffix, only if absent, with "for tests only !" as its header
   * comment. A write failure is rethrown as a RuntimeException naming the file.
   */
  private static void createDataFile(String name, String suffix, Properties properties) {
    File cfg = new File(name + "." + suffix);
    if (!cfg.exists()) {
      try (FileOutputStream fos = new FileOutputStream(cfg, false)) {
        properties.store(fos, "for tests only !");
      } catch (Exception e) {
        throw new RuntimeException("Unable to create the destination file " + cfg.getName(), e);
      }
    }
  } 
  
  /**
   * The file must exist before getDestination resolves this name. Wrong logon data or an
   * unreachable system makes the destination calls below throw, and the success lines are then
   * never printed.
   */
  public void createPool() throws Exception  {
    setSAPConnection();
    if(logger!=null){
        log("JCO Version: " + JCo.getVersion());
        log("Creating connection Pool...");
    }else{
        log("JCO Version: " + JCo.getVersion());
        log("Creating connection Pool...");
    }
    dest = JCoDestinationManager.getDestination(ABAP_AS_POOL);
    repository = dest.getRepository();
    
    // Both branches log the same attributes; only a non-null logger adds the hint about the log
    // file.
    if(logger!=null){
        log("R3 Name: " + dest.getR3Name());
        log("Attributes: " + dest.getAttributes());
        log("Successfuly Connected to SAP System...");
        log("Check log file for connection status...");
    }else{
        log("R3 Name: " + dest.getR3Name());
        log("Attributes: " + dest.getAttributes());
        log("Successfuly Connected to SAP System...");
    }
  }
  
  /**
   * The destination is looked up again by the static name, so this relies on the file that
   * createPool wrote. Both markers can be present, and then the common list is logged twice. If
   * neither is present, a single message is printed.
   */
  public void checkRFC() throws Exception {
    dest = JCoDestinationManager.getDestination(ABAP_AS_POOL);
    log("Checking Installed SAP RFC...");
    boolean rfcInstalled = false;
    //check if ERP RFC is installed
    if(dest.getRepository().getFunction(GET_SAP_TABLES_PK_FK_RFC_NAME) != null) {
      log("###### RFC check for ERP system #######");
      checkCommonRFC();
      checkERPRFC();
      rfcInstalled = true;
    }
    //check if BI RFC is installed
    if(dest.getRepository().getFunction(GET_SAP_ODS_DETAILS_RFC) != null)  {
      log("###### RFC check for BW system #######");
      checkCommonRFC();
      checkbwRFC();
      rfcInstalled = true;
    }
    if(!rfcInstalled)
      log("--No SAP RFC Installed ----");
  }
  
  public void checkCommonRFC() throws Exception {
    checkRFCsExistence(dest, GET_SAP_RFC_ABAP_INSTALL_AND_RUN_RFC);
    checkRFCsExistence(dest, GET_SAP_UPLOAD_INSTALL_WRAPPER_RFC);
    checkRFCsExistence(dest, GET_SAP_ABAP_SYNTAX_RFC);
    checkRFCsExistence(dest, GET_SAP_RFC_DELETE_FTP_FILE_RFC);
    checkRFCsExistence(dest, GET_SAP_APPLOG_RFC);
    checkRFCsExistence(dest, GET_SAP_LOGMSG_ADD_TASK_RFC);
    checkRFCsExistence(dest, GET_SAP_LOGMSG_ADD_RFC);
    checkRFCsExistence(dest, GET_SAP_BG_CONTROLLER_RFC);
    checkRFCsExistence(dest, GET_SAP_BG_REPORT_SAVE_ACTV_RFC);
    checkRFCsExistence(dest, GET_SAP_GET_VERSION_RFC);
  }
  
  /**
   * getFunction returns null when the repository has no function of that name, and each call logs
   * exactly one exists or doesn't-exist line.
   */
  private void checkRFCsExistence(JCoDestination dest, String rfcName) throws JCoException {
    JCoFunction func = dest.getRepository().getFunction(rfcName);
    String result =
        func != null ? " RFC " + rfcName + " exists " : " RFC " + rfcName + " doesn't exists ";
    log(" " + result);
  }
  
  public void checkbwRFC() throws JCoException {
    checkRFCsExistence(dest, GET_SAP_INFOAREA_GETLIST_RFC);
    checkRFCsExistence(dest, GET_SAP_ODS_DETAILS_RFC);
    checkRFCsExistence(dest, GET_SAP_RSPC_API_CHAIN_START_RFC);
    checkRFCsExistence(dest, GET_SAP_IOBJ_GETDETAILS_RFC);
    checkRFCsExistence(dest, GET_SAP_CUBE_GETDETAILS_RFC);
    checkRFCsExistence(dest, GET_SAP_CUBE_SEARCH_RFC);
    checkRFCsExistence(dest, GET_SAP_MAX_REQID_RFC);
    checkRFCsExistence(dest, GET_SAP_INFOAREA_GETDETAILS_RFC);
    checkRFCsExistence(dest, GET_SAP_IOBJ_SEARCH_RFC);
    checkRFCsExistence(dest, GET_SAP_LKM_OPENHUB_RFC);
    checkRFCsExistence(dest, GET_SAP_ODSO_SEARCH_RFC);
    checkRFCsExistence(dest, GET_SAP_OHDEST_SEARCH_RFC);
  }
  
  public void checkERPRFC() throws JCoException {
    checkRFCsExistence(dest, GET_SAP_GET_TABLES_RFC);
    checkRFCsExistence(dest, GET_SAP_TABLES_PK_FK_RFC_NAME);
    checkRFCsExistence(dest, GET_SAP_TABLES_INDEXES_RFC_NAME);
    checkRFCsExistence(dest, GET_SAP_GET_SAP_MODULES_RFC);
    checkRFCsExistence(dest, GET_SAP_GET_FIELDS_RFC);
  }
    
/**
 * Only when logFileName is set does this redirect System.out into that file under the working
 * directory. It then prints a banner. Any error is printed and swallowed, so the constructor still
 * continues.
 */
private void createLogFile(){
    String logPath ="";
        try{
            String path = System.getProperty("user.dir")+System.getProperty("file.separator") ;            
            File file = new File(path);
            if(!file.exists())
                file.createNewFile();                

            logPath = file.getCanonicalPath();
            
            if(logFileName!=null){
            // PrintStream(String) creates or truncates the file, so each run starts a fresh log
            // and the exists check below normally finds the file already there.
            System.setOut(new PrintStream(path + logFileName));

            file = new File(path + logFileName);
            if(!file.exists()){
                file.createNewFile();
                logPath = file.getCanonicalPath();
            }
            }

            log("################################################################");
            log("################## Connection Test Log file\t####################");
            log("################################################################");
            }catch (Exception le){
                le.printStackTrace();
                if (logger != null)
                    logger.println("Error in creating log file : "+ logFileName + "-" + le.getMessage());
            }
    }
}
