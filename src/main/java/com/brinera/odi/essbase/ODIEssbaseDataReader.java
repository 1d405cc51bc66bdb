/*
 * Extracts cube data through a report script, an MDX query or a calc script, and exposes it as a
 * result set shaped by a staging table. `validateExtractOptions` reads and checks the options into
 * fields. `getAppData` depends on those fields: it runs an optional pre-extract MaxL script and
 * calc script, reads column types from the staging table, then configures and initializes the
 * matching iterator. `endExtract` runs an optional post-extract MaxL script before the parent's
 * cleanup. The Essbase application, connection, staging connection, staging table name and source
 * column names are inherited fields.
 */
package com.brinera.odi.essbase;

import com.essbase.api.base.EssException;
import com.brinera.odi.common.HAppResultSetMetaData;
import com.brinera.odi.common.IHAppResultSet;
import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.essbase.i18n.Messages;
import com.brinera.odi.essbase.wrapper.EssbaseCalcDataIterator;
import com.brinera.odi.essbase.wrapper.EssbaseDataIterator;
import com.brinera.odi.essbase.wrapper.EssbaseMdxDataIterator;
import com.brinera.odi.essbase.wrapper.EssbaseReportDataIterator;

import java.io.IOException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Map;

public class ODIEssbaseDataReader extends AbstractEssbaseReader{
	private String extractQueryFile;
	private String extractQueryType;
	/**
	 * Replaced during validation; the row terminator and text delimiter below are not reassigned
	 * in this class.
	 */
	private String recColSep = "\t";
	private String recTextDelim = "\"";
	private String recRowDelim = "\n";
	/**
	 * Used only for calc script extraction.
	 */
	private String calcDataFileName = null;
	private String preMaxlScript;
	private String postMaxlScript;
	private boolean abortOnPreMaxlError = false;
	private String calcScript;
	
	private static final String EXT_TYPE_REPORT = "ReportScript";
	private static final String EXT_TYPE_MDX = "MDXQuery";
	private static final String EXT_TYPE_CALC = "CalcScript";
	
	public static final String DATA_COL_NAME="Data";
	
	/**
	 * Construct an object of this class
	 * @param appconn 
	 */
	public ODIEssbaseDataReader(ODIEssbaseConnection appconn) throws ODIHAppException {
		super(appconn);
	}
	
