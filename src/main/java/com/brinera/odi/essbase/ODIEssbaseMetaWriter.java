package com.brinera.odi.essbase;

import com.essbase.api.datasource.IEssCube;
import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.essbase.i18n.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.Map;

/**
 * A dimension loader for Essbase. This loader uses the SDK's BuildDimension
 * command rather than commitData, so it requires a rules file to be used for
 * the load.
 */

public class ODIEssbaseMetaWriter extends AbstractEssbaseWriter {

	/*
	 * These string constants should match those in EEssRestructureOption
	 * (Located in com.essbase.api.datasource.IEssCube)
	 */
	private static final String KEEP_ALL_DATA = "KEEP_ALL_DATA";
	private static final String DISCARD_ALL_DATA = "DISCARD_ALL_DATA";
	private static final String KEEP_INPUT_DATA = "KEEP_INPUT_DATA";
	private static final String KEEP_LEVEL0_DATA = "KEEP_LEVEL0_DATA";

	// A list of valid restructure options ...
	private String[] validRestructOptions = { KEEP_ALL_DATA,
			DISCARD_ALL_DATA, KEEP_INPUT_DATA, KEEP_LEVEL0_DATA };

	private String restructureDatabase;
	private File dataFile = null;
	private PrintWriter dataFileWriter = null;
	private static char BOM = '\uFEFF'; // Byte order mark

	/**
	 * Class constructor
	 * 
	 * @param connection
	 *            The Essbase connection
	 * @throws ODIHAppException
	 */
	public ODIEssbaseMetaWriter(ODIEssbaseConnection connection)
			throws ODIHAppException {
		super(connection);
	}

	/**
	 * Validates the rules file, the rule separator and the restructure option,
	 * then creates the temporary data file.
	 * 
	 * @param loadOptions
	 *            Map of load options
	 */
	protected void validateLoadOptions(Map loadOptions) throws ODIHAppException {
		// rules file required
		if (rulesFileName == null || rulesFileName.trim().equals("")) {

			String message = MessageFormat.format(
					Messages.getMessage("INVALID_LOAD_OPTION"), new String[] {
							rulesFileName,
							"RULES_FILE" });
			throw new ODIEssbaseException(message);
		}

		// rule separator required
		if (ruleSeparator == null) {
			String message = MessageFormat.format(
					Messages.getMessage("INVALID_LOAD_OPTION"), new String[] {
							ruleSeparator,
							"RULE_SEPARATOR" });
			throw new ODIEssbaseException(message);
		}

		// Validate the database restructure option.
		// This is a restricted list of Strings that matches the
		// EssRestructureOption Enum values.
		restructureDatabase = (String) loadOptions
				.get("RESTRUCTURE_DATABASE");
		// Only null or a name outside validRestructOptions is rejected. The name is kept with its
		// original case, and getRestructureOption matches it case-insensitively.
		restructureDatabase = validateRestructureDatabase(restructureDatabase);
		this.logInfo(MessageFormat.format(
				Messages.getMessage("LOAD_OPTION"), new String[] {
						"RESTRUCTURE_DATABASE",
						restructureDatabase }));

		try {
			// Create the temporary data file ...
			dataFile = File.createTempFile("EssData", ".txt");
			if (essbaseApplication.isUnicode()) {
				dataFileWriter = new PrintWriter(new OutputStreamWriter(
						new FileOutputStream(dataFile), "UTF8"));
			} else {
				dataFileWriter = new PrintWriter(new FileWriter(dataFile));
			}
		} catch (Exception e) {
			throw new ODIEssbaseException(e.getMessage(), e);
		}
	}

	/**
	 * Writes the data to a file with the rule separator after each field.
	 * Executes the BuildDimension SDK call with the data file and rules file.
	 * 
	 * @param resultSet
	 *            The IncomingData source
	 * @return Everything is put into an ODIStatistics object which is returned
	 * @see com.brinera.odi.common.ODIStatistics
	 */

