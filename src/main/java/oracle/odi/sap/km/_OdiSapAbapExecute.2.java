package oracle.odi.sap.km;

import oracle.odi.sdk.opentools.IOpenToolParameter;
import oracle.odi.sdk.opentools.OpenToolAbstract;
import oracle.odi.sdk.opentools.OpenToolParameter;

public class _OdiSapAbapExecute extends OpenToolAbstract
{
  /**
   * Cache shared by every instance of the tool, since it is static. A null value means the list
   * has not been built yet, and getParameters fills it on its first call.
   */
  private static IOpenToolParameter[] mParameters = null;


  /**
   * Supplies the localized display names and descriptions. It must be set before the first call to
   * getParameters, because every entry below reads from it. If it is null, the first lookup
   * throws.
   */
  private static CommonResourceBundle otResourceBundle;

  /**
   * Returns the list of parameters of this Open Tool, built once and cached.
   * The display name and the description of each parameter refer to the messages
   * in the resource file.
   * @return the parameters of this Open Tool
  */

  public IOpenToolParameter[] getParameters()
  {
    // The list is built only on the first call. Later calls return the same array, so strings
    // looked up from the bundle are fixed at that moment and are not read again.
    if (mParameters == null)
    {
		 // The size must equal the highest index used below plus one: 85 + 1 = 86. A new parameter
		 // needs both a larger size here and the next free index. A slot left unassigned stays
		 // null in the returned array. The array is stored in the field before it is filled. If a
		 // bundle lookup throws part way, later calls find the field non-null and return the
		 // partly filled array without rebuilding it.
		 mParameters = new IOpenToolParameter[86];
		 // Each entry takes the command-line code with its leading dash, a display name, a
		 // description and a boolean. The code string is how the option is named when the tool is
		 // invoked, so renaming one changes the accepted syntax. The final true or false is kept
		 // per entry and must be chosen for each new parameter.
		 mParameters[0] = new OpenToolParameter
	       ("-UPLOAD", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_UploadABAPProgram"),
		  	otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_UploadABAPProgram_Desc"),
			true);
		// The first entries, from -UPLOAD to -CONNECTION_POOL_SIZE, all pass true as their final
		// flag.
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
		// From here the data-file, FTP, variable and user-parameter entries pass false. This
		// continues up to -LOG_FILE_NAME, which passes true again.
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
		// -ODI_VARIABLE_NAMES, -ODI_VARIABLE_VALUES and -ODI_VARIABLE_SEPARATOR are declared as
		// three separate entries, each with its own code. They sit at consecutive indices 23 to
		// 25.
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
		// -USER_ABAP_PARAMETER_NAMES, -USER_ABAP_PARAMETER_VALUES and
		// -USER_ABAP_PARAMETER_SEPARATOR follow the same three-entry pattern as the variable
		// entries above, at indices 26 to 28.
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
		// These two request-id entries read their keys from the bundle without the
		// SAP_ODI_SAP_ABAP_EXECUTE_ prefix used by most other entries. Any change to the key names
		// must match the resource file exactly.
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
		// -ABAP_PROGRAM_BODY, -SYNTAX_CHECK_FLAG, -ABAP_UPLOAD_BASE, -MANUAL_ABAP_CODE_UPLOAD and
		// -IV_OBJTYPE form a run of entries that pass true, at indices 49 to 53.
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
		// The same bundle key is read for both the display name and the description of this entry.
		mParameters[53] = new OpenToolParameter
					  	("-IV_OBJTYPE", otResourceBundle.getResourceString("ODIKM-SAPOT-10014"),
					  		otResourceBundle.getResourceString("ODIKM-SAPOT-10014"),
							true);
		// Entries from here to -SAP_LOGON_GROUP pass false. -IS10GOR11G at index 78 passes true.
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
								otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IV_ABAP_LOG_LEVEL_Desc"),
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
		// -SAP_CONNECTION_TYPE and the message-server entries that follow (-SAP_MSG_HOST,
		// -SAP_SERV_NAME, -SAP_R3NAME, -SAP_LOGON_GROUP) are all declared with false. Callers that
		// rely on them must handle their absence.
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
		// This is the only entry after index 53 declared with true.
		mParameters[78] = new OpenToolParameter
				 ("-IS10GOR11G", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IS10GOR11G"),
									otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_IS10GOR11G_Desc"),
									true);
		// -KM_VERSION, -MIN_OT_VERSION, -MIN_ODISAPCOMP_VERSION, -KM and the SAP version entries
		// are declared here with false. Only their code and text are defined in this list.
		mParameters[79] = new OpenToolParameter
				 ("-KM_VERSION", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_KM_VERSION"),
									otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_KM_VERSION_Desc"),
									false);
		mParameters[80] = new OpenToolParameter
				 ("-MIN_OT_VERSION", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_MIN_OT_VERSION"),
									otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_MIN_OT_VERSION_Desc"),
									false);
		// The description key here ends in MIN_ODISAPCOMP_Desc rather than
		// MIN_ODISAPCOMP_VERSION_Desc. Any renaming in the resource file must keep this exact key.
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

		// Index 85 is the last slot of the 86-element array. Appending another entry requires
		// raising the size at the allocation first, or this line's successor will throw
		// ArrayIndexOutOfBoundsException.
		mParameters[85] = new OpenToolParameter
				 ("-SAP_ERP_VERSION", otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_ERP_VERSION"),
									otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_SAP_ERP_VERSION_Desc"),
									false);
		}
    // The cached array itself is returned, not a copy. A caller that writes into it changes the
    // list seen by every later call and every other instance.
    return mParameters;
  }

}