	/**
	 * Reads and validates the extract options specified by the user
	 * @param extractOptions
	 * @throws ODIHAppException
	 */
	protected void validateExtractOptions(Map extractOptions) throws ODIHAppException {
		super.validateExtractOptions(extractOptions);
		
		// Get the extraction query file
		extractQueryFile = (String)extractOptions.get("EXTRACTION_QUERY_FILE");
		// A missing or blank path is rejected, and the raw value is put into the error message.
		if (extractQueryFile == null || extractQueryFile.trim().equalsIgnoreCase("")){
			throw new ODIEssbaseException(MessageFormat.format(Messages.getMessage("INVALID_EXTRACT_OPTION"),
					new String[] { extractQueryFile, "EXTRACTION_QUERY_FILE"}));
		}
		
		logInfo(MessageFormat.format(Messages.getMessage("EXTRACT_OPTION"),
			new String[] { "EXTRACTION_QUERY_FILE", extractQueryFile}));
		
		// Get the query type
		extractQueryType = (String)extractOptions.get("EXTRACTION_QUERY_TYPE");
		// The match ignores case; null or any other type is rejected.
		if (extractQueryType != null && (extractQueryType.equalsIgnoreCase(EXT_TYPE_REPORT)
				|| extractQueryType.equalsIgnoreCase(EXT_TYPE_CALC)
				|| extractQueryType.equalsIgnoreCase(EXT_TYPE_MDX))){
			// we are fine.
		}else{
			throw new ODIEssbaseException(MessageFormat.format(Messages.getMessage("INVALID_EXTRACT_OPTION"),
				new String[] { extractQueryType, "EXTRACTION_QUERY_TYPE"}));
		}
		if (extractQueryType.equalsIgnoreCase(EXT_TYPE_CALC)){
			calcDataFileName = (String)extractOptions.get("EXTRACT_DATA_FILE_IN_CALC_SCRIPT");
			try {
				// The ASO exception is thrown inside the try, so the catch logs and rewraps it, as
				// it does any failure from `isASO` itself.
				if (essbaseApplication.isASO()){
					String msg = Messages.getMessage("CALC_EXTRACT_NOT_SUPPORTED_FOR_ASO");
					throw new ODIEssbaseException(msg);
				}
			} catch (Exception e) {
				logError(e.getLocalizedMessage(), e);
				throw new ODIEssbaseException(e.getLocalizedMessage(), e);	
			}
			String ver = essbaseConnection.getEssbaseServerVersion();
			// "9.3.1" gives major 9 and minor 3, which passes. "9.2.0" is rejected, and "11.1"
			// passes. A version with fewer than two parts only logs a warning.
			String[] vers = ver.split("\\.");
			if (vers.length < 2){
				logWarning("Unable to get the correct version from essbase");
			}else{
				int majorVer = Integer.parseInt(vers[0]);
				int minorVer = Integer.parseInt(vers[1]);
				if (majorVer < 9 || (majorVer == 9 && minorVer < 3)){
					throw new ODIEssbaseException(
							Messages.getMessage("CALC_EXTRACT_NOT_SUPPORTED_FOR_PRIOR_93"));
				}
			}
			// The data file name is checked only after the ASO and version checks pass.
			if (calcDataFileName == null || calcDataFileName.trim().equals("")){
				throw new ODIEssbaseException(MessageFormat.format(
						Messages.getMessage("INVALID_EXTRACT_OPTION"),
						new String[]{calcDataFileName, "EXTRACT_DATA_FILE_IN_CALC_SCRIPT"}));
			}
		}
		logInfo(MessageFormat.format(Messages.getMessage("EXTRACT_OPTION"),
			new String[] { "EXTRACTION_QUERY_TYPE", extractQueryType}));
		
		// Get the column delim 
		recColSep = (String)extractOptions.get("EXT_COL_DELIMITER");
		// Whitespace is accepted as a delimiter because the value is not trimmed; only null or
		// empty text is rejected.
		if (recColSep == null || recColSep.equalsIgnoreCase("")){
			throw new ODIEssbaseException(MessageFormat.format(Messages.getMessage("INVALID_EXTRACT_OPTION"),
				new String[] { recColSep, "EXT_COL_DELIMITER"}));
		}
		
		// Get the pre calculation script to exec in essbase
		calcScript = (String)extractOptions.get("PRE_CALCULATION_SCRIPT");
		// A blank script is treated as none.
		if (calcScript != null && calcScript.trim().equals("")){
			calcScript = null;
		}
		logInfo(MessageFormat.format(Messages.getMessage("LOAD_OPTION"),
				new String[] { "PRE_CALCULATION_SCRIPT", calcScript + ""}));
		
		logInfo(MessageFormat.format(Messages.getMessage("EXTRACT_OPTION"),
			new String[] { "EXT_COL_DELIMITER", recColSep}));
		
		preMaxlScript = (String)extractOptions.get("PRE_EXTRACT_MAXL");
		logInfo(MessageFormat.format(Messages.getMessage("LOAD_OPTION"),
				new String[] { "PRE_EXTRACT_MAXL", preMaxlScript}));
		
		postMaxlScript = (String)extractOptions.get("POST_EXTRACT_MAXL");
		logInfo(MessageFormat.format(Messages.getMessage("LOAD_OPTION"),
				new String[] { "POST_EXTRACT_MAXL", postMaxlScript}));

		// Decides whether `executePreMaxlScript` rethrows or only logs a failure.
		abortOnPreMaxlError = (Boolean)extractOptions.get("ABORT_ON_PRE_MAXL_ERROR");
		logInfo(MessageFormat.format(Messages.getMessage("LOAD_OPTION"),
				new String[] { "ABORT_ON_PRE_MAXL_ERROR", abortOnPreMaxlError + ""}));

	}