	public ODIStatistics loadData(ResultSet resultSet) throws ODIHAppException {
		this.logInfo(Messages.getMessage("BEGIN_LOAD"));

		try {
			resultSetCols = this.getResultSetColumns(resultSet);

			if (essbaseApplication.isUnicode()) {
				// The byte order mark must come before the first record, because it is only
				// meaningful at the very start of the UTF-8 file.
				writeBOM();
			}
			
			while (resultSet.next()) {
				// now transform the results to a row
				String[] row = new String[resultSetCols.length];

				for (int column = 0; column < resultSetCols.length; column++) {
					// JDBC columns are 1-based, so field 0 comes from column 1. A null column
					// becomes an empty field in writeRecord.
					row[column] = resultSet.getString(column + 1);
				}
				
				this.writeRecord(row);
				
				// This counts rows written to the file, not members Essbase accepts. Rejections
				// show up later in errorCount.
				incrementSuccessCount();
			}

			// The file must be flushed and closed before buildDimension reads it, or trailing
			// records could still be buffered.
			dataFileWriter.flush();
			dataFileWriter.close();

			// delete errFile if present
			try {
				// A leftover error file from an earlier run would make checkForErrors report its
				// rejections as this run's.
				File file = new File(errorFileName);
				if (file.exists())
					file.delete();
			} catch (Exception ex) {
			}

			// for prior to Essbase 9.3 do not use the
			// parameter EssRestructureOption for buildDimension
			boolean bValidServVersion = true;
			String version = essbaseConnection.getEssbaseServerVersion();
			// For "9.2.0", major 9 and minor 2 mean no restructure option is passed (null). For
			// "11.1.2", the option is passed. A version with no dot only logs a warning and keeps
			// the option. A non-numeric part makes parseInt throw, and the outer catch wraps that.
			String[] vers = version.split("\\.");

			if (vers.length < 2) {
				this
						.logWarning("Unable to get the correct version from essbase");
			} else {
				int serverMajor = Integer.parseInt(vers[0]);
				int serverMinor = Integer.parseInt(vers[1]);

				if (serverMajor < 9 || ((serverMajor == 9) && (serverMinor < 3))) {
					this
							.logWarning(Messages
									.getMessage("RESTRUCTURE_OPTION_NOT_SUPPORTED"));
					bValidServVersion = false;
				}
			}

			// Build the dimension
			essbaseApplication.buildDimension(dataFile.getAbsolutePath(),
					rulesFileName, errorFileName,
					(bValidServVersion) ? getRestructureOption(restructureDatabase)
							: null);

			// This is only a warning. The load still returns statistics instead of failing.
			if (checkForErrors(errorFileName)) {
				this.logWarning(Messages.getMessage("METADATA_LOAD_ERRORS"));
			}

			this.logInfo(getStatistics().toString());
		} catch (Exception exception) {
			this.logError(MessageFormat.format(Messages
					.getMessage("ERROR_DURING_LOAD"), new Object[] { exception }));
			throw new ODIEssbaseException(exception.getMessage(), exception);
		} finally {
			this.logInfo(Messages.getMessage("END_LOAD"));
			// This runs on success and on failure, so the temporary data file is always deleted
			// once loading starts.
			endLoad();
		}

		return getStatistics();
	}

	public void endLoad() throws ODIHAppException {
		super.endLoad();
		dataFileWriter.close();
		dataFile.delete();
	}

	/**
	 * Writes a data row to the intermediate file. A rule separator is appended
	 * after each field of data.
	 * 
	 * @param data
	 *            A row of data
	 */
	private void writeRecord(String[] data) {

		StringBuffer line = new StringBuffer(1024);

		for (int i = 0; i < data.length; i++) {
			if (data[i] != null)
				line.append(data[i]);

			// i is always below data.length here, so every field, including the last, is followed
			// by the separator. For example, {"A", null, "C"} with "," becomes "A,,C,".
			if (i < data.length)
				line.append(ruleSeparator);
		}

		dataFileWriter.print(line);
		dataFileWriter.print("\n");
	}

