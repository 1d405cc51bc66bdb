/*
 * Scans a line left to right and takes one field per pass. A quoted field is read up to its
 * closing delimiter, and an unquoted one up to the next column delimiter. The scan stops once the
 * position reaches the end of the line. Quoting is off when the text delimiter is null or empty.
 * Equal text and column delimiters, an unclosed quote, or text after a closing quote raise
 * ODIEssbaseException.
 */
package com.brinera.odi.essbase.wrapper;

import com.brinera.odi.essbase.ODIEssbaseException;
import com.brinera.odi.essbase.i18n.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Splits one line of delimited text into fields. A field that starts with the text delimiter runs
 * to the matching delimiter (a doubled one stands for itself) and loses the quotes; a trailing
 * row terminator is dropped.
 */
public class StringRecordParser {

	private String rowTerminator;
	private String colDelimiter;
	private String textDelimiter;

	public StringRecordParser(String rowTerminator, String colDelimiter, String textDelimiter) {
		this.rowTerminator = rowTerminator;
		this.colDelimiter = colDelimiter;
		this.textDelimiter = textDelimiter;
	}

	public String[] parseTextDelimitedRecord(String line) throws ODIEssbaseException {
		if (textDelimiter != null && textDelimiter.length() > 0 && textDelimiter.equals(colDelimiter)) {
			throw new ODIEssbaseException(MessageFormat.format(Messages.getMessage("MATCHING_DELIMITERS"),
					new Object[] { colDelimiter }));
		}
		if (rowTerminator != null && rowTerminator.length() > 0 && line.endsWith(rowTerminator)) {
			line = line.substring(0, line.length() - rowTerminator.length());
		}
		boolean quoting = textDelimiter != null && textDelimiter.length() > 0;
		ArrayList fields = new ArrayList();
		int pos = 0;
		while (true) {
			StringBuffer field = new StringBuffer();
			if (quoting && line.startsWith(textDelimiter, pos)) {
				int start = pos;
				pos += textDelimiter.length();
				while (true) {
					int end = line.indexOf(textDelimiter, pos);
					if (end < 0) {
						throw new ODIEssbaseException(MessageFormat.format(Messages.getMessage("MISSING_MATCHING_TEXT_DELIM"),
								new Object[] { line.substring(start) }));
					}
					field.append(line.substring(pos, end));
					pos = end + textDelimiter.length();
					// A delimiter right after the closing one is a doubled delimiter: one copy is
					// kept and scanning goes on. With quote " the text "a""b" gives a"b.
					if (!line.startsWith(textDelimiter, pos)) {
						break;
					}
					field.append(textDelimiter);
					pos += textDelimiter.length();
				}
				if (pos < line.length() && !line.startsWith(colDelimiter, pos)) {
					throw new ODIEssbaseException(MessageFormat.format(Messages.getMessage("INVALID_CHAR_AFTER_TEXT_DELIM"),
							new Object[] { line.substring(start) }));
				}
			} else {
				int end = line.indexOf(colDelimiter, pos);
				field.append(line.substring(pos, end < 0 ? line.length() : end));
				pos = end < 0 ? line.length() : end;
			}
			fields.add(field.toString());
			// A trailing column delimiter yields a trailing empty field. For "a,b," the last pass
			// starts at the end, finds no delimiter and adds "", giving three fields. An empty
			// line gives one empty field.
			if (pos >= line.length()) {
				break;
			}
			pos += colDelimiter.length();
		}
		return (String[]) fields.toArray(new String[fields.size()]);
	}
}
