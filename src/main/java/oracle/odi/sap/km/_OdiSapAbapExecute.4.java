package oracle.odi.sap.km;

import com.sap.conn.jco.JCoRepository;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import oracle.odi.sdk.opentools.OpenToolAbstract;
import oracle.odi.sdk.opentools.OpenToolExecutionException;

/**
 * ODI SAP Integration Knowledge Module - OpenToolAPI Interface
 */
public class _OdiSapAbapExecute extends OpenToolAbstract {

    // Declaring variables
    // Connection  variables
    private static JCoRepository repository = null;  
    private  String KM_NAME = null;
    private  String OPENTOOL = null;
    private String SRC_SCHEMA            = null;
    private String SRC_USER_NAME         = null;
    private String SRC_PWD               = null;
    private String SRC_LANGUAGE          = null;
    private String SRC_HOST_NAME         = null;
    private String SRC_CATALOG           = null;
    private String SRC_FUNCTION_GROUP_NAME = null; 
    private String SAP_CONNECTION_POOL_NAME = null;
    private int SAP_CONNECTION_POOL_SIZE = 0;

    private String UPLOAD_FLAG           = null;
    private String EXECUTE_FLAG          = null;
    private String BASE_RKM_FLAG          = null; 
    private String ZRFCRAI_FLAG         = null;
    private String ABAP_PROG_NAME        = null;
    private String ABAP_PROG_SRC_CODE    = null;
    private String FILE_DELIMITER = null; 
    private String DATA_OUTPUT_FILE_NAME = null;
    private String LOG_FILE_NAME = null;
    private String FTP_HOST = null;
    private String FTP_USER = null;
    private String FTP_PASSWORD = null;
    private String FTP_REMOTE_DIR  = null;
    private String FTP_PASSIVE_MODE = null;
    private int FTP_TRANSFER_TIMEOUT = 0;
    private String HASHVALUEMARKER=null;
    private  String ODI_VARIABLE_NAMES =null;
    private  String ODI_VARIABLE_VALUES=null;
    private  String ODI_VARIABLE_SEPARATOR=null;
    private  String USER_ABAP_PARAMETER_NAMES =null;
    private  String USER_ABAP_PARAMETER_VALUES=null;
    private  String USER_ABAP_PARAMETER_SEPARATOR=null;
    private  String ABAP_TABLE_PARAMETERS =null;
    private  String ABAP_EXCEPTION_PARAMETERS=null;
    private  String ABAP_EXPORT_PARAMETERS=null;  
    private  String HASHVALUE=null; 
    private  String OPENHUB_DESTINATION=null; 
    private  String OPENHUB_TABLE=null;
    private  String FTP_PATH =null;
    private  String FIRST_REQ_ID =null;
    private  String LAST_REQ_ID =null;
    // Integration specific OT parameters
    private  String PROCESS_CHAIN_I_CHAIN =null;
    private  String PROCESS_CHAIN_I_NOPLAN=null;
    private  String PROCESS_CHAIN=null;
    private  String CHAIN_TIMEOUT=null;
    private  String DEV_CLASS=null;
    private String MAX_ROW_COUNT = null;
    private String FETCH_BATCH_SIZE = null;

    private String IV_HIERNAME= null;
    private String IV_HIER_VERS= null;
    private String IV_HIER_DATETO= null; 
    private String IV_TMP_DIR_PATH = null;
    private String IV_LOG_DIR_PATH = null;

    private  String IV_OBJTYPE = "PROG";

    private  String SRC_TRANSPORT_LAYER_NAME = null;


    //Variable for creating log file
    protected   OdiSapOpenToolLogger sapLogger  = null;
    private List odiVariableNameList = new ArrayList();

    /**
     * Default 1; execute() overwrites it from -SYNTAX_CHECK_FLAG, which also defaults to "1".
     */
    private int SYNTAX_CHECK_FLAG = 1;


    private String IV_ACTION = "";
    private String IV_JOBNAME = "";
    private String IV_JOBCLASS = ""; 
    private String IV_JOBCOUNT = "";

    private String EXTRACT_TIMEOUT ="0";

    String TRANSPORT_REQUEST_DESC = "";
    protected int BACKGROUND_PROCESS_FLAG = 0;

    private  String     IV_SPOOL_START_LINE = null;
    private  String     IV_DELETE_SAP_SPOOL = null;
    private  String     SAP_REPORT_NAME_PREFIX = "";
    private  String     IV_APPOBJ_NAME    = "";
    private  String     IV_SUBOBJ_NAME    = "";


