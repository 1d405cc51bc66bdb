package com.brinera.odi.connection;

import com.brinera.odi.common.ODIHAppException;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * This class provides a mechanism for getting an application connection object. The mechanism is to
 * look up the classnames of the actual factory classes from a properties file
 * (Mapping.properties). This properties file resides in the jar containing classes. Based on the
 * configuration provided the concrete factory is instantiated and used to get a new object.
 */
public class HypAppConnectionFactory
{

	/**
	 * These codes select the factory key; any other value makes the getters return null.
	 */
	public static final int APP_PLANNING = 0;

	public static final int APP_HFM = 1;

	public static final int APP_ESSBASE = 2;

	/**
	 * The same factory key serves writers, readers and connections for that application.
	 */
	private static final String PLANNING_FACTORY_KEY = "app.planning.factory.class";

	private static final String HFM_FACTORY_KEY = "app.hfm.factory.class";

	private static final String ESSBASE_FACTORY_KEY = "app.essbase.factory.class";

	private static final String PROPS_FILE = "Mapping.properties";

	private static Properties classNames = new Properties();

	static
	{
		try
		{
			// A missing resource or load failure leaves the map empty, so the failure only
			// surfaces in getFactory.
			InputStream in = HypAppConnectionFactory.class.getClassLoader().getResourceAsStream(PROPS_FILE);
			try
			{
				classNames.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			// do nothing and give error later when actually creating connection
		}

	}

	/**
	 * Gets an Application Writer.
	 * 
	 * @param options
	 *            Map the map containing the properties
	 * @return IHypAppWriter an instance of the writer
	 * @throws ODIHAppException
	 *             if any error occurs.
	 */
	public static IHypAppWriter getAppWriter(int appType, Map options) throws ODIHAppException
	{
		IHypAppWriter writer = null;
		switch (appType)
		{
		case APP_PLANNING:
			writer = getWriter(PLANNING_FACTORY_KEY, options);
			break;
		case APP_ESSBASE:
			writer = getWriter(ESSBASE_FACTORY_KEY, options);
			break;
		case APP_HFM:
			writer = getWriter(HFM_FACTORY_KEY, options);
			break;
		}
		// Null is returned for an unknown appType rather than an exception.
		return writer;

	}

	/**
	 * Gets an Application connection.
	 * 
	 * @param options
	 *            Map the connection properties
	 * @return IHypAppConnection the connection
	 * @throws ODIHAppException
	 *             is thrown if any error occurs
	 */
	public static IHypAppConnection getAppConnection(int appType, Map options) throws ODIHAppException
	{

		IHypAppConnection connection = null;
		switch (appType)
		{
		case APP_PLANNING:
			connection = getConnection(PLANNING_FACTORY_KEY, options);
			break;
		case APP_ESSBASE:
			connection = getConnection(ESSBASE_FACTORY_KEY, options);
			break;
		case APP_HFM:
			connection = getConnection(HFM_FACTORY_KEY, options);
			break;
		}
		// Null is returned for an unknown appType rather than an exception.
		return connection;
	}

	/**
	 * Gets an Application Reader.
	 * 
	 * @param options
	 *            Map the connection parameters
	 * @return IHypAppReader the returned reader
	 * @throws ODIHAppException
	 *             if any error occurs.
	 */
	public static IHypAppReader getAppReader(int appType, Map options) throws ODIHAppException
	{
		IHypAppReader reader = null;
		switch (appType)
		{
		case APP_PLANNING:
			reader = getReader(PLANNING_FACTORY_KEY, options);
			break;
		case APP_ESSBASE:
			reader = getReader(ESSBASE_FACTORY_KEY, options);
			break;
		case APP_HFM:
			reader = getReader(HFM_FACTORY_KEY, options);
			break;
		}
		// Null is returned for an unknown appType rather than an exception.
		return reader;

	}

	private static IHypAppConnection getConnection(String factoryName, Map options) throws ODIHAppException
	{
		return getFactory(factoryName).getAppConnection(options);
	}

	private static IHypAppReader getReader(String factoryName, Map options) throws ODIHAppException
	{
		return getFactory(factoryName).getAppReader(options);
	}

	private static IHypAppWriter getWriter(String factoryName, Map options) throws ODIHAppException
	{
		return getFactory(factoryName).getAppWriter(options);
	}

	private static IHypAppConnectionFactory getFactory(String factoryName) throws ODIHAppException
	{
		try
		{
			// A fresh factory is created on every call; a missing key makes Class.forName fail
			// with a null name.
			return (IHypAppConnectionFactory) Class.forName((String) classNames.get(factoryName)).newInstance();
		}
		catch (Exception e)
		{
			// The loaded mapping is appended to the message to show which keys were available.
			throw new ODIHAppException(e.getMessage() + classNames, e);
		}
	}
}
