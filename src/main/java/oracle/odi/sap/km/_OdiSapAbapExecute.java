package oracle.odi.sap.km;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import oracle.odi.sdk.opentools.IOpenToolParameter;
import oracle.odi.sdk.opentools.OpenToolAbstract;
import oracle.odi.sdk.opentools.OpenToolExecutionException;
import oracle.odi.sdk.opentools.OpenToolParameter;

/**
 * Open tool that runs SAP ABAP code from ODI.
 * Holds the connection settings, flags, parameter strings, RFC names,
 * and the static resource setup.
 */
public class _OdiSapAbapExecute extends OpenToolAbstract {

	/**
	 * Static, so the repository is shared by all instances of the tool in the same class loader,
	 * not per run; the destination belongs to each instance.
	 */
	private static JCoRepository repository =  null;

	/**
	 * Connection settings filled by execute from -SAP_CLIENT, -USER, -PASSWORD, -SAP_LANGUAGE,
	 * -HOST and -SAP_SYSTEM_NUMBER. initializeSAPConnPool hands client, language and user to
	 * OdiSapConnection for every connection type, and host, password and system number only for
	 * the types that use them. SRC_USER_NAME and SRC_CLIENT are read as mandatory, so execute
	 * throws before connecting when either is empty.
	 */
	private String SRC_CLIENT;
	private String SRC_USER_NAME;
	private String SRC_PWD;
	private String SRC_LANGUAGE;
	private String SRC_HOST_NAME;
	private String SRC_SYSTEM_NO;
	/**
	 * Function group that the generated uploader program looks up in TLIBG, creates or recreates,
	 * and then creates ABAP_PROG_NAME in; it is read as a mandatory parameter, so it must be
	 * supplied in every mode.
	 */
	private String SRC_FUNCTION_GROUP_NAME;
	/**
	 * Pool name and size handed to OdiSapConnection; both are read with mandatory true. The size
	 * is kept as an int here and turned back into text when it is passed on.
	 */
	private String SAP_CONNECTION_POOL_NAME;
	private int SAP_CONNECTION_POOL_SIZE;	
	/**
	 * Flag strings compared as text, where only "1" switches a step on. UPLOAD_FLAG and
	 * EXECUTE_FLAG default to "false", which matches neither "1" nor "0", so with both defaults
	 * execute neither uploads nor runs. BASE_RKM_FLAG "1" sends the body as a plain report named
	 * ZCREATE_BASE_RKM instead of a generated uploader. ZRFCRAI_FLAG "0" selects EXECUTION_RFC1 as
	 * the install RFC, while any other value tries EXECUTION_RFC2 and then EXECUTION_RFC3.
	 */
	private String UPLOAD_FLAG;
	private String EXECUTE_FLAG;
	private String BASE_RKM_FLAG;
	private String ZRFCRAI_FLAG;
	/**
	 * Name of the SAP object this run works on. It is the remote function called in dialog mode,
	 * the report and job name in background mode, the FUNCTION import of the install RFC, and the
	 * key removed from the repository cache after a run. uploadBackgroundReport rejects names of
	 * 31 characters or more.
	 */
	private String ABAP_PROG_NAME;
	/**
	 * Body from -ABAP_PROGRAM_BODY. For a dialog upload, execute prepends a block of '*' comment
	 * lines with version details. HASHVALUE is computed before that, so the hash depends only on
	 * the body as passed.
	 */
	private String ABAP_PROG_SRC_CODE;
	/**
	 * Sent as IV_DELIMITER, and DATA_OUTPUT_FILE_NAME as IV_FILENAME, both in the dialog
	 * extraction and in the background job submission.
	 */
	private String FILE_DELIMITER; /* File target support */
	private String DATA_OUTPUT_FILE_NAME; /* File target support */
	/**
	 * Besides naming the logger's file, its directory is where createABAPCodeFile writes the
	 * manual-upload file when TEMP_FILEPATH is not set.
	 */
	private String LOG_FILE_NAME; /* File target support */
	/**
	 * FTP settings passed to the extraction function as IV_HOST, IV_USER and IV_PWD, with FTP_PATH
	 * going to IV_PATH. The passwords are masked in the parameter log and in the background-call
	 * log.
	 */
	private String FTP_HOST;
	private String FTP_USER;
	private String FTP_PASSWORD;
	private String FTP_REMOTE_DIR;
	private String FTP_PASSIVE_MODE;
	private int FTP_TRANSFER_TIMEOUT;

	/**
	 * Text searched for in each body line and replaced with HASHVALUE before sending; an empty or
	 * unset value disables the replacement. replaceAll reads it as a regular expression, so
	 * characters such as '.', '$' or '(' keep their regex meaning. checkABAPSyntax and
	 * uploadBackgroundReport delete every '#' from a line before they look for the marker, so a
	 * marker containing '#' is not found there.
	 */
	private String HASHVALUEMARKER;
	
	/**
	 * ODI variable names and values, each held as a single string. Names are split on '|' into
	 * odiVariableNameList and must be all upper case; values are split the same way. The pairs are
	 * applied only when both lists have the same length. Example: names "V1|V2" with values "a|b"
	 * give V1=a and V2=b.
	 */
	private String ODI_VARIABLE_NAMES;
	private String ODI_VARIABLE_VALUES;
	private String ODI_VARIABLE_SEPARATOR;
	/**
	 * User parameters are written as NAME,TYPE entries separated by ';', e.g.
	 * "IV_A,CHAR10;IV_B,INT4". The values form one comma-separated list in the same order, e.g.
	 * "x,5", which invokeExtractionInDialog pairs with the names by position.
	 */
	private String USER_ABAP_PARAMETER_NAMES;
	private String USER_ABAP_PARAMETER_VALUES;
	private String USER_ABAP_PARAMETER_SEPARATOR;

	/**
	 * Table parameters are NAME,STRUCTURE entries joined by ';', exceptions are bare names joined
	 * by ';', and export parameters are NAME,FIELD entries joined by ';'. The table and export
	 * lists are used only when they contain a comma.
	 */
	private String ABAP_TABLE_PARAMETERS;
	private String ABAP_EXCEPTION_PARAMETERS;
	private String ABAP_EXPORT_PARAMETERS;

	/**
	 * Decimal text of String.hashCode of the body, or null when no body was given; it may be
	 * negative, e.g. "-1234". It names the uploader report, fills IV_HASHVALUE and replaces
	 * HASHVALUEMARKER in the body.
	 */
	private String HASHVALUE;
	/**
	 * Values copied into import fields of the extraction or controller RFC when those fields
	 * exist: OHDEST, OH_DBTABLE, IV_PATH, IV_REQUID_L, IV_REQUID_H, I_CHAIN, IV_NOPLAN, IV_CHAIN
	 * and IV_TIMEOUT.
	 */
	private String OPENHUB_DESTINATION;
	private String OPENHUB_TABLE;
	private String FTP_PATH;
	private String FIRST_REQ_ID;
	private String LAST_REQ_ID;
	private String PROCESS_CHAIN_I_CHAIN;
	private String PROCESS_CHAIN_I_NOPLAN;
	private String PROCESS_CHAIN;
	private String CHAIN_TIMEOUT;

	/**
	 * Package for the generated function group and for the background report; it defaults to
	 * ZODI_DEVCLASS when the parameter is empty.
	 */
	private String DEV_CLASS;
	/**
	 * Passed as text to IV_MAX_ROW_CNT and IV_FETCH_BATCH_SIZE, and the hierarchy and directory
	 * values to fields of the same names, each only when the called function declares that field.
	 */
	private String MAX_ROW_COUNT;
	private String FETCH_BATCH_SIZE;
	private String IV_HIERNAME;
	private String IV_HIER_VERS;
	private String IV_HIER_DATETO;
	private String IV_TMP_DIR_PATH;
	private String IV_LOG_DIR_PATH;
	/**
	 * Object type sent as OBJECT to BG_REPORT_ACTV_RFC; execute replaces this initial value with
	 * the parameter or with the same default "PROG".
	 */
	private String IV_OBJTYPE = "PROG";

	/**
	 * Transport layer. The generated uploader puts it into the transport request it creates, and
	 * addBGReport2Package sends "SAP" instead when it is null or empty.
	 */
	private String SRC_TRANSPORT_LAYER_NAME;
	
	
	/**
	 * Created at the start of execute; every other method logs through it, so none of them may run
	 * before execute has set it.
	 */
	protected OdiSapOpenToolLogger sapLogger = null;
	/**
	 * Shared cache of the parameter descriptors built by getParameters. It is volatile, so a
	 * thread that sees it non-null also sees the filled slots.
	 */
	private static volatile IOpenToolParameter[] mParameters = null; 	

	/**
	 * Set by initializeSAPConnPool and replaced by getSAPConnection before most function
	 * executions. addBGReport2Package, the purge methods, getBackwardCompatibleRFC and
	 * supportsBackgroundProcessing use the current value as it stands.
	 */
	private JCoDestination destination = null;
    /**
     * Buffer of generated ABAP text. parseABAPProgram, generateUploaderProgram and
     * importOdiVariable print lines ending in "||" to stream, and readers flush stream and take
     * bout.toString(). checkABAPSyntax replaces both with fresh objects after reading, and
     * uploadABAPProgram closes them after reading.
     */
    private ByteArrayOutputStream bout = new ByteArrayOutputStream();
    private PrintWriter stream = new PrintWriter(bout);
    /**
     * Names taken from ODI_VARIABLE_NAMES, refilled by getOdiVariableNames each time it finds a
     * value. The field is set to null when a dialog run ends and in the background cleanup of
     * execute.
     */
    private List odiVariableNameList = new ArrayList();
    /**
     * Holds the trimmed lines last sent to the syntax check RFC, one per line.
     */
    private StringBuffer codeBuffer = new StringBuffer();

	/**
	 * Only the value 1, the default, makes checkABAPSyntax call the remote check; any other value
	 * makes it return null at once.
	 */
	private int SYNTAX_CHECK_FLAG = 1;

	/**
	 * Background job settings. IV_ACTION is the first action sent to the controller RFC.
	 * IV_JOBCOUNT is replaced by the EV_JOBCOUNT the controller returns, and that value is later
	 * used to purge the spool. EXTRACT_TIMEOUT is in seconds, and "0" means no limit.
	 */
	private String IV_ACTION = "";
	private String IV_JOBNAME = "";
	private String IV_JOBCLASS = "";
	private String IV_FIRSTLINE = "";
	private String IV_JOBCOUNT = "";
	private String IV_REQST = "";
	private String EXTRACT_TIMEOUT = "0";

	/**
	 * Upper-cased text used as IV_DESC for BG_REPORT_ACTV_RFC and, in background mode, as the
	 * request text in the generated uploader.
	 */
	String TRANSPORT_REQUEST_DESC = "";
	/**
	 * 0 selects dialog mode and 1 selects background mode. Any value other than 0 takes the
	 * background upload branch in execute, but the run switch acts only on 0 and 1, so a value of
	 * 2 uploads but runs nothing.
	 */
	protected int BACKGROUND_PROCESS_FLAG = 0;

	private String IV_SPOOL_START_LINE;

	/**
	 * Only "1" makes execute's finally block purge the job spool and the application log after a
	 * background run with no recorded upload or execute error.
	 */
	private String IV_DELETE_SAP_SPOOL;

	/**
	 * Upper-cased and sent as IV_PREFIX to BG_REPORT_ACTV_RFC.
	 */
	private String SAP_REPORT_NAME_PREFIX = "";

	/**
	 * Application log object and subobject, sent to the controller when it declares those fields
	 * and used again by purgeBGSAPApplicationLog.
	 */
	private String IV_APPOBJ_NAME = "";

	private String IV_SUBOBJ_NAME = "";

	/**
	 * External log id returned as EV_EXT_ID by the job submission; it is sent back as IV_EXT_ID to
	 * fetch and to delete the application log.
	 */
	private String IV_EXT_ID = "";

	/**
	 * Directory for the manual-upload file. When it is null, createABAPCodeFile falls back to the
	 * log file's directory, and then to java.io.tmpdir.
	 */
	private String TEMP_FILEPATH = null;

	/**
	 * Connection kind handed to OdiSapConnection. initializeSAPConnPool switches on it to choose
	 * which attributes to set and which message key to report on failure.
	 */
	private int SAP_CONNECTION_TYPE = OdiSapConnection.SAP_POOL_CONNECTION;

	/**
	 * Message server logon settings, set on the connection provider only for
	 * SAP_MESSAGE_SERVER_CONNECTION.
	 */
	private String SAP_MSG_HOST;
	private String SAP_SERV_NAME;
	private String SAP_R3NAME;
	private String SAP_LOGON_GROUP;
	
	/**
	 * SNC settings, set only for SAP_SNC_CONNECTION; that branch passes no password.
	 */
	private String SAP_SNC_PARTNER;
	private String SAP_SNC_CLIENT;
	private String SAP_SNC_LEVEL;
	
	/**
	 * Version strings passed to checkComponentCompatibility; when all three are null the check is
	 * skipped.
	 */
	private String KM_VERSION;
	private String MIN_OT_VERSION;
	private String MIN_ODI_SAPCOMP_VERSION;
	/**
	 * Loop condition of backgroundJobPolling. It is set to false when the job finishes, aborts, or
	 * reports an empty state after an abort, and it is not set back to true afterwards.
	 */
	private boolean jobTraceFlag = true;

	/**
	 * Checked on every polling pass; when it is true, that pass asks the controller to abort the
	 * job and the run ends with the operator message.
	 */
	protected boolean stopByOperator = false;
	
	// Job Status  like Released,Scheduled,Ready etc
	protected String JOBSTATE = "";
	
	// to Switch Between RFC's
	private String EXECUTION_RFC1 = "RFC_ABAP_INSTALL_AND_RUN";
	/**
	 * EXECUTION_RFC2 is tried before EXECUTION_RFC3. getBackwardCompatibleRFC may overwrite either
	 * field with its mapped name, so later lookups in this instance use the mapped name.
	 */
	private String EXECUTION_RFC2 = "ZODI_UPLOAD_INSTALL_WRAPPER";
	private String EXECUTION_RFC3 = "ZODI_RFC_ABAP_INSTALL_AND_RUN";
	
	// Background program RFC names
	
	private String BG_REPORT_ACTV_RFC = "ZODI_BG_REPORT_SAVE_ACTV";
	/**
	 * The controller RFC does several jobs, chosen by IV_ACTION: the caller's action to submit the
	 * job, then JOB_STATE, JOB_ABORT, JOB_LOG, LOG_DISP, JOB_SPOOL, SPOOL_CLR and LOG_DEL.
	 */
	private String BG_CONTROLLER_RFC = "ZODI_BG_CONTROLLER";
	private String BG_CLEAN_SPOOL_RFC = "ZODI_BG_CLEAN_SPOOL";
	/**
	 * Looked up by checkABAPSyntax; when SAP does not provide it, the check is skipped and treated
	 * as passed.
	 */
	private String ABAP_SYNTAX_CHECK_RFC = "ZODI_ABAP_SYNTAX_CHECK";

	/**
	 * Static bundle wrapper loaded once by the static initializer and used by every instance for
	 * display texts and error messages.
	 */
	private static CommonResourceBundle otResourceBundle = null;
	/**
	 * The value 1 makes the upload write the generated code to a local file and stop the run with
	 * an exception instead of calling the install RFC.
	 */
	private int MANUAL_UPLOAD = 0;
	
	/**
	 * Maps an install RFC name to the name tried when a lookup of the first name returns null; it
	 * is filled only in the static initializer.
	 */
	private static Hashtable RFCNAMECollection = new Hashtable();
	
	// Pick up the messages from  Resource Bundle
	
	private static ResourceBundle resourceBundle = null;
	
	/**
	 * Passed to the connection provider and read by throwOdiException. true throws a plain
	 * RuntimeException; false tries the ODI KM exception class first.
	 */
	private boolean is10gOr11g = true;

	/**
	 * Values for THROWN_EXCEPTION: UPLOAD_ERROR marks failures during connection or upload, and
	 * EXECUTE_ERROR marks failures of the background run. execute's finally skips purging when
	 * either is set. The reset to 0 at the end of execute happens only when nothing was thrown, so
	 * after a failure the value stays in this instance.
	 */
	private int UPLOAD_ERROR = 1;
	private int EXECUTE_ERROR = 2;
	private int THROWN_EXCEPTION;
	

	/**
	 * Created by initializeSAPConnPool for each run; it supplies the destination, the repository
	 * and the version check.
	 */
	private OdiSapConnection sapConnectionProvider;

	/**
	 * Pattern for times in the polling and abort log lines; "kk" is the hour from 1 to 24.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss");
	
	// Version details
	private String KM_NAME = null;
	/**
	 * Version details written into the '*' comment block at the top of an uploaded program.
	 * OPENTOOL comes from getVersion; the rest come from parameters.
	 */
	private String OPENTOOL = null;
	private String SAP_ABAP_VERSION = null;
	private String SAP_ERP_VERSION = null;
	private String SAP_BW_VERSION = null;

	/*Intialize the  specific messages code
	 * to be picked up from Message Bundle
	 * and the RFC name mapping
	 * */
	
	static{
		// Initialize message Bundle
		
		otResourceBundle = new CommonResourceBundle();
		// Runs once when the class is loaded, before any instance exists, so getParameters and
		// every message lookup can use otResourceBundle.
		otResourceBundle.initializeResource("_OdiSapAbapExecute");
		resourceBundle = otResourceBundle.getResourceBundle();
		// The left name is the one requested and the right name is its replacement. If a requested
		// name is missing in SAP and also absent from this map, get returns null, and the toString
		// call in getBackwardCompatibleRFC then throws, which ends in an exception from that
		// method.
		RFCNAMECollection.put("ZODI_RFC_ABAP_INSTALL_AND_RUN", "ZRFC_ABAP_INSTALL_AND_RUN");
		RFCNAMECollection.put("ZODI_UPLOAD_INSTALL_WRAPPER", "ZRFC_UPLOAD_INSTALL_WRAPPER");
	}

  /**
   * Returns the list of parameters of this Open Tool, built once and cached.
   * The display name and the description of each parameter refer to the messages
   * in the resource file.
   * @return the parameters of this Open Tool
  */

