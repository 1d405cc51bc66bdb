package com.brinera.odi.connection;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.common.i18n.CommonMessages;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * This class provides a framework for building an application reader component
 * for the hyperion application development kit for ODI. The logging methods are
 * connected to the logger depending on the logEnabled flag.
 * 
 */
public abstract class AbstractHypAppReader implements IHypAppReader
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
	protected long maxErrorCount = 0;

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

	/** The log enabled. holds if logging is enabled for this reader */
	protected boolean logEnabled = false;

	/** The log pattern. */
	private String logPattern = "%d %-5p [%t]: %m%n";

	/** The success count. */
	protected long successCount = 0;

	/** The error count. */
	protected long errorCount = 0;

	private static final char ERROR_CHAR = '\uFFFF';

	/**
	 * @see com.brinera.odi.connection.IHypAppReader#beginExtract(java.util.Map)
	 */
	public void beginExtract(Map options) throws ODIHAppException
	{
		// LOG_ENABLED is required; a missing entry throws NullPointerException at unboxing.
		logEnabled = ((Boolean) options.get("LOG_ENABLED")).booleanValue();
		String logFileName = (String) options.get("LOG_FILE_NAME");
		if (options.get("MAXIMUM_ERRORS_ALLOWED") != null)
		{
			// A value of zero or below disables the error limit in incrementErrorCount.
			maxErrorCount = ((Integer) options.get("MAXIMUM_ERRORS_ALLOWED")).intValue();
		}
		if(options.get("LOG_ERRORS") != null)
		{
			logErrors = ((Boolean) options.get("LOG_ERRORS")).booleanValue();
		}

		errorFileName = (String) options.get("ERROR_LOG_FILENAME");
		try
		{
			if (logEnabled)
			{
				PatternLayout layout = new PatternLayout(logPattern);
				// The log file is opened in append mode, so repeated runs accumulate in the same
				// file.
				FileAppender appender = new FileAppender(layout, logFileName, true);
				appender.activateOptions();
				// The logger is keyed by the log file name, so readers sharing a file name share
				// one logger and its appenders.
				logger = Logger.getLogger(logFileName);
				logger.setLevel(Level.ALL);
				logger.addAppender(appender);
			}
			if (logErrors)
			{
				// ERR_LOG_HEADER_ROW is required once LOG_ERRORS is true; a missing entry throws
				// NullPointerException.
				logHeader = ((Boolean) options.get("ERR_LOG_HEADER_ROW")).booleanValue();
				if (errorFileName != null && !errorFileName.equals(""))
				{
					// The error file is truncated on each run, and with no file name errorWriter
					// stays null and error records are silently dropped.
					errorWriter = new PrintWriter(new FileWriter(errorFileName));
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
			// Only I/O failures from opening the log or error file are wrapped here.
			throw new ODIHAppException(e.getMessage());
		}
	}

	/**
	 * @see com.brinera.odi.connection.IHypAppReader#extract()
	 */
	public abstract ODIStatistics extract() throws ODIHAppException;

	/**
	 * @see com.brinera.odi.connection.IHypAppReader#endExtract()
	 */
	public void endExtract() throws ODIHAppException
	{
		if (logger != null)
		{
			// Removing appenders matters because loggers are shared by name and would otherwise
			// keep writing on the next run.
			logger.removeAllAppenders();
		}
		if (errorWriter != null)
		{
			errorWriter.flush();
			errorWriter.close();
		}
	}

	/**
	 * Handles writing all the messages to the log file. This method does not
	 * write anything if logging is disabled.
	 * 
	 * @param msg
	 *            String the message to be logged
	 * @param t
	 *            Throwable the exception that caused the log message
	 */
	public void log(String msg, Throwable t)
	{
		// Only the stack frames are logged, not the exception's own message, and a null t throws
		// NullPointerException.
		logError(msg + " " + Arrays.toString(t.getStackTrace()));
	}

	/**
	 * Logs information messages
	 * 
	 * @param msg
	 *            String the message to be logged
	 */
	public void logInfo(String msg)
	{
		log(INFO, msg, null);
	}

	/**
	 * Logs error messages
	 * 
	 * @param msg
	 *            String the message to be logged (this method does not take a
	 *            Throwable instance.
	 */
	public void logError(String msg)
	{
		log(ERROR, msg, null);
	}

	/**
	 * Logs error messages and the exception that caused the message
	 * 
	 * @param msg
	 *            String the message to be logged
	 * @param t
	 *            Throwable the exception that caused the log message
	 */
	public void logError(String msg, Throwable t)
	{
		log(ERROR, msg, t);
	}

	/**
	 * Logs warning messages
	 * 
	 * @param msg
	 *            String the message to be logged
	 */
	public void logWarning(String msg)
	{
		log(WARNING, msg, null);
	}

	/**
	 * Logs debug messages
	 * 
	 * @param msg
	 *            String the message to be logged
	 */
	public void logDebug(String msg)
	{
		log(DEBUG, msg, null);
	}

	/**
	 * Logs fatal messages
	 * 
	 * @param msg
	 *            String the message to be logged
	 */
	public void logFatal(String msg)
	{
		log(FATAL, msg, null);
	}

	/**
	 * Logs fatal messages
	 * 
	 * @param msg
	 *            String the message to be logged
	 */
	public void logFatal(String msg, Throwable t)
	{
		log(FATAL, msg, t);
	}

	/**
	 * this method is used internally to log messages based on the log level and
	 * if logging is enabled
	 * 
	 * @param level
	 *            int the level of logging required
	 * @param msg
	 *            String the message to be logged
	 * @param t
	 *            Throwable the exception that caused the log message
	 */
	private void log(int level, String msg, Throwable t)
	{
		// All logging is a no-op until beginExtract has run with LOG_ENABLED true.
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
	 * an array containing the column names along with the status id
	 * 
	 * @return String[] the error file header column names
	 */
	protected abstract String[] getErrorFileHeader();

	protected void incrementSuccessCount()
	{
		successCount++;
	}

	/**
	 * this method increments the error count
	 * @throws ODIHAppException if the max number of errors are reached
	 */
	public void incrementErrorCount() throws ODIHAppException
	{
		errorCount++;
		// The limit trips on the error that reaches the count, so a limit of 3 stops on the third
		// error.
		if (maxErrorCount > 0 && errorCount >= maxErrorCount)
		{
			throw new ODIHAppException(CommonMessages.getMessage("MAX_ERRORS_REACHED"));
		}

	}

	/**
	 * Logs a record for which an error occurred.
	 * 
	 * @param row
	 *            Object[] the data row that caused the error.
	 * @param reason
	 *            String the reason for the failure.
	 */
	public void logErrorRecord(Object[] row, String reason)
	{
		if (!logErrors)
		{
			return;
		}
		// The header is written at most once per reader, before the first error record.
		if (logHeader && !headerLogged && errorWriter != null)
		{
			String[] colNames = getErrorFileHeader();
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < colNames.length; j++)
			{
				sb.append(colNames[j]);
				sb.append(colDelimiter);
			}
			// Header columns each get a trailing delimiter, then the reason column ends the row.
			sb.append(ERROR_REASON);
			sb.append(rowDelimiter);
			errorWriter.print(sb.toString());
			errorWriter.flush();
			headerLogged = true;
		}

		if (errorWriter != null)
		{
			StringBuffer errorMessage = new StringBuffer(1024);
			for (int i = 0; i < row.length; i++)
			{
				// A null cell still emits its column delimiter, so column positions stay aligned.
				if (row[i] != null)
				{
					if (appendTextDelimter)
					{
						errorMessage.append(textDelimiter);
					}
					errorMessage.append(row[i]);
					if (appendTextDelimter)
					{
						errorMessage.append(textDelimiter);
					}
				}
				errorMessage.append(colDelimiter);
			}
			if (appendTextDelimter)
			{
				errorMessage.append(textDelimiter);
			}
			errorMessage.append(reason);
			if (appendTextDelimter)
			{
				errorMessage.append(textDelimiter);
			}
			errorMessage.append(rowDelimiter);
			errorWriter.print(errorMessage.toString());
			errorWriter.flush();
		}

	}

	/**
	 * this method parses a delimiter string to turn it into a character. The
	 * formats accepted are: 1. a simple string without escape (', tab, A) 2. a
	 * string with a prepended escape character (\n) 3. a string with a
	 * prepended hexadecimal value (0x5c) 4. multiple combinations of the above
	 * (\t A 0x5c)
	 * 
	 * @param delimiterStr
	 *            String the delimiter to be parsed.
	 * @return String the parsed character. returns null on error.
	 */
	private String parseDelimiter(String delimiterStr)
	{
		// A null return tells beginExtract the option is invalid.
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
			// Two characters without a leading backslash are taken literally, for example "ab".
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
			// Reaching here with buff null is impossible, since the break path always leaves
			// escape true.
			return buff.toString();

		}
		return null;
	}

	/**
	 * gets the ascii character for the character escaped in the input
	 * 
	 * @param c
	 *            char the input escaped character
	 * @return char the escaped character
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
	 * get a delimiter character from its hexadecimal value. this can contain
	 * multiple hex values
	 * 
	 * @param input
	 *            String the input hexadecimal list
	 * @return String the underlying character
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
			// Each "0x" starts one code unit: "0x0D0x0A" yields two characters, 0x0D then 0x0A.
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
				// Values above 0xFFFF are truncated by the char cast, and an empty piece such as a
				// bare "0x" fails parsing and returns null.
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
