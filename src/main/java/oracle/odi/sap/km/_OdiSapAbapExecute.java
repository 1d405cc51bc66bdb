package oracle.odi.sap.km;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoRepository;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;

import oracle.odi.sdk.opentools.IOpenToolParameter;
import oracle.odi.sdk.opentools.OpenToolAbstract;

/**
 * Open tool that runs SAP ABAP code from ODI.
 * Holds the connection settings, flags, parameter strings, RFC names,
 * and the static resource setup.
 */
public class _OdiSapAbapExecute extends OpenToolAbstract {

	/**
	 * Static, so the repository and destination are shared by all instances of the tool in the
	 * same class loader, not per run.
	 */
	private static JCoRepository repository =  null;

	private String SRC_SCHEMA;
	private String SRC_USER_NAME;
	private String SRC_PWD;
	private String SRC_LANGUAGE;
	private String SRC_HOST_NAME;
	private String SRC_CATALOG;
	private String SRC_FUNCTION_GROUP_NAME;
	private String SAP_CONNECTION_POOL_NAME;
	private int SAP_CONNECTION_POOL_SIZE;	
	private String UPLOAD_FLAG;
	private String EXECUTE_FLAG;
	private String BASE_RKM_FLAG;
	private String ZRFCRAI_FLAG;
	private String ABAP_PROG_NAME;
	private String ABAP_PROG_SRC_CODE;
	private String FILE_DELIMITER; /* File target support */
	private String DATA_OUTPUT_FILE_NAME; /* File target support */
	private String LOG_FILE_NAME; /* File target support */
	private String FTP_HOST;
	private String FTP_USER;
	private String FTP_PASSWORD;
	private String FTP_REMOTE_DIR;
	private String FTP_PASSIVE_MODE;
	private int FTP_TRANSFER_TIMEOUT;

	private String HASHVALUEMARKER;
	
	private String ODI_VARIABLE_NAMES;
	private String ODI_VARIABLE_VALUES;
	private String ODI_VARIABLE_SEPARATOR;
	private String USER_ABAP_PARAMETER_NAMES;
	private String USER_ABAP_PARAMETER_VALUES;
	private String USER_ABAP_PARAMETER_SEPARATOR;

	private String ABAP_TABLE_PARAMETERS;
	private String ABAP_EXCEPTION_PARAMETERS;
	private String ABAP_EXPORT_PARAMETERS;

	private String HASHVALUE;
	private String OPENHUB_DESTINATION;
	private String OPENHUB_TABLE;
	private String FTP_PATH;
	private String FIRST_REQ_ID;
	private String LAST_REQ_ID;
	private String PROCESS_CHAIN_I_CHAIN;
	private String PROCESS_CHAIN_I_NOPLAN;
	private String PROCESS_CHAIN;
	private String CHAIN_TIMEOUT;

	private String DEV_CLASS;
	private String MAX_ROW_COUNT;
	private String FETCH_BATCH_SIZE;
	private String IV_HIERNAME;
	private String IV_HIER_VERS;
	private String IV_HIER_DATETO;
	private String IV_TMP_DIR_PATH;
	private String IV_LOG_DIR_PATH;
	/**
	 * Object type defaults to "PROG" unless set otherwise.
	 */
	private String IV_OBJTYPE = "PROG";

	private String SRC_TRANSPORT_LAYER_NAME;
	
	
	protected OdiSapOpenToolLogger sapLogger = null;
	/**
	 * Static parameter descriptors, shared across instances.
	 */
	private static IOpenToolParameter[] mParameters = null; 	

	private static JCoDestination destination = null;
    private ByteArrayOutputStream bout = new ByteArrayOutputStream();
    /**
     * Writes into bout; text reaches bout only after the writer is flushed.
     */
    private PrintWriter stream = new PrintWriter(bout);
    private List odiVariableNameList = new ArrayList();
    private StringBuffer codeBuffer = new StringBuffer();

	/**
	 * Starts at 1, while BACKGROUND_PROCESS_FLAG and MANUAL_UPLOAD start at 0.
	 */
	private int SYNTAX_CHECK_FLAG = 1;