  public IOpenToolParameter[] getParameters()
  {
    // Two threads can both see null and each build an array. Each stores a complete array, and the
    // last store wins.
    if (mParameters == null)
    {
		 // The size must equal the highest index used below plus one: 85 + 1 = 86. A new parameter
		 // needs both a larger size here and the next free index. A slot left unassigned stays
		 // null in the returned array. The array is filled in a local of the same name and stored
		 // in the field only once complete, so neither a bundle lookup that throws part way nor a
		 // second thread leaves or finds a partly filled array there.
		 IOpenToolParameter[] mParameters = new IOpenToolParameter[86];
		 // The boolean argument is separate from the mandatory flag of readOTParam: -HOST, for
		 // example, is declared true here but execute reads it with mandatory false.
		 mParameters[0] = new OpenToolParameter
	       ("-UPLOAD", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_UploadABAPProgram"),
		  	otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_UploadABAPProgram_Desc"),
			true);
		mParameters[1] = new OpenToolParameter
		   ("-EXECUTE", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ExecuteABAPProgram"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ExecuteABAPProgram_Desc"),
			true);
		mParameters[2] = new OpenToolParameter
		   ("-EXECUTE_BASE_RKM", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ExecuteABAPProgramBase"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ExecuteABAPProgramBase_Desc"),
			true);
		mParameters[3] = new OpenToolParameter
		   ("-ZRFC_RUN_INSTALL", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ZrfcRunInstall"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ZrfcRunInstall_Desc"),
			true);
		mParameters[4] = new OpenToolParameter
		   ("-ABAP_PROGRAM_NAME", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ABAPFunctionModuleName"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ABAPFunctionModuleName_Desc"),
			true);
		 mParameters[5] = new OpenToolParameter
		   ("-HOST", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAPHostName"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAPHostName_Desc"),
			true);
		  mParameters[6] = new OpenToolParameter
		   ("-USER", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAPUserName"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAPUserName_Desc"),
			true);
		mParameters[7] = new OpenToolParameter
		   ("-PASSWORD", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAPPassword"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAPPassword_Desc"),
			true);
		mParameters[8] = new OpenToolParameter
		   ("-SAP_CLIENT", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAPClient"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAPClient_Desc"),
			true);
		mParameters[9] = new OpenToolParameter
		   ("-SAP_LANGUAGE", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAPLanguage"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAPLanguage_Desc"),
			true);
		mParameters[10] = new OpenToolParameter
		   ("-SAP_SYSTEM_NUMBER", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAPSystemNo"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAPSystemNo_Desc"),
			true);
		mParameters[11] = new OpenToolParameter
		   ("-SAP_FUNCTION_GROUP_NAME", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAPFunctionGroupName"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAPFunctionGroupName_Desc"),
			true);
		mParameters[12] = new OpenToolParameter
		   ("-SAP_TRANSPORT_LAYER_NAME", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAPTransportLayerName"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAPTransportLayerName_Desc"),
			true);
		mParameters[13] = new OpenToolParameter
		   ("-CONNECTION_POOL_NAME", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAPConnectionPoolName"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAPConnectionPoolName_Desc"),
			true);
		mParameters[14] = new OpenToolParameter
		   ("-CONNECTION_POOL_SIZE", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAPConnectionPoolSize"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAPConnectionPoolSize_Desc"),
			true);
		mParameters[15] = new OpenToolParameter
		   ("-FILE_DELIMITER", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_DataFileDelimiter"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_DataFileDelimiter_Desc"),
			false);
		mParameters[16] = new OpenToolParameter
		   ("-FILE_NAME", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_DataOutputFileName"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_DataOutputFileName_Desc"),
			false);
		mParameters[17] = new OpenToolParameter
		   ("-FTP_HOST", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_FTPHost"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_FTPHost_Desc"),
			false);
		mParameters[18] = new OpenToolParameter
		   ("-FTP_USER", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_FTPUser"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_FTPUser_Desc"),
			false);
		mParameters[19] = new OpenToolParameter
		   ("-FTP_PASSWORD", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_FTPServerPassword"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_FTPServerPassword_Desc"),
			false);
		 mParameters[20] = new OpenToolParameter
		   ("-FTP_REMOTE_DIR", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_FTPServerDirectory"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_FTPServerDirectory_Desc"),
			false);
		 mParameters[21] = new OpenToolParameter
		   ("-FTP_PASSIVE_MODE", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_FTPMode"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_FTPMode_Desc"),
			false);
		mParameters[22] = new OpenToolParameter
		   ("-FTP_TRANSFER_TIMEOUT", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_FTPTransferTimeout"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_FTPTransferTimeout_Desc"),
			false);
		mParameters[23] = new OpenToolParameter
		   ("-ODI_VARIABLE_NAMES", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ODIVariables"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ODIVariables_Desc"),
			false);
		mParameters[24] = new OpenToolParameter
		   ("-ODI_VARIABLE_VALUES", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ODIVariables_Values"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ODIVariables_Values_Desc"),
			false);
		mParameters[25] = new OpenToolParameter
		   ("-ODI_VARIABLE_SEPARATOR", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ODISeparatorCharacter"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ODISeparatorCharacter_Desc"),
			false);
		mParameters[26] = new OpenToolParameter
		   ("-USER_ABAP_PARAMETER_NAMES", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ListOfImportParameters"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ListOfImportParameters_Desc"),
			false);
		mParameters[27] = new OpenToolParameter
	   ("-USER_ABAP_PARAMETER_VALUES", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ValuesOfImportParameters"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ValuesOfImportParameters_Desc"),
			false);
		mParameters[28] = new OpenToolParameter
		   ("-USER_ABAP_PARAMETER_SEPARATOR", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_UserParametersSeparator"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_UserParametersSeparator_Desc"),
			false);
		mParameters[29] = new OpenToolParameter
		   ("-ABAP_TABLE_PARAMETERS", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_AbapTableParameters"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_AbapTableParameters_Desc"),
			false);
		mParameters[30] = new OpenToolParameter
		   ("-ABAP_EXCEPTION_PARAMETERS", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_AbapExceptionParameters"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_AbapExceptionParameters_Desc"),
			false);
		mParameters[31] = new OpenToolParameter
		   ("-ABAP_EXPORT_PARAMETERS", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_AbapExportParameters"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_AbapExportParameters_Desc"),
			false);
		mParameters[32] = new OpenToolParameter
		   ("-LOG_FILE_NAME", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_LogFileName"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_LogFileName_Desc"),
			true);
		mParameters[33] = new OpenToolParameter
	   ("-OPENHUB_DESTINATION", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_OpenHubDestination"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_OpenHubDestination_Desc"),
			false);
		mParameters[34] = new OpenToolParameter
	   ("-OPENHUB_TABLE", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_OpenHubTable"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_OpenHubTable_Desc"),
			false);
		mParameters[35] = new OpenToolParameter
	   ("-FTP_PATH", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_Ftp_Path"),
			otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_Ftp_Path_Desc"),
			true);
		mParameters[36] = new OpenToolParameter
	   ("-FIRST_REQ_ID", otResourceBundle.getResourceString("SAP_ODI_FIRST_REQ_ID"),
			otResourceBundle.getResourceString("SAP_ODI_FIRST_REQ_ID_Desc"),
			false);
		mParameters[37] = new OpenToolParameter
	   ("-LAST_REQ_ID", otResourceBundle.getResourceString("SAP_ODI_LAST_REQ_ID"),
			otResourceBundle.getResourceString("SAP_ODI_LAST_REQ_ID_Desc"),
			false);
		mParameters[38] = new OpenToolParameter
					("-PROCESS_CHAIN_I_CHAIN", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_I_CHAIN"),
								otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_I_CHAIN_Desc"),
								false);
		mParameters[39] = new OpenToolParameter
					("-PROCESS_CHAIN_I_NOPLAN", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_I_NOPLAN"),
								otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_I_NOPLAN_Desc"),
								false);
		mParameters[40] = new OpenToolParameter
					("-PROCESS_CHAIN", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_PROCESS_CHAIN"),
								otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_PROCESS_CHAIN_Desc"),
								false);
		mParameters[41] = new OpenToolParameter
					("-CHAIN_TIMEOUT", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_CHAIN_TIMEOUT"),
								otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_CHAIN_TIMEOUT_Desc"),
								false);
		mParameters[42] = new OpenToolParameter
					("-DEV_CLASS", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_DEV_CLASS"),
								otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_DEV_CLASS_Desc"),
								false);
		mParameters[43] = new OpenToolParameter
					("-MAX_ROW_COUNT", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_MAX_ROW_COUNT"),
								otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_MAX_ROW_COUNT_Desc"),
								false);
		mParameters[44] = new OpenToolParameter
					("-FETCH_BATCH_SIZE", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_FETCH_BATCH_SIZE"),
								otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_FETCH_BATCH_SIZE_Desc"),
								false);
		mParameters[45] = new OpenToolParameter
					("-IV_HIERNAME", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_HIERNAME"),
								otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_HIERNAME_Desc"),
								false);
		mParameters[46] = new OpenToolParameter
					("-IV_HIER_VERS", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_HIER_VERS"),
								otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_HIER_VERS_Desc"),
								false);
		mParameters[47] = new OpenToolParameter
					("-IV_HIER_DATETO", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_HIER_DATETO"),
								otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_HIER_DATETO_Desc"),
								false);
		mParameters[48] = new OpenToolParameter
							("-HASH_VALUE_MARKER", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_HashCodeValueMarker"),
												otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_HashCodeValueMarker_Desc"),
												false);
		mParameters[49] = new OpenToolParameter
					  	("-ABAP_PROGRAM_BODY", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ABAPSourceCode"),
					  		otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ABAPSourceCode_Desc"),
							true);
		mParameters[50] = new OpenToolParameter
							("-SYNTAX_CHECK_FLAG", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SYNTAX_CHECK_FLAG"),
												otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SYNTAX_CHECK_FLAG_Desc"),
												true);
		mParameters[51] = new OpenToolParameter
					  	("-ABAP_UPLOAD_BASE", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ABAP_UPLOAD_BASE"),
					  		otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ABAP_UPLOAD_BASE_Desc"),
							true);
		mParameters[52] = new OpenToolParameter
							("-MANUAL_ABAP_CODE_UPLOAD", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ABAP_UPLOAD"),
												otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ABAP_UPLOAD_Desc"),
												true);
		// This entry uses the same message key for the display name and the description.
		mParameters[53] = new OpenToolParameter
					  	("-IV_OBJTYPE", otResourceBundle.getResourceString("ODIKM-SAPOT-10014"),
					  		otResourceBundle.getResourceString("ODIKM-SAPOT-10014"),
							true);
		mParameters[54] = new OpenToolParameter
							("-IV_ACTION", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_ACTION"),
												otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_ACTION_Desc"),
												false);
		mParameters[55] = new OpenToolParameter
					  	("-IV_JOBNAME", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_JOBNAME"),
					  		otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_JOBNAME_Desc"),
							false);
		mParameters[56] = new OpenToolParameter
							("-IV_JOBCLASS", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_JOBCLASS"),
												otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_JOBCLASS_Desc"),
												false);
		mParameters[57] = new OpenToolParameter
							("-IV_JOBCOUNT", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_JOBCOUNT"),
												otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_JOBCOUNT_Desc"),
												false);
		mParameters[58] = new OpenToolParameter
							("-EXTRACT_TIMEOUT", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_EXTRACT_TIMEOUT"),
												otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_EXTRACT_TIMEOUT_Desc"),
												false);
		mParameters[59] = new OpenToolParameter
					("-IV_ABAP_LOG_LEVEL", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_ABAP_LOG_LEVEL"),
								otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_ABAP_LOG_LEVEL_Desc"),
								false);
		mParameters[60] = new OpenToolParameter
					("-IV_SPOOL_START_LINE", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_SPOOL_START_LINE"),
								otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_SPOOL_START_LINE_Desc"),
								false);
		mParameters[61] = new OpenToolParameter
					("-IV_DELETE_SAP_SPOOL", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_DELETE_SAP_SPOOL"),
								otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_DELETE_SAP_SPOOL_Desc"),
								false);
		mParameters[62] = new OpenToolParameter
					("-TRANSPORT_REQUEST_DESC", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_TRANSPORT_REQUEST_DESC"),
								otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_TRANSPORT_REQUEST_DESC_Desc"),
								false);
		mParameters[63] = new OpenToolParameter
					("-BACKGROUND_PROCESS_FLAG", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_BACKGROUND_PROCESS_FLAG"),
								otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_BACKGROUND_PROCESS_FLAG_Desc"),
								false);
		mParameters[64] = new OpenToolParameter
					("-TEMP_FILEPATH", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_TEMP_FILEPATH"),
								otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_TEMP_FILEPATH_Desc"),
								false);
		mParameters[65] = new OpenToolParameter
				 ("-SAP_REPORT_NAME_PREFIX", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_REPORT_NAME_PREFIX"),
								 otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_REPORT_NAME_PREFIX_Desc"),
								 false);
		mParameters[66] = new OpenToolParameter
				 ("-IV_APPOBJ_NAME", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_APPOBJ_NAME"),
								 otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_APPOBJ_NAME_Desc"),
								 false);
		mParameters[67] = new OpenToolParameter
				 ("-IV_SUBOBJ_NAME", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_SUBOBJ_NAME"),
								 otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_SUBOBJ_NAME_Desc"),
								 false);
		mParameters[68] = new OpenToolParameter
				 ("-SAP_CONNECTION_TYPE", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_CONNECTION_TYPE"),
								 otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_CONNECTION_TYPE_Desc"),
								 false);
		mParameters[69] = new OpenToolParameter
				 ("-SAP_MSG_HOST", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_MSG_HOST"),
								 otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_MSG_HOST_Desc"),
								 false);
		mParameters[70] = new OpenToolParameter
				 ("-SAP_SERV_NAME", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_SERV_NAME"),
								 otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_SERV_NAME_Desc"),
								 false);
		mParameters[71] = new OpenToolParameter
				 ("-SAP_R3NAME", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_R3NAME"),
								 otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_R3NAME_Desc"),
								 false);
		mParameters[72] = new OpenToolParameter
				 ("-SAP_LOGON_GROUP", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_LOGON_GROUP"),
								 otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_LOGON_GROUP_Desc"),
								 false);
			// SNC parameters required to connect SAP system which is secured by SNC
		mParameters[73] = new OpenToolParameter
				 ("-SAP_SNC_PARTNER", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_SNC_PARTNER"),
								 otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_SNC_PARTNER_Desc"),
								 false);
		mParameters[74] = new OpenToolParameter
				 ("-SAP_SNC_CLIENT", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_SNC_CLIENT"),
								 otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_SNC_CLIENT_Desc"),
								 false);
		mParameters[75] = new OpenToolParameter
				 ("-SAP_SNC_LEVEL", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_SNC_LEVEL"),
								 otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_SNC_LEVEL_Desc"),
								 false);
		mParameters[76] = new OpenToolParameter
				 ("-IV_TMP_DIR_PATH", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_TMP_DIR_PATH"),
								 otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_TMP_DIR_PATH_Desc"),
								 false);
		mParameters[77] = new OpenToolParameter
				 ("-IV_LOG_DIR_PATH", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_LOG_DIR_PATH"),
								 otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_LOG_DIR_PATH_Desc"),
								 false);
		mParameters[78] = new OpenToolParameter
				 ("-IS10GOR11G", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IS10GOR11G"),
									otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IS10GOR11G_Desc"),
									true);
		mParameters[79] = new OpenToolParameter
				 ("-KM_VERSION", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_KM_VERSION"),
									otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_KM_VERSION_Desc"),
									false);
		mParameters[80] = new OpenToolParameter
				 ("-MIN_OT_VERSION", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_MIN_OT_VERSION"),
									otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_MIN_OT_VERSION_Desc"),
									false);
		mParameters[81] = new OpenToolParameter
				 ("-MIN_ODISAPCOMP_VERSION", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_MIN_ODISAPCOMP_VERSION"),
									otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_MIN_ODISAPCOMP_Desc"),
									false);
		mParameters[82] = new OpenToolParameter
				 ("-KM", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_KM"),
									otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_KM_Desc"),
									false);
		mParameters[83] = new OpenToolParameter
				 ("-SAP_ABAP_VERSION", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_ABAP_VERSION"),
									otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_ABAP_VERSION_Desc"),
									false);
		mParameters[84] = new OpenToolParameter
				 ("-SAP_BW_VERSION", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_BW_VERSION"),
									otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_BW_VERSION_Desc"),
									false);

		mParameters[85] = new OpenToolParameter
				 ("-SAP_ERP_VERSION", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_ERP_VERSION"),
									otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_ERP_VERSION_Desc"),
									false);
		_OdiSapAbapExecute.mParameters = mParameters;
		}
    // The local array's scope ended with the block, so this name refers to the static field, which
    // holds the array built now or on an earlier call.
    return mParameters;
  }


  /** Short description of the tool */
  public String getDescription()
  {
    // The text comes from the bundle loaded in the static initializer.
    return otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ShortDescription");
  }

  /** Version of the product */
  public String getVersion()
  {
    // Read from the manifest of the jar that holds this package; the call returns null when no
    // implementation version is recorded there. execute logs it and stores it in OPENTOOL.
    return this.getClass().getPackage().getImplementationVersion();
  }
    
  /** Provider of the product */
  public String getProvider()
  {
    return "Oracle.";
  }

  /** Returns the icon file name; 0 selects the 16px icon, 1 the 32px icon. */
  public String getIcon(int pIconType)
  {
    String iconFN = "";    
    // Values other than 0 and 1 fall through the switch and return the empty string.
    switch (pIconType)
    {
      case 0:
        iconFN = "/oracle/odi/sap/km/_OdiSapAbapExecute_16.png";
        break;
      case 1:
        iconFN = "/oracle/odi/sap/km/_OdiSapAbapExecute_32.png";
        break;
    }
    return iconFN;
  }

  /** Returns the complete syntax. */
  public String getSyntax()
  {
    // Display text only. Nothing here parses it, and it lists a subset of the parameters that
    // getParameters declares.
    return "_OdiSAPAbapExecute " +
	      "\"-UPLOAD=<upload option>\" "+
	      "\"-SAP_TRANSPORT_LAYER_NAME=<sap transport layer name>\" "+
	      "\"-EXECUTE=<execute option>\" "+
	      "\"-EXECUTE_BASE_RKM=<execute type>\" "+
		  "\"-ZRFC_RUN_INSTALL=<program type>\" "+
		  "\"-ABAP_PROGRAM_NAME=<rfc name>\" "+
		  "\"-HOST=<sap host name>\" "+
		  "\"-USER=<sap user name>\" "+
		  "\"-PASSWORD=<sap password>\" "+
		  "\"-SAP_CLIENT=<sap client>\" "+
		  "\"-SAP_LANGUAGE=<sap logon language\" "+
		  "\"-SAP_SYSTEM_NUMBER=<sap system no>\" "+
		  "\"-CONNECTION_POOL_NAME=<sap connection pool name>\" "+
		  "\"-CONNECTION_POOL_SIZE=<sap connection pool size>\" "+
		  "\"-SAP_FUNCTION_GROUP_NAME=<sap function group name>\" "+
		  "\"-FILE_DELIMITER=<File Delimiter>\" "+
		  "\"-FILE_NAME=<Data Output File Name>\" "+
		  "\"-FTP_HOST=<FTP Host name/ip adress>\" "+
		  "\"-FTP_USER=<FTP User name>\" "+
		  "\"-FTP_PASSWORD=<FTP password>\" "+
		  "\"-FTP_REMOTE_DIR=<FTP server>\" "+
		  "\"-FTP_PASSIVE_MODE=<FTP Passive Mode>\" "+
		  "\"-FTP_TRANSFER_TIMEOUT=<FTP Transfer timeout>\" "+
		  "\"-ODI_VARIABLE_NAMES=<Names of the ODI Variables used in interface design>\" "+
		  "\"-ODI_VARIABLE_VALUES=<Values of the ODI variables separated by a separator.>\" "+
		  "\"-ODI_VARIABLE_SEPARATOR=<Separator character for the ODI variables.>\" "+
		  "\"-USER_ABAP_PARAMETER_NAMES=<List of optional import parameters of ABAP program>\" "+
		  "\"-USER_ABAP_PARAMETER_VALUES=<Values of optional import parameters of ABAP program.>\" "+
		  "\"-USER_ABAP_PARAMETER_SEPARATOR=<Separator for the user parameters.>\" "+
		  "\"-ABAP_TABLE_PARAMETERS=<Abap rfc table parameters.>\" "+
		  "\"-ABAP_EXCEPTION_PARAMETERS=<Abap rfc exception parameters.>\" "+
		  "\"-ABAP_EXPORT_PARAMETERS=<Abap rfc export parameters.>\" "+
		  "\"-LOG_FILE_NAME=<Log File Name>\" "+
		  "\"-OPENHUB_DESTINATION=<OpenHub Destination>\" "+
		  "\"-OPENHUB_TABLE=<OpenHub Table>\" "+
		  "\"-FTP_PATH=<OpenHub Path>\" "+
		  "\"-FIRST_REQ_ID=<Delta Extraction First Request ID>\"  "+
		  "\"-LAST_REQ_ID=<Delta Extraction Last Request ID>\" "+
		  "\"-PROCESS_CHAIN_I_CHAIN=<Process Chain Name>\" "+
		  "\"-PROCESS_CHAIN_I_NOPLAN=<Process Chain Pass Value>\" "+
		  "\"-PROCESS_CHAIN=<Process Chain>\" "+
		  "\"-CHAIN_TIMEOUT=<Process Chain Time Out>\" "+
		  "\"-DEV_CLASS=<SAP Development Class>\" "+
		  "\"-MAX_ROW_COUNT=<Maximum numbers of Rows>\" "+
		  "\"-FETCH_BATCH_SIZE=<Maximum batch size>\" "+
		  "\"-IV_HIERNAME=<Hierarchy Name as filter condition>\" "+
		  "\"-IV_HIER_VERS=<Hierarchy Version as filter condition>\" "+
		  "\"-IV_HIER_DATETO=<Hierarchy DateTo as filter condition>\" "+
		  "\"-HASH_VALUE_MARKER=<Hash code value marker>\" "+
		  "\"-IV_TMP_DIR_PATH=<Temp directory path>\" "+
		  "\"-IV_LOG_DIR_PATH=<Logical directory path name>\" "+
		  "\"-ABAP_PROGRAM_BODY=<ABAP program source code>\" ";
  }

    /**
     * execute works in this order: logger, parameters, connection, optional version check, upload,
     * then run. A dialog upload is followed by a dialog run and a background upload by a
     * background run. The run happens only when EXECUTE_FLAG is "1" and the upload step returned
     * true or was skipped with UPLOAD_FLAG "0".
     */
    @SuppressWarnings({"CallToThreadDumpStack", "ThrowableInstanceNotThrown"})

    /**
     * Reads the Open Tool parameters, then uploads and/or executes the ABAP program
     * in dialog or background mode.
     */
    public void execute() throws OpenToolExecutionException {

        // Everything that can fail sits in this try, so each failure passes through one of the
        // catch blocks below and leaves execute as the exception raised by chainedSAPException.
        try {

            // The logger is built first because readOTParam and every later step log through it.
            // The parameter is read directly here because readOTParam itself needs the logger.
            if (getParameterValue("-LOG_FILE_NAME") != null && !getParameterValue("-LOG_FILE_NAME").equals("")){
                sapLogger =  new OdiSapOpenToolLogger((String)getParameterValue("-LOG_FILE_NAME"), resourceBundle); //Instantiating the Logger
             }else{
                sapLogger =  new OdiSapOpenToolLogger("", resourceBundle);    //Instantiating the Logger
             }
             sapLogger.loadResourceBundle(); 

            // Banner lines are logged as fine messages under key 10000 with the text as the
            // argument, the same pattern used for most trace lines below.
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"##################################################"}); 
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"############ Open Tool Logger ####################"});
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"############  version " + getClass().getPackage().getImplementationVersion()+"  ###################"});
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"##################################################"});

            //Loading the OpenToolParameter 
            UPLOAD_FLAG                     = readOTParam("-UPLOAD", false, "false");
            // A missing flag gives "false", which is neither "1" nor "0"; the branch on
            // UPLOAD_FLAG below shows the effect.
            EXECUTE_FLAG                    = readOTParam("-EXECUTE", false,"false");
            BASE_RKM_FLAG                   = readOTParam("-EXECUTE_BASE_RKM", false,"false");
            ZRFCRAI_FLAG                    = readOTParam("-ZRFC_RUN_INSTALL", false,"false");
            // The one-argument readOTParam is mandatory: an empty -ABAP_PROGRAM_NAME, -USER,
            // -SAP_CLIENT or -SAP_FUNCTION_GROUP_NAME stops execute before any connection is made.
            ABAP_PROG_NAME                  = readOTParam("-ABAP_PROGRAM_NAME");
            SRC_HOST_NAME                   = readOTParam("-HOST", false, null);
            SRC_USER_NAME                   = readOTParam("-USER");
            SRC_PWD                         = readOTParam("-PASSWORD", false, null);
            SRC_CLIENT                      = readOTParam("-SAP_CLIENT");
            SRC_LANGUAGE                    = readOTParam("-SAP_LANGUAGE", true, "EN");
            SRC_SYSTEM_NO                   = readOTParam("-SAP_SYSTEM_NUMBER", false, null);
            SAP_CONNECTION_POOL_NAME     = readOTParam("-CONNECTION_POOL_NAME", true, null);
            // new Integer parses the text and the result is unboxed into the int field. A
            // non-numeric value throws NumberFormatException, which is an IllegalArgumentException
            // and so lands in the first catch below.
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
            // Parsed the same way as the pool size; an empty value gives the default "0".
            FTP_TRANSFER_TIMEOUT            = new Integer(readOTParam("-FTP_TRANSFER_TIMEOUT", false, "0")); 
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
            // parseBoolean returns true only for "true" in any case, so "yes" or "1" select false
            // and the reflective exception path in throwOdiException.
            is10gOr11g             = Boolean.parseBoolean(readOTParam("-IS10GOR11G", false, "true"));

            HASHVALUEMARKER  =  readOTParam("-HASH_VALUE_MARKER", false, null);
            ABAP_PROG_SRC_CODE              = readOTParam("-ABAP_PROGRAM_BODY", false, null);
            // With no body, HASHVALUE stays null and the log line below is not written.
            if(!(ABAP_PROG_SRC_CODE==null||ABAP_PROG_SRC_CODE.equals(""))){
                //generating the hash value for the source code
                HASHVALUE = new Integer(ABAP_PROG_SRC_CODE.hashCode()).toString();
                sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"ABAP programs hash code value is : "+HASHVALUE});
            }

            // parseInt throws NumberFormatException for non-numeric text, which the
            // IllegalArgumentException catch below handles.
            SYNTAX_CHECK_FLAG   = Integer.parseInt(readOTParam("-SYNTAX_CHECK_FLAG", false, "1"));
            TEMP_FILEPATH       = readOTParam("-TEMP_FILEPATH", false, null);
            IV_OBJTYPE        = readOTParam("-IV_OBJTYPE", false, "PROG"); 
            MANUAL_UPLOAD = Integer.parseInt(readOTParam("-MANUAL_ABAP_CODE_UPLOAD",false,"0"));

            // Read as a number; the BACKGROUND_PROCESS_FLAG field lists the values and their
            // effect.
            BACKGROUND_PROCESS_FLAG= Integer.parseInt(readOTParam("-BACKGROUND_PROCESS_FLAG",false,"0"));
            IV_ACTION  = readOTParam("-IV_ACTION",false,null); 
            IV_JOBNAME =  readOTParam("-IV_JOBNAME",false,null);
            IV_JOBCLASS= readOTParam("-IV_JOBCLASS",false,null);
            IV_JOBCOUNT= readOTParam("-IV_JOBCOUNT",false,null); 
            EXTRACT_TIMEOUT = readOTParam("-EXTRACT_TIMEOUT",false,"0");

            IV_SPOOL_START_LINE  = readOTParam("-IV_SPOOL_START_LINE",false,null);
            IV_DELETE_SAP_SPOOL  = readOTParam("-IV_DELETE_SAP_SPOOL",false,null);

            // Both defaults are "", so toUpperCase is never called on null here.
            TRANSPORT_REQUEST_DESC = readOTParam("-TRANSPORT_REQUEST_DESC",false, "").toUpperCase();
            SAP_REPORT_NAME_PREFIX = readOTParam("-SAP_REPORT_NAME_PREFIX",false, "").toUpperCase();

            IV_APPOBJ_NAME = readOTParam("-IV_APPOBJ_NAME",false, null);
            IV_SUBOBJ_NAME = readOTParam("-IV_SUBOBJ_NAME",false, null);

            // The default "1" is parsed like the other numeric flags; the switch in
            // initializeSAPConnPool decides what it means.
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

            KM_VERSION =  readOTParam("-KM_VERSION", false, null);
            MIN_OT_VERSION =  readOTParam("-MIN_OT_VERSION", false, null);
            MIN_ODI_SAPCOMP_VERSION =  readOTParam("-MIN_ODISAPCOMP_VERSION", false, null);

            // Intialize the SAP Connection Pool
            initializeSAPConnPool();


            // Supplying any one of the three values runs the check, with the other two passed as
            // null.
            if (KM_VERSION == null && MIN_OT_VERSION == null && MIN_ODI_SAPCOMP_VERSION == null  ){ 

                sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {   "Version compatibility check skipped ..."});              
            }else {
                sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {   "Checking the Version compatibility of the ODI SAP Components(KM, Open Tool & Installed RFC) ..."});
                sapConnectionProvider.checkComponentCompatibility(KM_VERSION,MIN_OT_VERSION,MIN_ODI_SAPCOMP_VERSION,true);
            }
            //Calling the delivered functions

            boolean upSucess = false;

            // Three cases. "1" uploads. "0" with EXECUTE_FLAG "1" skips the upload and marks it
            // done. Anything else, including the default "false", leaves upSucess false, so
            // nothing is run even when EXECUTE_FLAG is "1".
            if (UPLOAD_FLAG.equalsIgnoreCase("1"))
            {

                // Dialog upload. Each header line starts with '*' so ABAP reads it as a comment,
                // and ends with "\n" so parseABAPProgram, which splits on newlines, keeps the
                // header lines separate.
                if(BACKGROUND_PROCESS_FLAG == 0){
                        StringBuilder comment = new StringBuilder();
                        comment.append("*\"--------------------------------------------------------\n");
                        comment.append("* ODI Version Information:").append("\n");
                        comment.append("*     KM: ").append(KM_NAME).append("\n");
                        comment.append("*     KM VERSION: ").append(KM_VERSION).append("\n");
                        comment.append("*     OpenTool used during upload: ").append(OPENTOOL).append("\n");
                        comment.append("* SAP System Information used during Upload:").append("\n");
                        comment.append("*     FF SAP_ABAP_VERSION: ").append(SAP_ABAP_VERSION).append("\n");
                        if(SAP_BW_VERSION != null){
                            comment.append("*     FF SAP_BW_VERSION: ").append(SAP_BW_VERSION).append("\n");
                        }
                        if(SAP_ERP_VERSION != null){
                            comment.append("*     FF SAP_ERP_VERSION: ").append(SAP_ERP_VERSION).append("\n");
                        }
                        comment.append("*\"--------------------------------------------------------\n");
                        // Prepending changes ABAP_PROG_SRC_CODE for the rest of this run, but
                        // HASHVALUE was already taken from the bare body.
                        ABAP_PROG_SRC_CODE = comment.toString() + ABAP_PROG_SRC_CODE;
                        upSucess = uploadABAPProgram();
                }else{
                        // A background upload needs the IV_BACKGROUND field on the install RFC.
                        // chainedSAPException always throws, so the code below runs only when that
                        // field exists.
                        if(supportsBackgroundProcessing()==false){
                            sapLogger.severe("ODIKM-SAPOT-10005", new Object[] {   "IV_BACKGROUND input parameter is not available. "+ EXECUTION_RFC2 + " is old one." });
                            chainedSAPException(new RuntimeException("IV_BACKGROUND input parameter is not available. "+ EXECUTION_RFC2 +" is old one."), otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));                  
                        }
                    	
                    	//Syntax check 
                        String errorStatus = checkABAPSyntax(); 
                        // null means the check passed, was switched off by SYNTAX_CHECK_FLAG, or
                        // could not find its RFC; a text means SAP reported an error.
                        if(errorStatus != null){
                            THROWN_EXCEPTION = UPLOAD_ERROR;
                            sapLogger.severe("ODIKM-SAPOT-10005", new Object[] {   errorStatus });
                            chainedSAPException( new RuntimeException(errorStatus +"\nPlease refer the Log file."), otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));
                        }
                        
                        // The report is registered in DEV_CLASS only when the upload returned
                        // true; otherwise upSucess is set to false.
                        upSucess = uploadBackgroundReport();
                        upSucess = (upSucess)? addBGReport2Package(ABAP_PROG_NAME,DEV_CLASS):false;
                }

            }else if(UPLOAD_FLAG.equalsIgnoreCase("0") && EXECUTE_FLAG.equalsIgnoreCase("1")){
                // No upload is requested, so the run proceeds against what is already installed in
                // SAP.
                upSucess = true;
            }

            // Upload succeeded (or was skipped) and the Execute flag is set
            if (upSucess && EXECUTE_FLAG.equalsIgnoreCase("1"))
            {   
                // Values other than 0 and 1 match no case, and nothing is run.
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
            // Also catches NumberFormatException from the numeric parameters, since it extends
            // IllegalArgumentException.
            sapLogger.severe("ODIKM-SAPOT-10001", new Object[] { "IllegalArgumentException"+e.getMessage() });
            chainedSAPException(e, otResourceBundle.getResourceString("ODIKM-SAPOT-10001"));
        } 
        catch (Exception ex)
        {
            // Exceptions already built by chainedSAPException in the steps above land here too and
            // are wrapped once more, so a message reads like "<10002 text>...<step text>...<SAP
            // text>".
            sapLogger.severe("ODIKM-SAPOT-10002", new Object[] { "Exception: "+ex.getMessage() });
            chainedSAPException(ex, otResourceBundle.getResourceString("ODIKM-SAPOT-10002"));
        } finally{
            // Runs after success and after failure. Cleanup is done only for background runs in
            // which no failure set THROWN_EXCEPTION. At that point IV_JOBCOUNT holds the count
            // returned by the controller.
            if(BACKGROUND_PROCESS_FLAG ==1 && THROWN_EXCEPTION!=UPLOAD_ERROR && THROWN_EXCEPTION!=EXECUTE_ERROR ){
                if("1".equalsIgnoreCase(IV_DELETE_SAP_SPOOL)){
                    purgeBGSAPSpool(IV_JOBCOUNT,ABAP_PROG_NAME);                                        
                    purgeBGSAPApplicationLog();
                }
                odiVariableNameList = null;
                // Drops the cached function metadata for ABAP_PROG_NAME from the shared static
                // repository, so a later lookup reads the definition from SAP again, for example
                // after a new upload has changed it.
                repository.removeFunctionTemplateFromCache(ABAP_PROG_NAME);                            
            }
        }
        // Reached only when no exception left the try, because every catch ends in
        // chainedSAPException, which throws.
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
        // An empty string counts as missing and yields defaultValue, which may be null. Example:
        // an empty -HOST returns null and logs "(default): null".
        String retval;
        String logMessage;

        if (getParameterValue(name) == null || getParameterValue(name).equals(""))
        {
            retval = defaultValue;
            logMessage = "############ " + name + " value (default): " + defaultValue;
            if (mandatory) {
                // throwOdiException always throws, so a missing mandatory value never reaches the
                // log line or the return below.
                throwOdiException(otResourceBundle.getResourceString("ODIKM-SAPOT-10037") + " " + name);
            }
        }
        else
        {
            // The parameter value is cast to String; a value of any other type would throw
            // ClassCastException here.
            retval = (String)getParameterValue(name);
            logMessage = "############ " + name + ": " + retval;
        }
        // Masking depends only on the parameter name; the value itself is still returned in clear
        // text.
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
        // Mandatory and without a default: it returns a non-empty value or throws.
        return readOTParam(name, true, null);
    }

    /**
     * This method will initialise the SAP Resource Pool  </br>
     * @throws Exception
     */
	private void initializeSAPConnPool() throws Exception{
    	// Builds a new OdiSapConnection for this run and sets the common attributes, then those of
    	// the chosen connection type. It then asks the provider for the destination and the
    	// repository. Any failure sets THROWN_EXCEPTION to UPLOAD_ERROR and throws with the
    	// message key of that type: 10003 for pool connections and unmatched types, 10030 for SNC,
    	// and 10031 for message server logon.
    	sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {"++++++++++ initializeSAPConnPool() ++++++++++"});
    	String errorKey = "ODIKM-SAPOT-10003";
    	sapConnectionProvider = new OdiSapConnection(sapLogger, otResourceBundle);
    	sapConnectionProvider.setOdiVersion(is10gOr11g);
    	try {
    			// SAP Connection attributes
    			sapConnectionProvider.setSAP_CONNECTION_TYPE(SAP_CONNECTION_TYPE);
    			sapConnectionProvider.setSAP_CLIENT_NO(SRC_CLIENT);
    			sapConnectionProvider.setSAP_LANGUAGE(SRC_LANGUAGE);
    			sapConnectionProvider.setSAP_USER_NAME(SRC_USER_NAME);
        		
    			// A type matching none of the cases gets only the common attributes before the
    			// destination is requested.
    			switch (SAP_CONNECTION_TYPE) {
    				case OdiSapConnection.SAP_POOL_CONNECTION:
    					sapLogger.fine("ODIKM-SAPOT-10000","", new Object[] {" SAP POOL Connection is requested ..."});
    					sapConnectionProvider.setSAP_HOST_NAME(SRC_HOST_NAME);
    					sapConnectionProvider.setSAP_PWD(SRC_PWD);
    					sapConnectionProvider.setSAP_SYSTEM_NO(SRC_SYSTEM_NO);
    					break;
    				
    				case OdiSapConnection.SAP_SNC_CONNECTION:
    					sapLogger.fine("ODIKM-SAPOT-10000","", new Object[] {" SAP SNC Connection is requested ..."});
    					sapConnectionProvider.setSAP_HOST_NAME(SRC_HOST_NAME);
    					sapConnectionProvider.setSAP_SYSTEM_NO(SRC_SYSTEM_NO);
    					sapConnectionProvider.setSAP_SNC_CLIENT(SAP_SNC_CLIENT);
    					sapConnectionProvider.setSAP_SNC_LEVEL(SAP_SNC_LEVEL);
    					sapConnectionProvider.setSAP_SNC_PARTNER(SAP_SNC_PARTNER);
    					errorKey = "ODIKM-SAPOT-10030";
    					break;
    				
    				case OdiSapConnection.SAP_MESSAGE_SERVER_CONNECTION:
    					sapLogger.fine("ODIKM-SAPOT-10000","", new Object[] {" SAP Message Server Logon is requested ..."});
    					sapConnectionProvider.setSAP_PWD(SRC_PWD);
    					sapConnectionProvider.setSAP_MSG_HOST(SAP_MSG_HOST);
    					sapConnectionProvider.setSAP_SERV_NAME(SAP_SERV_NAME);
    					sapConnectionProvider.setSAP_R3NAME(SAP_R3NAME);
    					sapConnectionProvider.setSAP_LOGON_GROUP(SAP_LOGON_GROUP);
    					errorKey = "ODIKM-SAPOT-10031";
    					break;
    				default:
    					break;
    			}
    			
    			sapConnectionProvider.setSAP_CONNECTION_POOL_NAME(SAP_CONNECTION_POOL_NAME);
    			// The int size is passed back as text, so 10 becomes "10".
    			sapConnectionProvider.setSAP_CONNECTION_POOL_SIZE(new Integer(SAP_CONNECTION_POOL_SIZE).toString());
				destination = sapConnectionProvider.getDestination();
				// The static repository is replaced on every run, so all instances in this class
				// loader use the repository of the most recent connection.
				repository  =  sapConnectionProvider.getRepository();
	    		     
	        sapLogger.fine("ODIKM-SAPOT-10000","", new Object[] {"Destination : " +destination});
        	sapLogger.fine("ODIKM-SAPOT-10000","", new Object[] {"Successfully Created SAP Connection"});
        	sapLogger.fine("ODIKM-SAPOT-10000","", new Object[] {"SAP Connection attributes :" + destination.getAttributes()});
        
    	} catch (JCoException ex) {
        	// Marking this as an upload error keeps execute's finally block from trying to purge a
        	// background job that was never submitted.
        	THROWN_EXCEPTION = UPLOAD_ERROR;
        	sapLogger.severe(errorKey, new Object[] {"JCoException:" + ex.getMessage()});
        	chainedSAPException(ex,otResourceBundle.getResourceString(errorKey));
       } catch (Exception ex) {
        	THROWN_EXCEPTION = UPLOAD_ERROR;
        	sapLogger.severe(errorKey, new Object[] {"Exception:" + ex.getMessage()});
        	chainedSAPException(ex,otResourceBundle.getResourceString(errorKey));
        } 
   
    }
    
	/**
	 * It handles piggy-backed exceptions coming from SAP RFC call.
	 * Collects multi-level exception message to provide root cause of the error
	 * and throws OdiException.
	 * @param ex
	 * @param errorLoc
	 */
	public void chainedSAPException(Exception ex,String errorLoc) {
		
		// Joins the message of the exception with the message of each cause below it, then throws;
		// it never returns. Example: "A" caused by "B" caused by "C", with errorLoc "X", gives
		// "X...A\nCause: B\nCause: C". A null message appears as "null".
		String msg = ex.getMessage();
		Throwable e = ex.getCause();
		
		while(e!=null){
			msg = msg + "\nCause: " + e.getMessage();
			e = e.getCause();
		}
		throwOdiException(errorLoc + "..." + msg);
		
	}

    
    /**
     * Fetches the SAP destination from the connection provider.</br>
     * @return selected destination
     * @throws Exception
     */
    private JCoDestination getSAPConnection() throws Exception{
        // Replaces the destination field with a new one from the provider and returns it. A
        // JCoException becomes an exception through chainedSAPException, with "getSAPConnection"
        // as the location.
        try{
        destination = sapConnectionProvider.getDestination();
        
        }catch(JCoException e){
        	sapLogger.severe("ODIKM-SAPOT-10003", new Object[] {"getSAPConnection()Exception: " + e.getMessage()});
            chainedSAPException(e,"getSAPConnection");
        }
        return destination;
    }
    
    
    
    /**
     * This method will generate the ABAP program and upload it to SAP through an RFC </br> 
     * @return true if the upload succeeded
     * @throws Exception
     */
    private boolean uploadABAPProgram() throws Exception{
        // Uses one of two sources of program text. With BASE_RKM_FLAG "1", parseABAPProgram writes
        // the body itself as a report; otherwise the syntax check runs first and
        // generateUploaderProgram writes a program that recreates ABAP_PROG_NAME. The text is
        // split into lines and sent in the PROGRAM table to the chosen install RFC. The reply is
        // then checked either through ET_FILE_RETURN or through ERRORMESSAGE and WRITES.
        sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {"++++++++++++++++++uploadABAPProgram++++++++++++++++++++++"});
        boolean abapUploadFlag = false;
        String errorStatus = null;
        String uploaderProgram = "";
        if (BASE_RKM_FLAG.trim().equalsIgnoreCase("1")) {
			parseABAPProgram(false);
        } else {
        	// check the ABAP program syntax upfront here
			errorStatus = checkABAPSyntax();
			// checkABAPSyntax has already reset the buffer, so generateUploaderProgram starts
			// writing into an empty one.
			if (errorStatus != null) {
				String msg = "ABAP program not uploaded due to SYNTAX error !!\n";
				msg = msg + errorStatus;
				sapLogger.severe("ODIKM-SAPOT-10005", new Object[] {msg});
				chainedSAPException(new RuntimeException(msg+ "\nPlease refer the Log file."), otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));
			}
			generateUploaderProgram();
        }

        // After this point the call does not write to the buffer again: the text is taken once,
        // and both the writer and the stream are closed.
        stream.flush();
        uploaderProgram = bout.toString();
		stream.close();
		bout.close();
        StringTokenizer progLinesTokens = null;
        // StringTokenizer treats each character of "||" as a delimiter and drops empty tokens. So
        // any '|' splits a line, and the line break printed after "||" stays at the start of the
        // next token until trim removes it. Example: "A.||\nB.||\n" gives "A.", "\nB." and "\n".
        progLinesTokens = new StringTokenizer(uploaderProgram,"||");
        String errorMsg="";
        try {                     

            JCoFunction function;
            // "0" selects the standard install RFC; any other value tries EXECUTION_RFC2 and falls
            // back to EXECUTION_RFC3 when SAP has no function of the first name.
            if(ZRFCRAI_FLAG.equalsIgnoreCase("0"))
            {
            	function = destination.getRepository().getFunction(EXECUTION_RFC1);
            	sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {"abap progarm name is "+EXECUTION_RFC1});
            }      
            else
            // EXECUTION_RFC2 is looked up first; it is used if the SAP destination server provides it
            {
            	 EXECUTION_RFC2 = getBackwardCompatibleRFC(EXECUTION_RFC2);
                 function = destination.getRepository().getFunction(EXECUTION_RFC2);
                 sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {EXECUTION_RFC2+" is available or not?"});
                 if(function == null) {
                 // otherwise fall back to EXECUTION_RFC3
                 	EXECUTION_RFC3 = getBackwardCompatibleRFC(EXECUTION_RFC3);
                    function = destination.getRepository().getFunction(EXECUTION_RFC3);
                    sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {"abap progarm name is "+EXECUTION_RFC3});
                 }
            }
                     
            JCoParameterList input = function.getImportParameterList();
            input.setValue("MODE","F");
            // LV_TASK is set only when the RFC declares it; the value is a random number from 0 to
            // 99,999,999, passed as text.
            setRfcField(input, "LV_TASK", String.valueOf(generateRandomNumber()));
            setRfcField(input, "FUNCTION", ABAP_PROG_NAME);
            // The base path always uses ZCREATE_BASE_RKM. Otherwise the name comes from the hash:
            // HASHVALUE "-52" gives the program name "ZODI_UPLOADER52".
            if (BASE_RKM_FLAG.trim().equalsIgnoreCase("1")) {
				input.setValue("PROGRAMNAME", "ZCREATE_BASE_RKM");
				sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {"ABAP progarm name is ZCREATE_BASE_RKM"});
			}
            else {
				int positiveHV = Math.abs(Integer.parseInt(HASHVALUE));
				input.setValue("PROGRAMNAME","ZODI_UPLOADER"+positiveHV);
            }
            

			// get a table parameter with all fields
			JCoParameterList tableParams = function.getTableParameterList();
			sapLogger.fine("ODIKM-SAPOT-10000",""+tableParams,new Object[] {"ABAP progarm name is tableParams: "+tableParams});
			JCoTable rfcProgTable = tableParams.getTable("PROGRAM");
			sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {"ABAP progarm name is rfcProgTable "+rfcProgTable});
			String srcLineCode = "";
			StringBuffer rfcReport = new StringBuffer();
			while (progLinesTokens.hasMoreTokens()){
				// Every '#' is removed from the line. The table row gets the trimmed text, while
				// the log copy keeps the original spacing.
				srcLineCode = progLinesTokens.nextToken().replaceAll("#","");                           
				rfcProgTable.appendRow();
				rfcReport.append(srcLineCode);
				rfcProgTable.setValue("LINE",srcLineCode.trim());
			}
			sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {"===================================="});
			sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {rfcReport.toString()});
			
			// Write the ABAP code to a file when manual upload is requested
			
			if(MANUAL_UPLOAD == 1 )
				createABAPCodeFile(function,false);
			
			// Execute the RFC
			destination =  getSAPConnection();
			// Reached only when MANUAL_UPLOAD is not 1: createABAPCodeFile writes the file and
			// then always throws, and the catch blocks below wrap that exception with message
			// 10006.
			function.execute(destination);
			// Set as soon as the call returns; the reply checks below can still turn the result
			// into an exception.
			abapUploadFlag = true;
			
			// extract status information from the table parameters
			if (function.getTableParameterList() != null) {
				if (function.getTableParameterList().getListMetaData().hasField("ET_FILE_RETURN")) {
					JCoTable msg = function.getTableParameterList().getTable("ET_FILE_RETURN");
					sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {">>>>>>>>>>>uploadABAPProgram() msg.getNumRows(): " + msg.getNumRows()});
					int numRows = msg.getNumRows();
					if(numRows > 0){

						String uploadInfo = "";
						for(int r=0; r<numRows ; r++) {

							msg.setRow(r);
							String msgType = msg.getString("TYPE");
							// Rows of type S are only logged.
							if (msgType.equalsIgnoreCase("S")){
								sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {"uploadABAPProgram() uploadInfo: " + msg.getString("MESSAGE")});
							}
							if (msgType.equalsIgnoreCase("E")) {
								abapUploadFlag = false;
								uploadInfo = uploadInfo + "\n"+msg.getString("MESSAGE");
								sapLogger.severe("ODIKM-SAPOT-10005",new Object[] {"uploadABAPProgram(): " + uploadInfo});
								
							}
						}
						// Any row of type E clears the flag, before or after a SUCCESS row, and
						// the collected messages are raised.
						if(!abapUploadFlag)
							throwOdiException(otResourceBundle.getResourceString("ODIKM-SAPOT-10005") + ": " + uploadInfo);
					}
				}
				else{
					// A non-blank ERRORMESSAGE stops the upload; the plain Exception thrown here
					// is caught below and wrapped with message 10006.
					errorMsg = function.getExportParameterList().getString("ERRORMESSAGE");
					sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {"errorMsg>>>>>>> " + errorMsg});
					if (!errorMsg.trim().equals("")){
						sapLogger.severe("ODIKM-SAPOT-10005", new Object[] {"uploadABAPProgram(): "+ errorMsg});
						throw new Exception(otResourceBundle.getResourceString("ODIKM-SAPOT-10005") + ": " + errorMsg);
						
					}
					// Every WRITES row counts as an error line. The ZEILE texts are joined with
					// "\n", so two rows give "l1\nl2\n".
					JCoTable errorTab = function.getTableParameterList().getTable("WRITES");
					
					if (errorTab.getNumRows() != 0){
						String uploadInfo = "";
						for(int r=0; r<errorTab.getNumRows() ; r++) {
							errorTab.setRow(r);
							abapUploadFlag = false;
							uploadInfo = uploadInfo + errorTab.getString("ZEILE") + "\n";
							sapLogger.severe("ODIKM-SAPOT-10005",new Object[] {"uploadABAPProgram(): "+uploadInfo});
							
						}
							if(!abapUploadFlag)
								throwOdiException(otResourceBundle.getResourceString("ODIKM-SAPOT-10005") + ": " + uploadInfo);

					}
				}
			}
			
        }catch (JCoException ex) {
        	abapUploadFlag = false;
        	sapLogger.severe("ODIKM-SAPOT-10006",new Object[] {"uploadABAPProgram() - JCoException: " + ex.getMessage()});
        	chainedSAPException(ex,otResourceBundle.getResourceString("ODIKM-SAPOT-10006"));
        }catch (Exception e) {
        	// Exceptions thrown by the reply checks inside the try land here too and are wrapped
        	// again, so every failure ends in an exception rather than in a false return.
        	abapUploadFlag = false;
        	sapLogger.severe("ODIKM-SAPOT-10006",new Object[] {"uploadABAPProgram()- Exception " + e.getMessage()});
        	chainedSAPException(e,otResourceBundle.getResourceString("ODIKM-SAPOT-10006"));
        } 
        sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {"uploadABAPProgram() uploadFlag: " +abapUploadFlag});
        return abapUploadFlag;
		
    }

  /**
  *Creates the ABAP program for uploading the file to application server
  */
  private String generateUploaderProgram()throws Exception
  {
    // The program it writes first deletes the function ABAP_PROG_NAME and fills parameter tables
    // from the user, ODI variable, table, exception and export settings. It then makes sure the
    // function group exists, creates the function as remote-enabled, and inserts the body into the
    // function's include. Each printed line ends with "||", the marker the readers split on, and
    // the returned text is the whole buffer.
    sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[]
         { "++++++++generateUploaderProgram()+++++++++" });
    
       stream.println("REPORT ZODI_CUSTOM_ABAP_UPLOADER"+HASHVALUE+"."+"||");
       stream.println("TABLES : tdevc."+"||");
       stream.println("DATA:exception_list TYPE TABLE OF rsexc,"+"||");
       stream.println("export_parameter	   TYPE TABLE OF rsexp,"+"||");
       stream.println("import_parameter	   TYPE TABLE OF rsimp,"+"||");
       stream.println("parameter_docu	   TYPE TABLE OF rsfdo,"+"||");
       stream.println("tables_parameter	   TYPE TABLE OF rstbl,"+"||");
       stream.println("changing_parameter  TYPE TABLE OF rscha."+"||");


       // In background mode the program also declares selection parameters and an IT_COND
       // select-option, through which name/value pairs are passed.
       if(BACKGROUND_PROCESS_FLAG==1)
       {
         stream.println("*new variable declaration");
         stream.println("*RANGES: it_cond FOR line ."+"||");
         stream.println("DATA: it_odivar TYPE zodi_cond,"+"||");
         stream.println("wa_odi TYPE zodi_cond_str,"+"||");
         stream.println("lv_dyn_var TYPE string,"+"||");
         stream.println("lv_var TYPE int4 VALUE 2,"+"||");

         stream.println("lv_line1 TYPE line,"+"||");
         stream.println("lv_low TYPE syindex,"+"||");
         stream.println("lv_high TYPE syindex,"+"||");
         stream.println("lv_new TYPE sytabix,"+"||");
         stream.println("lv_mod TYPE sytabix."+"||");
   
         stream.println("PARAMETERS:"+"||");
         stream.println("delimitr   TYPE    char3,"+"||");
         stream.println("filename   TYPE    char255 LOWER CASE,"+"||");
         stream.println("iv_user    TYPE    char35  LOWER CASE,"+"||");
         stream.println("iv_pwd        TYPE char35  LOWER CASE,"+"||");
         stream.println("iv_host    TYPE    char35,"+"||");
         stream.println("hash_val   TYPE    char35,"+"||");
         stream.println("iv_path    TYPE    char35  LOWER CASE,"+"||");
         stream.println("maxrwcnt   TYPE    sytabix,"+"||");
         stream.println("btchsize   TYPE    sytabix."+"||");


       // The generated loop reads IT_COND in pairs: each odd row holds a variable name and the row
       // after it holds the value. Each pair is then assigned to the variable of that name, so
       // rows "IV_X" and "42" set IV_X to 42.
       stream.println("SELECT-OPTIONS: IT_COND FOR lv_line1 NO INTERVALS."+"||");
       stream.println("FIELD-SYMBOLS: <fs> TYPE any,"+"||");
       stream.println("<ps> TYPE any."+"||");

       stream.println("LOOP AT it_cond  ."+"||");

       stream.println("lv_new = sy-tabix."+"||");

       stream.println("lv_mod = lv_new MOD 2."+"||");

       stream.println("IF lv_mod EQ 1."+"||");

       stream.println("wa_odi-field = it_cond-low."+"||");

       stream.println("lv_new = lv_new + 1."+"||");
       stream.println("CLEAR it_cond."+"||");
       stream.println("READ TABLE it_cond INDEX lv_new."+"||");

       stream.println("wa_odi-val = it_cond-low."+"||");

       stream.println("APPEND wa_odi TO it_odivar."+"||");

       stream.println("CLEAR : wa_odi,it_cond,lv_new."+"||");
       stream.println("ENDIF."+"||");

       stream.println("ENDLOOP."+"||");

       stream.println("LOOP AT it_odivar INTO wa_odi."+"||");
       stream.println("lv_dyn_var = wa_odi-field."+"||");
       stream.println("ASSIGN (lv_dyn_var) TO <ps>."+"||");
       stream.println("IF <ps> IS ASSIGNED."+"||");
       stream.println("ASSIGN COMPONENT lv_var OF STRUCTURE wa_odi TO <fs>."+"||");
       stream.println("IF <fs> IS ASSIGNED."+"||");
       stream.println("<ps> = wa_odi-val."+"||");
       stream.println("ENDIF."+"||");
       stream.println("ENDIF."+"||");
       stream.println("UNASSIGN : <fs>,<ps>."+"||");
       stream.println("ENDLOOP."+"||");
       stream.println("*end of variable declaration"+"||");
     }

       stream.println("DATA :   wa_exp TYPE rsexp,"+"||");
       stream.println("	 wa_exc TYPE rsimp,"+"||");
       stream.println("	 wa_imp TYPE rsimp,"+"||");
       stream.println("	 wa_tab TYPE rstbl,"+"||");
       stream.println("	 wa_tdevc TYPE  tdevc."+"||");
       

       stream.println("DATA: cg_rep_tab  LIKE abaptext OCCURS 20."+"||");
       stream.println("DATA : include_name TYPE rs38l-include."+"||");
       stream.println("DATA: cg_tabix LIKE sy-tabix."+"||");

       stream.println("*delete function"+"||");
       // Deleting the function first lets the later FUNCTION_CREATE_REMOTE create it anew with the
       // current parameters.
       stream.println("CALL FUNCTION 'FUNCTION_DELETE'"+"||");
       stream.println("EXPORTING"+"||");
       stream.println(" 	funcname = '"+ABAP_PROG_NAME+"'."+"||");

    /*
     * The user has provided User Parameter
     */
        if((hasValue(USER_ABAP_PARAMETER_NAMES))&& (USER_ABAP_PARAMETER_NAMES.indexOf(",")!=-1))
        {
          // Reached only when the string has a comma. Every ';' entry must then have a comma too,
          // since parameterPairs[1] is read for each entry.
          String[] inpuParameters = USER_ABAP_PARAMETER_NAMES.split(";");

          for (int i = 0; i < inpuParameters.length; i++)
            {
            String[] parameterPairs = inpuParameters[i].split(",");
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[]
             { "parameterPairs[0]: " +parameterPairs[0] });
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[]
             { "parameterPairs[1]: " +parameterPairs[1] });
            stream.println("wa_imp-parameter = '"+parameterPairs[0]+"'."+"||");
            stream.println("wa_imp-typ  = '"+parameterPairs[1]+"'."+"||");
            //The temporary and log directory parameters are optional
            stream.println((parameterPairs[0].equalsIgnoreCase("IV_TMP_DIR_PATH")
                    || parameterPairs[0].equalsIgnoreCase("IV_LOG_DIR_PATH"))?"wa_imp-optional = 'X'.||":"wa_imp-optional = ' '.||");
            stream.println("APPEND wa_imp TO import_parameter."+"||");
            stream.println("CLEAR wa_imp."+"||");
          }
        }


   //Adding ODI Variables to FM
   importOdiVariable();
    /*
     * The user has provided Table Parameter
     */
        if((hasValue(ABAP_TABLE_PARAMETERS))&& (ABAP_TABLE_PARAMETERS.indexOf(",")!=-1))
        {
          // Each NAME,STRUCTURE entry becomes a TABLES parameter typed by that structure.
          String[] tableParameters = ABAP_TABLE_PARAMETERS.split(";");

          for (int i = 0; i < tableParameters.length; i++)
            {

             String[] tableParameterPairs = tableParameters[i].split(",");

             stream.println("wa_tab-parameter = '"+tableParameterPairs[0]+"'."+"||");
             stream.println("wa_tab-types  = 'X'."+"||");
             stream.println("wa_tab-dbstruct = '"+tableParameterPairs[1]+"'."+"||");
                                          
             stream.println("APPEND wa_tab TO tables_parameter."+"||");
                                          
            }
        }



    /*
     * The user has provided Exception Parameters
     */
        if(hasValue(ABAP_EXCEPTION_PARAMETERS))
        {
          // Exceptions need no comma: every ';' entry is taken as an exception name.
          String[] exceptionParameters = ABAP_EXCEPTION_PARAMETERS.split(";");

          for (int i = 0; i < exceptionParameters.length; i++)
          {

            stream.println("wa_exc-PARAMETER = '"+exceptionParameters[i]+"'."+"||");
            stream.println("APPEND wa_exc TO exception_list."+"||");
            stream.println("CLEAR wa_exc."+"||");
          }
      
        }


    /*
     * The user has provided Export Parameters
     */
        if((hasValue(ABAP_EXPORT_PARAMETERS))&& (ABAP_EXPORT_PARAMETERS.indexOf(",")!=-1))
        {


          // Each NAME,FIELD entry becomes an export parameter typed by that field.
          String[] exportParameters = ABAP_EXPORT_PARAMETERS.split(";");

          for (int i = 0; i < exportParameters.length; i++)
            {
                   /*
             * Output Parameter Type: Export
             */                              
              String[] exportParameterPairs = exportParameters[i].split(",");
              stream.println("wa_exp-parameter = '"+exportParameterPairs[0]+"'."+"||");
              stream.println("wa_exp-types  = 'X'."+"||");
              stream.println("wa_exp-DBFIELD = '"+exportParameterPairs[1]+"'."+"||");
             
              stream.println("APPEND wa_exp TO export_parameter."+"||");
            }
        }
   stream.println("DATA : it_tlibg TYPE TABLE OF tlibg "+"||");
   stream.println("WITH HEADER LINE. "+"||");   
   stream.println("DATA: task_number TYPE e070-trkorr. "+"||");
   stream.println("DATA: iv_lockflag TYPE e071-lockflag. "+"||");
   stream.println("DATA: iv_lockcheck TYPE flag. "+"||");   
   stream.println("DATA : trans_req_no LIKE  e070-trkorr . "+"||");
   stream.println("DATA lv_hikey TYPE lockarg. "+"||");
   stream.println("DATA lv_fugr TYPE char26. "+"||");
   stream.println("DATA lv_fugr1 TYPE char27. "+"||");
   stream.println("DATA len TYPE int4. "+"||");
   
   // The request text comes from getSapTransportDesc: "ODI Transport Request" in dialog mode and
   // TRANSPORT_REQUEST_DESC in background mode.
   stream.println("CONSTANTS : c_reqtext   LIKE e07t-as4text "+"||");  
   stream.println("VALUE '"+getSapTransportDesc()+"'."+"||");
    
   // If the function group is not in TLIBG, the program creates a transport request of type K and
   // then the group in DEV_CLASS under that request. Otherwise it looks in TLOCK for a lock entry
   // of the group; when none is found, it creates a request, deletes the group and inserts it
   // again.
   stream.println("SELECT SINGLE * FROM tlibg INTO it_tlibg WHERE "+"||");
   stream.println("area = '"+SRC_FUNCTION_GROUP_NAME+"'. "+"||");
   
   stream.println("IF sy-subrc NE 0. "+"||");
   
    stream.println("CLEAR trans_req_no."+"||");
    stream.println("DATA : ls_ret TYPE  BAPIRET2. "+"||");
    stream.println("DATA: ls_task TYPE BAPISCTS07. "+"||");
    stream.println("DATA: lt_task TYPE TABLE OF BAPISCTS07. "+"||");
    stream.println("DATA: ls_author TYPE BAPISCTS12. "+"||");
    stream.println("DATA : lt_author TYPE TABLE OF BAPISCTS12 . "+"||");
    stream.println("DATA : ls_layer     TYPE BAPISCTS02. "+"||");
    stream.println("DATA : errormessage     TYPE symsgv. "+"||");

   
   stream.println("ls_task-type = 'K'. "+"||");
   stream.println(" ls_task-author = sy-uname. "+"||");
   stream.println("APPEND ls_task TO lt_task. "+"||");
   stream.println("ls_author-task_owner = sy-uname. "+"||");
   stream.println("APPEND ls_author TO lt_author. "+"||");
   stream.println("ls_layer-layer_set = 'X'. "+"||");
   stream.println("ls_layer-layer =  '"+SRC_TRANSPORT_LAYER_NAME+"'. "+"||");
   stream.println("CALL FUNCTION 'BAPI_CTREQUEST_CREATE' "+"||"); 
   stream.println(" EXPORTING "+"||");
   stream.println("REQUEST_TYPE       = 'K' "+"||");
   stream.println("AUTHOR             = sy-uname "+"||");
   stream.println("TEXT               = c_reqtext "+"||");
   stream.println("TRANSLAYER  = ls_layer "+"||");
   stream.println("IMPORTING "+"||");
   stream.println("REQUESTID          = trans_req_no "+"||");
   stream.println("RETURN             = ls_ret "+"||");
   stream.println("TABLES "+"||");
   stream.println("AUTHORLIST         = lt_author "+"||");
   stream.println("TASK_LIST          = lt_task. "+"||");
   stream.println("IF sy-subrc <> 0. "+"||");
   stream.println("ERRORMESSAGE = ls_ret-message. "+"||");
   stream.println("WRITE: ERRORMESSAGE. "+"||");
   stream.println("EXIT. "+"||");
   stream.println("ELSE. "+"||");
   // The task number is read from the second row of the returned task list.
   stream.println("READ TABLE lt_task INTO ls_task INDEX 2. "+"||");
   stream.println("IF sy-subrc = 0. "+"||");
   stream.println("task_number = ls_task-taskid. "+"||");
   stream.println("ENDIF. "+"||");
   stream.println("ENDIF. "+"||");
   stream.println("CALL FUNCTION 'RS_FUNCTION_POOL_INSERT' "+"||");
   stream.println(" EXPORTING "+"||");
   stream.println("function_pool = '"+SRC_FUNCTION_GROUP_NAME+"' "+"||");
   stream.println("short_text    = 'TEST' "+"||");
   stream.println("responsible   = sy-uname "+"||");
   stream.println("devclass   = '"+DEV_CLASS+"' "+"||");
   stream.println("corrnum    = trans_req_no "+"||");
   stream.println("suppress_corr_check = space. "+"||");
   stream.println("ELSE. "+"||");
   stream.println("CLEAR iv_lockcheck. "+"||");
   // The LIKE pattern is the group name followed by '%'. For names shorter than the 26-character
   // field, a space goes between them, so "ZODI_FG" gives "ZODI_FG %".
   stream.println("lv_fugr = '"+SRC_FUNCTION_GROUP_NAME+"'. "+"||");
   stream.println("len = STRLEN( lv_fugr ). "+"||");
   stream.println("IF len = 26. "+"||");
   stream.println("CONCATENATE lv_fugr '%' INTO lv_fugr1. "+"||");
   stream.println("ELSE. "+"||");
   stream.println("CONCATENATE lv_fugr '%' "+"||");
   stream.println("INTO lv_fugr1 SEPARATED BY space. "+"||");
   stream.println("ENDIF. "+"||");
   stream.println("SELECT SINGLE hikey FROM tlock INTO "+"||");
   stream.println("lv_hikey WHERE hikey LIKE lv_fugr1. "+"||");
   stream.println(" IF sy-subrc NE 0. "+"||");
   stream.println("iv_lockcheck = 'X'. "+"||");
   stream.println("iv_lockcheck = 'X'. "+"||");
    stream.println(" CLEAR trans_req_no."+"||");
    stream.println("ls_task-type = 'K'. "+"||");
    stream.println(" ls_task-author = sy-uname. "+"||");
    stream.println("APPEND ls_task TO lt_task. "+"||");
    stream.println("ls_author-task_owner = sy-uname. "+"||");
    stream.println("APPEND ls_author TO lt_author. "+"||");
    stream.println("ls_layer-layer_set = 'X'. "+"||");
    stream.println("ls_layer-layer =  '"+SRC_TRANSPORT_LAYER_NAME+"'. "+"||");
    stream.println("CALL FUNCTION 'BAPI_CTREQUEST_CREATE' "+"||"); 
    stream.println(" EXPORTING "+"||");
    stream.println("REQUEST_TYPE       = 'K' "+"||");
    stream.println("AUTHOR             = sy-uname "+"||");
    stream.println("TEXT               = c_reqtext "+"||");
    stream.println("TRANSLAYER  = ls_layer "+"||");
    stream.println("IMPORTING "+"||");
    stream.println("REQUESTID          = trans_req_no "+"||");
    stream.println("RETURN             = ls_ret "+"||");
    stream.println("TABLES "+"||");
    stream.println("AUTHORLIST         = lt_author "+"||");
    stream.println("TASK_LIST          = lt_task. "+"||");
    stream.println("IF sy-subrc <> 0. "+"||");
    stream.println("ERRORMESSAGE = ls_ret-message. "+"||");
    stream.println("WRITE: ERRORMESSAGE. "+"||");
    stream.println("EXIT. "+"||");
    stream.println("ELSE. "+"||");
    stream.println("READ TABLE lt_task INTO ls_task INDEX 2. "+"||");
    stream.println("IF sy-subrc = 0. "+"||");
    stream.println("task_number = ls_task-taskid. "+"||");
    stream.println("ENDIF. "+"||");
    stream.println("ENDIF. "+"||");
   stream.println(" ENDIF."+"||");
   stream.println("ENDIF."+"||");
   stream.println("IF iv_lockcheck = 'X'."+"||");
   stream.println("CALL FUNCTION 'FUNCTION_POOL_DELETE'"+"||");
   stream.println(" EXPORTING"+"||");
   stream.println("pool    = '"+SRC_FUNCTION_GROUP_NAME+"'"+"||");
   stream.println("EXCEPTIONS"+"||");
   stream.println("functions_exists        = 1"+"||");
   stream.println("not_found               = 2"+"||");
   stream.println("OTHERS                  = 3."+"||");
   stream.println("CALL FUNCTION 'RS_FUNCTION_POOL_INSERT' "+"||");
   stream.println("EXPORTING "+"||");
   stream.println("function_pool  = '"+SRC_FUNCTION_GROUP_NAME+"'"+"||");
   stream.println("short_text    = 'TEST' "+"||");
   stream.println("responsible   = sy-uname "+"||");
   stream.println("devclass   = '"+DEV_CLASS+"' "+"||");
   stream.println("corrnum       = trans_req_no "+"||");
   stream.println("suppress_corr_check = space. "+"||");
   stream.println("ENDIF. "+"||");
   // remote_call 'X' creates the function as remote-enabled, which lets invokeExtractionInDialog
   // call it through JCo afterwards.
   stream.println("CALL FUNCTION 'FUNCTION_CREATE_REMOTE'"+"||");

     stream.println("EXPORTING"+"||");
     stream.println("		funcname         = '"+ABAP_PROG_NAME+"'"+"||");
     stream.println("		function_pool    = "+"||"); 
     stream.println("	'"+SRC_FUNCTION_GROUP_NAME+"' "+"||");
     stream.println("		remote_call      = 'X'"+"||");
     stream.println("		short_text       = 'ODI LKM Uploaded Program'"+"||");

   stream.println("IMPORTING"+"||");
   stream.println("		function_include = include_name"+"||");
   stream.println("TABLES"+"||");
   stream.println("		exception_list   = exception_list"+"||");
   stream.println("		export_parameter = export_parameter"+"||");
   stream.println("		import_parameter = import_parameter"+"||");
   stream.println("		parameter_docu   = parameter_docu"+"||");
   stream.println("		tables_parameter = tables_parameter."+"||");

   // The include is read into cg_rep_tab, and the insert index is set three lines before its end.
   // parseABAPProgram(true) then prints an INSERT for each body line at that index, raising the
   // index each time so the lines keep their order. Example: an include of 10 lines gets the body
   // from index 7.
   stream.println("READ REPORT include_name"+"||");
   stream.println("		INTO cg_rep_tab."+"||");
   stream.println("DESCRIBE TABLE cg_rep_tab LINES cg_tabix."+"||");
   stream.println("cg_tabix = cg_tabix - 3."+"||");
   parseABAPProgram(true);  
   // The updated include replaces the stored one, so the function body becomes the user code.
   stream.println("INSERT REPORT include_name from cg_rep_tab."+"||");

   sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[]
       { "----------generateUploaderProgram()-----------" });

    

   stream.flush();
   return bout.toString();
  }

	/**
	 * Writes the body into the shared buffer in one of two forms. With BASE_RKM_FLAG "1" or
	 * parseAbapCode false, it writes a REPORT line and, for a non-base program, declarations for
	 * user parameters, tables and ODI variables, then each body line as " line ||". Otherwise, for
	 * each body line it writes ABAP INSERT statements that add the line to cg_rep_tab, the form
	 * generateUploaderProgram needs.
	 */
	private void parseABAPProgram(boolean parseAbapCode) throws Exception {

		this.sapLogger.fine("ODIKM-SAPOT-10000", "",
				new Object[] { "++++++++++++parseABAPProgram()++++++++++++" });

		BufferedReader bufRdr = null;
		try {
			// Splitting on "\n" drops empty lines, so blank lines of the body never reach SAP.
			StringTokenizer abapCode = new StringTokenizer(
					this.ABAP_PROG_SRC_CODE, "\n");
			String srcLine = "";
			StringBuffer abapSourceCode = new StringBuffer();
			int count = 0;

			if ((this.BASE_RKM_FLAG.trim().equalsIgnoreCase("1"))
					|| (!parseAbapCode)) {

				if (this.BACKGROUND_PROCESS_FLAG == 0) {
					// The search is case-sensitive and covers the whole body, including comments,
					// so a body whose comment mentions REPORT gets no REPORT line added.
					if (!this.ABAP_PROG_SRC_CODE.contains("REPORT")) {
						this.stream.println("REPORT "
								+ "ZODI_CUSTOM_ABAP_UPLOADER"
								+ this.HASHVALUE + "." + "||");
					}

				}

				else {
					// Background reports are always named ABAP_PROG_NAME here, whatever the body
					// contains.
					this.stream.println("REPORT " + this.ABAP_PROG_NAME + "."
							+ "||");
				}

				if ((!this.BASE_RKM_FLAG.trim().equalsIgnoreCase("1"))
						&& (!parseAbapCode)) {
					// Declarations are written only for the plain, non-base form.
					if (hasValue(this.USER_ABAP_PARAMETER_NAMES)) {
						String dataDecType = "DATA : ";

						if (this.USER_ABAP_PARAMETER_NAMES.indexOf(",") != -1) {
							String[] inpuParameters = this.USER_ABAP_PARAMETER_NAMES
									.split(";");

							for (int i = 0; i < inpuParameters.length; i++) {
								String[] parameterPairs = inpuParameters[i]
										.split(",");
								this.sapLogger
										.fine("ODIKM-SAPOT-10000", "",
												new Object[] { "parameterPairs[0]: "
														+ parameterPairs[0] });
								this.sapLogger
										.fine("ODIKM-SAPOT-10000", "",
												new Object[] { "parameterPairs[1]: "
														+ parameterPairs[1] });
								// In background mode the declarations become selection parameters
								// whose names are cut to 8 characters: "IV_FILENAME,CHAR255" gives
								// "PARAMETER: IV_FILEN TYPE CHAR255.". uploadBackgroundReport
								// rejects such long names instead.
								if (this.BACKGROUND_PROCESS_FLAG == 1) {
									dataDecType = "PARAMETER: ";

									if (parameterPairs[0].length() > 8) {
										parameterPairs[0] = parameterPairs[0]
												.substring(0, 8);
										this.sapLogger
												.fine("ODIKM-SAPOT-10000",
														"",
														new Object[] { "Parameter name exceeds the 8 character, so the parameter is truncated to 8 characters: "
																+ parameterPairs[0] });
									}
								}
								this.stream.println(dataDecType
										+ parameterPairs[0] + " TYPE "
										+ parameterPairs[1] + ".||");
							}
						}
					}

					if ((hasValue(this.ABAP_TABLE_PARAMETERS))
							&& (this.ABAP_TABLE_PARAMETERS.indexOf(",") != -1)) {
						String[] tableParameters = this.ABAP_TABLE_PARAMETERS
								.split(";");
						for (int i = 0; i < tableParameters.length; i++) {
							String[] tableParameterPairs = tableParameters[i]
									.split(",");
							this.sapLogger.fine(
									"ODIKM-SAPOT-10000",
									"",
									new Object[] { "parameterPairs[0]: "
											+ tableParameterPairs[0] });
							this.sapLogger.fine(
									"ODIKM-SAPOT-10000",
									"",
									new Object[] { "parameterPairs[1]: "
											+ tableParameterPairs[1] });
							// Each table parameter becomes a table with a header line, written
							// over two buffer lines.
							this.stream.println("DATA : "
									+ tableParameterPairs[0] + " TYPE TABLE of "
									+ tableParameterPairs[1] + "||");
							this.stream.println(" WITH HEADER LINE.||");
						}
					}

					getOdiVariableNames();
					if (hasValue(this.ODI_VARIABLE_NAMES)) {
						for (int j = 0; j < this.odiVariableNameList.size(); j++) {
							// Every ODI variable becomes a STRING variable of the same name,
							// matching the STRING import parameters that importOdiVariable
							// generates.
							this.stream
									.println("DATA : "
											+ this.odiVariableNameList.get(j)
													.toString().trim()
											+ " TYPE STRING.||");
						}

					}

				}

				while (abapCode.hasMoreTokens()) {
					srcLine = abapCode.nextToken();

					// The leading space and trailing " ||" keep each body line a separate token
					// when the buffer is split on '|'.
					this.stream.println(" " + srcLine + " ||");
					abapSourceCode.append(srcLine);
				}
			} else {
				// In INSERT mode, lines starting with "ENDFUNCTION" (in any case) are left out but
				// still counted.
				while (abapCode.hasMoreTokens()) {
					srcLine = abapCode.nextToken();
					if (!srcLine.trim().toUpperCase().startsWith("ENDFUNCTION")) {
						if ((this.HASHVALUEMARKER != null)
								&& (!this.HASHVALUEMARKER.equalsIgnoreCase(""))
								&& (srcLine.indexOf(this.HASHVALUEMARKER) != -1)) {
							// The marker is matched as a regular expression. HASHVALUE, used as
							// the replacement text, contains only digits and possibly '-', so it
							// is inserted literally.
							srcLine = srcLine.replaceAll(
									this.HASHVALUEMARKER, this.HASHVALUE);
						}
						// Single quotes are doubled because the line is embedded in an ABAP text
						// literal: WRITE 'X'. becomes INSERT 'WRITE ''X''.'.
						if (srcLine.indexOf("'") != -1) {
							srcLine = srcLine.replaceAll("'", "''");
						}

						abapSourceCode.append(srcLine);
						this.stream.println("INSERT '" + srcLine + "' ||");
						this.stream
								.println("INTO cg_rep_tab INDEX cg_tabix. ||");
						this.stream.println("cg_tabix = cg_tabix + 1. ||");
					}
					count++;
				}
			}
			this.sapLogger.fine("ODIKM-SAPOT-10000", "",
					new Object[] { "parseAbapCode : " + parseAbapCode });
			this.sapLogger.fine("ODIKM-SAPOT-10000", "",
					new Object[] { abapSourceCode.toString() });

			bufRdr = null;
		} catch (Exception e) {
			// Only the message is kept; the original exception and its causes are not passed on.
			throwOdiException(e.getMessage());
			bufRdr = null;
		}
		this.sapLogger.fine("ODIKM-SAPOT-10000", "",
				new Object[] { "------------parseABAPProgram()--------------" });
	}

	/**
	 * Looks up ABAP_PROG_NAME, fills its imports from exactly one of three sources, adds the ODI
	 * variables, executes the function and checks ET_FILE_RETURN. The sources, in order of
	 * precedence, are: the user parameter values; for names containing "FTP", the five FTP fields;
	 * otherwise whichever known extraction or process-chain fields the function declares. Returns
	 * true when at least one non-error row came back.
	 */
	private boolean invokeExtractionInDialog() throws Exception {

		this.sapLogger.fine("ODIKM-SAPOT-10000", "",
				new Object[] { "++++++invokeExtractionInDialog()++++++++" });
		this.sapLogger.fine("ODIKM-SAPOT-10000", "",
				new Object[] { "Start executing the ABAP program:  "
						+ this.ABAP_PROG_NAME });
		boolean invokeExtractionFlag = false;
		boolean inputParameterValueFlag = false;
		boolean inputParameterFlag = false;

		String errorMsg = "";
		try {
			destination = getSAPConnection();
			JCoFunction function = destination.getRepository().getFunction(
					this.ABAP_PROG_NAME);

			// Thrown inside the try, so the catch below wraps it with message 10008.
			if (function == null) {
				throwOdiException(this.ABAP_PROG_NAME
						+ " ABAP Program not found in SAP.");
			}
			JCoParameterList input = function.getImportParameterList();

			String executeType = this.ABAP_PROG_NAME.trim();
			// lastIndexOf only tests whether "FTP" occurs anywhere in the name, case-sensitively.
			// ZODI_FTP_EXTRACT, for example, takes the FTP branch when no user values are given.
			int isFTP = executeType.lastIndexOf("FTP");
			this.sapLogger.fine("ODIKM-SAPOT-10000", "",
					new Object[] { ">>>>>>>>>>> ......isFTP: " + isFTP });

			String[] userAbapParamNames = null;

			// Names are split only when values exist, so either both lists are built or neither
			// is.
			if (hasValue(this.USER_ABAP_PARAMETER_VALUES)) {
				userAbapParamNames = this.USER_ABAP_PARAMETER_NAMES.split(";");
			}

			String[] userAbapParamValues = null;
			if (hasValue(this.USER_ABAP_PARAMETER_VALUES)) {
				this.sapLogger
						.fine("ODIKM-SAPOT-10000", "",
								new Object[] { "OT picking up Abap Parameters...... " });
				// Values are split on ',' while names are split on ';'. Names
				// "IV_A,CHAR10;IV_B,INT4" with values "x,5" set IV_A to "x" and IV_B to "5". A
				// value that itself contains a comma splits further and fails the count check.
				userAbapParamValues = this.USER_ABAP_PARAMETER_VALUES
						.split(",");
				inputParameterValueFlag = true;
			}

			this.sapLogger
					.fine("ODIKM-SAPOT-10000",
							"",
							new Object[] { ">>>>>>>>>>>>>>>>>>> inputParameterValueFlag: "
									+ inputParameterValueFlag });

			if (inputParameterValueFlag) {
				int i;
				if (userAbapParamNames != null) {
					// Mismatched counts stop the run with message 10038.
					if (userAbapParamNames.length != userAbapParamValues.length) {

						this.sapLogger.fine("ODIKM-SAPOT-10000", "",
								new Object[] { this.otResourceBundle.getResourceString("ODIKM-SAPOT-10038") });

						throwOdiException(this.otResourceBundle.getResourceString("ODIKM-SAPOT-10038"));
					}
									
					for (i = 0; i < userAbapParamNames.length; i++) {
						String userAbapParamName = userAbapParamNames[i]
								.split(",")[0];
						// The name is the part before the first comma, trimmed; the value is
						// passed untrimmed.
						input.setValue(userAbapParamName.trim(),
								userAbapParamValues[i]);
					}
				}
			} else if (isFTP != -1) {
				this.sapLogger.fine("ODIKM-SAPOT-10000", "",
						new Object[] { ">>>>>>>> isFTP: " + isFTP });
				input.setValue("IV_FILENAME", this.DATA_OUTPUT_FILE_NAME);
				input.setValue("IV_USER", this.FTP_USER);
				input.setValue("IV_PWD", this.FTP_PASSWORD);
				input.setValue("IV_HOST", this.FTP_HOST);
				input.setValue("IV_PATH", this.FTP_PATH);
			} else {

				this.sapLogger.fine("ODIKM-SAPOT-10000", "",
						new Object[] { ">>>>>>>>inside else input: " + input });

				// If the function declares any of the four process-chain fields, only those are
				// set and the extraction fields below are left alone. A function without imports
				// gets nothing here.
				if (input != null) {
					if (input.getListMetaData().hasField("I_CHAIN")) {
						input.setValue("I_CHAIN", this.PROCESS_CHAIN_I_CHAIN);
						this.sapLogger.fine("ODIKM-SAPOT-10000", "",
								new Object[] { "Setting PROCESS_CHAIN I_CHAIN" });
						inputParameterFlag = true;
					}
					if (input.getListMetaData().hasField("IV_CHAIN")) {
						input.setValue("IV_CHAIN", this.PROCESS_CHAIN);
						this.sapLogger.fine("ODIKM-SAPOT-10000", "",
								new Object[] { "Setting PROCESS_CHAIN" });
						inputParameterFlag = true;
					}
					if (input.getListMetaData().hasField("IV_TIMEOUT")) {
						input.setValue("IV_TIMEOUT", this.CHAIN_TIMEOUT);
						this.sapLogger.fine("ODIKM-SAPOT-10000", "",
								new Object[] { "Setting CHAIN_TIMEOUT" });
						inputParameterFlag = true;
					}
					if (input.getListMetaData().hasField("IV_NOPLAN")) {
						input.setValue("IV_NOPLAN",
								this.PROCESS_CHAIN_I_NOPLAN);
						this.sapLogger.fine("ODIKM-SAPOT-10000", "",
								new Object[] { "Setting IV_NOPLAN" });
						inputParameterFlag = true;
					}

					this.sapLogger
							.fine("ODIKM-SAPOT-10000",
									"",
									new Object[] { ">>>>>>>>inside else condition inputParameterFlag: "
											+ inputParameterFlag });

					// Each field is set only when the function declares it, so this one branch
					// serves functions with different signatures.
					if (!inputParameterFlag) {
						if (input.getListMetaData().hasField("IV_DELIMITER")) {
							this.sapLogger
									.fine("ODIKM-SAPOT-10000",
											"",
											new Object[] { "Setting IV_DELIMITER: "
													+ this.FILE_DELIMITER });
							input.setValue("IV_DELIMITER", this.FILE_DELIMITER);
						}
						if (input.getListMetaData().hasField("IV_FILENAME")) {
							this.sapLogger.fine("ODIKM-SAPOT-10000", "",
									new Object[] { "Setting IV_FILENAME: "
											+ this.DATA_OUTPUT_FILE_NAME });
							input.setValue("IV_FILENAME",
									this.DATA_OUTPUT_FILE_NAME);
						}
						if (input.getListMetaData().hasField("IV_USER")) {
							this.sapLogger.fine("ODIKM-SAPOT-10000", "",
									new Object[] { "Setting IV_USER: "
											+ this.FTP_USER });
							input.setValue("IV_USER", this.FTP_USER);
						}
						// The password is set without being logged.
						if (input.getListMetaData().hasField("IV_PWD")) {
							input.setValue("IV_PWD", this.FTP_PASSWORD);
						}

						if (input.getListMetaData().hasField("IV_HOST")) {
							this.sapLogger.fine("ODIKM-SAPOT-10000", "",
									new Object[] { "Setting IV_HOST: "
											+ this.FTP_HOST });
							input.setValue("IV_HOST", this.FTP_HOST);
						}
						if (input.getListMetaData().hasField("IV_HASHVALUE")) {
							this.sapLogger.fine("ODIKM-SAPOT-10000", "",
									new Object[] { "Setting IV_HASHVALUE: "
											+ this.HASHVALUE });
							input.setValue("IV_HASHVALUE", this.HASHVALUE);
						}
						if (input.getListMetaData().hasField("OHDEST")) {
							this.sapLogger.fine("ODIKM-SAPOT-10000", "",
									new Object[] { "Setting OHDEST: "
											+ this.OPENHUB_DESTINATION });
							input.setValue("OHDEST", this.OPENHUB_DESTINATION);
						}
						if (input.getListMetaData().hasField("OH_DBTABLE")) {
							this.sapLogger.fine("ODIKM-SAPOT-10000", "",
									new Object[] { "Setting OH_DBTABLE: "
											+ this.OPENHUB_TABLE });
							input.setValue("OH_DBTABLE", this.OPENHUB_TABLE);
						}

						if (input.getListMetaData().hasField("IV_PATH")) {
							this.sapLogger.fine("ODIKM-SAPOT-10000", "",
									new Object[] { "Setting IV_PATH: "
											+ this.FTP_PATH });
							input.setValue("IV_PATH", this.FTP_PATH);
						}
						if (input.getListMetaData().hasField("IV_REQUID_L")) {
							this.sapLogger.fine("ODIKM-SAPOT-10000", "",
									new Object[] { "Setting IV_REQUID_L: "
											+ this.FIRST_REQ_ID });
							input.setValue("IV_REQUID_L", this.FIRST_REQ_ID);
						}
						if (input.getListMetaData().hasField("IV_REQUID_H")) {
							this.sapLogger.fine("ODIKM-SAPOT-10000", "",
									new Object[] { "Setting IV_REQUID_H: "
											+ this.LAST_REQ_ID });
							input.setValue("IV_REQUID_H", this.LAST_REQ_ID);
						}

						if (input.getListMetaData().hasField("IV_CHAIN")) {
							this.sapLogger.fine("ODIKM-SAPOT-10000", "",
									new Object[] { "Setting PROCESS_CHAIN: "
											+ this.PROCESS_CHAIN });
							input.setValue("IV_CHAIN", this.PROCESS_CHAIN);
						}
						if (input.getListMetaData().hasField("IV_TIMEOUT")) {
							this.sapLogger.fine("ODIKM-SAPOT-10000", "",
									new Object[] { "Setting CHAIN_TIMEOUT: "
											+ this.CHAIN_TIMEOUT });
							input.setValue("IV_TIMEOUT", this.CHAIN_TIMEOUT);
						}

						if (input.getListMetaData().hasField("IV_MAX_ROW_CNT")) {
							this.sapLogger.fine("ODIKM-SAPOT-10000", "",
									new Object[] { "Setting IV_MAX_ROW_CNT: "
											+ this.MAX_ROW_COUNT });
							input.setValue("IV_MAX_ROW_CNT", this.MAX_ROW_COUNT);
						}
						if (input.getListMetaData()
								.hasField("IV_FETCH_BATCH_SIZE")) {
							this.sapLogger.fine("ODIKM-SAPOT-10000", "",
									new Object[] { "Setting IV_FETCH_BATCH_SIZE: "
											+ this.FETCH_BATCH_SIZE });
							input.setValue("IV_FETCH_BATCH_SIZE",
									this.FETCH_BATCH_SIZE);
						}
						if (input.getListMetaData().hasField("IV_HIERNAME")) {
							input.setValue("IV_HIERNAME", this.IV_HIERNAME);
							this.sapLogger.fine("ODIKM-SAPOT-10000", "",
									new Object[] { "Setting IV_HIERNAME" });
						}
						if (input.getListMetaData().hasField("IV_HIER_VERS")) {
							input.setValue("IV_HIER_VERS", this.IV_HIER_VERS);
							this.sapLogger.fine("ODIKM-SAPOT-10000", "",
									new Object[] { "Setting IV_HIER_VERS" });
						}

						if (input.getListMetaData().hasField("IV_HIER_DATETO")) {
							input.setValue("IV_HIER_DATETO", this.IV_HIER_DATETO);
							this.sapLogger.fine("ODIKM-SAPOT-10000", "",
									new Object[] { "Setting IV_HIER_DATETO" });
						}
						if (input.getListMetaData().hasField("IV_TMP_DIR_PATH")) {
							input.setValue("IV_TMP_DIR_PATH", this.IV_TMP_DIR_PATH);
							this.sapLogger.fine("ODIKM-SAPOT-10000", "",
									new Object[] { "Setting IV_TMP_DIR_PATH" });
						}
						if (input.getListMetaData().hasField("IV_LOG_DIR_PATH")) {
							input.setValue("IV_LOG_DIR_PATH", this.IV_LOG_DIR_PATH);
							this.sapLogger.fine("ODIKM-SAPOT-10000", "",
									new Object[] { "Setting IV_LOG_DIR_PATH" });
						}
						inputParameterFlag = true;
					}
				}
			}
			getOdiVariableNames();

			// Both names and values are needed. The pairs are applied only when the two lists have
			// the same length; otherwise no variable is set.
			if ((hasValue(this.ODI_VARIABLE_NAMES))
					&& (hasValue(this.ODI_VARIABLE_VALUES))) {
				List odiVariableValueList = new ArrayList();

				// Without a '|', the whole value string is one value, matching a single name.
				if (this.ODI_VARIABLE_VALUES.indexOf('|') != -1) {
					odiVariableValueList = splitOdiVariable(
							this.ODI_VARIABLE_VALUES, "|");
				} else {
					odiVariableValueList = splitOdiVariable(
							this.ODI_VARIABLE_VALUES, "");
				}

				if (this.odiVariableNameList.size() == odiVariableValueList
						.size()) {
					for (int j = 0; j < this.odiVariableNameList.size(); j++) {
						this.sapLogger.fine(
								"ODIKM-SAPOT-10000",
								"",
								new Object[] { "GET--:"
										+ this.odiVariableNameList.get(j)
										+ " Values--: "
										+ odiVariableValueList.get(j) });
						input.setValue(this.odiVariableNameList.get(j)
								.toString().trim(), odiVariableValueList.get(j)
								.toString().trim());
						this.sapLogger.fine(
								"ODIKM-SAPOT-10000",
								"",
								new Object[] { "SET: "
										+ this.odiVariableNameList.get(j)
										+ "Value: "
										+ odiVariableValueList.get(j) });
					}
				}
			}

			// A fresh destination is fetched right before the call, as in the other upload and
			// check paths.
			destination = getSAPConnection();
			function.execute(destination);
			this.sapLogger.fine("ODIKM-SAPOT-10000", "",
					new Object[] { "function.getTableParameterList(): "
							+ function.getTableParameterList() });

			if (function.getTableParameterList() != null) {
				JCoTable errMsgInfo = function.getTableParameterList().getTable(
						"ET_FILE_RETURN");

				this.sapLogger.fine("ODIKM-SAPOT-10000", "",
						new Object[] { "errMsgInfo.getNumRows(): "
								+ errMsgInfo.getNumRows() });
				boolean isError = false;
				StringBuilder bufferString = new StringBuilder();
				// Each error row adds "\n" followed by MESSAGE and MESSAGE_V1 to V4, skipping
				// blank parts and adding no separator, so "File error" and "/tmp/x" give "\nFile
				// error/tmp/x". The text accumulates across rows, so each log line repeats the
				// earlier errors.
				if (errMsgInfo.getNumRows() > 0) {
					for (int r = 0; r < errMsgInfo.getNumRows(); r++) {
						errMsgInfo.setRow(r);
						if (errMsgInfo.getString("TYPE").equalsIgnoreCase("E")) {
							bufferString.append("\n");
							bufferString.append((!errMsgInfo
									.getString("MESSAGE").trim().isEmpty()) ? errMsgInfo
									.getString("MESSAGE") : "");
							bufferString.append((!errMsgInfo
									.getString("MESSAGE_V1").trim().isEmpty()) ? errMsgInfo
									.getString("MESSAGE_V1") : "");
							bufferString.append((!errMsgInfo
									.getString("MESSAGE_V2").trim().isEmpty()) ? errMsgInfo
									.getString("MESSAGE_V2") : "");
							bufferString.append((!errMsgInfo
									.getString("MESSAGE_V3").trim().isEmpty()) ? errMsgInfo
									.getString("MESSAGE_V3") : "");
							bufferString.append((!errMsgInfo
									.getString("MESSAGE_V4").trim().isEmpty()) ? errMsgInfo
									.getString("MESSAGE_V4") : "");

							this.sapLogger.severe(
									"ODIKM-SAPOT-10008",
									new Object[] { "executeABAPProgram() - errorMsg: "
											+ bufferString.toString() });

							isError = true;
						} else {
							// Any row not of type E counts as success for the return value.
							invokeExtractionFlag = true;
						}
					}

					// All rows are read before the error is raised, so the message lists every
					// error row.
					if (isError) {
						chainedSAPException(
								new RuntimeException(bufferString.toString()),
								this.otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));
					}
				}
			}
		} catch (JCoException ex) {
			this.sapLogger.severe("ODIKM-SAPOT-10008",
					new Object[] { "executeABAPProgram()- JCoException" + ex.getMessage() });

			chainedSAPException(ex, this.otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));
		} catch (Exception e) {
			this.sapLogger.severe("ODIKM-SAPOT-10008",
					new Object[] { "executeABAPProgram()Exception: " + e.getMessage() });

			chainedSAPException(e, this.otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));
		} finally {
			// Runs whatever the outcome: it clears the variable list and drops the cached metadata
			// of the function, so the next lookup reads it from SAP.
			this.odiVariableNameList = null;
			repository.removeFunctionTemplateFromCache(this.ABAP_PROG_NAME);
		}

		this.sapLogger.fine("ODIKM-SAPOT-10000", "",
				new Object[] { "-----------executeABAPProgram()-------------" });
		// Also false when the reply table is empty.
		return invokeExtractionFlag;
	}

  /**
   * Adds one STRING import parameter with an empty default to the generated function for each ODI
   * variable name. If ODI_VARIABLE_NAMES has no value, the list keeps its previous content, which
   * is empty for a new instance.
   */
  public void importOdiVariable()
  {

    getOdiVariableNames();
    for (int i = 0; i < odiVariableNameList.size(); i++)
    {
      stream.println("wa_imp-parameter = '" + odiVariableNameList.get(i) +
                     "'.||");
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { "Odi Variable List: " +
                     odiVariableNameList.get(i) });
      stream.println("wa_imp-typ  = 'STRING'.||");
      stream.println("wa_imp-default = '' .||");
      stream.println("APPEND wa_imp TO import_parameter.||");
      stream.println("CLEAR wa_imp.||");
    }
  }

  /**
   * Refills odiVariableNameList from ODI_VARIABLE_NAMES: it is split on '|' when one is present,
   * otherwise the whole string is one name, so "A|B" gives [A, B]. The case check runs first, so a
   * lower-case name throws before anything is split. With no value, the list is left as it was.
   */
  public void getOdiVariableNames()
  {
    if (hasValue(ODI_VARIABLE_NAMES))
    {
      if (ODI_VARIABLE_NAMES.indexOf('|') != -1)
      {
        checkOdiVarNameCase();
        odiVariableNameList = splitOdiVariable(ODI_VARIABLE_NAMES, "|");
      }
      else
      {
        checkOdiVarNameCase();
        odiVariableNameList = splitOdiVariable(ODI_VARIABLE_NAMES, "");
      }
    }
  }

  /**
   * Names must already be upper case, meaning the string must equal its toUpperCase() form;
   * "IV_x", for example, fails with message 10009.
   */
  private void checkOdiVarNameCase()
  {
    if (!ODI_VARIABLE_NAMES.toUpperCase().equals(ODI_VARIABLE_NAMES))
    {
      sapLogger.severe("ODIKM-SAPOT-10009",
                       new Object[] { ODI_VARIABLE_NAMES });
      throwOdiException(otResourceBundle.getResourceString("ODIKM-SAPOT-10009") +
                    ": " + ODI_VARIABLE_NAMES);
    }
  }

  /**
   * This method split the input string with respect of the argument
   * Delimeter string.
   * @param odiVar - String to be split
   * @param sep - Delimiter
   * @return - List of splitted Strings
   */
  public List splitOdiVariable(String odiVar, String sep)
  {
    // Callers pass the literal "", which == matches because string literals are interned, and then
    // the whole string becomes a single element. Otherwise the separator is wrapped in \Q...\E so
    // that '|' is matched literally. String.split drops trailing empty strings, so "a|b|" gives
    // [a, b]. The list returned by Arrays.asList has a fixed size.
    return Arrays.asList((sep == "" ? new String[] { odiVar } :
                          odiVar.split("\\Q" + sep + '\\' + "E")));
   
  }

  public int generateRandomNumber()
  {
    // A new Random is created on each call; the result lies between 0 and 99,999,999.
    return new Random().nextInt(100000000);
  }

  /**
   * Renders the body with parseABAPProgram(false), takes the text and starts a fresh buffer, then
   * sends the lines in the PROGRAM table to ABAP_SYNTAX_CHECK_RFC. Returns null when the check is
   * off, when SAP lacks the RFC, or when no error row comes back; otherwise it returns the message
   * and row number of the last error row. Any exception is rethrown through chainedSAPException.
   */
  public String checkABAPSyntax()
  {
    JCoFunction function;
    String errorMsg = null;
    try
    {
      // Returning here leaves the buffer untouched; it is still empty in both calling paths.
      if (SYNTAX_CHECK_FLAG != 1)
        return null;
      String abapCode = "";
      parseABAPProgram(false);
      stream.flush();
      abapCode = bout.toString();
      stream.close();
      bout.close();
      // A fresh buffer is needed because uploadABAPProgram next writes the uploader program into
      // stream, and the checked text must not come before it.
      bout = new ByteArrayOutputStream();
      stream = new PrintWriter(bout);
      StringTokenizer progLinesTokens =
        new StringTokenizer(abapCode, "||"); //splitting abapcode into lines using the tokens
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { "++++++checkABAPSyntax()++++++++" });
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { "Start executing the ABAP program:  " +
                                    ABAP_SYNTAX_CHECK_RFC });

      destination = getSAPConnection();
      function =
              destination.getRepository().getFunction(ABAP_SYNTAX_CHECK_RFC);
      // The buffer was already reset, so a skipped check leaves the callers in the same state as a
      // passed one.
      if (function == null)
      {
        sapLogger.fine("ODIKM-SAPOT-10000", "",
                       new Object[] { ABAP_SYNTAX_CHECK_RFC +
                                      " ABAP Program not found in SAP." });
        return null;
      }

      JCoParameterList tableParams = function.getTableParameterList();
      sapLogger.fine("ODIKM-SAPOT-10000", "" + tableParams,
                     new Object[] { "ABAP progarm name is tableParams: \n" +
                                    tableParams });
      JCoTable rfcProgTable = tableParams.getTable("PROGRAM");
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { "ABAP progarm name is rfcProgTable \n" +
                                    rfcProgTable });
      String srcLineCode = "";
      StringBuffer rfcReport = new StringBuffer();
      while (progLinesTokens.hasMoreTokens())
      {
        rfcProgTable.appendRow();
        srcLineCode = progLinesTokens.nextToken().replaceAll("#", "");
        // Lines longer than 63 characters are rejected on the ODI side
        if (srcLineCode.trim().length() > 63)
        {
            sapLogger.severe("ODIKM-SAPOT-10005",
                             new Object[] { "The ABAP code line should not be greater then 63 characters."
                             });
            sapLogger.severe("ODIKM-SAPOT-10005",
                             new Object[] { "The ABAP code is : " + srcLineCode
                             });
            throwOdiException(otResourceBundle.getResourceString("ODIKM-SAPOT-10005") +
                    ": The ABAP code line should not be greater then 63 characters." +
                    "\nThe ABAP code is : " + srcLineCode);
        }
        // The length check above measures the line before the marker is replaced by HASHVALUE.
        if (hasValue(HASHVALUEMARKER))
          srcLineCode = srcLineCode.replaceAll(HASHVALUEMARKER, HASHVALUE);
        rfcReport.append(srcLineCode.trim() + "\n");
        rfcProgTable.setValue("LINE", srcLineCode.trim());
      }
      // codeBuffer receives the report text, one trimmed line per row.
      codeBuffer = rfcReport;
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { "===============START OF ABAP PROGRAM====================="
                     });
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { "\n" + rfcReport.toString() });
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { "===============END OF ABAP PROGRAM====================="
                     });
      destination = getSAPConnection();
      /* Execute Function Module */
      function.execute(destination);
      if (function.getTableParameterList() != null)
      {
        JCoTable errMsgInfo =
          function.getTableParameterList().getTable("ET_FILE_RETURN");
        sapLogger.fine("ODIKM-SAPOT-10000", "",
                       new Object[] { ">>>>>>>>>>> Number of rows returned in ET_FILE_RETURN : " +
                                      errMsgInfo.getNumRows() });
        if (errMsgInfo.getNumRows() > 0)
        {
          for (int r = 0; r < errMsgInfo.getNumRows(); r++)
          {
            errMsgInfo.setRow(r);
            // errorMsg is overwritten by each error row, so only the last one is returned; every
            // row is still logged.
            if (errMsgInfo.getString("TYPE").equalsIgnoreCase("E"))
            {
              errorMsg = "\nERROR MESSAGE :" + errMsgInfo.getString("MESSAGE");
              errorMsg +=
                      "\nERROR Line No. :" + errMsgInfo.getString("ROW");

              sapLogger.fine("ODIKM-SAPOT-10000", "",
                             new Object[] { errorMsg });
            }
            else if (errMsgInfo.getString("TYPE").equalsIgnoreCase("S"))
              sapLogger.fine("ODIKM-SAPOT-10000", "",
                             new Object[] { "Status Message from SAP : " +
                                            errMsgInfo.getString("MESSAGE") });
          }
        }
      }
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { "-----------checkABAPSyntax()-------------" });
    }
    catch (JCoException ex)
    {
      sapLogger.severe("ODIKM-SAPOT-10008",
                       new Object[] { "checkABAPSyntax() - JCoException" +
                                      ex.getMessage() });
      chainedSAPException(ex, otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));
    }
    catch (Exception e)
    {
      sapLogger.severe("ODIKM-SAPOT-10008",
                       new Object[] { "checkABAPSyntax() - Exception: " +
                                      e.getMessage() });
      chainedSAPException(e, otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));
    }
    return errorMsg;
  }

  /**
   * Sends the report line by line through the install RFC instead of going through the buffer: the
   * REPORT line, the version comment block, the selection parameters, the tables, the ODI variable
   * fields, then the body. EXEC_AND_DEL and IV_BACKGROUND are set to "X" when the RFC declares
   * them. A non-blank ERRORMESSAGE or any E row in ET_FILE_RETURN fails the upload; failures set
   * THROWN_EXCEPTION to UPLOAD_ERROR and throw, so a returned value is true.
   */
  private boolean uploadBackgroundReport() throws Exception
  {
    sapLogger.fine("ODIKM-SAPOT-10000", "",
                   new Object[] { "+++++++++++++++++uploadBackgroundReport() called+++++++++++++++++++++++++++" });
    boolean uploadFlag = true;
    JCoFunction function;
    String uploaderProgram = ABAP_PROG_SRC_CODE;
    StringBuffer buffer = new StringBuffer("");
    sapLogger.fine("ODIKM-SAPOT-10000", "",
                   new Object[] { "Background ABAP Report Name :- " +
                                  ABAP_PROG_NAME });
    // A 31-character name, for example, is rejected. This throw is outside the try, so it is not
    // wrapped with message 1006.
    if (ABAP_PROG_NAME.length() >= 31)
    {
      THROWN_EXCEPTION = UPLOAD_ERROR;
      throwOdiException(otResourceBundle.getResourceString("ODIKM-SAPOT-10005") +
                    " : SAP ABAP REPORT name length cannot exceed 30 characters : " +
                    ABAP_PROG_NAME);

    }
    StringTokenizer progLinesTokens =
      new StringTokenizer(uploaderProgram, "\n");

    String errorMsg = "";
    try
    {
      EXECUTION_RFC2 = getBackwardCompatibleRFC(EXECUTION_RFC2);
      // destination is expected to be set already, for example by an earlier checkABAPSyntax
      // call; it is refreshed again just before execute.
      function = destination.getRepository().getFunction(EXECUTION_RFC2);
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { EXECUTION_RFC2 + " is available or not? " });

      // Fall back to the alternative install RFC
      if (function == null)
      {
        EXECUTION_RFC3 = getBackwardCompatibleRFC(EXECUTION_RFC3);
        function = destination.getRepository().getFunction(EXECUTION_RFC3);
        sapLogger.fine("ODIKM-SAPOT-10000", "",
                       new Object[] { "abap progarm name is " + EXECUTION_RFC3 });
      }
      JCoParameterList input = function.getImportParameterList();
      /*
       * Import parameters: MODE, task id and PROGRAMNAME
       */
      input.setValue("MODE", "F");
      /*
       * Task id generated from a random number
       */
      setRfcField(input, "LV_TASK", String.valueOf(generateRandomNumber()));
      input.setValue("PROGRAMNAME", ABAP_PROG_NAME);
      if (!setRfcField(input, "EXEC_AND_DEL", "X"))
      {
        sapLogger.fine("ODIKM-SAPOT-10000", "",
                       new Object[] { "EXEC_AND_DEL input parameter is not available. " +
                                      EXECUTION_RFC2 + " is old one." });
      }

      if (BACKGROUND_PROCESS_FLAG == 1)
      {
        if (!setRfcField(input, "IV_BACKGROUND", "X"))
        {
          sapLogger.fine("ODIKM-SAPOT-10000", "",
                         new Object[] { "IV_BACKGROUND input parameter is not available. " +
                                        EXECUTION_RFC2 + " is old one." });
        }

      }

      JCoParameterList tableParams = function.getTableParameterList();

      JCoTable rfcProgTable = tableParams.getTable("PROGRAM");
      String srcLineCode = "";
      // The REPORT line always uses ABAP_PROG_NAME; any REPORT statement in the body follows as an
      // ordinary line.
      rfcProgTable.appendRow();
      rfcProgTable.setValue("LINE", "REPORT " + ABAP_PROG_NAME + ".");
      buffer.append("REPORT ").append(ABAP_PROG_NAME).append(".");

      /* Header comment lines with version information of the uploaded report */
      String comment = new String();
      comment = "*\"--------------------------------------------------------";
      rfcProgTable.appendRow();
      rfcProgTable.setValue("LINE", comment);

      comment = "* ODI Version Information:";
      rfcProgTable.appendRow();
      rfcProgTable.setValue("LINE", comment);

      comment = "*     KM: " + KM_NAME;
      rfcProgTable.appendRow();
      rfcProgTable.setValue("LINE", comment);

      comment = "*     KM VERSION: " + KM_VERSION;
      rfcProgTable.appendRow();
      rfcProgTable.setValue("LINE", comment);
      
      comment = "*     OpenTool used during upload: " + OPENTOOL;
      rfcProgTable.appendRow();
      rfcProgTable.setValue("LINE", comment);
      
      comment = "* SAP System Information used during Upload:";
      rfcProgTable.appendRow();
      rfcProgTable.setValue("LINE", comment);

      comment = "*     FF SAP_ABAP_VERSION: " + SAP_ABAP_VERSION;
      rfcProgTable.appendRow();
      rfcProgTable.setValue("LINE", comment);

      if (SAP_BW_VERSION != null)
      {
      comment = "*     FF SAP_BW_VERSION: " + SAP_BW_VERSION;
      rfcProgTable.appendRow();
      rfcProgTable.setValue("LINE", comment);
      }
      if (SAP_ERP_VERSION != null)
      {       
      comment = "*     FF SAP_ERP_VERSION: " + SAP_ERP_VERSION;
      rfcProgTable.appendRow();
      rfcProgTable.setValue("LINE", comment);
      }
      
      comment = "*\"--------------------------------------------------------";
      rfcProgTable.appendRow();
      rfcProgTable.setValue("LINE", comment);

      if (hasValue(USER_ABAP_PARAMETER_NAMES) &&
          USER_ABAP_PARAMETER_NAMES.indexOf(",") != -1)
      {
        String[] inpuParameters = USER_ABAP_PARAMETER_NAMES.split(";");
        // One blank row is added before the parameter declarations.
        rfcProgTable.appendRow();
        for (int i = 0; i < inpuParameters.length; i++)
        {
          String[] parameterPairs = inpuParameters[i].split(",");
          sapLogger.fine("ODIKM-SAPOT-10000", "",
                         new Object[] { "parameterPairs[0]: " +
                                        parameterPairs[0] });
          sapLogger.fine("ODIKM-SAPOT-10000", "",
                         new Object[] { "parameterPairs[1]: " +
                                        parameterPairs[1] });
          // Names longer than 8 characters are rejected here, while the syntax check cuts them to
          // 8.
          if (parameterPairs[0].length() > 8)
          {
            sapLogger.fine("ODIKM-SAPOT-10000", "",
                           new Object[] { "Parameter name must be less then equal to 8 character: " +
                                          parameterPairs[0] });
            THROWN_EXCEPTION = UPLOAD_ERROR;
            throwOdiException("Parameter name must be less then equal to 8 character: " +
                          parameterPairs[0]);
          }
          rfcProgTable.appendRow();
          rfcProgTable.setValue("LINE",
                                "PARAMETER: " + parameterPairs[0] + " TYPE " +
                                parameterPairs[1] + ".");
        }
      }
      if (hasValue(ABAP_TABLE_PARAMETERS) &&
          ABAP_TABLE_PARAMETERS.indexOf(",") != -1)
      {
        String[] tableParameters = ABAP_TABLE_PARAMETERS.split(";");
        for (int i = 0; i < tableParameters.length; i++)
        {
          String[] tableParameterPairs = tableParameters[i].split(",");
          sapLogger.fine("ODIKM-SAPOT-10000", "",
                         new Object[] { "parameterPairs[0]: " +
                                        tableParameterPairs[0] });
          sapLogger.fine("ODIKM-SAPOT-10000", "",
                         new Object[] { "parameterPairs[1]: " +
                                        tableParameterPairs[1] });
          rfcProgTable.appendRow();
          rfcProgTable.setValue("LINE",
                                "DATA : " + tableParameterPairs[0] +
                                " TYPE TABLE of " + tableParameterPairs[1]);
          rfcProgTable.appendRow();
          rfcProgTable.setValue("LINE", " WITH HEADER LINE.");
        }
      }
      getOdiVariableNames();

      // ODI variables are declared as STRING data fields; their values are sent in IT_ODIVAR when
      // the job is submitted.
      if (hasValue(ODI_VARIABLE_NAMES))
      {
        for (int j = 0; j < odiVariableNameList.size(); j++)
        {
          rfcProgTable.appendRow();
          rfcProgTable.setValue("LINE",
                                "DATA: " + odiVariableNameList.get(j).toString().trim() +
                                " TYPE STRING.");
        }
      }
      // Unlike the syntax check, the source is split on newlines and lines are not length-checked.
      while (progLinesTokens.hasMoreTokens())
      {
        rfcProgTable.appendRow();
        // '#' characters are deleted from each line before the marker search.
        srcLineCode = progLinesTokens.nextToken().replaceAll("#", "");
        if (hasValue(HASHVALUEMARKER) &&
            srcLineCode.indexOf(HASHVALUEMARKER) != -1)
        {
          srcLineCode = srcLineCode.replaceAll(HASHVALUEMARKER, HASHVALUE);
        }
        rfcProgTable.setValue("LINE", srcLineCode.trim());
      }
      // Write the ABAP code to a file for manual upload
      if (MANUAL_UPLOAD == 1)
        createABAPCodeFile(function, true);
      // Reached only without manual upload, since createABAPCodeFile always ends by throwing; the
      // destination is refreshed just before the call.
      destination = getSAPConnection();
      /* Execute Function Module */
      function.execute(destination);
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { "--------------start of ABAP Report----------" });
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { function.getTableParameterList().getTable("PROGRAM") });
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { "--------------end of ABAP Report----------" });
      // The SAP text is only logged; the exception carries the fixed message
      // SAP_ODI_SAP_ABAP_EXECUTE_1005.
      errorMsg = function.getExportParameterList().getString("ERRORMESSAGE");
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { "uploadBackgroundReport() - errorMsg>>>>> " +
                                    errorMsg });
      if (!errorMsg.trim().equals(""))
        throwOdiException(otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_1005"));

      // ET_FILE_RETURN is read only when the RFC declares it.
      if (function.getTableParameterList().getListMetaData().hasField("ET_FILE_RETURN"))
      {
        JCoTable returnTable = function.getTableParameterList().getTable("ET_FILE_RETURN");
        sapLogger.fine("ODIKM-SAPOT-10000", "",
                       new Object[] { ">>>>>>>>>>> etfilereturn.getNumRows(): " +
                                      returnTable.getNumRows() });
        int numRows = returnTable.getNumRows();
        if (numRows > 0)
        {
          String msgType;
          String uploadInfo = "";

          for (int r = 0; r < numRows; r++)
          {
            returnTable.setRow(r);
            msgType = returnTable.getString("TYPE");
            if (msgType.equalsIgnoreCase("S"))
            {
              sapLogger.fine("ODIKM-SAPOT-10000", "",
                             new Object[] { "Background Execution Success Msg : " +
                                            returnTable.getString("MESSAGE") });
            }
            // Any "E" row marks failure, before or after a success row; the messages of all "E"
            // rows accumulate into uploadInfo.
            if (msgType.equalsIgnoreCase("E"))
            {
              uploadFlag = false;
              uploadInfo = uploadInfo + "\n" + returnTable.getString("MESSAGE");
              sapLogger.severe("ODIKM-SAPOT-10005",
                               new Object[] { "Background Execution Error Msg : " +
                                              uploadInfo });
            }
          }
          if (uploadFlag == false)
          {
            THROWN_EXCEPTION = UPLOAD_ERROR;
            throwOdiException(otResourceBundle.getResourceString("ODIKM-SAPOT-10005")+": " +
                          uploadInfo);
          }
        }
      }
    }
    catch (JCoException ex)
    {
      // Wraps with message 1006 any failure in the try, including the exceptions thrown by the
      // reply checks above.
      uploadFlag = false;
      THROWN_EXCEPTION = UPLOAD_ERROR;
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { "_OdiSapAbapExecute.uploadBackgroundReport()" +
                                    "Exception: " + ex.getMessage() });
      chainedSAPException(ex,otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_1006"));

    }
    catch (Exception e)
    {
      uploadFlag = false;
      THROWN_EXCEPTION = UPLOAD_ERROR;
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { "_OdiSapAbapExecute.uploadBackgroundReport()" +
                                    "Exception: " + e.getMessage() });
      chainedSAPException(e,otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_1006"));

    }
    return uploadFlag;
  }

    /**
     * Calls BG_REPORT_ACTV_RFC to attach the uploaded report to packageName, with the prefix,
     * object type and request text taken from the parameters. The transport layer is added when
     * the RFC declares IV_TRAN_LAYER, and the destination field is used as it stands. Any E row
     * fails the call. Every failure sets THROWN_EXCEPTION to UPLOAD_ERROR and throws, so a
     * returned value is true.
     */
    private boolean addBGReport2Package(String progName, String packageName)
    {
        boolean executionStatus = true;
        try
        {
           
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { ">>>>addBGReport2Package<<<" });
            JCoFunction function = destination.getRepository().getFunction(BG_REPORT_ACTV_RFC);
            if (function == null) {
                THROWN_EXCEPTION = UPLOAD_ERROR;
                throwOdiException(BG_REPORT_ACTV_RFC + " RFC not found in SAP.");
            } 
            JCoParameterList importParas = function.getImportParameterList();
            
            importParas.setValue("IV_PROGNAME", progName);
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "Program Name :" +  progName});
                        
            importParas.setValue("IV_PACKAGE", packageName);
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "Package Name :" + packageName});
            
            importParas.setValue("IV_PREFIX", SAP_REPORT_NAME_PREFIX);
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "Prefix Name :" +  SAP_REPORT_NAME_PREFIX});
            
         
            importParas.setValue("OBJECT", IV_OBJTYPE);
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "OBJECT TYPE :" +  IV_OBJTYPE});
            
            
            importParas.setValue("IV_DESC", TRANSPORT_REQUEST_DESC);
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_DESC :" + TRANSPORT_REQUEST_DESC});
                        
            String sapTrRouteName = SRC_TRANSPORT_LAYER_NAME;
            
            // An unset layer defaults to "SAP", which is then placed in the IV_TRAN_LAYER
            // structure.
            if(SRC_TRANSPORT_LAYER_NAME == null || SRC_TRANSPORT_LAYER_NAME.isEmpty())
            {
                sapTrRouteName = "SAP";
                sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "Default Transport Route Name :" + sapTrRouteName });
            }
            
            if(importParas.getMetaData().hasField("IV_TRAN_LAYER"))
            {
                // The structure is taken from the list, filled, and set back under the same name.
                JCoStructure iv_tran_layer = importParas.getStructure("IV_TRAN_LAYER");
                
                iv_tran_layer.setValue("LAYER_SET","X");
                iv_tran_layer.setValue("LAYER",sapTrRouteName);
                importParas.setValue("IV_TRAN_LAYER",iv_tran_layer);
                sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_TRAN_LAYER :" + sapTrRouteName });
            }
        
            // The current destination is used without a refresh.
            function.execute(destination);
            
            String uploadInfo = "";
            
            JCoTable returnTable = null;
            
            if(function.getTableParameterList().getListMetaData().hasField("ET_FILE_RETURN"))
            {
                returnTable = function.getTableParameterList().getTable("ET_FILE_RETURN");
                int numRows = returnTable.getNumRows();     
                
                if(numRows > 0)
                {
                    for (int r = 0; r < numRows; r++) 
                    { 
                        returnTable.setRow(r);                                        
                        String msgType = returnTable.getString("TYPE");
                        
                        // Any E row fails the call, whatever rows follow it; S rows are only
                        // logged.
                        if(msgType.equalsIgnoreCase("S"))
                        {                    
                            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  returnTable.getString("MESSAGE") });
                        }
                        
                        if(msgType.equalsIgnoreCase("E"))
                        {
                            executionStatus  = false;
                            uploadInfo = returnTable.getString("MESSAGE");         
                            sapLogger.severe("ODIKM-SAPOT-10013", new Object[] { uploadInfo });
                        }
                    }
                }
            }          
            // uploadInfo holds the MESSAGE of the last E row.
            if(!executionStatus)
            {
                THROWN_EXCEPTION = UPLOAD_ERROR;
                throwOdiException(otResourceBundle.getResourceString("ODIKM-SAPOT-10013") + ": " + uploadInfo);
            } 
        }
        catch (JCoException ex)
        {
            THROWN_EXCEPTION = UPLOAD_ERROR;
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "_OdiSapAbapExecute.addBGReport2Package()Exception: " + ex.getMessage()});
            chainedSAPException(ex, otResourceBundle.getResourceString("ODIKM-SAPOT-10013"));                
        }
        catch (Exception e) 
        {
            THROWN_EXCEPTION = UPLOAD_ERROR;
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "_OdiSapAbapExecute.addBGReport2Package()Exception: " + e.getMessage()});
            chainedSAPException(e, otResourceBundle.getResourceString("ODIKM-SAPOT-10013"));
        }
        return executionStatus;
    }
    
    
    /**
     * Submits the job through the controller with IV_ACTION from the parameters, then switches the
     * same function to JOB_STATE and polls until the job ends. Whatever happens, the finally block
     * fetches the job log and the application log, and also the spool unless JOBSTATE is empty or
     * ABORTED. Failures set THROWN_EXCEPTION to EXECUTE_ERROR, so execute's finally does not
     * purge.
     */
    private void invokeExtractionInBackground() throws Exception
    {
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "++++++invokeExtractionInBackground()++++++++" });
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "Start executing the Background ABAP report:  " + ABAP_PROG_NAME});   
                
       // The function is looked up before the try block, on the destination this run set up. A
       // JCoException here is thrown directly without being wrapped and without fetching logs.
       JCoFunction function = destination.getRepository().getFunction(BG_CONTROLLER_RFC);
               
       JCoParameterList importParas = null ;
        
       try
        {
            // Inside the try, so a connection failure is logged and wrapped with message 10008.
            destination = getSAPConnection();
            
            if (function == null) 
            {
                throwOdiException(BG_CONTROLLER_RFC + " RFC not found in SAP.");
            } 
            
            importParas = function.getImportParameterList();
            
            importParas.setValue("IV_ACTION", IV_ACTION);
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "Job Action : " +  IV_ACTION});
            
            // The job name sent is ABAP_PROG_NAME, the same name the report was uploaded under.
            importParas.setValue("IV_JOBNAME", ABAP_PROG_NAME);
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_JOBNAME : " + ABAP_PROG_NAME});
           
            importParas.setValue("IV_JOBCLASS", IV_JOBCLASS);
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_JOBCLASS : " + IV_JOBCLASS });
           
            importParas.setValue("IV_JOBCOUNT", IV_JOBCOUNT);
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_JOBCOUNT : " +  IV_JOBCOUNT});

            importParas.setValue("IV_DELIMITER", FILE_DELIMITER);
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_DELIMITER : " +  FILE_DELIMITER });
            
            importParas.setValue("IV_FILENAME", DATA_OUTPUT_FILE_NAME);
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_FILENAME : " +  DATA_OUTPUT_FILE_NAME});

            importParas.setValue("IV_USER", FTP_USER);
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_USER : " +  FTP_USER });

            importParas.setValue("IV_PWD", FTP_PASSWORD);
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_PWD : " + "******" });

            importParas.setValue("IV_HOST", FTP_HOST);
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_HOST : " + FTP_HOST });
            
            importParas.setValue("IV_HASHVALUE", HASHVALUE);
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_HASHVALUE : " + HASHVALUE });
            
            importParas.setValue("IV_PATH", FTP_PATH);
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_PATH : " + FTP_PATH });
    
            importParas.setValue("IV_MAX_ROW_CNT", MAX_ROW_COUNT);
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_MAX_ROW_CNT : " + MAX_ROW_COUNT });
            
            importParas.setValue("IV_FETCH_BATCH_SIZE", FETCH_BATCH_SIZE);
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "IV_FETCH_BATCH_SIZE : " + FETCH_BATCH_SIZE });
            
            importParas.setValue("IV_PROGNAME", ABAP_PROG_NAME);
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_PROGNAME : " + ABAP_PROG_NAME});
                    
          
            // Optional fields are sent only when a value was read and the controller declares the
            // field.
            if(IV_TMP_DIR_PATH != null && importParas.getListMetaData().hasField("IV_TMP_DIR_PATH"))
            {
                importParas.setValue("IV_TMP_DIR_PATH", IV_TMP_DIR_PATH);
                sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_TMP_DIR_PATH : " +  IV_TMP_DIR_PATH });        
            }
            
            if(IV_LOG_DIR_PATH != null && importParas.getListMetaData().hasField("IV_LOG_DIR_PATH"))
            {
                importParas.setValue("IV_LOG_DIR_PATH", IV_LOG_DIR_PATH);
                sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_LOG_DIR_PATH : " +  IV_LOG_DIR_PATH });        
            }
            
            if(PROCESS_CHAIN_I_CHAIN != null && importParas.getListMetaData().hasField("I_CHAIN"))
            {
                importParas.setValue("I_CHAIN", PROCESS_CHAIN_I_CHAIN);
                sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "I_CHAIN", PROCESS_CHAIN_I_CHAIN });
            }
            
            if(PROCESS_CHAIN != null && importParas.getListMetaData().hasField("IV_CHAIN"))
            {
                importParas.setValue("IV_CHAIN", PROCESS_CHAIN);
                sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_CHAIN", PROCESS_CHAIN });
            }
            
            if(CHAIN_TIMEOUT != null && importParas.getListMetaData().hasField("IV_TIMEOUT"))
            {
                importParas.setValue("IV_TIMEOUT", CHAIN_TIMEOUT);
                sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_TIMEOUT", CHAIN_TIMEOUT });
            }
            
            if(PROCESS_CHAIN_I_NOPLAN != null && importParas.getListMetaData().hasField("IV_NOPLAN"))
            {             
                importParas.setValue("IV_NOPLAN", PROCESS_CHAIN_I_NOPLAN);
                sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_NOPLAN", PROCESS_CHAIN_I_NOPLAN });
            }
            
            if(OPENHUB_DESTINATION != null && importParas.getListMetaData().hasField("OHDEST"))
            {
                importParas.setValue("OHDEST", OPENHUB_DESTINATION);
                sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "OHDEST", OPENHUB_DESTINATION });
            }
            
            if(OPENHUB_TABLE != null && importParas.getListMetaData().hasField("OH_DBTABLE"))
            {
                importParas.setValue("OH_DBTABLE", OPENHUB_TABLE);
                 sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "OH_DBTABLE", OPENHUB_TABLE });
            }
            
            if(FIRST_REQ_ID != null && importParas.getListMetaData().hasField("IV_REQUID_L"))
            {
                importParas.setValue("IV_REQUID_L", FIRST_REQ_ID);
                 sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_REQUID_L", FIRST_REQ_ID });
            }
           
            if(LAST_REQ_ID != null && importParas.getListMetaData().hasField("IV_REQUID_H"))
            {
                importParas.setValue("IV_REQUID_H", LAST_REQ_ID);
                 sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_REQUID_H", LAST_REQ_ID });
            }
            
            if(IV_HIERNAME != null && importParas.getListMetaData().hasField("IV_HIERNAME"))
            {
                importParas.setValue("IV_HIERNAME", IV_HIERNAME);
                 sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_HIERNAME", IV_HIERNAME });
            }
            
            if(IV_HIER_VERS != null && importParas.getListMetaData().hasField("IV_HIER_VERS"))
            {
                importParas.setValue("IV_HIER_VERS", IV_HIER_VERS);
                 sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_HIER_VERS", IV_HIER_VERS });
            }
            
            if(IV_HIER_DATETO != null && importParas.getListMetaData().hasField("IV_HIER_DATETO"))
            {
                importParas.setValue("IV_HIER_DATETO", IV_HIER_DATETO);
                sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_HIER_DATETO", IV_HIER_DATETO });
            }
            
            setRfcField(importParas,"IV_APPOBJ_NAME",IV_APPOBJ_NAME);    
                        
            setRfcField(importParas,"IV_SUBOBJ_NAME",IV_SUBOBJ_NAME);    
            
            // IT_ODIVAR is a table in the import list. Rows are added with FIELD and VAL, and the
            // table is set back before the call; when the name and value counts differ, it is sent
            // empty.
            JCoTable table = importParas.getTable("IT_ODIVAR"); 
                        
            //Extract Odi Variables
            getOdiVariableNames();
            
            if(hasValue(ODI_VARIABLE_NAMES) && hasValue(ODI_VARIABLE_VALUES))
            {
                
                List odiVariableValueList = new ArrayList();
                
                if(ODI_VARIABLE_VALUES.indexOf('|') != -1)
                    odiVariableValueList = splitOdiVariable(ODI_VARIABLE_VALUES,"|");
                else
                    odiVariableValueList = splitOdiVariable(ODI_VARIABLE_VALUES,"");
                
                
              if ( odiVariableNameList.size() == odiVariableValueList.size() ) 
              {
                   for(int j = 0 ; j < odiVariableNameList.size(); j++)
                   {
                       table.appendRow(); 
                       table.setValue("FIELD",odiVariableNameList.get(j).toString().trim());
                       table.setValue("VAL",odiVariableValueList.get(j).toString().trim());
                       sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "FIELD Name --:" +  odiVariableNameList.get(j) + ", FIELD Values --: " + odiVariableValueList.get(j)});
                   }
              }
            }
	        
            importParas.setValue("IT_ODIVAR", table); 
                                   
            function.execute(destination);
            
             sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { ">>>>>>>>>>>>>>>>>>>>>>Returns values after Background call<<<<<<<<<<<<<<<<<<<<<<<<<" });

            JCoParameterList exportParams = function.getExportParameterList(); 

           // The returned count replaces the -IV_JOBCOUNT value, so the later JOB_STATE, log and
           // spool-purge calls address this job.
           IV_JOBCOUNT = exportParams.getValue("EV_JOBCOUNT").toString().trim();
           sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "\tJob Count : " +  IV_JOBCOUNT});
                      
           // Controllers without EV_EXT_ID leave IV_EXT_ID at "".
           if(exportParams.getListMetaData().hasField("EV_EXT_ID"))
           {
               IV_EXT_ID =  exportParams.getValue("EV_EXT_ID").toString().trim();
               sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "\tUnique External Application Log Id : " +  IV_EXT_ID});
           }
           
           // The submission state is only logged; backgroundJobPolling reads its own state into
           // JOBSTATE.
           String jobState =  exportParams.getValue("EV_JOBSTATE").toString() ;
           sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "\tJob State : " + jobState });
           sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "\tEV_APIVERSION : " + exportParams.getValue("EV_APIVERSION")});
                     
            // Reuse the same function to query the state of the submitted job
            importParas.setValue("IV_ACTION", "JOB_STATE");
            importParas.setValue("IV_JOBNAME", ABAP_PROG_NAME);
            importParas.setValue("IV_JOBCOUNT", IV_JOBCOUNT);
            
            // Blocks until the job finishes or aborts, and throws if the job was aborted or
            // terminated.
            backgroundJobPolling(function);
        } 
        catch (JCoException ex) 
        {
            // Marking this as an execute error makes execute's finally skip the purge.
            THROWN_EXCEPTION = EXECUTE_ERROR;
            sapLogger.severe("ODIKM-SAPOT-10008", new Object[] { "invokeExtractionInBackground() - JCoException" + ex.getMessage() });
            chainedSAPException(ex, otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));
        } 
        catch (Exception e) 
        {
            THROWN_EXCEPTION = EXECUTE_ERROR;
            sapLogger.severe("ODIKM-SAPOT-10008", new Object[] { "invokeExtractionInBackground() - Exception: " + e.getMessage() });            
            chainedSAPException(e, otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));
        } 
        finally 
        {
            // Runs after success and after failure, reusing the function with its imports set to
            // this job's name and count.
            fetchBackgroundLogs(function, importParas);
        }
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "-----------invokeExtractionInBackground()-------------" });
    }
    
   

  /**
   * Calls the controller once per action, with the job's name and count still set. JOB_LOG rows
   * from ET_JOBLOGTBL are only logged; LOG_DISP and JOB_SPOOL rows from ET_FILE_RETURN are either
   * logged or collected as errors. All errors are gathered over every action and thrown together
   * at the end with message 10005.
   */
  private void fetchBackgroundLogs(JCoFunction function, JCoParameterList importParas) throws JCoException, Exception
  {
    boolean fetchLogFlag = true;
    StringBuffer errorMsg = new StringBuffer();
    String uploadInfo ="";
    String msgType="";
    int numRows= 0;
    sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>> Fetching Background Logs <<<<<<<"});
    //Get the background log
    String[] actionCollection = new String[]{"JOB_LOG", "LOG_DISP", "JOB_SPOOL"};
    JCoTable jobLog=null;
    // setRfcField skips IV_EXT_ID for controllers that lack that field.
    setRfcField(importParas, "IV_EXT_ID", IV_EXT_ID); //For backward compatible
    
    JOBSTATE = JOBSTATE.trim();
    //If the job is aborted, there is no point to check for JOB_SPOOL. So avoiding that check here.
    if(JOBSTATE.equals("") || JOBSTATE.equalsIgnoreCase("ABORTED") )
    {
      actionCollection = new String[]{"JOB_LOG", "LOG_DISP"};
    }
    StringBuffer bufferString = new StringBuffer();
    for(String action : actionCollection)
    {
      sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>> ACTION : Fetching Background " + ((action.equals("JOB_LOG")) ? "Job Log" : ((action.equals("LOG_DISP")) ? "Application Log" : "Job Spool"))});
      importParas.setValue("IV_ACTION", action);
      //Clear the return table before calling the function.
      function.getTableParameterList().getTable("ET_FILE_RETURN").clear();
      // Uses the destination field as it stands.
      function.execute(destination);
      jobLog=null;
      if(action.equalsIgnoreCase("JOB_SPOOL") || action.equalsIgnoreCase("LOG_DISP"))
      {
        if(function.getTableParameterList().getListMetaData().hasField("ET_FILE_RETURN"))
        {
          jobLog  = function.getTableParameterList().getTable("ET_FILE_RETURN");
          numRows = jobLog.getNumRows();
          sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>> Number of Return Logs: " + numRows});
          if(numRows > 0)
          {
            msgType="";
            msgType = msgType.trim();
            for(int r=0; r < numRows; r++)
            {
              // The buffer is emptied for each row, so each row is judged on its own text.
              bufferString.delete(0, bufferString.length());
              jobLog.setRow(r);            
              msgType = jobLog.getString("TYPE");
              //Go through all message in each row and construct the error message string.
              bufferString.append((!jobLog.getString("MESSAGE").trim().isEmpty())? (jobLog.getString("MESSAGE")): "");
              bufferString.append((!jobLog.getString("MESSAGE_V1").trim().isEmpty())? (jobLog.getString("MESSAGE_V1")): "");
              bufferString.append((!jobLog.getString("MESSAGE_V2").trim().isEmpty())? (jobLog.getString("MESSAGE_V2")): "");
              bufferString.append((!jobLog.getString("MESSAGE_V3").trim().isEmpty())? (jobLog.getString("MESSAGE_V3")): "");
              bufferString.append((!jobLog.getString("MESSAGE_V4").trim().isEmpty())? (jobLog.getString("MESSAGE_V4")): "");
              
              // MESSAGE and the four variables are joined without separators, so "Job failed" and
              // "step 2" give "Job failedstep 2".
              uploadInfo = bufferString.toString();
              if(msgType.equalsIgnoreCase("S") || msgType.equalsIgnoreCase("I") || msgType.equalsIgnoreCase("W"))
              {                
                sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {(((action.equalsIgnoreCase("JOB_SPOOL"))? " SAP SPOOL - MSG : ":(action.equalsIgnoreCase("LOG_DISP"))?"SAP Application Log - MSG : ":"Background Execution Success Msg : ")) + uploadInfo});
                //A "MSGTY:E" line marks an error; the error message is in the next row.
                if(uploadInfo.trim().equalsIgnoreCase("MSGTY:E"))
                {
                  // Advancing r makes the loop move past the message row, so that row is not
                  // checked again as an entry of its own. Example: rows "MSGTY:E" and "Out of
                  // memory" add "\nOut of memory".
                  r++;
                  jobLog.setRow(r);            
                  uploadInfo = jobLog.getString("MESSAGE");
                  errorMsg.append("\n"+uploadInfo);
                  fetchLogFlag = false;
                }                  
                
              } 
              // Types E, A and X fail the job, and the error text is prefixed with the action
              // name, e.g. "\nLOG_DISP Disk full".
              if(msgType.equalsIgnoreCase("E") || msgType.equalsIgnoreCase("A") || msgType.equalsIgnoreCase("X"))
              {
                fetchLogFlag = false;
                errorMsg.append("\n"+action+" "+uploadInfo);
                sapLogger.severe("ODIKM-SAPOT-10005", new Object[] {"Background Job Execution Error Msg : " + uploadInfo});            
              }
            }
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"-----------------------------------------------"});
          }
        }
      }
      
      if(action.equalsIgnoreCase("JOB_LOG"))
      {
        // JOB_LOG entries are only logged; they never fail the run.
        jobLog  = function.getTableParameterList().getTable("ET_JOBLOGTBL");
        if(jobLog.getNumRows() > 0)
        {
          for(int r=0; r < jobLog.getNumRows(); r++)
            {
              jobLog.setRow(r);            
              sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "JOB_LOG - ENTER DATE & TIME: " + jobLog.getString("ENTERDATE") + " " + jobLog.getString("ENTERTIME")});
              sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "JOB_LOG - MSGTYPE: " + jobLog.getString("MSGTYPE")});
              sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "JOB_LOG - TEXT: " + jobLog.getString("TEXT")});          
            }            
        }
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"-----------------------------------------------"}); 
      }
      
    }
    // Raised after all actions, so the log first shows everything SAP returned.
    if(!fetchLogFlag)
    {
      throwOdiException(otResourceBundle.getResourceString("ODIKM-SAPOT-10005") + ": " +errorMsg.toString());
    }
  }
  
  /**
   * Reports whether the install RFC declares IV_BACKGROUND. Any failure, including a missing
   * function or the exception from getBackwardCompatibleRFC, yields false. The call may replace
   * EXECUTION_RFC2 with its mapped name.
   */
  private boolean supportsBackgroundProcessing()
  {
    boolean supportFlag = false;
    try
    {
      EXECUTION_RFC2 = getBackwardCompatibleRFC(EXECUTION_RFC2);
      supportFlag = (destination.getRepository().getFunction(EXECUTION_RFC2).getImportParameterList().getListMetaData().hasField("IV_BACKGROUND"));
    }
    catch(Exception e)
    {
      supportFlag = false;
    }
    return supportFlag;
  }
  /**
   * Returns RFCName when SAP has that function, otherwise the name mapped to it in
   * RFCNAMECollection. The mapped name is returned without checking that it exists; callers test
   * their own lookup for null. Example: a missing ZODI_UPLOAD_INSTALL_WRAPPER yields
   * ZRFC_UPLOAD_INSTALL_WRAPPER. The destination field is used without a refresh.
   */
  private String getBackwardCompatibleRFC(String RFCName)
  {
    String rfcName = RFCName;
    try
    {
      sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"Requested RFC Name: " + rfcName});
      //Look up the function
      JCoFunction fun = destination.getRepository().getFunction(rfcName);
      //Check if fun is null, that means it does not exists, in that case check in Hashtable.
      if(fun == null)
      {
        //Get the right value to call
        rfcName = RFCNAMECollection.get(rfcName).toString();  
      }
      sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"Fetched RFC Name: " + rfcName});
    }
    catch(Exception ex)
    {
      sapLogger.severe("ODIKM-SAPOT-10000", new Object[] {"Error in fetching the backward compatible RFC " + ex.fillInStackTrace()});
      // chainedSAPException always throws, so the return below is reached only on success.
      chainedSAPException(ex, otResourceBundle.getResourceString("ODIKM-SAPOT-10000"));
    }
    return rfcName;
  }
  
  /**
   * Polls the job state through the controller until it is FINISHED, ABORTED, or empty after an
   * abort. The wait between polls grows with elapsed time: 1 s for the first 20 s, 5 s up to 5
   * minutes, and 20 s after that. At 30 s elapsed the next wait is 5000 ms; at 6 minutes it is
   * 20000 ms. After the loop, an abort, timeout or operator stop throws with message 10008.
   */
  private void backgroundJobPolling(JCoFunction function)
  {
    try
    {
      boolean abort=false;
      String abortMessage = "";
      long timeDiffCounter =0;
      long waitTimer =1000;
      sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>>>>>>>>Start of Job State Trace"});
      long bgStartTime=new java.util.Date().getTime();
      long userTimeOut = 0;
      // EXTRACT_TIMEOUT is in seconds, so "600" gives 600000 ms, and "0" turns the limit off. A
      // non-numeric value throws NumberFormatException, which the catch below wraps.
      if(!EXTRACT_TIMEOUT.equals("0")){
        userTimeOut=Long.valueOf(EXTRACT_TIMEOUT);
        userTimeOut= userTimeOut*1000;
      }
          
      while(jobTraceFlag == true)  
      {
        // Elapsed time is measured once per pass, before the state request, so the wait selection
        // and the timeout test use the same value.
        timeDiffCounter = new java.util.Date().getTime() - bgStartTime;
        //If 5 mins have elapsed reduce the polling frequency to 20 sec.
        if(timeDiffCounter > (5*60*1000))
        {
          waitTimer = 20000;
        }
        if(timeDiffCounter > (20*1000) && timeDiffCounter <= (5*60*1000))
        {
          waitTimer = 5000;
        }          
        //Get the job state
        function.getImportParameterList().setValue("IV_ACTION", "JOB_STATE");
        // IV_ACTION is reset to JOB_STATE just before this, on every pass, because terminateBGJOB
        // switches it to JOB_ABORT on this same function.
        function.execute(destination);
        JOBSTATE = function.getExportParameterList().getValue("EV_JOBSTATE").toString().trim();
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"\tJob State : " + JOBSTATE + " , Time : " + sdf.format(new java.util.Date())});
        if(JOBSTATE.equalsIgnoreCase("FINISHED"))
        {
          jobTraceFlag = false;
        }
        // The abort flag keeps the first reason: a job that was already terminated for timeout
        // keeps that message when it later reports ABORTED.
        if(JOBSTATE.equalsIgnoreCase("ABORTED"))
        {
          sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>Job tracing aborted..<<<<< "});
          jobTraceFlag = false;
          if(!abort)
          {
            abortMessage = "Background Job was ABORTED in the SAP system."; 
          }                 
          abort = true;        
        }
        //If the job state is reported as "" after an abort, read the return messages and stop tracing.
        if(JOBSTATE.equalsIgnoreCase("") && abort)
        {
          // readET_FILE_RETURN_TAB throws on any E row, and the catch below wraps that exception.
          readET_FILE_RETURN_TAB(function);
          jobTraceFlag = false;
          abort = true;
        }
        //If the job exceeds EXTRACT_TIMEOUT , explicitly terminate it.
        if(userTimeOut != 0 && userTimeOut <= timeDiffCounter || stopByOperator)
        {
          // The condition above reads as (timeout set and reached) or stopByOperator, since &&
          // binds tighter than ||. The abort guard makes terminateBGJOB run only once, and the
          // loop then continues until SAP reports FINISHED, ABORTED or an empty state.
          if(!abort)
          {
            abortMessage = terminateBGJOB(function,stopByOperator);
          }
          abort = true;      
        }
        //Pause for sometime to do the polling
        try
        {
          // The sleep also runs after the pass that ends the loop; an interrupt only cuts the wait
          // short.
          Thread.sleep(waitTimer);
        }
        catch (InterruptedException ie){}        
      }
      sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>>>>>>>>End of Job State Trace"});      
      //If the job was aborted, throw an exception
      if(abort)
      {
        // Timeout and operator messages start with " : ", while the ABORTED message has no
        // separator; both are appended directly to the bundle text.
        throwOdiException(otResourceBundle.getResourceString("ODIKM-SAPOT-10008")+ abortMessage);
      }
    }catch(Exception ex)
    {
      sapLogger.severe("ODIKM-SAPOT-10000", new Object[] {"Background job trace error message " + ex.fillInStackTrace()});
      // The exception thrown just above is caught here too and wrapped once more.
      chainedSAPException(ex, otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));        
    }
  }
  //Purges the SAP spool of a background job
  private boolean purgeBGSAPSpool(String jobCount, String jobName)
  {
    // Sends a SPOOL_CLR request for the job named and counted by the arguments, using the
    // destination field as it stands. readET_FILE_RETURN_TAB throws on any E row, and this catch
    // wraps that again, so the method returns true or throws.
    boolean purgeFlag = false;
    try
    {
      sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>> Purge Background Job Spool <<<<<<<"});
      sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"IV_JOBNAME : " + jobName});
      sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"IV_JOBCOUNT : " + jobCount}); 
      JCoFunction function = destination.getRepository().getFunction(BG_CONTROLLER_RFC);
      if(function == null)
      {
        throwOdiException(BG_CONTROLLER_RFC +" RFC not found in SAP.");
      } 
      JCoParameterList importParas = function.getImportParameterList();
      importParas.setValue("IV_ACTION","SPOOL_CLR");
      importParas.setValue("IV_JOBNAME",jobName);
      importParas.setValue("IV_JOBCOUNT",jobCount);
      function.execute(destination);
      purgeFlag = readET_FILE_RETURN_TAB(function);
    }
    catch(Exception e)
    {
      sapLogger.severe("ODIKM-SAPOT-10008", new Object[]{"purgeBGSAPSpool()Exception: " +e.getMessage()});
      chainedSAPException(e, otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));        
    }
    return purgeFlag;
  }
  //Purges the SAP Application Log of a background job
  private boolean purgeBGSAPApplicationLog()
  {
    // Sends LOG_DEL with job class "A", together with the application log names and the external
    // id captured at submission.
    boolean purgeFlag = false;
    try
    {  
      JCoFunction function = destination.getRepository().getFunction(BG_CONTROLLER_RFC);
      if(function == null)
      {
        throwOdiException(BG_CONTROLLER_RFC +" RFC not found in SAP.");
      } 
      // Runs only when the controller declares IV_EXT_ID; otherwise the method returns false
      // without calling SAP.
      if(function.getImportParameterList().getMetaData().hasField("IV_EXT_ID"))
      {
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>> Purge Background Job Application Log <<<<<<<"});
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"IV_APPOBJ_NAME : " + IV_APPOBJ_NAME});
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"IV_SUBOBJ_NAME : " + IV_SUBOBJ_NAME});
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"IV_EXT_ID : " + IV_EXT_ID});
        JCoParameterList importParas = function.getImportParameterList();
        importParas.setValue("IV_ACTION","LOG_DEL"); 
        importParas.setValue("IV_JOBNAME",ABAP_PROG_NAME);
        importParas.setValue("IV_JOBCLASS","A");
        importParas.setValue("IV_APPOBJ_NAME",IV_APPOBJ_NAME);
        importParas.setValue("IV_SUBOBJ_NAME",IV_SUBOBJ_NAME);
        importParas.setValue("IV_EXT_ID",IV_EXT_ID);
        function.execute(destination);
        purgeFlag = readET_FILE_RETURN_TAB(function);
      }
    }
    catch(Exception e)
    {
      sapLogger.severe("ODIKM-SAPOT-10008", new Object[]{"purgeBGSAPApplicationLog()Exception: " +e.getMessage()});
      chainedSAPException(e, otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));        
    }
    return purgeFlag;
  }
  
  /**
   * Sends JOB_ABORT on the polling function, which still carries this job's name and count. It
   * returns the reason text for the final error: the operator message when isStopByOperator is
   * true, else the timeout message. Errors, including error rows read by readET_FILE_RETURN_TAB,
   * are only logged here, so the text is set once the abort call has returned, and is "" when the
   * abort call itself fails.
   */
  private String terminateBGJOB(JCoFunction function, boolean isStopByOperator)
  {
    String throwMessage = "";
    try
    {  
      sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>>>>>>>>Initialize Job ABORT. "});
      JCoParameterList importParas = function.getImportParameterList();
      importParas.setValue("IV_ACTION","JOB_ABORT"); 
      function.execute(destination);
      sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>>>>JOB Termination Invoked at "+sdf.format(new java.util.Date())});
      throwMessage =" : Background Job exceeds the EXTRACT_TIMEOUT so, the job was explicitly terminated.";
      if(isStopByOperator)
      {
        throwMessage = " : Background Job was force fully terminated by the user.";
      }
      readET_FILE_RETURN_TAB(function);
      return throwMessage; 
    }
    catch(Exception e)
    {
      sapLogger.severe("ODIKM-SAPOT-10008", new Object[]{"terminateBGJOB()Exception: " +e.getMessage()});
    }
    return throwMessage;
  }
  /**
   * Writes the text of the PROGRAM table, from its first "REPORT" onward, to REPORT_<name>.ABAP,
   * then always throws message 10011 with the file path, which stops the upload. The directory is
   * TEMP_FILEPATH if set, else the log file's directory (searching for '\' first, then '/'), else
   * java.io.tmpdir.
   */
  private void createABAPCodeFile(JCoFunction function ,boolean isbackground) throws Exception
  {
      try
      {  
        String ABAP_CODE_FILEPATH;
        ABAP_CODE_FILEPATH= TEMP_FILEPATH;
        if(ABAP_CODE_FILEPATH == null)
        {
          if(LOG_FILE_NAME != null)
          {
            // Examples: "C:\logs\ot.log" gives "C:\logs\", "/var/log/ot.log" gives "/var/log/",
            // and a bare "ot.log" gives "", for which the current directory "." is used below.
            int lastIndex = LOG_FILE_NAME.lastIndexOf("\\");
            if(lastIndex != -1)
            {
              ABAP_CODE_FILEPATH = LOG_FILE_NAME.substring(0, lastIndex)+"\\";
            }
            else
            {
              lastIndex = LOG_FILE_NAME.lastIndexOf("/");
              ABAP_CODE_FILEPATH = LOG_FILE_NAME.substring(0, lastIndex + 1);
            }
          }
          else
          {
            ABAP_CODE_FILEPATH = System.getProperty("java.io.tmpdir");
          }
        }
        
        ABAP_CODE_FILEPATH = new java.io.File(ABAP_CODE_FILEPATH.isEmpty() ? "." : ABAP_CODE_FILEPATH, "REPORT_" +  ABAP_PROG_NAME + ".ABAP").getPath();
        
        //Take the text of the "PROGRAM" table parameter and strip everything before "REPORT".
        StringBuffer codes = new StringBuffer(function.getTableParameterList().getTable("PROGRAM").toString());
        int endIndex = codes.indexOf("REPORT");
        // replace(0, endIndex-1, "") removes characters 0 to endIndex-2, so the one character just
        // before "REPORT" stays. When REPORT is at index 0 or absent, nothing is removed.
        if (endIndex > 0) codes = codes.replace(0,endIndex-1, "");
        //Write the code to the file system.
        try (FileWriter fw = new FileWriter (ABAP_CODE_FILEPATH))
        {
          // The try-with-resources block closes the writer even when the write fails; an
          // IOException is caught below and wrapped.
          fw.write(codes.toString());
        }
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>>>>>>>>>>>>>Manual ABAP upload selected (MANUAL_ABAP_CODE_UPLOAD = Yes)"});
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>>>>>>>>>>>>>The generated abap code is in : " + ABAP_CODE_FILEPATH});
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>>>>>>>>>>>>>Please provide the code to your SAP Basis admin for installation."});
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>>>>>>>>>>>>>Once installed, set MANUAL_ABAP_CODE_UPLOAD back to 'No' and UPLOAD_ABAP_CODE to 'No'."});
        // This RuntimeException is not an IOException, so it leaves the method unwrapped.
        throwOdiException(otResourceBundle.getResourceString("ODIKM-SAPOT-10011") +" : "+
                                "Manual ABAP upload selected (MANUAL_ABAP_CODE_UPLOAD = true). \n "+
                                "The generated abap code is in : "+ABAP_CODE_FILEPATH+".\n "+
                                "Please provide the code to your SAP Basis admin for installation.\n"+
                                "Once installed, set MANUAL_ABAP_CODE_UPLOAD back to 'No' and UPLOAD_ABAP_CODE to 'No'.");
                 
      }
      catch(IOException ie)
      {
        sapLogger.severe("ODIKM-SAPOT-10008", new Object[]{"createABAPCodeFile() -- Exception: " +ie.getMessage()});
        chainedSAPException(ie, otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));        
      }
  }
  
  /**
   * Works like readOTParam without the mandatory check or the password masking: null or "" gives
   * defaultValue, and the value is logged through a {0}/{1} pattern.
   */
  private Object getParameterValueWithDefault(String parameterName, Object defaultValue)
  {  
    Object value = getParameterValue(parameterName);
    if(value == null || value.equals("")) value = defaultValue; 
    sapLogger.fine("ODIKM-SAPOT-10000", "############ Value for {0} is {1}", new Object[] {parameterName, value});
    return value; 
  }
  
  /**
   * Sets the field only when the list declares it and reports whether it did, so callers can work
   * with RFC versions that lack newer fields.
   */
  private boolean setRfcField(JCoParameterList input, String field, String value)
  {
    if(input.getListMetaData().hasField(field))
    {
      input.setValue(field, value);
      sapLogger.fine("ODIKM-SAPOT-10000", "Setting field {0} to value {1}", new Object[] {field, value});
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Treats null, "" and the placeholder "<Value>" in any case as no value: "<VALUE>" gives false,
   * while " " gives true.
   */
  private boolean hasValue(String value)
  {
    return value != null && !value.equals("") && !value.equalsIgnoreCase("<Value>");
  }
  
  
  
  /**
   * Reads ET_FILE_RETURN if the function declares it. S rows are logged, and the messages of E
   * rows are joined with no separator, so "A" and "B" give "AB". Any E row ends in an exception,
   * which the catch below wraps again, so a returned value is always true; an absent or empty
   * table also gives true.
   */
  private boolean readET_FILE_RETURN_TAB(JCoFunction function)
  {
    boolean successStatus = true;
    String errorMessage = "";
    try
    {  
      JCoTable returnTable = null;
      if((function.getTableParameterList() != null) && (function.getTableParameterList().getListMetaData().hasField("ET_FILE_RETURN")))
      {
        returnTable = function.getTableParameterList().getTable("ET_FILE_RETURN");
        //Write out the returned messages to odi console
        int numRows = returnTable.getNumRows();
        if(numRows > 0)
        {
          String uploadInfo = "";
          for(int r=0; r < numRows; r++)
          {
            returnTable.setRow(r);
            String msgType = returnTable.getString("TYPE");
            
            if(msgType.equalsIgnoreCase("S"))
            {
              uploadInfo = returnTable.getString("MESSAGE");
              sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {uploadInfo});
            }
            if(msgType.equalsIgnoreCase("E"))
            {
              successStatus = false; 
              uploadInfo = returnTable.getString("MESSAGE"); 
              errorMessage = errorMessage + uploadInfo;
              sapLogger.severe("ODIKM-SAPOT-10005", new Object[] {uploadInfo});
            }
          }
        }
      }
      //Check if the call was successful, if not then throw exception
      if(!successStatus)
      {
        sapLogger.severe("ODIKM-SAPOT-10008", new Object[]{"Error Occured : " + errorMessage});
        chainedSAPException(new RuntimeException("Error Occured : " + errorMessage), otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));
      }
    }
    catch(Exception e)
    {
      sapLogger.severe("ODIKM-SAPOT-10008", new Object[]{"readET_FILE_RETURN_TAB() -- Exception: " +e.getMessage()});
      chainedSAPException(e, otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));               
    }
    return successStatus; 
  }
  
  /**
   * Dialog uploads always use the fixed text; only background mode uses the parameter, which may
   * be "".
   */
  private String getSapTransportDesc()
  {
    String name = "ODI Transport Request";
    if(BACKGROUND_PROCESS_FLAG == 1)
    {
      name = TRANSPORT_REQUEST_DESC;
    }
    return name;
  }
  
  /**
   * Never returns normally. With is10gOr11g true it throws a plain RuntimeException; otherwise it
   * loads the ODI KM exception class by name and calls its String constructor. If loading,
   * construction or the cast to RuntimeException fails, the empty catch leaves exception null, and
   * a plain RuntimeException with the same message is thrown instead.
   */
  public void throwOdiException(String message)
  {
    if(is10gOr11g) throw new RuntimeException(message);
    
    //Otherwise throw the ODI KM exception, loaded by reflection
    RuntimeException exception = null;
    try
    {
      Class c = Class.forName("oracle.odi.km.exception.OdiKMException");
      Constructor con = c.getConstructor(new Class[]{ Class.forName("java.lang.String")});
      exception = (RuntimeException) con.newInstance(new Object[] {message});
    }
    catch (Exception e){}
    
    if(exception == null)
    {
      exception = new RuntimeException(message);
    }
    throw exception;
  }
}
