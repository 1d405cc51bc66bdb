package oracle.odi.sap.km;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoTable;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import oracle.odi.sdk.opentools.OpenToolAbstract;

public class _OdiSapAbapExecute extends OpenToolAbstract{

    private static JCoRepository      repository = null;

    /**
     * form parameters
     */
    private String SRC_SCHEMA                 = null;
    private String SRC_USER_NAME              = null;
    private String SRC_PWD                    = null;
    private String SRC_LANGUAGE               = null;
    private String SRC_HOST_NAME              = null;
    private String SRC_CATALOG                = null;
    private String SAP_CONNECTION_POOL_NAME   = null;
    private int SAP_CONNECTION_POOL_SIZE      = 0;
    private String BASE_RKM_FLAG              = null;
    private String ZRFCRAI_FLAG               = null;
    private String ABAP_PROG_NAME             = null;
    private String HASHVALUE                  = null;

    protected OdiSapOpenToolLogger sapLogger = null;
    
    private static JCoDestination destination = null;

    private ByteArrayOutputStream  bout = new ByteArrayOutputStream();
    private PrintWriter stream = new PrintWriter(bout);
    
    private int SAP_CONNECTION_TYPE           = 1;
    private String SAP_MSG_HOST               = null;
    private String SAP_SERV_NAME              = null;
    private String SAP_R3NAME                 = null;
    private String SAP_LOGON_GROUP            = null;
    private String SAP_SNC_PARTNER            = null;
    private String SAP_SNC_CLIENT             = null;
    private String SAP_SNC_LEVEL              = null;

    // Upload/execution RFCs; EXECUTION_RFC2 is tried first, EXECUTION_RFC3 is the fallback
    private String EXECUTION_RFC1 				= "RFC_ABAP_INSTALL_AND_RUN";
    private String EXECUTION_RFC2 				= "ZODI_UPLOAD_INSTALL_WRAPPER";
    private String EXECUTION_RFC3 				= "ZODI_RFC_ABAP_INSTALL_AND_RUN";
    private static CommonResourceBundle otResourceBundle;
    
	private int THROWN_EXCEPTION = 0;

	private boolean is10gOr11g=true;

	private int MANUAL_UPLOAD = 0;
	private OdiSapConnection sapConnectionProvider;
	
