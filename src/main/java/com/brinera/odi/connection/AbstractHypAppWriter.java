package com.brinera.odi.connection;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.common.i18n.CommonMessages;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * This class provides a framework for building an application writer component
 * for the hyperion application development kit for ODI. It also provides some
 * common methods to be used by writers. The logging methods are connected to
 * the logger depending on the logEnabled flag.
 * 
 * @see IHypAppWriter
 */
public abstract class AbstractHypAppWriter implements IHypAppWriter
{
	/** used in log method to log fatal messages */
	public static final int FATAL = 0;
	/** used in log method to log error messages */
	public static final int ERROR = 1;
	/** used in log method to log warning messages */
	public static final int WARNING = 2;
	/** used in log method to log information messages */
	public static final int INFO = 3;
	/** used in log method to log debug messages */
	public static final int DEBUG = 4;

	/** The logger. */
	protected Logger logger = null;
	/** The error writer. */
	protected PrintWriter errorWriter = null;

	/** The max error count. */
	protected long maxErrorCount = 1;

	/** The log errors. */
	protected boolean logErrors = false;

	/** The error file name. */
	protected String errorFileName = null;

	/** The col delimiter. */
	protected String colDelimiter = ",";

	/** The row delimiter. */
	protected String rowDelimiter = "\r\n";

	/** The text delimiter. */
	protected String textDelimiter = "";

	/** The append text delimter. */
	protected boolean appendTextDelimter = false;

	/** The Constant ERROR_REASON. */
	protected final String ERROR_REASON = "Error_Reason";

	/** The header logged. */
	protected boolean headerLogged = false;

	/** The log header. */
	protected boolean logHeader = false;

	/** Indicates if error records are to be written to the task log */
	protected boolean singleLogErrorFile = false;

	/**
	 * The error file is written in this encoding regardless of the platform default.
	 */
	protected final String ENCODING = "UTF-8";

	/** The log enabled. holds if logging is enabled for this writer */
	protected boolean logEnabled = false;

	/** The log pattern. */
	private String logPattern = "%d %-5p [%t]: %m%n";

	/** The success count. */
	protected long successCount = 0;
	/** The error count. */
	protected long errorCount = 0;

	private static final char ERROR_CHAR = '\uFFFF';

