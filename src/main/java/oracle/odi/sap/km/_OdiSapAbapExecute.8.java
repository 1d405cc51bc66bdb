package oracle.odi.sap.km;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;
import oracle.odi.sdk.opentools.OpenToolAbstract;

/**
 * This class provides a container for accessing SAP system through
 * JCo API and executing ABAP code.
 */
public class _OdiSapAbapExecute extends OpenToolAbstract
{
  private String ABAP_PROG_NAME = null;
  private String ABAP_PROG_SRC_CODE = null;    //Source Code
  private String HASHVALUEMARKER = null;
  private String ODI_VARIABLE_NAMES = null;
  private String USER_ABAP_PARAMETER_NAMES = null;
  private String ABAP_TABLE_PARAMETERS = null;
  private String HASHVALUE = null;

  protected OdiSapOpenToolLogger sapLogger = null;

  private static JCoDestination destination = null;
  private ByteArrayOutputStream bout = new ByteArrayOutputStream();
  private PrintWriter stream = new PrintWriter(bout);
  private List odiVariableNameList = new ArrayList();
  private StringBuffer codeBuffer = new StringBuffer();
  private int SYNTAX_CHECK_FLAG = 1;
  protected int BACKGROUND_PROCESS_FLAG = 0;
  private String KM_VERSION = null;
  private String EXECUTION_RFC2 = "ZODI_UPLOAD_INSTALL_WRAPPER";
  private String EXECUTION_RFC3 = "ZODI_RFC_ABAP_INSTALL_AND_RUN";
  private String ABAP_SYNTAX_CHECK_RFC = "ZODI_ABAP_SYNTAX_CHECK";
  private static CommonResourceBundle otResourceBundle = null;
  private int MANUAL_UPLOAD = 0;
  private int UPLOAD_ERROR = 1;
  private int THROWN_EXCEPTION;
  private String KM_NAME = null;
  private String OPENTOOL = null;
  private String SAP_ABAP_VERSION = null;
  private String SAP_ERP_VERSION = null;
  private String SAP_BW_VERSION = null;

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
    // A separator of exactly "" (same reference, since == compares identity) keeps the whole
    // string as one element; any other separator is quoted with \Q...\E so characters such as '|'
    // split literally. Example: "A|B" with "|" gives [A, B]. The returned list is fixed-size.
    return Arrays.asList((sep == "" ? new String[] { odiVar } :
                          odiVar.split("\\Q" + sep + '\\' + "E")));
   
  }

  public int generateRandomNumber()
  {
    return new Random().nextInt(100000000);
  }

  public String checkABAPSyntax()
  {
    JCoFunction function;
    String errorMsg = null;
    try
    {
      // Any flag value other than 1 skips the check and reports no error by returning null.
      if (SYNTAX_CHECK_FLAG != 1)
        return null;
      String abapCode = "";
      // The generated program is collected through stream into bout; after reading it out, both
      // are closed and replaced so the next call starts with an empty buffer instead of appending
      // to this program.
      parseABAPProgram(false);
      stream.flush();
      abapCode = bout.toString();
      stream.close();
      bout.close();
      bout = new ByteArrayOutputStream();
      stream = new PrintWriter(bout);
      // StringTokenizer treats "||" as a set of delimiter characters, so each '|' splits and empty
      // tokens are dropped; the "||" line endings written by importOdiVariable therefore separate
      // the lines, and blank lines never reach the PROGRAM table.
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
      // A missing syntax-check function module is only logged and treated as "no error", so the
      // program is then uploaded unchecked.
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
        // '#' is stripped before the length check, so it does not count toward the 63 characters.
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
        // HASHVALUEMARKER is used as a regular expression and HASHVALUE as a replacement string,
        // so '$' or '\' in the value are interpreted by replaceAll. This runs after the
        // 63-character check, so the length limit applies to the line before substitution.
        srcLineCode = srcLineCode.replaceAll(HASHVALUEMARKER, HASHVALUE);
        rfcReport.append(srcLineCode.trim() + "\n");
        rfcProgTable.setValue("LINE", srcLineCode.trim());
      }
      // Keeps the substituted, trimmed program text for later use by other methods of this class.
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
        // Only rows of type "E" build errorMsg, and each one overwrites the previous, so the
        // result holds the last error row only. Type "S" rows are logged.
        if (errMsgInfo.getNumRows() > 0)
        {
          for (int r = 0; r < errMsgInfo.getNumRows(); r++)
          {
            errMsgInfo.setRow(r);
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
      // Both catch blocks fall through to return errorMsg after chainedSAPException, which may be
      // null if the failure happened before any rows were read.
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

  private boolean uploadBackgroundReport() throws Exception
  {
    sapLogger.fine("ODIKM-SAPOT-10000", "",
                   new Object[] { "+++++++++++++++++uploadBackgroundReport() called+++++++++++++++++++++++++++" });
    boolean sFlag = true;
    JCoFunction function;
    String uploaderProgram = ABAP_PROG_SRC_CODE;
    StringBuffer buffer = new StringBuffer("");
    sapLogger.fine("ODIKM-SAPOT-10000", "",
                   new Object[] { "Background ABAP Report Name :- " +
                                  ABAP_PROG_NAME });
    // SAP report names are limited to 30 characters; a name of 31 or more is rejected before any
    // RFC call.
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
      // Tries the upload wrapper first and, if the repository does not contain it, the
      // install-and-run module; if neither exists, function stays null and the following
      // getImportParameterList call fails into the generic catch.
      EXECUTION_RFC2 = getBackwardCompatibleRFC(EXECUTION_RFC2);
      // destination is static and is expected to be set already, for example by an earlier
      // checkABAPSyntax call; it is refreshed again just before execute.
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
      // Older versions of the module lack EXEC_AND_DEL and IV_BACKGROUND; a missing field is
      // logged rather than treated as an error.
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
      rfcProgTable.appendRow();
      // The first line must be the REPORT statement, followed by the header comments and
      // declarations, and only then the source lines, so the declarations come before any code
      // that uses them.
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

      // Parameters come as "name,type;name,type". The whole list is ignored unless it has at least
      // one comma, and an entry without a comma fails on parameterPairs[1] and is turned into an
      // upload exception by the catch. One empty row is appended before the loop.
      if (hasValue(USER_ABAP_PARAMETER_NAMES) &&
          USER_ABAP_PARAMETER_NAMES.indexOf(",") != -1)
      {
        String[] inpuParameters = USER_ABAP_PARAMETER_NAMES.split(";");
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
          // Names over 8 characters are rejected, matching the ABAP limit for PARAMETERS names.
          // Example: "P_MATNR12" (9) fails.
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
        // Same "name,type;name,type" format; each entry produces a two-line DATA declaration whose
        // second row supplies WITH HEADER LINE and the closing period.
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
      // Reloads the variable list so that each ODI variable is declared as a STRING before the
      // user code that references it.
      getOdiVariableNames();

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
      // Unlike the syntax check, the source is split on newlines, lines are not length-checked,
      // and the marker is only replaced when one is configured and present.
      while (progLinesTokens.hasMoreTokens())
      {
        rfcProgTable.appendRow();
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
      // A fresh connection is fetched just before execute so the call does not rely on the
      // destination resolved at the start of the method.
      destination = getSAPConnection();
      /* Execute Function Module */
      function.execute(destination);
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { "--------------start of ABAP Report----------" });
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { function.getTableParameterList().getTable("PROGRAM") });
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { "--------------end of ABAP Report----------" });
      errorMsg = function.getExportParameterList().getString("ERRORMESSAGE");
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { "uploadBackgroundReport() - errorMsg>>>>> " +
                                    errorMsg });
      // Any non-blank ERRORMESSAGE aborts the upload. A null value would raise an exception that
      // the generic catch also reports as an upload failure.
      if (!errorMsg.trim().equals(""))
        throwOdiException(otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_1005"));

      // ET_FILE_RETURN is only read when the module defines it, which keeps older modules without
      // the table working.
      if (function.getTableParameterList().getListMetaData().hasField("ET_FILE_RETURN"))
      {
        JCoTable jobLog = function.getTableParameterList().getTable("ET_FILE_RETURN");
        sapLogger.fine("ODIKM-SAPOT-10000", "",
                       new Object[] { ">>>>>>>>>>> etfilereturn.getNumRows(): " +
                                      jobLog.getNumRows() });
        int numRows = jobLog.getNumRows();
        if (numRows > 0)
        {
          String msgType;
          String uploadInfo = "";

          for (int r = 0; r < numRows; r++)
          {
            jobLog.setRow(r);
            msgType = jobLog.getString("TYPE");
            if (msgType.equalsIgnoreCase("S"))
            {
              uploadInfo = jobLog.getString("MESSAGE");
              if (uploadInfo.equalsIgnoreCase("SUCCESS"))
                sFlag = true;

              sapLogger.fine("ODIKM-SAPOT-10000", "",
                             new Object[] { "Background Execution Success Msg : " +
                                            uploadInfo });
              uploadInfo = "";

            }
            // Any "E" row marks failure; messages accumulate into uploadInfo, which each "S" row
            // resets, so the thrown text holds the errors after the last success message.
            if (msgType.equalsIgnoreCase("E"))
            {
              sFlag = false;
              uploadInfo = uploadInfo + "\n" + jobLog.getString("MESSAGE");
              sapLogger.severe("ODIKM-SAPOT-10005",
                               new Object[] { "Background Execution Error Msg : " +
                                              uploadInfo });
            }
          }
          if (sFlag == false)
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
      // Both handlers set UPLOAD_ERROR before rethrowing through chainedSAPException, so callers
      // can tell upload failures apart by THROWN_EXCEPTION.
      sFlag = false;
      THROWN_EXCEPTION = UPLOAD_ERROR;
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { "_OdiSapAbapExecute.uploadBackgroundReport()" +
                                    "Exception: " + ex.getMessage() });
      chainedSAPException(ex,otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_1006"));

    }
    catch (Exception e)
    {
      sFlag = false;
      THROWN_EXCEPTION = UPLOAD_ERROR;
      sapLogger.fine("ODIKM-SAPOT-10000", "",
                     new Object[] { "_OdiSapAbapExecute.uploadBackgroundReport()" +
                                    "Exception: " + e.getMessage() });
      chainedSAPException(e,otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_1006"));

    }
    return sFlag;
  }
}
