package oracle.odi.sap.km;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import oracle.odi.sdk.opentools.OpenToolAbstract;

public class _OdiSapAbapExecute extends OpenToolAbstract
{
  private String ABAP_PROG_NAME = null;
  private String LOG_FILE_NAME = null;
  protected OdiSapOpenToolLogger sapLogger = null;
  /**
   * The destination is static, so every instance in the JVM shares the last one set.
   */
  private static JCoDestination destination = null;
  private StringBuffer codeBuffer = new StringBuffer();
  private String EXTRACT_TIMEOUT = "0";
  String TRANSPORT_REQUEST_DESC = "";
  protected int BACKGROUND_PROCESS_FLAG = 0;
  private String IV_APPOBJ_NAME = "";
  private String IV_SUBOBJ_NAME = "";
  private String IV_EXT_ID = "";
  private String TEMP_FILEPATH = null;
  private String EXECUTION_RFC2 = "ZODI_UPLOAD_INSTALL_WRAPPER";
  private String BG_CONTROLLER_RFC = "ZODI_BG_CONTROLLER";
  
  private static CommonResourceBundle otResourceBundle;
  private static Hashtable RFCNAMECollection;
  private boolean is10gOr11g = true;
  /**
   * kk gives hours 1 to 24, so midnight prints as 24.
   */
  private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss");
  /**
   * Reads the job log, application log and spool of the background job through the same RFC and
   * logs each row. It throws if any row reports an error.
   */
  private void fetchBackgroundLogs(JCoFunction function, JCoParameterList importParas) throws JCoException, Exception
  {
    boolean fetchLogFlag = true;
    StringBuffer errorMsg = new StringBuffer();
    String uploadInfo ="";
    String msgType="";
    int numRows= 0;
    String action="";
    sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>> Fetching Background Logs <<<<<<<"});
    //Get the background log
    String[] actionCollection = new String[]{"JOB_LOG", "LOG_DISP", "JOB_SPOOL"};
    JCoTable jobLog=null;
    // IV_EXT_ID is set only when the RFC declares that field, so older RFC versions without it are
    // still called.
    setRfcField(importParas, "IV_EXT_ID", IV_EXT_ID); //For backward compatible
    
    // JOBSTATE holds the last state read by backgroundJobPolling, so the poll has to run before
    // this method for the spool check below to be skipped correctly.
    JOBSTATE = JOBSTATE.trim();
    //If the job is aborted, there is no point to check for JOB_SPOOL. So avoiding that check here.
    if(JOBSTATE.equals("") || JOBSTATE.equalsIgnoreCase("ABORTED") )
    {
      // With an empty or ABORTED state only the job log and the application log are requested, so
      // no spool call is made.
      actionCollection = new String[]{"JOB_LOG", "LOG_DISP"};
    }
    StringBuffer bufferString = new StringBuffer();
    for(String action1 : actionCollection)
    {
      action = action1;
      sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>> ACTION : Fetching Background " + ((action.equals("JOB_LOG")) ? "Job Log" : ((action.equals("LOG_DISP")) ? "Application Log" : "Job Spool"))});
      importParas.setValue("IV_ACTION", action);
      //Clear the return table before calling the function.
      function.getTableParameterList().getTable("ET_FILE_RETURN").clear();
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
              // The buffer is shared by all rows and actions, so it is emptied before each row is
              // built.
              bufferString.delete(0, bufferString.length());
              jobLog.setRow(r);            
              msgType = jobLog.getString("TYPE");
              //Go through all message in each row and construct the error message string.
              bufferString.append((!jobLog.getString("MESSAGE").trim().isEmpty())? (jobLog.getString("MESSAGE")): "");
              bufferString.append((!jobLog.getString("MESSAGE_V1").trim().isEmpty())? (jobLog.getString("MESSAGE_V1")): "");
              bufferString.append((!jobLog.getString("MESSAGE_V2").trim().isEmpty())? (jobLog.getString("MESSAGE_V2")): "");
              bufferString.append((!jobLog.getString("MESSAGE_V3").trim().isEmpty())? (jobLog.getString("MESSAGE_V3")): "");
              bufferString.append((!jobLog.getString("MESSAGE_V4").trim().isEmpty())? (jobLog.getString("MESSAGE_V4")): "");
              
              uploadInfo = bufferString.toString();
              if(msgType.equalsIgnoreCase("S") || msgType.equalsIgnoreCase("I") || msgType.equalsIgnoreCase("W"))
              {                
                sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {(((action.equalsIgnoreCase("JOB_SPOOL"))? " SAP SPOOL - MSG : ":(action.equalsIgnoreCase("LOG_DISP"))?"SAP Application Log - MSG : ":"Background Execution Success Msg : ")) + uploadInfo});
                //A "MSGTY:E" line marks an error; the error message is in the next row.
                if(uploadInfo.trim().equalsIgnoreCase("MSGTY:E"))
                {
                  // The row after the "MSGTY:E" marker is consumed here, so the loop's own
                  // increment then skips past it and the message text is not reported a second
                  // time.
                  r++;
                  jobLog.setRow(r);            
                  uploadInfo = jobLog.getString("MESSAGE");
                  errorMsg.append("\n"+uploadInfo);
                  fetchLogFlag = false;
                }                  
                
              } 
              // E, A and X rows are collected and the method fails only after all actions have
              // run, so every log is still written before the exception.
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
    // A single error row in any action makes the whole fetch fail, and all the collected messages
    // go into one exception.
    if(!fetchLogFlag)
    {
      throwOdiException(otResourceBundle.getResourceString("ODIKM-SAPOT-10005") + ": " +errorMsg.toString());
    }
  }
  
