package com.torrorix.hsql.triggers;

import com.torrorix.sql.SnpsConnection;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.SnpsSortedVector;
import com.torrorix.tools.core.SnpsStringPair;
import com.torrorix.tools.core.SnpsStringPairComparator;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.InputStream;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Properties;
import java.util.Vector;

import oracle.odi.jdbc.datasource.DriverManagerDataSource;

import org.hsqldb.Trigger;

/**
 * HSQL trigger that runs the SQL statement configured in a properties file
 * named after the triggered table, binding the row values as parameters.
 */
public class TorrorixTrigger implements Trigger
{

	private static final String PROPERTIES_FILE_DIRECTORY = "/triggers/";
	private static final String PROPERTIE_FILE_EXTENSION = ".properties";
	private static final String DRIVER_KEY = "driver";
	private static final String URL_KEY = "url";
	private static final String USER_KEY = "user";
	private static final String PWD_KEY = "pwd";
	private static final String SQL_KEY = "sql";

	/**
	 * This constructor is the default one. It is used by HSQL to create a
	 * Trigger.
	 */
	public TorrorixTrigger()
	{
		super();
	}

	/**
	 * Runs the configured SQL for the given table, using the row values as
	 * parameters.
	 */
	public void fire(String trigName, String tabName, Object[] row)
	{
		SnpsConnection connection = null;
		InputStream stream = null;
		try
		{
			String driver = null;
			String url = null;
			String user = null;
			String pass = null;
			String sql = null;
			java.util.Properties properties = new java.util.Properties();
			// The properties file is looked up on the classpath as /triggers/<table>.properties;
			// if it is absent, getResource returns null and the exception reaches the caller.
			URL propertyUrl = getClass().getResource(
					PROPERTIES_FILE_DIRECTORY + tabName
							+ PROPERTIE_FILE_EXTENSION);
			stream = propertyUrl.openStream();
			properties.load(stream);
			// Each of driver, url, user, pwd and sql must be present, or trim throws and nothing
			// is run.
			driver = properties.getProperty(DRIVER_KEY).trim();
			url = properties.getProperty(URL_KEY).trim();
			user = properties.getProperty(USER_KEY).trim();
			pass = properties.getProperty(PWD_KEY).trim();
			sql = properties.getProperty(SQL_KEY).trim();
			DriverManagerDataSource datasource = new DriverManagerDataSource(
					driver, url, user, pass);
			connection = new SnpsConnection(datasource, driver);
			connection.setConnectID("HSQL_TRIGGER");
			connection.connect();

			SnpsQuery query = new SnpsQuery();
			query.setDbConnection(connection);

			SnpsQuery selectQuery = new SnpsQuery();
			selectQuery.setDbConnection(connection);
			// The select is run only for its metadata, so column types, names, precision and scale
			// come from the live table in column order.
			selectQuery.setSqlTxt("SELECT * FROM " + tabName);
			ResultSet res = selectQuery.executeQuery();
			ResultSetMetaData metaData = res.getMetaData();
			Vector<SnpsParam> columnParams = new Vector<SnpsParam>();
			for (int i = 1; i <= metaData.getColumnCount(); i++)
			{
				columnParams
						.addElement(new SnpsParam(null, metaData
								.getColumnType(i), metaData.getColumnName(i),
								metaData.getPrecision(i),
								metaData.getScale(i), metaData
										.getColumnDisplaySize(i)));
			}

			SnpsSortedVector<SnpsStringPair> replacements = new SnpsSortedVector<SnpsStringPair>(
					new SnpsStringPairComparator());
			replacements.add(new SnpsStringPair("$SNP_TABLE_NAME", tabName));

			// Only the first letter of the trigger name picks the journal flag; a name starting
			// with anything else leaves :JRN_FLAG unreplaced in the SQL.
			if (trigName.toUpperCase().startsWith("I"))
			{
				replacements.add(new SnpsStringPair(":JRN_FLAG", "'I'"));
			}
			else if (trigName.toUpperCase().startsWith("U"))
			{
				replacements.add(new SnpsStringPair(":JRN_FLAG", "'U'"));
			}
			else if (trigName.toUpperCase().startsWith("D"))
			{
				replacements.add(new SnpsStringPair(":JRN_FLAG", "'D'"));
			}

			sql = SnpsStringTools.replace(replacements, sql);
			query.setSqlTxt(sql);

			// Row values are bound by position to the columns read above; values beyond the column
			// count are dropped.
			int n = row.length;
			for (int i = 0; i < n; i++)
			{
				if (i < columnParams.size())
				{
					SnpsParam currentParam = columnParams.elementAt(i);
					currentParam.setRawValue(row[i]);
					query.addParam(currentParam);
				}
			}
			query.executeUpdate();
			// Commits on the underlying JDBC connection directly, because the work is done on a
			// separate connection from the one firing the trigger.
			query.getDbConnection().getdBConnection().commit();
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
		finally
		{
			try
			{
				if (stream != null)
					stream.close();

				if (connection != null)
					connection.disconnect();

			}
			catch (Exception closeFailure)
			{
				closeFailure.printStackTrace();
			}
		}
	}

	/**
	 * Runs the configured SQL for the given table, using the new row for
	 * inserts and updates and the old row for deletes.
	 */
	public void fire(int pType, String pTrigName, String pTabName,
			Object[] pOldRow, Object[] pNewRow)
	{

		SnpsConnection connection = null;
		InputStream stream = null;
		try
		{
			String driver = null;
			String url = null;
			String user = null;
			String pass = null;
			String sql = null;
			// Chosen below from the trigger name: the new row (pNewRow) for insert and update, the
			// old row (pOldRow) for delete.
			Object[] row = null;
			Properties properties = new Properties();
			URL propertyUrl = getClass().getResource(
					PROPERTIES_FILE_DIRECTORY + pTabName
							+ PROPERTIE_FILE_EXTENSION);
			stream = propertyUrl.openStream();
			properties.load(stream);
			driver = properties.getProperty(DRIVER_KEY).trim();
			url = properties.getProperty(URL_KEY).trim();
			user = properties.getProperty(USER_KEY).trim();
			pass = properties.getProperty(PWD_KEY).trim();
			sql = properties.getProperty(SQL_KEY).trim();

			DriverManagerDataSource ds = new DriverManagerDataSource(driver,
					url, user, pass);
			connection = new SnpsConnection(ds, driver);
			connection.setConnectID("HSQL_TRIGGER");
			connection.connect();

			SnpsQuery query = new SnpsQuery();
			query.setDbConnection(connection);

			SnpsQuery selectQuery = new SnpsQuery();
			selectQuery.setDbConnection(connection);
			selectQuery.setSqlTxt("SELECT * FROM " + pTabName);
			ResultSet res = selectQuery.executeQuery();
			ResultSetMetaData metaData = res.getMetaData();
			Vector<SnpsParam> columnParams = new Vector<SnpsParam>();
			for (int i = 1; i <= metaData.getColumnCount(); i++)
			{
				columnParams
						.addElement(new SnpsParam(null, metaData
								.getColumnType(i), metaData.getColumnName(i),
								metaData.getPrecision(i),
								metaData.getScale(i), metaData
										.getColumnDisplaySize(i)));
			}

			SnpsSortedVector<SnpsStringPair> replacements = new SnpsSortedVector<SnpsStringPair>(
					new SnpsStringPairComparator());
			replacements.add(new SnpsStringPair("$SNP_TABLE_NAME", pTabName));

			if (pTrigName.toUpperCase().startsWith("I"))
			{
				replacements.add(new SnpsStringPair(":JRN_FLAG", "'I'"));
				row = pNewRow;
			}
			else if (pTrigName.toUpperCase().startsWith("U"))
			{
				replacements.add(new SnpsStringPair(":JRN_FLAG", "'U'"));
				row = pNewRow;
			}
			else if (pTrigName.toUpperCase().startsWith("D"))
			{
				replacements.add(new SnpsStringPair(":JRN_FLAG", "'D'"));
				row = pOldRow;
			}

			sql = SnpsStringTools.replace(replacements, sql);
			query.setSqlTxt(sql);

			// row stays null when the trigger name starts with none of I, U or D, and this throws;
			// the exception reaches the caller and nothing is executed.
			int n = row.length;
			for (int i = 0; i < n; i++)
			{
				if (i < columnParams.size())
				{
					SnpsParam currentParam = columnParams.elementAt(i);
					currentParam.setRawValue(row[i]);
					query.addParam(currentParam);
				}
			}
			query.executeUpdate();
			query.getDbConnection().getdBConnection().commit();
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
		finally
		{
			try
			{
				if (stream != null)
					stream.close();

				if (connection != null)
					connection.disconnect();

			}
			catch (Exception closeFailure)
			{
				closeFailure.printStackTrace();
			}
		}
	}
}
