package com.torrorix.sql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A SQL statement run on a SnpsConnection, with its parameters bound by position in the order they
 * were added.
 */
public class SnpsQuery
{
	private SnpsConnection mDbConnection = null;
	private String mSqlTxt = null;
	private Vector<SnpsParam> mParams = new Vector<SnpsParam>();

	public SnpsQuery()
	{
		super();
	}

	public void setDbConnection(SnpsConnection pDbConnection)
	{
		mDbConnection = pDbConnection;
	}

	public SnpsConnection getDbConnection()
	{
		return mDbConnection;
	}

	public void setSqlTxt(String pSqlTxt)
	{
		mSqlTxt = pSqlTxt;
	}

	public void addParam(SnpsParam pParam)
	{
		mParams.addElement(pParam);
	}

	/**
	 * The result set stays open with its statement until the connection is closed.
	 */
	public ResultSet executeQuery() throws SQLException
	{
		// The statement is not closed here: closing it would close the result set returned with
		// it.
		return prepare().executeQuery();
	}

	public int executeUpdate() throws SQLException
	{
		PreparedStatement stmt = prepare();
		try
		{
			return stmt.executeUpdate();
		}
		finally
		{
			stmt.close();
		}
	}

	private PreparedStatement prepare() throws SQLException
	{
		// A new statement each call, bound with the current parameters.
		PreparedStatement stmt = mDbConnection.getdBConnection().prepareStatement(mSqlTxt);
		try
		{
			// JDBC counts parameters from 1, so index i binds the (i + 1)th placeholder.
			for (int i = 0; i < mParams.size(); i++)
			{
				SnpsParam param = mParams.elementAt(i);
				// setNull is used instead of setObject with null because only setNull carries the
				// SQL type of a null.
				if (param.getRawValue() == null)
					stmt.setNull(i + 1, param.getSqlType());
				else
					stmt.setObject(i + 1, param.getRawValue());
			}
		}
		catch (SQLException e)
		{
			// Closed here because the caller never receives a statement that failed to bind.
			stmt.close();
			throw e;
		}
		return stmt;
	}
}
