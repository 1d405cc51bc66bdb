package com.torrorix.dwg.dbobj;

import java.util.logging.Logger;

/**
 * Repository object helpers.
 */
public class SnpObject
{
	/**
	 * Messages go out at INFO, so they show only when this logger's level allows INFO.
	 */
	private static final Logger LOGGER = Logger.getLogger(SnpObject.class.getName());

	/**
	 * Writes a message to the repository objects' log.
	 */
	public static void log(String pMessage)
	{
		LOGGER.info(pMessage);
	}
}
