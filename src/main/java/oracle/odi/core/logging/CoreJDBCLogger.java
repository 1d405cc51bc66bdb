package oracle.odi.core.logging;

import java.util.logging.Logger;

/**
 * Logger of the JDBC drivers of the core.
 */
public class CoreJDBCLogger
{
	/**
	 * Configured through java.util.logging by the name oracle.odi.core.jdbc.
	 */
	public static final Logger LOGGER = Logger.getLogger("oracle.odi.core.jdbc");

	private CoreJDBCLogger()
	{
	}
}