	protected IHAppResultSet getAppData() throws ODIEssbaseException{		
		// Build a result set that iterates over the data extracted from essbase
		IHAppResultSet hypResultSet = null;
		try {
			logDebug("inside getAppData()");
			// The pre-extract MaxL script runs before the calc script, and both run before the
			// iterator is initialized, so extraction sees data as they leave it.
			executePreMaxlScript();
			executeCalcScript();
			ResultSetMetaData rsmd = getSourceMetadata();
			logDebug("Got Source Metadata");
			EssbaseDataIterator itr = null;
			// After validation only the calc type remains for the else branch, which also needs
			// the data file name.
			if (extractQueryType.equalsIgnoreCase(EXT_TYPE_REPORT)){
				itr = new EssbaseReportDataIterator();
			}else if(extractQueryType.equalsIgnoreCase(EXT_TYPE_MDX)){
				itr = new EssbaseMdxDataIterator();
			}else{
				itr = new EssbaseCalcDataIterator();
				((EssbaseCalcDataIterator)itr).setDataFilename(calcDataFileName);
			}
			itr.setSrcMetaData(rsmd);
			itr.setEssApplication(essbaseApplication);
			itr.setQueryFile(extractQueryFile);
			itr.setColDelimiter(recColSep);
			itr.setRowTerminator(recRowDelim);
			itr.setTextDelimiter(recTextDelim);
			itr.setEssbaseReader(this);
			// `init` is called after every setter so the iterator starts fully configured.
			itr.init();
			hypResultSet = new ODIEssbaseResultSet(itr, rsmd);
		}catch(Exception e){
			logError(e.getLocalizedMessage(), e);	
			throw new ODIEssbaseException(e.getLocalizedMessage(), e);
		}
		return hypResultSet;
	}

	public void endExtract() throws ODIHAppException {
		// Execute any post maxl script
		if (postMaxlScript != null && !postMaxlScript.equals("")){
			try {
				logInfo(Messages.getMessage("EXECUTING_POST_MAXL"));
				logInfo(essbaseConnection.executeMaxl(postMaxlScript));
			} catch (ODIEssbaseException e) {
				logInfo(e.getLocalizedMessage());
			}
		}
		super.endExtract();
	}
	
	/**
	 * Column names come from `sourceColumnNames`, and types, precisions and scales come from a
	 * `SELECT *` on the staging table. The two must have the same column count.
	 */
	private ResultSetMetaData getSourceMetadata() throws SQLException, ODIEssbaseException{
		int[] types = new int[sourceColumnNames.length];
		int[] precisions = new int[sourceColumnNames.length];
		int[] scales = new int[sourceColumnNames.length];
		String[] typeNames = new String[sourceColumnNames.length];
		
		java.sql.Statement stmt = stagingConnection.createStatement();
		try {
			String query = "SELECT * FROM " + stagingTableName;
			java.sql.ResultSet rs = stmt.executeQuery(query);
			ResultSetMetaData rsmd = rs.getMetaData();
			
			if (rsmd.getColumnCount() != sourceColumnNames.length){
				throw new ODIEssbaseException(Messages.getMessage("SOURCE_STAGING_COL_MISMATCH"));
			}
			for (int i = 0; i < types.length; i++) {
				// JDBC metadata columns are 1-based, hence `i + 1`.
				typeNames[i] = rsmd.getColumnTypeName(i + 1);
				types[i] = rsmd.getColumnType(i + 1);
				precisions[i] = rsmd.getPrecision(i + 1);
				scales[i] = rsmd.getScale(i + 1);
			}
		} finally {
			// Runs even when the column-count check throws; closing the statement also closes its
			// result set under JDBC rules.
			stmt.close();
		}
		return new HAppResultSetMetaData("SourceTable", sourceColumnNames, types, typeNames, precisions, scales);
	}
	private void executePreMaxlScript() throws ODIEssbaseException{
		// Execute any pre extract maxl scripts
		if (preMaxlScript != null && !preMaxlScript.equals("")){
			try {
				logInfo(Messages.getMessage("EXECUTING_PRE_MAXL"));
				logInfo(essbaseConnection.executeMaxl(preMaxlScript));
			} catch (ODIEssbaseException e) {
				if(this.abortOnPreMaxlError) {
					throw e;
				} else {
					logInfo(e.getLocalizedMessage());
					logInfo(Messages.getMessage("IGNORING_PRE_MAXL_ERROR"));
				}
			}
		}
		
	}
	
	private void executeCalcScript() throws EssException, IOException{
		// EXECUTE ANY PRE CALC SCRIPTS
		if (calcScript != null && !calcScript.trim().equals("")){
			logInfo(Messages.getMessage("EXECUTING_CALC_SCRIPT"));
			essbaseApplication.executeCalculationScript(calcScript);
		}
		
	}
	
}
