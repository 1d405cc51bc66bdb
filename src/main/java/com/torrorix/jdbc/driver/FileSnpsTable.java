package com.torrorix.jdbc.driver;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows read from a message source, one row per message text, in the order received.
 */
public class FileSnpsTable
{
	/**
	 * addRow and getRows lock the same monitor, so a row added on one thread is seen by getRows on
	 * another.
	 */
	private final List<String> mRows = new ArrayList<String>();

	public synchronized void addRow(String pRow)
	{
		mRows.add(pRow);
	}

	/**
	 * @return a copy of the rows held so far
	 */
	public synchronized List<String> getRows()
	{
		// Rows added after this call do not appear in the returned list.
		return new ArrayList<String>(mRows);
	}
}
