package com.torrorix.dwg.dbobj;

import java.sql.Connection;

/**
 * A JDBC connection to a repository (master or work), as handed to the repository objects.
 */
public class DwgConnectConnection
{
	/**
	 * This class never opens or closes the connection.
	 */
	private final Connection mConnection;

	public DwgConnectConnection(Connection pConnection)
	{
		mConnection = pConnection;
	}

	/**
	 * @return the JDBC connection to the repository
	 */
	public Connection getConnection()
	{
		return mConnection;
	}
}