	/**
	 * gets application specific properties.
	 * 
	 * @param options
	 *            Map a map of properties passed on by ODI.
	 * @throws ODIHAppException
	 *             if any of the properties cannot be found or are invalid
	 * @see com.brinera.odi.connection.IHypAppWriter#beginLoad(java.util.Map)
	 */
	public void beginLoad(Map options) throws ODIHAppException
	{
		// LOG_ENABLED is required; a missing entry throws NullPointerException at unboxing.
		logEnabled = ((Boolean) options.get("LOG_ENABLED")).booleanValue();
		String logFileName = (String) options.get("LOG_FILE_NAME");

		if (options.get("LOG_ERRORS") != null)
		{
			logErrors = ((Boolean) options.get("LOG_ERRORS")).booleanValue();
		}
		errorFileName = (String) options.get("ERROR_LOG_FILENAME");
		// if the error file is the log file, and that log is written
		singleLogErrorFile = (logEnabled && errorFileName != null && logFileName != null && errorFileName.equalsIgnoreCase(logFileName));

		try
		{
			if (logEnabled)
			{
				PatternLayout layout = new PatternLayout(logPattern);
				// The log file is opened in append mode, so repeated runs accumulate in the same
				// file.
				FileAppender appender = new FileAppender(layout, logFileName, true);
				appender.activateOptions();
				// The logger is keyed by the log file name, so writers sharing a file name share
				// one logger and its appenders.
				logger = Logger.getLogger(logFileName);
				logger.setLevel(Level.ALL);
				logger.addAppender(appender);
			}

			// get maximum errors allowed
			if (options.get("MAXIMUM_ERRORS_ALLOWED") != null)
			{
				maxErrorCount = ((Integer) options.get("MAXIMUM_ERRORS_ALLOWED")).intValue();
				// A negative limit falls back to 1; the warnings below are only seen if logging
				// was enabled above.
				if (maxErrorCount < 0)
				{
					maxErrorCount = 1;
					logWarning(MessageFormat.format(CommonMessages.getMessage("INVALID_LOAD_OPTION"),
							options.get("MAXIMUM_ERRORS_ALLOWED").toString(), "MAXIMUM_ERRORS_ALLOWED"));
					logWarning(MessageFormat.format(CommonMessages.getMessage("USING_DEFAULT_LOAD_OPTION"),
							"MAXIMUM_ERRORS_ALLOWED", maxErrorCount + ""));
				}
			}

			if (logErrors)
			{
				// ERR_LOG_HEADER_ROW is required once LOG_ERRORS is true; a missing entry throws
				// NullPointerException.
				logHeader = ((Boolean) options.get("ERR_LOG_HEADER_ROW")).booleanValue();

				// When the error file is the log file, no second stream is opened on it and error
				// rows go through the logger instead.
				if (errorFileName != null && !errorFileName.equals("") && !(singleLogErrorFile))
				{
					// The error file is truncated on each run.
					FileOutputStream outStream = new FileOutputStream(errorFileName, false);
					OutputStreamWriter out = new OutputStreamWriter(outStream, ENCODING);
					errorWriter = new PrintWriter(out);
				}

				colDelimiter = parseDelimiter((String) options.get("ERR_COL_DELIMITER"));
				if (colDelimiter == null)
				{
					throw new ODIHAppException(CommonMessages.getMessage("INVALID_COLUMN_DELIMITER"));
				}

				rowDelimiter = parseDelimiter((String) options.get("ERR_ROW_DELIMITER"));
				if (rowDelimiter == null)
				{
					throw new ODIHAppException(CommonMessages.getMessage("INVALID_ROW_DELIMITER"));
				}

				// Equal delimiters would make error rows impossible to split back into columns.
				if (colDelimiter.equals(rowDelimiter))
				{
					throw new ODIHAppException(CommonMessages.getMessage("ROW_COLUMN_DELIMITER_SAME"));
				}

				textDelimiter = parseDelimiter((String) options.get("ERR_TEXT_DELIMITER"));
				// An empty or unparseable text delimiter just turns quoting off instead of
				// failing.
				if (textDelimiter == null || textDelimiter.equals(""))
				{
					appendTextDelimter = false;
				}
				else
				{
					appendTextDelimter = true;
				}

			}
		}
		catch (IOException e)
		{
			if (logErrors)
			{
				logError(e + "");
			}

			// if errors were specified then the outputstream must be closed
			endLoad();
			throw new ODIHAppException(e.getMessage());
		}
		catch (ODIHAppException e)
		{
			// a refused delimiter: the error file and the log appender are closed too (not by the
			// subclasses' endLoad, whose load has not begun)
			if (errorWriter != null)
			{
				errorWriter.close();
			}
			if (logger != null)
			{
				logger.removeAllAppenders();
			}
			throw e;
		}

	}

	/**
	 * Load a data batch into the target application.
	 * @param rs ResultSet the data to be loaded
	 * @return ODIStatistics statistics on the records
	 * @throws ODIHAppException if any error occurs during the load process
	 */
	public abstract ODIStatistics loadData (ResultSet rs) throws ODIHAppException;
	

	/**
	 * @see com.brinera.odi.connection.IHypAppWriter#endLoad()
	 */
	public void endLoad() throws ODIHAppException
	{
		if (logger != null)
		{
			logger.removeAllAppenders();
		}
		if (errorWriter != null)
		{
			errorWriter.flush();
			errorWriter.close();
		}
	}

	protected abstract String[] getErrorFileHeader();

	/**
	 * extracts columns from the dataset
	 * @param rs ResultSet the dataset retrieved from ODI
	 * @return String[] the column names
	 * @throws SQLException is thrown when an error occurs extracting column names
	 */
	protected String[] getResultSetColumns(ResultSet rs) throws SQLException
	{
		ResultSetMetaData rsmd = rs.getMetaData();
		int numColumns = rsmd.getColumnCount();
		String[] columns = new String[numColumns];
		for (int i = 0; i < numColumns; i++)
		{
			// JDBC column indexes are one-based while the array is zero-based.
			columns[i] = rsmd.getColumnName(i+1);
		}
		return columns;
	}
	
