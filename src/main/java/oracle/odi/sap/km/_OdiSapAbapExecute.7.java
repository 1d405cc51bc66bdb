package oracle.odi.sap.km;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoTable;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import oracle.odi.sdk.opentools.OpenToolAbstract;

/**
 * Open tool that either writes ABAP source lines to the output stream or runs a remote ABAP
 * function through JCo, filling its import parameters from the fields below. Every line written to
 * the stream ends with "||".
 */
public class _OdiSapAbapExecute extends OpenToolAbstract {
	private static JCoRepository repository = null;
	private String BASE_RKM_FLAG = null;
	private String ABAP_PROG_NAME = null;
	private String ABAP_PROG_SRC_CODE = null;
	private String FILE_DELIMITER = null;
	private String DATA_OUTPUT_FILE_NAME = null;
	private String FTP_HOST = null;
	private String FTP_USER = null;
	private String FTP_PASSWORD = null;
	private String HASHVALUEMARKER = null;
	private String ODI_VARIABLE_NAMES = null;
	private String ODI_VARIABLE_VALUES = null;
	private String USER_ABAP_PARAMETER_NAMES = null;
	private String USER_ABAP_PARAMETER_VALUES = null;
	private String ABAP_TABLE_PARAMETERS = null;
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
	protected OdiSapOpenToolLogger sapLogger = null;

	private static JCoDestination destination = null;
	private PrintWriter stream = new PrintWriter(bout);
	private List odiVariableNameList = new ArrayList();
	protected int BACKGROUND_PROCESS_FLAG = 0;
	private static CommonResourceBundle otResourceBundle = null;