    private  String   TEMP_FILEPATH     = null;

    /**
     * Default 1; execute() replaces it with the parsed -SAP_CONNECTION_TYPE value, which also
     * defaults to "1".
     */
    private  int      SAP_CONNECTION_TYPE = 1;
    private  String   SAP_MSG_HOST        = null;
    private  String   SAP_SERV_NAME       = null;
    private  String   SAP_R3NAME          = null;
    private  String   SAP_LOGON_GROUP     = null; 

    //SNC configuration
    private  String   SAP_SNC_PARTNER     = null;
    private  String   SAP_SNC_CLIENT      = null;
    private  String   SAP_SNC_LEVEL       = null;

    private  String  KM_VERSION           = null;
    // Lowest compatible versions of the open tool and the SAP add-on
    private  String  MIN_OT_VERSION   = null; 
    private  String   MIN_ODI_SAPCOMP_VERSION  = null;
    //  Constant and other resourse declaration
    private String EXECUTION_RFC2 = "ZODI_UPLOAD_INSTALL_WRAPPER";    
    private static CommonResourceBundle otResourceBundle;
    private int MANUAL_UPLOAD = 0;
    private static ResourceBundle resourceBundle;
    private boolean is10gOr11g = true;
    private int UPLOAD_ERROR = 1;
    private int EXECUTE_ERROR = 2;
    /**
     * Holds UPLOAD_ERROR (1) or EXECUTE_ERROR (2) when a step fails, and 0 otherwise. The finally
     * block in execute() reads it to decide on cleanup.
     */
    private int THROWN_EXCEPTION;
    //Added for SAP connectivity
    private OdiSapConnection sapConnectionProvider;
    private  String     SAP_ABAP_VERSION      = null;
    private  String     SAP_ERP_VERSION       = null;
    private  String     SAP_BW_VERSION        = null;
    @SuppressWarnings({"CallToThreadDumpStack", "ThrowableInstanceNotThrown"})

