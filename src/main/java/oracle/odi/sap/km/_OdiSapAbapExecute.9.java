package oracle.odi.sap.km;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import java.util.ArrayList;
import java.util.List;
import oracle.odi.sdk.opentools.OpenToolAbstract;

/**
 * Adds a background report to a package and starts an extraction job in SAP background
 * processing, passing parameters, polling job state and collecting logs.
 */
public class _OdiSapAbapExecute extends OpenToolAbstract {
	
    private String ABAP_PROG_NAME = null;    
    private String FILE_DELIMITER = null;
    private String DATA_OUTPUT_FILE_NAME = null;
    private String FTP_HOST = null;
    private String FTP_USER = null;
    private String FTP_PASSWORD = null;
    private String ODI_VARIABLE_NAMES = null;
    private String ODI_VARIABLE_VALUES = null;
    private String HASHVALUE = null;
    private String OPENHUB_DESTINATION = null;
    private String OPENHUB_TABLE = null;
    private String FTP_PATH = null;
    private String FIRST_REQ_ID = null;
    private String LAST_REQ_ID = null;
    private String PROCESS_CHAIN_I_CHAIN = null;
    private String PROCESS_CHAIN_I_NOPLAN = null;
    private String PROCESS_CHAIN = null;
    private String CHAIN_TIMEOUT = null;
    private String MAX_ROW_COUNT = null;
    private String FETCH_BATCH_SIZE = null;
    private String IV_HIERNAME = null;
    private String IV_HIER_VERS = null;
    private String IV_HIER_DATETO = null;
    private String IV_TMP_DIR_PATH = null;
    private String IV_LOG_DIR_PATH = null;
    
    private String IV_OBJTYPE = "PROG";
    
    private String SRC_TRANSPORT_LAYER_NAME = null;
    
    protected OdiSapOpenToolLogger sapLogger = null;
       
    /**
     * Static, so every instance shares this destination. invokeExtractionInBackground replaces it
     * inside its try block, after the function has already been fetched from the previous value.
     */
    private static JCoDestination destination = null;
    private List odiVariableNameList    = new ArrayList();
    
    private String IV_ACTION    = "";
    private String IV_JOBCLASS    = "";
    private String IV_JOBCOUNT    = "";
   
    String TRANSPORT_REQUEST_DESC = "";
    private String SAP_REPORT_NAME_PREFIX = "";
    
    private String IV_APPOBJ_NAME = "";
    private String IV_SUBOBJ_NAME = "";
    private String IV_EXT_ID = "";
    
    // RFC Names
    private String BG_REPORT_ACTV_RFC        = "ZODI_BG_REPORT_SAVE_ACTV"; 
    /**
     * This function module is called twice. The first call runs IV_ACTION, and the second asks for
     * JOB_STATE for the job count it returned.
     */
    private String BG_CONTROLLER_RFC         = "ZODI_BG_CONTROLLER"; 
    
    private static CommonResourceBundle otResourceBundle;
    