	/**
	 * Writes the program held in ABAP_PROG_SRC_CODE to the stream in one of two shapes. When
	 * BASE_RKM_FLAG is "1" or parseAbapCode is false, the source lines are written as they are.
	 * Otherwise each line becomes an ABAP INSERT statement that adds it to cg_rep_tab at position
	 * cg_tabix, so the generated code rebuilds the program inside SAP. BASE_RKM_FLAG must not be
	 * null, because it is trimmed with no check.
	 */
	private void parseABAPProgram(boolean parseAbapCode) throws Exception {

		this.sapLogger.fine("ODIKM-SAPOT-10000", "",
				new Object[] { "++++++++++++parseABAPProgram()++++++++++++" });

		BufferedReader bufRdr = null;
		try {
			// The source is split on "\n" only, and StringTokenizer drops empty lines.
			StringTokenizer abapCode = new StringTokenizer(
					this.ABAP_PROG_SRC_CODE, "\n");
			String srcLine = "";
			StringBuffer abapSourceCode = new StringBuffer();
			int count = 0;

			if ((this.BASE_RKM_FLAG.trim().equalsIgnoreCase("1"))
					|| (!parseAbapCode)) {

				if (this.BACKGROUND_PROCESS_FLAG == 0) {
					// In dialog mode a REPORT header is added only when the source has none. The
					// name is the fixed prefix followed by HASHVALUE. This is a plain substring
					// test, so "REPORT" anywhere in the text, even in a comment, suppresses the
					// header.
					if (!this.ABAP_PROG_SRC_CODE.contains("REPORT")) {
						this.stream.println("REPORT "
								+ "ZODI_CUSTOM_ABAP_UPLOADER"
								+ this.HASHVALUE + "." + "||");
					}

				}

				else {
					// In background mode the header always uses ABAP_PROG_NAME, even if the source
					// already has one.
					this.stream.println("REPORT " + this.ABAP_PROG_NAME + "."
							+ "||");
				}

				// The declarations below are emitted only for a custom, non-base program that is
				// written as-is.
				if ((!this.BASE_RKM_FLAG.trim().equalsIgnoreCase("1"))
						&& (!parseAbapCode)) {
					if (hasValue(this.USER_ABAP_PARAMETER_NAMES)) {
						String dataDecType = "DATA : ";

						// USER_ABAP_PARAMETER_NAMES has the form "name,type;name,type". Without
						// any comma, no declarations are written. Each pair must hold a comma, or
						// parameterPairs[1] throws ArrayIndexOutOfBoundsException.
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
								// Background programs take selection-screen PARAMETERs instead of
								// DATA. ABAP limits those names to 8 characters, so longer names
								// are cut. For example, "ZCOMPCODE,BUKRS" becomes "PARAMETER:
								// ZCOMPCOD TYPE BUKRS.||". The cut name is not carried over to the
								// values set later in invokeExtractionInDialog.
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

					// ABAP_TABLE_PARAMETERS uses the same "name,type;..." form. Each entry yields
					// a DATA declaration across two lines, and only the second line carries the
					// closing period.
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
							this.stream.println("DATA : "
									+ tableParameterPairs[0] + " TYPE TABLE of "
									+ tableParameterPairs[1] + "||");
							this.stream.println(" WITH HEADER LINE.||");
						}
					}

					// Each ODI variable is declared as a STRING so the program can receive its
					// value as an import parameter.
					getOdiVariableNames();
					if (hasValue(this.ODI_VARIABLE_NAMES)) {
						for (int j = 0; j < this.odiVariableNameList.size(); j++) {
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

					this.stream.println(" " + srcLine + " ||");
					abapSourceCode.append(srcLine);
				}
			} else {
				// In INSERT mode, lines starting with "END FUNCTION" are left out but still
				// counted.
				while (abapCode.hasMoreTokens()) {
					srcLine = abapCode.nextToken();
					if (!srcLine.startsWith("END FUNCTION")) {
						// HASHVALUEMARKER is passed to replaceAll, so it is read as a regular
						// expression and HASHVALUE as a replacement string.
						if ((this.HASHVALUEMARKER != null)
								&& (!this.HASHVALUEMARKER.equalsIgnoreCase(""))
								&& (srcLine.indexOf(this.HASHVALUEMARKER) != -1)) {
							srcLine = srcLine.replaceAll(
									this.HASHVALUEMARKER, this.HASHVALUE);
						}
						// Single quotes are doubled so the line stays valid inside the quoted ABAP
						// literal of the INSERT statement. For example, WRITE 'X'. becomes INSERT
						// 'WRITE ''X''.'.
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
		} catch (Exception io) {
			throwOdiException(io.getMessage());
			bufRdr = null;
		}
		this.sapLogger.fine("ODIKM-SAPOT-10000", "",
				new Object[] { "------------parseABAPProgram()--------------" });
	}

	/**
	 * Runs the function named ABAP_PROG_NAME. It returns true only when ET_FILE_RETURN holds at
	 * least one row whose TYPE is not "E" and no row has TYPE "E". Any "E" row, and any other
	 * failure, is raised through chainedSAPException.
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

			if (function == null) {
				throwOdiException(this.ABAP_PROG_NAME
						+ " ABAP Program not found in SAP.");
			}
			JCoParameterList input = function.getImportParameterList();

			String executeType = this.ABAP_PROG_NAME.trim();
			// Programs whose name contains "FTP" get the fixed FTP parameter set, but only when no
			// user parameter values are supplied.
			int isFTP = executeType.lastIndexOf("FTP");
			this.sapLogger.fine("ODIKM-SAPOT-10000", "",
					new Object[] { ">>>>>>>>>>> ......isFTP: " + isFTP });

			String[] userAbapParamNames = null;

			// The names are split only when values exist. This branch tests the values, so a null
			// NAMES with non-empty VALUES throws NullPointerException.
			if (hasValue(this.USER_ABAP_PARAMETER_VALUES)) {
				userAbapParamNames = this.USER_ABAP_PARAMETER_NAMES.split(";");
			}

			String[] userAbapParamValues = null;
			if (hasValue(this.USER_ABAP_PARAMETER_VALUES)) {
				this.sapLogger
						.fine("ODIKM-SAPOT-10000", "",
								new Object[] { "OT picking up Abap Parameters...... " });
				// Values are split on "," while names are split on ";", with the type after the
				// comma dropped. For example, names "A,CHAR10;B,INT4" with values "x,5" set A=x
				// and B=5. A value that itself contains a comma shifts the pairing, and the length
				// check then rejects it.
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
					// A mismatch between the name count and the value count stops the run before
					// anything is set.
					if (userAbapParamNames.length != userAbapParamValues.length) {

						this.sapLogger.fine("ODIKM-SAPOT-10000", "",
								new Object[] { this.otResourceBundle.getResourceString("ODIKM-SAPOT-10038") });

						throwOdiException(this.otResourceBundle.getResourceString("ODIKM-SAPOT-10038"));
					}
									
					for (i = 0; i < userAbapParamNames.length; i++) {
						String userAbapParamNameList = userAbapParamNames[i]
								.split(",")[0];
						input.setValue(userAbapParamNameList.trim(),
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

				// Process chain fields are set first. If any of them exists in the function's
				// interface, the generic file, FTP, Open Hub and hierarchy fields below are
				// skipped. Each field is set only when the interface declares it, which keeps
				// setValue from failing on unknown names.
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

			// ODI variable values are set on import parameters of the same name. When the variable
			// count and value count differ, none are set and no error is raised. Values are split
			// on "|" when that character is present.
			if ((hasValue(this.ODI_VARIABLE_NAMES))
					&& (hasValue(this.ODI_VARIABLE_VALUES))) {
				List odiVariableValueList = new ArrayList();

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

			// The destination is fetched again just before execution.
			destination = getSAPConnection();
			function.execute(destination);
			this.sapLogger.fine("ODIKM-SAPOT-10000", "",
					new Object[] { "function.getTableParameterList(): "
							+ function.getTableParameterList() });

			if (function.getTableParameterList() != null) {
				// The function is expected to expose an ET_FILE_RETURN table whenever it has table
				// parameters. Otherwise getTable fails, and the failure is reported as a general
				// exception.
				JCoTable errMsgInfo = function.getTableParameterList().getTable(
						"ET_FILE_RETURN");

				this.sapLogger.fine("ODIKM-SAPOT-10000", "",
						new Object[] { "errMsgInfo.getNumRows(): "
								+ errMsgInfo.getNumRows() });
				boolean isError = false;
				StringBuilder bufferString = new StringBuilder();
				if (errMsgInfo.getNumRows() > 0) {
					for (int r = 0; r < errMsgInfo.getNumRows(); r++) {
						errMsgInfo.setRow(r);
						// The texts of all "E" rows are concatenated, each starting on a new line,
						// with the variable parts V1 to V4 appended without separators. Because a
						// non-"E" row also sets the flag, a result of rows S and E still ends in
						// an exception.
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
							invokeExtractionFlag = true;
						}
					}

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
			// The name list is cleared and the cached function template is removed. The removal
			// means the next call fetches fresh metadata from SAP, so changes to the ABAP
			// interface are picked up. This runs on failure too.
			this.odiVariableNameList = null;
			repository.removeFunctionTemplateFromCache(this.ABAP_PROG_NAME);
		}

		this.sapLogger.fine("ODIKM-SAPOT-10000", "",
				new Object[] { "-----------executeABAPProgram()-------------" });
		return invokeExtractionFlag;
	}
}