	/**
	 * this method increments the success count
	 */
	protected void incrementSuccessCount()
	{
		successCount++;
	}

	/**
	 * this method increments the error count
	 * @throws ODIHAppException if the max number of errors are reached
	 */
	protected void incrementErrorCount() throws ODIHAppException
	{
		errorCount++;
		// Unlike the reader, the limit trips only after it is exceeded: with a limit of 1 the
		// second error stops the load.
		if (maxErrorCount > 0 && errorCount > maxErrorCount)
		{
			throw new ODIHAppException(CommonMessages.getMessage("MAX_ERRORS_REACHED"));
		}

	}

	
	protected void log(String msg, Throwable t)
	{
		// Only the stack frames are logged, not the exception's own message, and a null t throws
		// NullPointerException.
		logError(msg + " " + Arrays.toString(t.getStackTrace()));
	}

	protected void logInfo(String msg)
	{
		log(INFO, msg, null);
	}

	protected void logError(String msg)
	{
		log(ERROR, msg, null);
	}

	protected void logError(String msg, Throwable t)
	{
		log(ERROR, msg, t);
	}

	protected void logWarning(String msg)
	{
		log(WARNING, msg, null);
	}

	protected void logDebug(String msg)
	{
		log(DEBUG, msg, null);
	}

	protected void logFatal(String msg)
	{
		log(FATAL, msg, null);
	}

	protected void logFatal(String msg, Throwable t)
	{
		log(FATAL, msg, t);
	}
	
	/**
	 * this method is used internally to log messages based on the log level and
	 * if logging is enabled
	 * 
	 * @param level
	 *            the level of logging required
	 * @param msg
	 *            the message to be logged
	 * @param t
	 *            the exception that caused the log message
	 */
	private void log(int level, String msg, Throwable t)
	{
		// All logging is a no-op until beginLoad has run with LOG_ENABLED true.
		if (!logEnabled || logger == null)
		{
			return;
		}
		switch (level)
		{
		case ERROR:
			if (t != null)
			{
				logger.error(msg, t);
			}
			else
			{
				logger.error(msg);
			}
			break;
		case INFO:
			logger.info(msg);
			break;
		case DEBUG:
			logger.debug(msg);
			break;
		case WARNING:
			logger.warn(msg);
			break;
		case FATAL:
			if (t != null)
			{
				logger.fatal(msg, t);
			}
			else
			{
				logger.fatal(msg);
			}
			break;
		}
	}

	/**
	 * Log error record.
	 * 
	 * @param row
	 *            String[] the record being logged
	 * @param reason
	 *            String the reason for the error
	 */
	protected void logErrorRecord(String[] row, String reason)
	{
		if (!logErrors)
		{
			return;
		}
		// The header is written at most once per writer, either to the error file or to the shared
		// log.
		if (logHeader && !headerLogged && (errorWriter != null || singleLogErrorFile))
		{
			String[] colNames = getErrorFileHeader();
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < colNames.length; j++)
			{
				sb.append(colNames[j]);
				sb.append(colDelimiter);
			}
			sb.append(ERROR_REASON);
			sb.append(rowDelimiter);
			if (errorWriter != null)
			{
				errorWriter.print(sb.toString());
				errorWriter.flush();
			}
			else if (singleLogErrorFile)
			{
				logger.info(sb.toString());
			}

			headerLogged = true;
		}

