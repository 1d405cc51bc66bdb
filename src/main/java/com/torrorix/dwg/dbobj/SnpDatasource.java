package com.torrorix.dwg.dbobj;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;

/**
 * A data source of the master repository (table SNP_DATASOURCE): the JNDI name under which one agent
 * finds the database of a connection.
 */
public class SnpDatasource
{
	private final String mJndiName;

	public SnpDatasource(String pJndiName)
	{
		mJndiName = pJndiName;
	}

	/**
	 * Reads the data source of a connection for an agent from the master repository.
	 *
	 * @return the data source, or null when none is defined for this connection and agent
	 */
	public static SnpDatasource getSnpDatasourceByIConnectAndAgentName(DbInt pIConnect, String pAgentName,
			DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SQLMasterReposException
	{
		// Statement and result set are closed by try-with-resources; the repository connection
		// stays open.
		try (PreparedStatement stmt = pSecurityConnection.getConnection().prepareStatement(
				"SELECT JNDI_NAME FROM SNP_DATASOURCE WHERE I_CONNECT = ? AND AGENT_NAME = ?"))
		{
			stmt.setLong(1, pIConnect.getLongValue());
			stmt.setString(2, pAgentName);
			try (ResultSet rs = stmt.executeQuery())
			{
				// If several rows match, the first one returned is used. The query fixes no row
				// order, so which row that is can vary.
				return rs.next() ? new SnpDatasource(rs.getString(1)) : null;
			}
		}
		catch (SQLException e)
		{
			throw new SQLMasterReposException("Cannot read the data source of connection " + pIConnect.getLongValue()
					+ " for agent " + pAgentName, e);
		}
	}

	public String getJndiName()
	{
		return mJndiName;
	}
}
