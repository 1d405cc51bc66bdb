package com.torrorix.dwg.dbobj;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;

/**
 * A data server connection of the master repository (table SNP_CONNECT): its JDBC settings, and the
 * repository connection and security token it was read with.
 */
public class SnpConnect
{
	private final DbInt mIConnect;
	private final String mJavaDriver;
	private final String mJavaUrl;
	private final String mUserName;
	private final String mPass;
	private final DwgConnectConnection mSecurityConnection;
	private final DwgSecurityManager mSecurityToken;

	/**
	 * Values are stored as given, with no checks; a NULL column arrives here as null.
	 */
	public SnpConnect(DbInt pIConnect, String pJavaDriver, String pJavaUrl, String pUserName, String pPass,
			DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken)
	{
		mIConnect = pIConnect;
		mJavaDriver = pJavaDriver;
		mJavaUrl = pJavaUrl;
		mUserName = pUserName;
		mPass = pPass;
		mSecurityConnection = pSecurityConnection;
		mSecurityToken = pSecurityToken;
	}

	/**
	 * Reads a connection from the master repository.
	 *
	 * @return the connection, or null when the master repository has none with this I_CONNECT
	 */
	public static SnpConnect getSnpConnectByIConnect(DbInt pIConnect, DwgConnectConnection pSecurityConnection,
			DwgSecurityManager pSecurityToken) throws SQLMasterReposException
	{
		// Statement and result set are closed by try-with-resources; the repository connection
		// stays open.
		try (PreparedStatement stmt = pSecurityConnection.getConnection().prepareStatement(
				"SELECT JAVA_DRIVER, JAVA_URL, USER_NAME, PASS FROM SNP_CONNECT WHERE I_CONNECT = ?"))
		{
			// pIConnect must be non-null; it is bound as a long.
			stmt.setLong(1, pIConnect.getLongValue());
			try (ResultSet rs = stmt.executeQuery())
			{
				// Only the first row is read. PASS is passed on exactly as read; nothing here
				// decodes it.
				return rs.next() ? new SnpConnect(pIConnect, rs.getString(1), rs.getString(2), rs.getString(3),
						rs.getString(4), pSecurityConnection, pSecurityToken) : null;
			}
		}
		catch (SQLException e)
		{
			// The message uses the numeric id, e.g. "Cannot read the connection 42".
			throw new SQLMasterReposException("Cannot read the connection " + pIConnect.getLongValue(), e);
		}
	}

	public DbInt getIConnect()
	{
		return mIConnect;
	}

	public String getJavaDriver()
	{
		return mJavaDriver;
	}

	public String getJavaUrl()
	{
		return mJavaUrl;
	}

	public String getUserName()
	{
		return mUserName;
	}

	public String getPass()
	{
		return mPass;
	}

	/**
	 * @return the connection to the master repository
	 */
	public DwgConnectConnection getSecurityConnection()
	{
		return mSecurityConnection;
	}

	public DwgSecurityManager getSecurityToken()
	{
		return mSecurityToken;
	}
}