	private String IV_ACTION = "";
	private String IV_JOBNAME = "";
	private String IV_JOBCLASS = "";
	private String IV_FIRSTLINE = "";
	private String IV_JOBCOUNT = "";
	private String IV_REQST = "";
	/**
	 * Kept as a string; starts at "0" while the other job fields start empty.
	 */
	private String EXTRACT_TIMEOUT = "0";

	String TRANSPORT_REQUEST_DESC = "";
	protected int BACKGROUND_PROCESS_FLAG = 0;

	private String IV_SPOOL_START_LINE;

	private String IV_DELETE_SAP_SPOOL;

	private String SAP_REPORT_NAME_PREFIX = "";

	private String IV_APPOBJ_NAME = "";

	private String IV_SUBOBJ_NAME = "";

	private String IV_EXT_ID = "";

	private String TEMP_FILEPATH = null;

	/**
	 * Connection type starts at 1.
	 */
	private int SAP_CONNECTION_TYPE = 1;

	private String SAP_MSG_HOST;
	private String SAP_SERV_NAME;
	private String SAP_R3NAME;
	private String SAP_LOGON_GROUP;
	
	private String SAP_SNC_PARTNER;
	private String SAP_SNC_CLIENT;
	private String SAP_SNC_LEVEL;
	
	private String KM_VERSION;
	private String MIN_OT_VERSION;
	private String MIN_ODI_SAPCOMP_VERSION;
	private boolean jobTraceFlag = true;

	/**
	 * Starts false; set when an operator stops the run.
	 */
	protected boolean stopByOperator = false;
	
	// Job Status  like Released,Scheduled,Ready etc
	protected String JOBSTATE = "";
	
	// to Switch Between RFC's
	private String EXECUTION_RFC1 = "RFC_ABAP_INSTALL_AND_RUN";
	private String EXECUTION_RFC2 = "ZODI_UPLOAD_INSTALL_WRAPPER";
	private String EXECUTION_RFC3 = "ZODI_RFC_ABAP_INSTALL_AND_RUN";
	
	// Background program RFC names
	
	private String BG_REPORT_ACTV_RFC = "ZODI_BG_REPORT_SAVE_ACTV";
	private String BG_CONTROLLER_RFC = "ZODI_BG_CONTROLLER";
	private String BG_CLEAN_SPOOL_RFC = "ZODI_BG_CLEAN_SPOOL";
	private String ABAP_SYNTAX_CHECK_RFC = "ZODI_ABAP_SYNTAX_CHECK";

	private static CommonResourceBundle otResourceBundle = null;
	private int MANUAL_UPLOAD = 0;
	
	/**
	 * Static and filled only in the static block, so all instances see the same name mapping;
	 * Hashtable returns null for an RFC name with no entry.
	 */
	private static Hashtable RFCNAMECollection = new Hashtable();
	
	// Pick up the messages from  Resource Bundle
	
	private static ResourceBundle resourceBundle = null;
	
	/**
	 * Starts true.
	 */
	private boolean is10gOr11g = true;

	/**
	 * Codes that tell upload failures from execute failures; THROWN_EXCEPTION holds one of them or
	 * stays 0 by default.
	 */
	private int UPLOAD_ERROR = 1;
	private int EXECUTE_ERROR = 2;
	private int THROWN_EXCEPTION;
	

	private OdiSapConnection sapConnectionProvider;

	/**
	 * Pattern "kk" gives hours 1-24, so midnight prints as 24, e.g. "05/03/2020 24:15:00" rather
	 * than 00:15:00. SimpleDateFormat is not thread-safe; this instance is per object.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss");
	
	// Version details
	private String KM_NAME = null;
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
		// Loaded once per class, before any instance exists; every instance shares this bundle, so
		// messages are fixed at class load.
		otResourceBundle.initializeResource("_OdiSapAbapExecute");
		resourceBundle = otResourceBundle.getResourceBundle();
		// Maps the ZODI_ wrapper RFC names to ZRFC_ names; keys match EXECUTION_RFC2 and
		// EXECUTION_RFC3, while EXECUTION_RFC1 has no entry here.
		RFCNAMECollection.put("ZODI_RFC_ABAP_INSTALL_AND_RUN", "ZRFC_ABAP_INSTALL_AND_RUN");
		RFCNAMECollection.put("ZODI_UPLOAD_INSTALL_WRAPPER", "ZRFC_UPLOAD_INSTALL_WRAPPER");
	}

}
