package com.brinera.odi.planning;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODITable;
import com.brinera.odi.common.ODITableColumn;
import com.brinera.odi.connection.IHypAppConnection;
import com.brinera.odi.planning.wrapper.PlanningWrapper;

import java.util.ArrayList;
import java.util.Map;

/**
 * Represents a planning application connection and can be used to build a ODI Table tree for the given application connection
 * properties in ODI Metadata export page     
 *
 */
public class ODIPlanningConnection implements IHypAppConnection {
	/** planning application name */
	private String applicationName = null;
	/** user */
	private String user = null;
	/** password */
	private String password = null;
	/** hyperion server */
	private String serverHost = null;
	/** hyperion server port */
	private int port = 11333;
	
	private boolean sortParentChild = false;
	private boolean loadOrderByInput = false;
	private boolean cubeRefresh = false;
	
	/** wrapper to perform operations against the planning app */
	private PlanningWrapper wrapper = null;
	
	/** internal flag used to determine if this object is connected */
	private boolean connected = false;
	
	/**
	 * The port stays 11333 when PORT is absent or not a number, since Integer.parseInt throws
	 * NumberFormatException for both null and non-numeric text and that exception is swallowed.
	 */
	public ODIPlanningConnection(Map props) throws ODIHAppException {
		wrapper = new PlanningWrapper();
		serverHost = (String)props.get("SERVER");
		String portStr = (String)props.get("PORT");
		try {
			port = Integer.parseInt(portStr);
		} catch (NumberFormatException nfe) {
			// ignore exception ...
		}
		applicationName = (String)props.get("APPLICATION_NAME");
		user = (String)props.get("USER");
		password = (String)props.get("PASSWORD");
		// The wrapper is initialised here but no login happens until connect() is called.
		wrapper.init(serverHost, port);
	}
	
	/**
	 * Connects to a planning server using the stored authentication information.
	 */
	public void connect() throws ODIPlanningException {
		// Repeated calls are no-ops; the login runs once until disconnect() clears the flag.
		if (connected) return;
		wrapper.login(applicationName, user, password);
		// The flag is set only after login returns, so a failed login leaves the connection marked
		// as not connected.
		connected = true;
	}

	/**
	 * The properties are ignored; the table list depends only on what the stored connection can
	 * see.
	 */
	public ODITable[] getTables(Map props) throws ODIPlanningException {
		return getTables();
	}

	/**
	 * Order is regular dimensions, then attribute dimensions, then a single UDA table, which is
	 * always added last even when there are no dimensions.
	 */
	public ODITable [] getTables() throws ODIPlanningException {
		ArrayList tables = new ArrayList();
		// add dimensions as tables
		String[] dims = wrapper.getDimensions();
		for (int i = 0; i < dims.length; i++) {
			tables.add(getODITable(dims[i]));
		}

		// add attribute dimensions as tables
		String[] attDims = wrapper.getAttributeDimensionNames();
		for(int i = 0; i < attDims.length; i++) {
			tables.add(getODITable(attDims[i]));
		}
		
		// add UDA (shared members table)
		tables.add(getODITable("UDA"));
		return (ODITable[])tables.toArray(new ODITable[tables.size()]);
	}


	public void disconnect() {
		// This logs out unconditionally, even if connect() was never called.
		wrapper.logout();
		connected = false;
	}

	public PlanningWrapper getWrapper() {
		return wrapper;
	}
	
	/**
	 * Builds an ODI Table  
	 * @param tableName table name - either a dimension name or UDA
	 * @return a table
	 * @throws ODIPlanningException
	 */
	private ODITable getODITable(String tableName) throws ODIPlanningException {
		// Name, resource name and alias all take the same value.
		ODITable table = new ODITable();
		table.setTableName(tableName);
		table.setResourceName(tableName);
		table.setTableAlias(tableName);
		String [] colNames;
		
		// The name "UDA" is reserved; a dimension with that exact name would get the UDA ports
		// instead of its own.
		if (tableName.equals("UDA")){
			colNames = wrapper.getUDAPortNames();
		} else {
			colNames = wrapper.getPortNames(tableName);
		}
		
		for (int i = 0; i < colNames.length; i++) {
			ODITableColumn column = new ODITableColumn();
			column.setColumnName(colNames[i]);
			// Column positions are 1-based, so ports {A, B} become positions 1 and 2.
			column.setColumnPosition(i + 1);
			table.addColumn(column);
		}
		return table;
	}

	protected String getServer() {
		return serverHost;
	}

	protected int getPort() {
		return port;
	}

	protected String getApplicationName() {
		return applicationName;
	}

	protected String getUser() {
		return user;
	}

}