    /**
     * This method will initialise the SAP Resource Pool  </br>
     * @throws Exception
     */
	private void initializeSAPConnPool() throws Exception{
    	sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {"++++++++++ initializeSAPConnPool() ++++++++++"});
    	String errorKey = "ODIKM-SAPOT-10003";
    	sapConnectionProvider = new OdiSapConnection(sapLogger, otResourceBundle);
    	sapConnectionProvider.setOdiVersion(is10gOr11g);
    	try {
    			// SAP Connection attributes
    			sapConnectionProvider.setSAP_CONNECTION_TYPE(SAP_CONNECTION_TYPE);
    			sapConnectionProvider.setSAP_CLIENT_NO(SRC_SCHEMA);
    			sapConnectionProvider.setSAP_LANGUAGE(SRC_LANGUAGE);
    			sapConnectionProvider.setSAP_USER_NAME(SRC_USER_NAME);
        		
    			// Type 1 is a pool connection, 2 is SNC, and 3 is message server logon; any other
    			// value sets only the common attributes and keeps the default error key.
    			switch (SAP_CONNECTION_TYPE) {
    				case 1:
    					sapLogger.fine("ODIKM-SAPOT-10000","", new Object[] {" SAP POOL Connection is requested ..."});
    					sapConnectionProvider.setSAP_HOST_NAME(SRC_HOST_NAME);
    					sapConnectionProvider.setSAP_PWD(SRC_PWD);
    					sapConnectionProvider.setSAP_SYSTEM_NO(SRC_CATALOG);
    					break;
    				
    				case 2:
    					sapLogger.fine("ODIKM-SAPOT-10000","", new Object[] {" SAP SNC Connection is requested ..."});
    					sapConnectionProvider.setSAP_HOST_NAME(SRC_HOST_NAME);
    					sapConnectionProvider.setSAP_SYSTEM_NO(SRC_CATALOG);
    					sapConnectionProvider.setSAP_SNC_CLIENT(SAP_SNC_CLIENT);
    					sapConnectionProvider.setSAP_SNC_LEVEL(SAP_SNC_LEVEL);
    					sapConnectionProvider.setSAP_SNC_PARTNER(SAP_SNC_PARTNER);
    					// The error key chosen here is the one reported if creating the
    					// destination fails for this connection type.
    					errorKey = "ODIKM-SAPOT-10030";
    					break;
    				
    				case 3:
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
    			sapConnectionProvider.setSAP_CONNECTION_POOL_SIZE(new Integer(SAP_CONNECTION_POOL_SIZE).toString());
				destination = sapConnectionProvider.getDestination();
				repository  =  sapConnectionProvider.getRepository();
	    		     
	        sapLogger.fine("ODIKM-SAPOT-10000","", new Object[] {"Destination : " +destination});
        	sapLogger.fine("ODIKM-SAPOT-10000","", new Object[] {"Successfully Created SAP Connection"});
        	sapLogger.fine("ODIKM-SAPOT-10000","", new Object[] {"SAP Connection attributes :" + destination.getAttributes()});
        
    	} catch (JCoException ex) {
        	// The failure is recorded in THROWN_EXCEPTION before rethrowing through
        	// chainedSAPException.
        	THROWN_EXCEPTION = 1;
        	sapLogger.severe(errorKey, new Object[] {"JCoException:" + ex.getMessage()});
        	chainedSAPException(ex,otResourceBundle.getResourceString(errorKey));
       } catch (Exception ex) {
        	THROWN_EXCEPTION = 1;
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
		
		// The message of each nested cause is appended in order, root cause last, for example
		// "outer\nCause: mid\nCause: root"; the method always ends by throwing.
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
        sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {"++++++++++++++++++uploadABAPProgram++++++++++++++++++++++"});
        boolean abapUploadFlag = false;
        String errorStatus = null;
        String uploaderProgram = "";
        // Only the exact value "1", ignoring surrounding spaces, selects the base RKM path, which
        // skips the syntax check; a null flag throws NullPointerException here, outside the try
        // block.
        if (BASE_RKM_FLAG.trim().equalsIgnoreCase("1")) {
			parseABAPProgram(false);
        } else {
        	// check the ABAP program syntax upfront here
			errorStatus = checkABAPSyntax();
			// A non-null status means a syntax error, and chainedSAPException throws, so the
			// uploader program is only generated for code that passed the check.
			if (errorStatus != null) {
				String msg = "ABAP program not uploaded due to SYNTAX error !!\n";
				msg = msg + errorStatus;
				sapLogger.severe("ODIKM-SAPOT-10005", new Object[] {msg});
				chainedSAPException(new RuntimeException(msg+ "\nPlease refer the Log file."), otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));
			}
			generateUploaderProgram();
        }

