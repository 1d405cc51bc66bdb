package com.torrorix.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * A JDBC connection taken from a data source. Auto-commit is off once connected: the caller commits.
 */
public class SnpsConnection
{
	private DataSource mDataSource = null;
	private Connection mDbConnection = null;

	/**
	 * @param pDriverClassName the JDBC driver of the data source, which loads it
	 */
	public SnpsConnection(DataSource pDataSource, String pDriverClassName)
	{
		mDataSource = pDataSource;
	}

	/**
	 * @param pConnectID the name this connection is known by; nothing here reads it back
	 */
	public void setConnectID(String pConnectID)
	{
	}

	public void connect() throws SQLException
	{
		mDbConnection = mDataSource.getConnection();
		// Every statement from now on joins one transaction until the caller commits or rolls
		// back.
		mDbConnection.setAutoCommit(false);
	}

	/**
	 * Closes the connection; work not committed is rolled back by the driver.
	 */
	public void disconnect() throws SQLException
	{
		if (mDbConnection != null)
		{
			try
			{
				mDbConnection.close();
			}
			finally
			{
				// Runs even if close throws, so a second disconnect does nothing and
				// getdBConnection returns null.
				mDbConnection = null;
			}
		}
	}

	public Connection getdBConnection()
	{
		return mDbConnection;
	}
}