  private boolean supportsBackgroundProcessing()
  {
    boolean supportFlag = false;
    try
    {
      // The resolved name replaces the field, so later calls use the name that exists in the
      // connected system.
      EXECUTION_RFC2 = getBackwardCompatibleRFC(EXECUTION_RFC2);
      // Background processing counts as supported only when the resolved RFC has an IV_BACKGROUND
      // import. Any failure, including a missing function, gives false.
      supportFlag = (destination.getRepository().getFunction(EXECUTION_RFC2).getImportParameterList().getListMetaData().hasField("IV_BACKGROUND"));
    }
    catch(Exception e)
    {
      supportFlag = false;
    }
    return supportFlag;
  }
  /**
   * Returns the given RFC name when the repository has that function. Otherwise it returns the
   * name mapped to it in RFCNAMECollection, and a name with no mapping ends in
   * chainedSAPException.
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
      chainedSAPException(ex, otResourceBundle.getResourceString("ODIKM-SAPOT-10000"));
    }
    return rfcName;
  }
  
  private boolean jobTraceFlag = true;
  protected boolean stopByOperator = false;
  protected String JOBSTATE="";
  /**
   * Polls the job state until it is FINISHED or ABORTED. It throws if the job was aborted, timed
   * out or was stopped by the operator.
   */
  private void backgroundJobPolling(JCoFunction function)
  {
    try
    {
      boolean abort=false;
      String abortMessage = "";
      long timeDiffCounter =0;
      // Polling starts every second, moves to every 5 seconds after 20 s, and to every 20 seconds
      // after 5 minutes.
      long waitTimer =1000;
      sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>>>>>>>>Start of Job State Trace"});
      long bgStartTime=new java.util.Date().getTime();
      long userTimeOut = 0;
      // EXTRACT_TIMEOUT is in seconds and "0" means no limit. For example "600" gives a limit of
      // 600000 ms.
      if(!EXTRACT_TIMEOUT.equals("0")){
        userTimeOut=Long.valueOf(EXTRACT_TIMEOUT);
        userTimeOut= userTimeOut*1000;
      }
          
      while(jobTraceFlag == true)  
      {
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
        function.execute(destination);
        // The state is trimmed, so a blank state reads as "".
        JOBSTATE = function.getExportParameterList().getValue("EV_JOBSTATE").toString().trim();
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"\tJob State : " + JOBSTATE + " , Time : " + sdf.format(new java.util.Date())});
        if(JOBSTATE.equalsIgnoreCase("FINISHED"))
        {
          jobTraceFlag = false;
        }
        if(JOBSTATE.equalsIgnoreCase("ABORTED"))
        {
          sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>Job tracing aborted..<<<<< "});
          jobTraceFlag = false;
          if(!abort)
          {
            abortMessage = "Background Job was ABORTED in the SAP system."; 
          }                 
          // abort stays set so that the job ending in any terminal state still leads to the
          // exception below.
          abort = true;        
        }
        //If the job state is reported as "" after an abort, read the return messages and stop tracing.
        if(JOBSTATE.equalsIgnoreCase("") && abort)
        {
          readET_FILE_RETURN_TAB(function);
          jobTraceFlag = false;
          abort = true;
        }
        //If the job exceeds EXTRACT_TIMEOUT , explicitly terminate it.
        if(userTimeOut != 0 && userTimeOut <= timeDiffCounter || stopByOperator)
        {
          // The abort is requested only once, and the abort flag keeps later polls from sending it
          // again while the loop waits for the final state.
          if(!abort)
          {
            abortMessage = terminateBGJOB(function,stopByOperator);
          }
          abort = true;      
        }
        //Pause for sometime to do the polling
        try
        {
          Thread.sleep(waitTimer);
        }
        catch (InterruptedException ie){}        
      }
      sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>>>>>>>>End of Job State Trace"});      
      //If the job was aborted, throw an exception
      if(abort)
      {
        throwOdiException(otResourceBundle.getResourceString("ODIKM-SAPOT-10008")+ abortMessage);
      }
    }catch(Exception ex)
    {
      sapLogger.severe("ODIKM-SAPOT-10000", new Object[] {"Background job trace error message " + ex.fillInStackTrace()});
      chainedSAPException(ex, otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));        
    }
  }
  //Purges the SAP spool of a background job
  private boolean purgeBGSAPSpool(String jobCount, String jobName)
  {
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
    boolean purgeFlag = false;
    try
    {  
      JCoFunction function = destination.getRepository().getFunction(BG_CONTROLLER_RFC);
      if(function == null)
      {
        throwOdiException(BG_CONTROLLER_RFC +" RFC not found in SAP.");
      } 
      // Older controller RFCs without IV_EXT_ID are skipped, and the method then returns false
      // without a call.
      if(function.getImportParameterList().getMetaData().hasField("IV_EXT_ID"))
      {
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>> Purge Background Job Application Log <<<<<<<"});
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"IV_APPOBJ_NAME : " + IV_APPOBJ_NAME});
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"IV_SUBOBJ_NAME : " + IV_SUBOBJ_NAME});
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {"IV_EXT_ID : " + IV_EXT_ID});
        JCoParameterList importParas = function.getImportParameterList();
        importParas.setValue("IV_ACTION","LOG_DEL"); 
        importParas.setValue("IV_JOBNAME",ABAP_PROG_NAME);
        // The job name is the ABAP program name, and the job class is fixed to "A".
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
   * Sends JOB_ABORT and returns the reason text that is appended to the abort message. Errors are
   * only logged, so the caller goes on polling.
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
      // An operator stop takes priority over the timeout text when both apply.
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
   * Writes the code to REPORT_<program>.ABAP and then always throws, so the run stops for a manual
   * install.
   */
  private void createABAPCodeFile(JCoFunction function ,boolean isbackground) throws Exception
  {
      try
      {  
        String ABAP_CODE_FILEPATH;
        ABAP_CODE_FILEPATH= TEMP_FILEPATH;
        // The folder is taken from TEMP_FILEPATH, then from the folder of the log file, then from
        // java.io.tmpdir.
        if(ABAP_CODE_FILEPATH == null)
        {
          if(LOG_FILE_NAME != null)
          {
            // Backslash is tried first so Windows paths keep their own separator.
            int lastIndex = LOG_FILE_NAME.lastIndexOf("\\");
            if(lastIndex != -1)
            {
              ABAP_CODE_FILEPATH = LOG_FILE_NAME.substring(0, lastIndex)+"\\";
            }
            else
            {
              lastIndex = LOG_FILE_NAME.lastIndexOf("/");
              ABAP_CODE_FILEPATH = LOG_FILE_NAME.substring(0, lastIndex)+"/";
            }
          }
          else
          {
            ABAP_CODE_FILEPATH = System.getProperty("java.io.tmpdir");
          }
        }
        
        ABAP_CODE_FILEPATH = ABAP_CODE_FILEPATH + "REPORT_" +  ABAP_PROG_NAME + ".ABAP";
        
        //Take the text of the "PROGRAM" table parameter and strip everything before "REPORT".
        StringBuffer codes = new StringBuffer(function.getTableParameterList().getTable("PROGRAM").toString());
        // Everything up to the character before "REPORT" is removed.
        int endIndex = codes.indexOf("REPORT");
        codes = codes.replace(0,endIndex-1, "");
        //Write the code to the file system.
        FileWriter fw = new FileWriter (ABAP_CODE_FILEPATH);
        fw.write(codeBuffer.toString());
        fw.flush();
        fw.close();
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>>>>>>>>>>>>>Manual ABAP upload selected (MANUAL_ABAP_CODE_UPLOAD = Yes)"});
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>>>>>>>>>>>>>The generated abap code is in : " + ABAP_CODE_FILEPATH});
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>>>>>>>>>>>>>Please provide the code to your SAP Basis admin for installation."});
        sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[] {">>>>>>>>>>>>>>>>>>>>>>Once installed, set MANUAL_ABAP_CODE_UPLOAD back to 'No' and UPLOAD_ABAP_CODE to 'No'."});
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
   * A null or empty parameter value is replaced by the default, and the value used is logged.
   */
  private Object getParameterValueWithDefault(String parameterName, Object defaultValue)
  {  
    Object value = getParameterValue(parameterName);
    if(value == null || value.equals("")) value = defaultValue; 
    sapLogger.fine("ODIKM-SAPOT-10000", "############ Value for {0} is {1}", new Object[] {parameterName, value});
    return value; 
  }
  
  /**
   * Returns false and sets nothing when the list has no such field.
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
  
  private boolean hasValue(String value)
  {
    // The placeholder "<Value>" counts as unset, in any letter case.
    return value != null && !value.equals("") && !value.equalsIgnoreCase("<Value>");
  }
  
  
  
  /**
   * Logs the S and E rows of ET_FILE_RETURN and returns false if an E row is found. An E row also
   * raises chainedSAPException.
   */
  private boolean readET_FILE_RETURN_TAB(JCoFunction function)
  {
    boolean successStatus = true;
    String errorMessage = "";
    try
    {  
      JCoTable returnTable = null;
      // When the function has no ET_FILE_RETURN table, the call counts as successful.
      if((function.getTableParameterList() != null) && (function.getTableParameterList().getListMetaData().hasField("ET_FILE_RETURN")))
      {
        returnTable = function.getTableParameterList().getTable("ET_FILE_RETURN");
        //Write out the returned messages to odi console
        int numRows = returnTable.getNumRows();
        if(numRows > 0)
        {
          String msgType = returnTable.getString("TYPE");
          String uploadInfo = "";
          for(int r=0; r < numRows; r++)
          {
            returnTable.setRow(r);
            
            if(msgType.equalsIgnoreCase("S"))
            {
              successStatus  = true; 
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
    catch(Exception ie)
    {
      sapLogger.severe("ODIKM-SAPOT-10008", new Object[]{"readET_FILE_RETURN_TAB() -- Exception: " +ie.getMessage()});
      chainedSAPException(ie, otResourceBundle.getResourceString("ODIKM-SAPOT-10008"));               
    }
    return successStatus; 
  }
  
  /**
   * The user's transport description is used only in background mode (flag 1). Otherwise a fixed
   * name is used.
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
   * Never returns. On 10g or 11g it throws a plain RuntimeException. Otherwise it throws
   * OdiKMException, loaded by reflection, and falls back to RuntimeException when that class
   * cannot be built.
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
