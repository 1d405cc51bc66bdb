package com.brinera.odi.essbase.wrapper;

import com.essbase.api.base.EssException;
import com.brinera.odi.essbase.ODIEssbaseException;
import com.brinera.odi.essbase.i18n.Messages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;

/**
 * Runs a report script on the cube and reads its output: the first line names the columns (the
 * row dimensions, then the column members), each later line holds the row members and their
 * values. Every source column must name one of those columns ("_" may stand for a space);
 * numeric source columns get Double values, and a value that is not a number (#Missing) gives
 * null. Each next() returns a new record.
 */
public class EssbaseReportDataIterator extends EssbaseDataIterator {

	private BufferedReader output;
	private StringRecordParser parser;
	private int[] fieldOfColumn;
	private int fieldCount;
	private String currentLine;

	public void init() throws ODIEssbaseException {
		try {
			// The whole script is read and decoded as UTF-8, and the whole report output is held
			// in memory as one string.
			String script = new String(Files.readAllBytes(Paths.get(queryFile)), "UTF-8");
			output = new BufferedReader(new StringReader(essApplication.getCube().report(script)));
			parser = new StringRecordParser(rowTerminator, colDelimiter, textDelimiter);
			// A report with no output is parsed as an empty line instead of failing here.
			String headerLine = output.readLine();
			String[] header = parser.parseTextDelimitedRecord(headerLine == null ? "" : headerLine);
			fieldCount = header.length;
			fieldOfColumn = new int[srcMetaData.getColumnCount()];
			for (int i = 0; i < fieldOfColumn.length; i++) {
				String columnName = srcMetaData.getColumnName(i + 1);
				fieldOfColumn[i] = -1;
				// The first match wins. Case is ignored, and underscores may stand for spaces:
				// Market_Region matches "Market Region".
				for (int j = 0; j < header.length && fieldOfColumn[i] < 0; j++) {
					if (header[j].equalsIgnoreCase(columnName) || header[j].equalsIgnoreCase(columnName.replace('_', ' ').trim())) {
						fieldOfColumn[i] = j;
					}
				}
				if (fieldOfColumn[i] < 0) {
					throw new ODIEssbaseException(MessageFormat.format(Messages.getMessage("COLUMN_NAME_DIMENSION_MISMATCH"),
							new Object[] { columnName }));
				}
			}
		} catch (IOException e) {
			throw new ODIEssbaseException(Messages.getMessage("ERROR_READING_DATA_FILE"), e);
		} catch (EssException e) {
			throw new ODIEssbaseException(e.getLocalizedMessage(), e);
		} catch (SQLException e) {
			throw new ODIEssbaseException(e.getLocalizedMessage(), e);
		}
	}

	public boolean hasNext() {
		try {
			// Blank lines are skipped. currentLine holds a line that has been read but not yet
			// returned, so repeated hasNext() calls consume nothing.
			while (currentLine == null || currentLine.trim().length() == 0) {
				currentLine = output.readLine();
				if (currentLine == null) {
					return false;
				}
			}
			return true;
		} catch (IOException e) {
			throw new EssbaseRecordFetchException(Messages.getMessage("ERROR_READING_DATA_FILE"), e);
		}
	}

	public Object next() {
		if (!hasNext()) {
			throw new EssbaseRecordFetchException(Messages.getMessage("END_OF_RECORDS"));
		}
		try {
			String[] fields = parser.parseTextDelimitedRecord(currentLine);
			// A line with fewer fields than the header is an error; extra fields are ignored.
			if (fields.length < fieldCount) {
				throw new EssbaseRecordFetchException(MessageFormat.format(Messages.getMessage("INSUFFICIENT_COL_COUNT_IN_SCRIPT"),
						new Object[] { currentLine }));
			}
			// Cleared only after the field count check, so a short line is not consumed and
			// hasNext() still offers it.
			currentLine = null;
			Object[] record = new Object[fieldOfColumn.length];
			for (int i = 0; i < record.length; i++) {
				record[i] = fields[fieldOfColumn[i]];
				// Numeric columns get a Double. Text that does not parse, such as #Missing,
				// becomes null rather than an error. All other columns keep the raw string.
				int type = srcMetaData.getColumnType(i + 1);
				if (type == Types.NUMERIC || type == Types.DECIMAL || type == Types.DOUBLE || type == Types.REAL
						|| type == Types.FLOAT) {
					try {
						record[i] = new Double(fields[fieldOfColumn[i]]);
					} catch (NumberFormatException e) {
						record[i] = null;
					}
				}
			}
			return record;
		} catch (ODIEssbaseException e) {
			// Iterator.next() cannot throw checked exceptions, so parser errors are rethrown
			// unchecked.
			throw new EssbaseRecordFetchException(e);
		} catch (SQLException e) {
			throw new EssbaseRecordFetchException(e.getLocalizedMessage(), e);
		}
	}
}