	private void writeBOM() {
		dataFileWriter.print(BOM);
	}

	/**
	 * Validate the option picked by user.
	 * 
	 * @param strRestructOption
	 *            The restructure option specified by the user
	 * @return The valid restructure option
	 * @throws ODIHAppException
	 */

	private String validateRestructureDatabase(String strRestructOption)
			throws ODIHAppException {
		boolean valid = false;

		if (strRestructOption == null) {
			String message = MessageFormat.format(Messages
					.getMessage("INVALID_RESTRUCTURE_OPTION"), new String[] {
					strRestructOption, getValidRestructureOptionsAsString() });
			throw new ODIEssbaseException(message);
		}

		for (int i = 0; i < validRestructOptions.length; i++) {
			// The comparison ignores case, so "keep_all_data" passes validation.
			if (strRestructOption.equalsIgnoreCase(validRestructOptions[i])) {
				valid = true;
				break;
			}
		}

		if (valid) {
			return strRestructOption;
		} else {
			String message = MessageFormat.format(Messages
					.getMessage("INVALID_RESTRUCTURE_OPTION"), new String[] {
					strRestructOption, getValidRestructureOptionsAsString() });
			throw new ODIEssbaseException(message);
		}
	}

	/**
	 * Convert a valid restructureDatabase String value to an EEssRestructure
	 * Option. If the value in invalid the default restructure option is
	 * returned.
	 * 
	 * @param strDbOption
	 *            The database restructure option
	 */
	private IEssCube.EEssRestructureOption getRestructureOption(String strDbOption) {
		// Indicate to Essbase the default restructure option.
		IEssCube.EEssRestructureOption dbOption = IEssCube.EEssRestructureOption.KEEP_ALL_DATA;

		// Convert the database option name to an EEssRestructureOption
		if (strDbOption.equalsIgnoreCase(KEEP_LEVEL0_DATA)) {
			dbOption = IEssCube.EEssRestructureOption.KEEP_ONLY_LEVEL0_DATA;
		} else if (strDbOption.equalsIgnoreCase(KEEP_ALL_DATA)) {
			dbOption = IEssCube.EEssRestructureOption.KEEP_ALL_DATA;
		} else if (strDbOption.equalsIgnoreCase(DISCARD_ALL_DATA)) {
			dbOption = IEssCube.EEssRestructureOption.DISCARD_ALL_DATA;
		} else if (strDbOption.equalsIgnoreCase(KEEP_INPUT_DATA)) {
			dbOption = IEssCube.EEssRestructureOption.KEEP_ONLY_INPUT_DATA;
		}

		return dbOption;
	}

	/**
	 * Constructs a valid restructure options list as a string
	 * 
	 * @return Converts a list of VALID_RESTRUCTURE_OPTIONS to a string
	 */
	private String getValidRestructureOptionsAsString() {
		// This produces "KEEP_ALL_DATA,DISCARD_ALL_DATA,KEEP_INPUT_DATA,KEEP_LEVEL0_DATA", with no
		// trailing comma.
		StringBuffer optionList = new StringBuffer();

		for (int i = 0; i < validRestructOptions.length; i++) {
			optionList.append(validRestructOptions[i]);
			if (i < validRestructOptions.length - 1)
				optionList.append(",");
		}

		return optionList.toString();
	}

	

	private boolean checkForErrors(String errFile) {

		boolean bErrorFound = false;

		try {
			File file = new File(errFile);

			// A missing file has length 0. FileReader then throws, the exception is swallowed, the
			// result is false and errorCount is left as it was.
			if (file.length() > 0)
				bErrorFound = true;

			BufferedReader br = new BufferedReader(new FileReader(file));

			String sLine;
			int iLineCount = 0;

			while ((sLine = br.readLine()) != null) {
				iLineCount++;
			}

			br.close();
			// each rejected record takes two lines in the error file
			this.errorCount = iLineCount / 2;
		} catch (Exception ex) {
		}

		return bErrorFound;
	}
}
