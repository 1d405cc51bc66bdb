package com.brinera.odi.connection;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODITable;

import java.util.Map;

/**
 * Interface definition to be implemented for every application connection.
 * 
 */
public interface IHypAppConnection
{

	/**
	 * connects to the application
	 * 
	 * @throws ODIHAppException
	 *             is thrown if any application errors occur
	 */
	public void connect() throws ODIHAppException;

	
	/**
	 * Returns the tables exposed by the application, using the given context map.
	 */
	public ODITable[] getTables(Map context) throws ODIHAppException;

	/**
	 * Returns the tables exposed by the application without extra context.
	 */
	public ODITable[] getTables() throws ODIHAppException;

	
	/**
	 * disconnects from the application
	 * 
	 * @throws ODIHAppException
	 *             is thrown if any application errors occur
	 */
	public void disconnect() throws ODIHAppException;
}