    // Exception types
    private int UPLOAD_ERROR = 1;
    private int EXECUTE_ERROR = 2;
    
    
    /**
     * Records which stage failed: UPLOAD_ERROR, EXECUTE_ERROR, or 0 if neither has been set. Each
     * catch block sets it before wrapping the exception.
     */
    private int THROWN_EXCEPTION = 0;
    
    
    /**
     * Calls BG_REPORT_ACTV_RFC so SAP saves and activates progName in packageName, then reads
     * ET_FILE_RETURN. Returns false, or throws through chainedSAPException, if any returned row
     * has type E.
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
            
            // Null and empty are treated the same way, and both fall back to the transport route
            // "SAP".
            if(SRC_TRANSPORT_LAYER_NAME == null || SRC_TRANSPORT_LAYER_NAME.isEmpty())
            {
                sapTrRouteName = "SAP";
                sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "Default Transport Route Name :" + sapTrRouteName });
            }
            
            // IV_TRAN_LAYER is filled only if this import list has that field, so a function
            // module without it still gets called.
            if(importParas.getMetaData().hasField("IV_TRAN_LAYER"))
            {
                JCoStructure iv_tran_layer = importParas.getStructure("IV_TRAN_LAYER");
                
                // LAYER_SET "X" marks the layer field as supplied. Without it, LAYER alone is
                // passed as an unset value.
                iv_tran_layer.setValue("LAYER_SET","X");
                iv_tran_layer.setValue("LAYER",sapTrRouteName);
                importParas.setValue("IV_TRAN_LAYER",iv_tran_layer);
                sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  "IV_TRAN_LAYER :" + sapTrRouteName });
            }
        
            function.execute(destination);
            
            String uploadInfo = "";
            
            JCoTable returnTable = null;
            
            // If ET_FILE_RETURN is absent, executionStatus stays true, so the call counts as a
            // success without any message check.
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
                        
                        // Rows are handled in order. A later S row resets executionStatus to true,
                        // so the result reflects the last S or E row, not any E row. For rows S,
                        // E, S the method returns true.
                        if(msgType.equalsIgnoreCase("S"))
                        {                    
                            executionStatus  = true;
                            uploadInfo = (String) returnTable.getString("MESSAGE");
                            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {  uploadInfo });
                            // Cleared so that only an E message is carried into the exception
                            // text.
                            uploadInfo = "";
                        }
                        
                        if(msgType.equalsIgnoreCase("E"))
                        {
                            executionStatus  = false;
                            uploadInfo = (String) returnTable.getString("MESSAGE");         
                            sapLogger.severe("ODIKM-SAPOT-10013", new Object[] { uploadInfo });
                        }
                    }
                }
            }          
            // uploadInfo holds the MESSAGE of the last E row, or is empty if the final status came
            // from an S row.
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
            // Both catch branches also catch the exception thrown by throwOdiException above, so
            // every failure in this method is wrapped with message 10013.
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
     * Submits the job through BG_CONTROLLER_RFC, copies back the job count and external ID, then
     * polls the job state. Logs are fetched in the finally block whether the job succeeded or
     * failed.
     */
    private void invokeExtractionInBackground() throws Exception
    {
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "++++++invokeExtractionInBackground()++++++++" });
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "Start executing the Background ABAP report:  " + ABAP_PROG_NAME});   
                
       // The function is looked up before the try block. A JCoException here, or a null
       // destination, is thrown directly without being wrapped and without fetching logs.
       JCoFunction function = destination.getRepository().getFunction(BG_CONTROLLER_RFC);
               
       JCoParameterList importParas = null ;
        
       try
        {
            destination = getSAPConnection();
            
            if (function == null) 
            {
                // Unlike addBGReport2Package, THROWN_EXCEPTION is not set before this throw. The
                // catch below sets it to EXECUTE_ERROR.
                throwOdiException(BG_CONTROLLER_RFC + " RFC not found in SAP.");
            } 
            
            importParas = function.getImportParameterList();
            
            importParas.setValue("IV_ACTION", IV_ACTION);
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "Job Action : " +  IV_ACTION});
            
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
            // The password value is masked in the log, but it is still sent to SAP as given.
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
                    
          
            // Optional parameters are set only when the value is non-null and the function module
            // declares that field. This lets one client serve several function-module versions.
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
                // These logging calls pass the name and value as separate arguments, not as one
                // concatenated string like the calls above.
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
            
            // Taken from the import list. Rows appended below go straight into the parameter that
            // is sent, and the setValue after the loop writes the same table back.
            JCoTable table = importParas.getTable("IT_ODIVAR"); 
                        
            //Extract Odi Variables
            getOdiVariableNames();
            
            // The variable table is filled only when both names and values are non-empty.
            if(hasValue(ODI_VARIABLE_NAMES) && hasValue(ODI_VARIABLE_VALUES))
            {
                
                List odiVariableValueList = new ArrayList();
                
                // "|" is the separator only when it appears in the value string. Otherwise the
                // whole string goes to splitOdiVariable with an empty separator.
                if(ODI_VARIABLE_VALUES.indexOf('|') != -1)
                    odiVariableValueList = splitOdiVariable(ODI_VARIABLE_VALUES,"|");
                else
                    odiVariableValueList = splitOdiVariable(ODI_VARIABLE_VALUES,"");
                
                
              // If the name and value counts differ, no rows are added and no error is raised. The
              // job runs with an empty IT_ODIVAR.
              if ( odiVariableNameList.size() == odiVariableValueList.size() ) 
              {
                   for(int j = 0 ; j < odiVariableNameList.size(); j++)
                   {
                       table.appendRow(); 
                       // Names and values are paired by position and trimmed before they are sent.
                       // Raw values are logged.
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

           // EV_JOBCOUNT is read without checking for it. The trimmed value is stored in the field
           // so that the state query and log retrieval address the same job.
           IV_JOBCOUNT = exportParams.getValue("EV_JOBCOUNT").toString().trim();
           sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "\tJob Count : " +  IV_JOBCOUNT});
                      
           // EV_EXT_ID is optional in the export list, so IV_EXT_ID keeps its previous value when
           // the field is absent.
           if(exportParams.getListMetaData().hasField("EV_EXT_ID"))
           {
               IV_EXT_ID =  exportParams.getValue("EV_EXT_ID").toString().trim();
               sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "\tUnique External Application Log Id : " +  IV_EXT_ID});
           }
           
           // EV_JOBSTATE and EV_APIVERSION are only logged here. Job completion is decided by
           // backgroundJobPolling.
           String jobState =  exportParams.getValue("EV_JOBSTATE").toString() ;
           sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "\tJob State : " + jobState });
           sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "\tEV_APIVERSION : " + exportParams.getValue("EV_APIVERSION")});
                     
            // Reuse the same function to query the state of the submitted job
            importParas.setValue("IV_ACTION", "JOB_STATE");
            // IV_JOBNAME and IV_JOBCOUNT together identify the job in the state query. Every other
            // import value from the submit call stays in place.
            importParas.setValue("IV_JOBNAME", ABAP_PROG_NAME);
            importParas.setValue("IV_JOBCOUNT", IV_JOBCOUNT);
            
            backgroundJobPolling(function);
        } 
        catch (JCoException ex) 
        {
            // This also catches the exception from throwOdiException when the function is missing,
            // so that case is reported as EXECUTE_ERROR with message 10008.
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
            // Runs after a success or any wrapped failure. importParas is null if the failure
            // happened before the import list was read, such as in getSAPConnection.
            fetchBackgroundLogs(function, importParas);
        }
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] { "-----------invokeExtractionInBackground()-------------" });
    }
    
   
}