		if (errorWriter != null || singleLogErrorFile)
		{
			StringBuffer sb = new StringBuffer(1024);
			for (int j = 0; j < row.length; j++)
			{
				// A null cell still emits its column delimiter, so column positions stay aligned.
				if (row[j] != null)
				{
					if (appendTextDelimter)
					{
						sb.append(textDelimiter);
					}
					sb.append(row[j]);
					if (appendTextDelimter)
					{
						sb.append(textDelimiter);
					}
				}
				sb.append(colDelimiter);
			}
			if (appendTextDelimter)
			{
				sb.append(textDelimiter);
			}
			sb.append(reason);
			if (appendTextDelimter)
			{
				sb.append(textDelimiter);
			}
			sb.append(rowDelimiter);

			if (errorWriter != null)
			{
				errorWriter.print(sb.toString());
				errorWriter.flush();
			}
			else if (singleLogErrorFile)
			{
				logger.info(sb.toString());
			}

		}

	}

	/**
	 * this method parses a delimiter string to turn it into a character. The formats accepted are: 1. a
	 * simple string without escape (', tab, A) 2. a string with a prepended escape character (\n) 3. a
	 * string with a prepended hexadecimal value (0x5c) 4. multiple combinations of the above (\t A
	 * 0x5c)
	 * 
	 * @param delimiterStr
	 *            the delimiter to be parsed.
	 * 
	 * @return the parsed character. returns null on error.
	 */
	private String parseDelimiter(String delimiterStr)
	{
		if (delimiterStr == null)
		{
			return null;
		}

		// hex code
		if (delimiterStr.startsWith("0x"))
		{
			return getHexDelimiter(delimiterStr);
		}

		// A one-character string, or an empty one, is returned as is.
		char delim[] = delimiterStr.toCharArray();
		// if delimiter is a non-empty simple string then return it
		if (delim.length < 2)
		{
			return delimiterStr;
		}

		// check if escape character
		if (delim.length == 2)
		{
			// Two characters without a leading backslash are taken literally.
			if (delim[0] == '\\')
			{
				char escapeChar = getEscapeChar(delim[1]);
				if (escapeChar != ERROR_CHAR)
				{
					return "" + escapeChar;
				}
				else
				{
					return null;
				}
			}
			else
			{
				return delimiterStr;
			}
		}
		else if (delim.length > 2)
		{
			// Escapes are resolved in place: "a\tb" becomes a, tab, b; an unknown escape aborts
			// with null.
			boolean escape = false;
			StringBuffer buff = new StringBuffer(delim.length);
			char escapeChar = 0;
			for (int i = 0; i < delim.length; i++)
			{
				if (escape)
				{
					escapeChar = getEscapeChar(delim[i]);
					if (escapeChar != ERROR_CHAR)
					{
						buff.append(escapeChar);
					}
					else
					{
						buff = null;
						break;
					}
				}
				else
				{
					if (delim[i] != '\\')
					{
						buff.append(delim[i]);
					}
				}
				// A backslash after a backslash is consumed as an escaped backslash and does not
				// start a new escape.
				escape = (delim[i] == '\\' && !escape);
			}
			// A trailing unpaired backslash is rejected.
			if (escape)
			{
				return null;
			}
			return buff.toString();

		}
		return null;
	}

	/**
	 * gets the ascii character for the character escaped in the input
	 * 
	 * @param c
	 *            the input escaped character
	 * @return the escaped character
	 */
	private char getEscapeChar(char c)
	{
		switch (c)
		{
		case 'n':
			return '\n';
		case 'r':
			return '\r';
		case 't':
			return '\t';
		case '\\':
			return '\\';
		case '\'':
			return '\'';
		case '"':
			return '"';
		case '0':
			return '\0';
		}
		// Unknown escapes return the sentinel character, which the parser treats as an error.
		return ERROR_CHAR;
	}

	/**
	 * get a delimiter character from its hexadecimal value. this can contain multiple hex values
	 * 
	 * @param input
	 *            the input hexadecimal list
	 * @return the underlying character
	 */
	private String getHexDelimiter(String input)
	{
		int prevEnd = 0;
		prevEnd = input.indexOf("0x");
		int end = 0;
		String substr = "";
		String result = "";
		while (end != -1)
		{
			// Each "0x" starts one code unit: "0x2C0x20" yields a comma then a space.
			end = input.indexOf("0x", prevEnd + 2);
			if (end == -1)
			{
				substr = input.substring(prevEnd + 2);
			}
			else
			{
				substr = input.substring(prevEnd + 2, end);
				prevEnd = end;
			}
			try
			{
				// Values above 0xFFFF are truncated by the char cast, and an empty piece fails
				// parsing and returns null.
				char substrChar = (char) Integer.parseInt(substr, 16);
				result = result + substrChar;
			}
			catch (NumberFormatException nfe)
			{
				return null;
			}
		}
		if (!result.equals(""))
		{
			return result;
		}
		return null;
	}

}