    /**
     * Reads the Open Tool parameters, then uploads and/or executes the ABAP program
     * in dialog or background mode.
     */
    public void execute() throws OpenToolExecutionException {

        try {

            // An empty log file name is handled the same as a missing one. Both build the logger
            // with an empty path.
            if (getParameterValue("-LOG_FILE_NAME") != null && !getParameterValue("-LOG_FILE_NAME").equals("")){
                sapLogger =  new OdiSapOpenToolLogger((String)getParameterValue("-LOG_FILE_NAME"), resourceBundle); //Instantiating the Logger
             }else{
                sapLogger =  new OdiSapOpenToolLogger("", resourceBundle);    //Instantiating the Logger
             }
             // The resource bundle has to be loaded before the first fine() call below, because
             // every log line goes through a message key.
             sapLogger.loadResourceBundle(); 

            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"##################################################"}); 
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"############ Open Tool Logger ####################"});
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"############  version " + getClass().getPackage().getImplementationVersion()+"  ###################"});
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"##################################################"});

            //Loading the OpenToolParameter 
            UPLOAD_FLAG                     = readOTParam("-UPLOAD", false, "false");
            EXECUTE_FLAG                    = readOTParam("-EXECUTE", false,"false");
            BASE_RKM_FLAG                   = readOTParam("-EXECUTE_BASE_RKM", false,"false");
            ZRFCRAI_FLAG                    = readOTParam("-ZRFC_RUN_INSTALL", false,"false");
            ABAP_PROG_NAME                  = readOTParam("-ABAP_PROGRAM_NAME");
            SRC_HOST_NAME                   = readOTParam("-HOST", false, null);
            SRC_USER_NAME                   = readOTParam("-USER");
            SRC_PWD                         = readOTParam("-PASSWORD", false, null);
            SRC_SCHEMA                      = readOTParam("-SAP_CLIENT");
            SRC_LANGUAGE                    = readOTParam("-SAP_LANGUAGE", true, "EN");
            SRC_CATALOG                     = readOTParam("-SAP_SYSTEM_NUMBER", false, null);
            SAP_CONNECTION_POOL_NAME     = readOTParam("-CONNECTION_POOL_NAME", true, null);
            // The size is parsed from the parameter text, for example "10" gives a pool of 10.
            // Non-numeric text raises NumberFormatException.
            SAP_CONNECTION_POOL_SIZE   = new Integer(readOTParam("-CONNECTION_POOL_SIZE" , true, "10"));
            SRC_FUNCTION_GROUP_NAME         = readOTParam("-SAP_FUNCTION_GROUP_NAME");
            SRC_TRANSPORT_LAYER_NAME        = readOTParam("-SAP_TRANSPORT_LAYER_NAME", false, null);
            FILE_DELIMITER                  = readOTParam("-FILE_DELIMITER", false, null);
            DATA_OUTPUT_FILE_NAME           = readOTParam("-FILE_NAME", false, null);
            FTP_HOST                        = readOTParam("-FTP_HOST", false, null);
            FTP_USER                        = readOTParam("-FTP_USER", false, null);            
            FTP_PASSWORD                    = readOTParam("-FTP_PASSWORD", false, null); 
            FTP_REMOTE_DIR                  = readOTParam("-FTP_REMOTE_DIR", false, null);
            FTP_PASSIVE_MODE                = readOTParam("-FTP_PASSIVE_MODE", false, null);
            FTP_TRANSFER_TIMEOUT            = new Integer(readOTParam("-FTP_TRANSFER_TIMEOUT", false, null)); 
            ODI_VARIABLE_NAMES              =   readOTParam("-ODI_VARIABLE_NAMES", false, null);
            ODI_VARIABLE_VALUES             =  readOTParam("-ODI_VARIABLE_VALUES", false, null);
            ODI_VARIABLE_SEPARATOR          =  readOTParam("-ODI_VARIABLE_SEPARATOR", false, null);
            // Parameters for User Generated ABAP Programs     
            USER_ABAP_PARAMETER_NAMES = readOTParam("-USER_ABAP_PARAMETER_NAMES", false, null);
            USER_ABAP_PARAMETER_VALUES = readOTParam("-USER_ABAP_PARAMETER_VALUES", false, null);   
            USER_ABAP_PARAMETER_SEPARATOR = readOTParam("-USER_ABAP_PARAMETER_SEPARATOR", false, null); 
            ABAP_TABLE_PARAMETERS = readOTParam("-ABAP_TABLE_PARAMETERS", false, null);
            ABAP_EXCEPTION_PARAMETERS = readOTParam("-ABAP_EXCEPTION_PARAMETERS", false, null);
            ABAP_EXPORT_PARAMETERS = readOTParam("-ABAP_EXPORT_PARAMETERS", false, null);

            LOG_FILE_NAME                   = readOTParam("-LOG_FILE_NAME", false, null);

            OPENHUB_DESTINATION= readOTParam("-OPENHUB_DESTINATION", false, null);
            OPENHUB_TABLE= readOTParam("-OPENHUB_TABLE", false, null);
            FTP_PATH= readOTParam("-FTP_PATH", false, null);
            FIRST_REQ_ID= readOTParam("-FIRST_REQ_ID", false, null);
            LAST_REQ_ID= readOTParam("-LAST_REQ_ID", false, null);

            //Integration specific OT
            PROCESS_CHAIN_I_CHAIN              = readOTParam("-PROCESS_CHAIN_I_CHAIN", false, null);
            PROCESS_CHAIN_I_NOPLAN             = readOTParam("-PROCESS_CHAIN_I_NOPLAN", false, null);
            PROCESS_CHAIN             = readOTParam("-PROCESS_CHAIN", false, null);
            CHAIN_TIMEOUT             = readOTParam("-CHAIN_TIMEOUT", false, null);
            DEV_CLASS             = readOTParam("-DEV_CLASS", false, "ZODI_DEVCLASS"); 
            MAX_ROW_COUNT              = readOTParam("-MAX_ROW_COUNT", false, null); 
            FETCH_BATCH_SIZE              = readOTParam("-FETCH_BATCH_SIZE", false, null); 
            IV_HIERNAME            = readOTParam("-IV_HIERNAME", false, null); 
            IV_HIER_VERS           = readOTParam("-IV_HIER_VERS", false, null); 
            IV_HIER_DATETO            = readOTParam("-IV_HIER_DATETO", false, null); 
            IV_TMP_DIR_PATH              = readOTParam("-IV_TMP_DIR_PATH", false, null); 
            IV_LOG_DIR_PATH           = readOTParam("-IV_LOG_DIR_PATH", false, null); 
            // Boolean.parseBoolean yields true only for "true" in any case. Any other supplied
            // text, such as "1" or "yes", turns the flag off.
            is10gOr11g             = Boolean.parseBoolean(readOTParam("-IS10GOR11G", false, "true"));

            HASHVALUEMARKER  =  readOTParam("-HASH_VALUE_MARKER", false, null);
            ABAP_PROG_SRC_CODE              = readOTParam("-ABAP_PROGRAM_BODY", false, null);
            // The hash is computed only for a non-empty body, and before the version header is
            // prepended in dialog upload. So it reflects the body as passed in, not the uploaded
            // text.
            if(!(ABAP_PROG_SRC_CODE==null||ABAP_PROG_SRC_CODE.equals(""))){
                //generating the hash value for the source code
                HASHVALUE = new Integer(ABAP_PROG_SRC_CODE.hashCode()).toString();
                sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"ABAP programs hash code value is : "+HASHVALUE});
            }

            // A non-numeric value makes parseInt throw NumberFormatException. That is an
            // IllegalArgumentException, so it lands in the first catch below.
            SYNTAX_CHECK_FLAG   = Integer.parseInt(readOTParam("-SYNTAX_CHECK_FLAG", false, "1"));
            TEMP_FILEPATH       = readOTParam("-TEMP_FILEPATH", false, null);
            IV_OBJTYPE        = readOTParam("-IV_OBJTYPE", false, "PROG"); 
            MANUAL_UPLOAD = Integer.parseInt(readOTParam("-MANUAL_ABAP_CODE_UPLOAD",false,"0"));

            BACKGROUND_PROCESS_FLAG= Integer.parseInt(readOTParam("-BACKGROUND_PROCESS_FLAG",false,"0"));
            IV_ACTION  = readOTParam("-IV_ACTION",false,null); 
            IV_JOBNAME =  readOTParam("-IV_JOBNAME",false,null);
            IV_JOBCLASS= readOTParam("-IV_JOBCLASS",false,null);
            IV_JOBCOUNT= readOTParam("-IV_JOBCOUNT",false,null); 
            EXTRACT_TIMEOUT = readOTParam("-EXTRACT_TIMEOUT",false,null);

            IV_SPOOL_START_LINE  = readOTParam("-IV_SPOOL_START_LINE",false,null);
            IV_DELETE_SAP_SPOOL  = readOTParam("-IV_DELETE_SAP_SPOOL",false,null);

            // The default is "" rather than null, so toUpperCase is always applied to a non-null
            // string here.
            TRANSPORT_REQUEST_DESC = readOTParam("-TRANSPORT_REQUEST_DESC",false, "").toUpperCase();
            SAP_REPORT_NAME_PREFIX = readOTParam("-SAP_REPORT_NAME_PREFIX",false, "").toUpperCase();

            IV_APPOBJ_NAME = readOTParam("-IV_APPOBJ_NAME",false, null);
            IV_SUBOBJ_NAME = readOTParam("-IV_SUBOBJ_NAME",false, null);

            SAP_CONNECTION_TYPE = Integer.parseInt(readOTParam("-SAP_CONNECTION_TYPE",false,"1"));
            SAP_MSG_HOST = readOTParam("-SAP_MSG_HOST",false,null);
            SAP_SERV_NAME= readOTParam("-SAP_SERV_NAME",false,null);
            SAP_R3NAME   = readOTParam("-SAP_R3NAME"  ,false,null);
            SAP_LOGON_GROUP   = readOTParam("-SAP_LOGON_GROUP"  ,false,null);

            //SNC configuration
            SAP_SNC_PARTNER   = readOTParam("-SAP_SNC_PARTNER"  ,false,null);
            SAP_SNC_CLIENT   = readOTParam("-SAP_SNC_CLIENT"  ,false,null);
            SAP_SNC_LEVEL   = readOTParam("-SAP_SNC_LEVEL"  ,false,null);

            KM_NAME         = readOTParam("-KM", false, null);
            KM_VERSION      = readOTParam("-KM_VERSION", false, null); 
            OPENTOOL        = getVersion();

            SAP_ABAP_VERSION = readOTParam("-SAP_ABAP_VERSION",false,null);
            SAP_ERP_VERSION = readOTParam("-SAP_ERP_VERSION",false,null);
            SAP_BW_VERSION = readOTParam("-SAP_BW_VERSION",false,null);

            // This reads the same parameter as above and gives the same value. It keeps the three
            // version inputs together just before they are checked.
            KM_VERSION =  readOTParam("-KM_VERSION", false, null);
            MIN_OT_VERSION =  readOTParam("-MIN_OT_VERSION", false, null);
            MIN_ODI_SAPCOMP_VERSION =  readOTParam("-MIN_ODISAPCOMP_VERSION", false, null);

            // Intialize the SAP Connection Pool
            initializeSAPConnPool();


            // The check is skipped only when all three version parameters are absent. If any one
            // of them is given, the check runs.
            if (KM_VERSION == null && MIN_OT_VERSION == null && MIN_ODI_SAPCOMP_VERSION == null  ){ 

                sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {   "Version compatibility check skipped ..."});              
            }else {
                sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {   "Checking the Version compatibility of the ODI SAP Components(KM, Open Tool & Installed RFC) ..."});
                sapConnectionProvider.checkComponentCompatibility(KM_VERSION,MIN_OT_VERSION,MIN_ODI_SAPCOMP_VERSION,true);
            }
            //Calling the delivered functions

            boolean upSucess = false;

            // The flags default to "false", which matches neither "1" nor "0". With no -UPLOAD
            // given, nothing is uploaded or executed.
            if (UPLOAD_FLAG.equalsIgnoreCase("1"))
            {

                // In dialog mode the program text gets a header of ABAP comment lines (each starts
                // with '*'). The header records the KM, the Open Tool and the SAP release values
                // used at upload time.
                if(BACKGROUND_PROCESS_FLAG == 0){
                        StringBuilder comment = new StringBuilder();
                        comment.append("*\"--------------------------------------------------------\n");
                        comment.append("* ODI Version Information:").append("\n");
                        comment.append("*     KM: ").append(KM_NAME).append("\n");
                        comment.append("*     KM VERSION: ").append(KM_VERSION).append("\n");
                        comment.append("*     OpenTool used during upload: ").append(OPENTOOL).append("\n");
                        comment.append("* SAP System Information used during Upload:").append("\n");
                        comment.append("*     FF SAP_ABAP_VERSION: ").append(SAP_ABAP_VERSION).append("\n");
                        // The BW and ERP lines appear only when those parameters are supplied. The
                        // ABAP version line is always written, even if its value is null.
                        if(SAP_BW_VERSION != null){
                            comment.append("*     FF SAP_BW_VERSION: ").append(SAP_BW_VERSION).append("\n");
                        }
                        if(SAP_ERP_VERSION != null){
                            comment.append("*     FF SAP_ERP_VERSION: ").append(SAP_ERP_VERSION).append("\n");
                        }
                        comment.append("*\"--------------------------------------------------------\n");
                        ABAP_PROG_SRC_CODE = comment.toString() + ABAP_PROG_SRC_CODE;
                        upSucess = uploadABAPProgram();
                }else{
                        // Background upload relies on the IV_BACKGROUND input of the wrapper RFC.
                        // If that input is missing, the run is reported as a failure here.
                        if(supportsBackgroundProcessing()==false){
                            sapLogger.severe("ODIKM-SAPOT-10005", new Object[] {   "IV_BACKGROUND input parameter is not available. "+ EXECUTION_RFC2 + " is old one." });
                            chainedSAPException(new RuntimeException("IV_BACKGROUND input parameter is not available. "+ EXECUTION_RFC2 +" is old one."), otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));                  
                        }
                    	
                    	//Syntax check 
                        String errorStatus = checkABAPSyntax(); 
                        if(errorStatus != null){
                            // Marking an upload error makes the finally block skip spool and log
                            // cleanup for this run.
                            THROWN_EXCEPTION = UPLOAD_ERROR;
                            sapLogger.severe("ODIKM-SAPOT-10005", new Object[] {   errorStatus });
                            chainedSAPException( new RuntimeException(errorStatus +"\nPlease refer the Log file."), otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));
                        }
                        
                        upSucess = uploadBackgroundReport();
                        // The report is assigned to the development class only after its upload
                        // succeeded. Otherwise upSucess stays false and nothing is executed.
                        upSucess = (upSucess)? addBGReport2Package(ABAP_PROG_NAME,DEV_CLASS):false;
                }

            }else if(UPLOAD_FLAG.equalsIgnoreCase("0") && EXECUTE_FLAG.equalsIgnoreCase("1")){
                // This is upload explicitly off ("0") with execution on. The program is assumed to
                // already exist in SAP, so execution proceeds.
                upSucess = true;
            }

            // Upload succeeded (or was skipped) and the Execute flag is set
            if (upSucess && EXECUTE_FLAG.equalsIgnoreCase("1"))
            {   
                // Only 0 (dialog) and 1 (background) are acted on. Any other flag value uploads
                // nothing in the branch above and executes nothing here.
                switch(BACKGROUND_PROCESS_FLAG){
                    case 0:
                        //Execute Immediate 
                        invokeExtractionInDialog();                      
                        break;
                    case 1:
                        // Background Process Flag is Set
                        invokeExtractionInBackground();
                        break;
                }
            }
        }  // End of try

        catch (IllegalArgumentException e)
        {
            // This handler comes before the generic one, so it also takes NumberFormatException
            // from the numeric parameter parsing above.
            sapLogger.severe("ODIKM-SAPOT-10001", new Object[] { "IllegalArgumentException"+e.getMessage() });
            chainedSAPException(e, otResourceBundle.getResourceString("ODIKM-SAPOT-10001"));
        } 
        catch (Exception ex)
        {
            sapLogger.severe("ODIKM-SAPOT-10002", new Object[] { "Exception: "+ex.getMessage() });
            chainedSAPException(ex, otResourceBundle.getResourceString("ODIKM-SAPOT-10002"));
        } finally{
            // Cleanup runs only for background runs that were not marked as upload or execution
            // failures. Failed jobs keep their spool and application log.
            if(BACKGROUND_PROCESS_FLAG ==1 && THROWN_EXCEPTION!=UPLOAD_ERROR && THROWN_EXCEPTION!=EXECUTE_ERROR ){
                // The spool and application log are deleted only when -IV_DELETE_SAP_SPOOL is
                // exactly "1". A null value is handled because the constant is the receiver.
                if("1".equalsIgnoreCase(IV_DELETE_SAP_SPOOL)){
                    purgeBGSAPSpool(IV_JOBCOUNT,ABAP_PROG_NAME);                                        
                    purgeBGSAPApplicationLog();
                }
                odiVariableNameList = null;
                // The repository is static and shared across instances. Dropping the cached
                // template makes the next run fetch fresh metadata for a program that may have
                // been re-uploaded.
                repository.removeFunctionTemplateFromCache(ABAP_PROG_NAME);                            
            }
        }
        // The error marker is reset so that a later execute() on the same instance does not
        // inherit this run's state.
        THROWN_EXCEPTION = 0;  
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {   "-------- execute() --------" });  



    }

    /**
     * Fetches the value of one delivered Open Tool Parameter; passwords are masked in the log.
     * @param name  Name of the Open Tool Parameter
     * @param mandatory  whether a missing value raises an error
     * @param defaultValue  value used when the parameter is missing or empty
     * @throws OpenToolExecutionException
     */
    private String readOTParam(String name, boolean mandatory, String defaultValue) throws OpenToolExecutionException {
        String retval;
        String logMessage;

        // A missing value and an empty string are treated alike: both take the default.
        if (getParameterValue(name) == null || getParameterValue(name).equals(""))
        {
            retval = defaultValue;
            logMessage = "############ " + name + " value (default): " + defaultValue;
            if (mandatory) {
                // The mandatory check comes after the default has been chosen. Callers of
                // mandatory parameters therefore never receive a default, only this error.
                throwOdiException(otResourceBundle.getResourceString("ODIKM-SAPOT-10037") + " " + name);
            }
        }
        else
        {
            retval = (String)getParameterValue(name);
            logMessage = "############ " + name + ": " + retval;
        }
        // The parameter name is matched case-insensitively, so both password parameters are always
        // masked in the log, whether the value was supplied or defaulted.
        if (name.equalsIgnoreCase("-PASSWORD") || name.equalsIgnoreCase("-FTP_PASSWORD"))
        {
            logMessage = "############ " + name + ": " + "********";
        }

        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {   logMessage });
        return retval;
    }

    /**
     * An overloaded method which is used only for manadatory input parameters
     * @param name
     * @return
     * @throws OpenToolExecutionException
     */
    private String readOTParam(String name) throws OpenToolExecutionException {
        // Mandatory parameters have a null default, since a missing value raises an error before
        // any default could be returned.
        return readOTParam(name, true, null);
    }
}