        // The writer must be flushed before the buffer is read, or buffered text would be lost;
        // after the close, a second upload on this instance cannot reuse the stream.
        stream.flush();
        uploaderProgram = bout.toString();
		stream.close();
		bout.close();
        StringTokenizer progLinesTokens = null;
        // StringTokenizer treats "||" as a set of delimiters, so the text is split on every single
        // '|' and empty tokens are dropped; a '|' inside an ABAP line would split that line in
        // two.
        progLinesTokens = new StringTokenizer(uploaderProgram,"||");
        String errorMsg="";
        try {                     

            JCoFunction function;
            if(ZRFCRAI_FLAG.equalsIgnoreCase("0"))
            {
            	function = destination.getRepository().getFunction(EXECUTION_RFC1);
            	sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {"abap progarm name is "+EXECUTION_RFC1});
            }      
            else
            // EXECUTION_RFC2 is looked up first; it is used if the SAP destination server provides it
            {
            	 // The RFC name field is overwritten with the compatible name, so later calls on
            	 // this instance start from the name already resolved.
            	 EXECUTION_RFC2 = getBackwardCompatibleRFC(EXECUTION_RFC2);
                 function = destination.getRepository().getFunction(EXECUTION_RFC2);
                 sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {EXECUTION_RFC2+" is available or not?"});
                 // A null function means the destination's repository does not provide the wrapper
                 // RFC, so EXECUTION_RFC3 is tried; a null from that lookup as well fails at
                 // getImportParameterList below.
                 if(function == null) {
                 // otherwise fall back to EXECUTION_RFC3
                 	EXECUTION_RFC3 = getBackwardCompatibleRFC(EXECUTION_RFC3);
                    function = destination.getRepository().getFunction(EXECUTION_RFC3);
                    sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {"abap progarm name is "+EXECUTION_RFC3});
                 }
            }
                     
            JCoParameterList input = function.getImportParameterList();
            // "F" is written straight to the import list, while setRfcField is used for LV_TASK
            // and FUNCTION.
            input.setValue("MODE","F");
            setRfcField(input, "LV_TASK", String.valueOf(generateRandomNumber()));
            setRfcField(input, "FUNCTION", ABAP_PROG_NAME);
            if (BASE_RKM_FLAG.trim().equalsIgnoreCase("1")) {
				input.setValue("PROGRAMNAME", "ZCREATE_BASE_RKM");
				sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {"ABAP progarm name is ZCREATE_BASE_RKM"});
			}
            else {
				// HASHVALUE must parse as an int, or a NumberFormatException is rethrown as an
				// OdiException; Math.abs keeps a '-' out of the program name, except for
				// Integer.MIN_VALUE, which stays negative.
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
				// Every '#' is removed from each line before it is sent, and the trimmed text goes
				// into the LINE field while the untrimmed text goes into the logged report.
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
			function.execute(destination);
			// The flag is set as soon as execute returns; the ET_FILE_RETURN or WRITES checks
			// below can still clear it and throw.
			abapUploadFlag = true;
			
			// extract status information from the table parameters
			if (function.getTableParameterList() != null) {
				if (function.getTableParameterList().getListMetaData().hasField("ET_FILE_RETURN")) {
					JCoTable msg = function.getTableParameterList().getTable("ET_FILE_RETURN");
					sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {">>>>>>>>>>>uploadABAPProgram() msg.getNumRows(): " + msg.getNumRows()});
					int numRows = msg.getNumRows();
					if(numRows > 0){

						// TYPE is read once, from the row current before the loop, so every row of
						// ET_FILE_RETURN is judged by that one type, even though MESSAGE is read
						// row by row.
						String msgType = msg.getString("TYPE");
						String uploadInfo = "";
						for(int r=0; r<numRows ; r++) {

							msg.setRow(r);
							if (msgType.equalsIgnoreCase("S")){
								uploadInfo = msg.getString("MESSAGE");
								if(uploadInfo.equalsIgnoreCase("SUCCESS"))
									abapUploadFlag = true;                  			        				
								sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {"uploadABAPProgram() uploadInfo: " + uploadInfo});
								uploadInfo = "";
							}
							if (msgType.equalsIgnoreCase("E")) {
								abapUploadFlag = false;
								uploadInfo = uploadInfo + "\n"+msg.getString("MESSAGE");
								sapLogger.severe("ODIKM-SAPOT-10005",new Object[] {"uploadABAPProgram(): " + uploadInfo});
								
							}
						}
						// Any row of type E clears the flag, even after an earlier SUCCESS row,
						// and the collected messages are raised.
						if(!abapUploadFlag)
							throwOdiException(otResourceBundle.getResourceString("ODIKM-SAPOT-10005: "+uploadInfo));
					}
				}
				else{
					// Without ET_FILE_RETURN, any non-blank ERRORMESSAGE export aborts the upload;
					// otherwise any row in the WRITES table counts as an error, and its ZEILE
					// lines are joined into the message.
					errorMsg = function.getExportParameterList().getString("ERRORMESSAGE");
					sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {"errorMsg>>>>>>> " + errorMsg});
					if (!errorMsg.trim().equals("")){
						sapLogger.severe("ODIKM-SAPOT-10005", new Object[] {"uploadABAPProgram(): "+ errorMsg});
						throw new Exception(otResourceBundle.getResourceString("ODIKM-SAPOT-10005: "+errorMsg));
						
					}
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
								throwOdiException(otResourceBundle.getResourceString("ODIKM-SAPOT-10005: "+uploadInfo));

					}
				}
			}
			
        }catch (JCoException ex) {
        	// Every failure inside the try, including the OdiExceptions thrown above, is wrapped
        	// again under ODIKM-SAPOT-10006 with its cause chain appended.
        	abapUploadFlag = false;
        	sapLogger.severe("ODIKM-SAPOT-10006",new Object[] {"uploadABAPProgram() - JCoException: " + ex.getMessage()});
        	chainedSAPException(ex,otResourceBundle.getResourceString("ODIKM-SAPOT-10006"));
        }catch (Exception e) {
        	abapUploadFlag = false;
        	sapLogger.severe("ODIKM-SAPOT-10006",new Object[] {"uploadABAPProgram()- Exception " + e.getMessage()});
        	chainedSAPException(e,otResourceBundle.getResourceString("ODIKM-SAPOT-10006"));
        } 
        sapLogger.fine("ODIKM-SAPOT-10000","",new Object[] {"uploadABAPProgram() uploadFlag: " +abapUploadFlag});
        return abapUploadFlag;
		
    }
}
