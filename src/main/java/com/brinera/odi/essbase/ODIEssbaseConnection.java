/*
 * Connects to one Essbase application and database using settings from a map, and describes the
 * cube as relational tables. The constructor only stores the settings and builds the wrapper
 * connection. `connect()` must run before `getTables` or `getEssbaseApplication`, because it is
 * what sets `essbaseApplication`. `getTables` returns one table per standard dimension, plus
 * attribute dimension tables when requested, followed by a fact table. The fact table's columns
 * are the dimension names, optional attribute names and numeric data columns. `equals` and
 * `hashCode` compare server, port, application and database only.
 */
package com.brinera.odi.essbase;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODITable;
import com.brinera.odi.common.ODITableColumn;
import com.brinera.odi.connection.IHypAppConnection;
import com.brinera.odi.essbase.i18n.Messages;
import com.brinera.odi.essbase.wrapper.EssbaseApplication;
import com.brinera.odi.essbase.wrapper.EssbaseColumnInfo;
import com.brinera.odi.essbase.wrapper.EssbaseConnection;
import com.brinera.odi.essbase.wrapper.EssbaseDimension;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

public class ODIEssbaseConnection implements IHypAppConnection {
	private String applicationName = null;
	private String databaseName = null;
	private String userName = null;
	private String password = null;
	private String serverHost = null;
	/**
	 * Default port, kept when the PORT setting is absent or not a number.
	 */
	private int port = 1423;
	private EssbaseConnection essbaseConnection = null;
	/**
	 * Null until `connect()` succeeds; `getTables` dereferences it.
	 */
	private EssbaseApplication essbaseApplication = null;
	private static final String DATA = "Data";
	/**
	 * Overwritten on every `getTables(Map)` call.
	 */
	private boolean extractAttributes = false;
	/**
	 * Construct an object of this class
	 * 
	 * @param connectionInfo 
	 */
	public ODIEssbaseConnection(Map connectionInfo) throws ODIHAppException {
		serverHost = (String)connectionInfo.get("SERVER");
		String portStr = (String)connectionInfo.get("PORT");
		try{
			// `Integer.parseInt` throws `NumberFormatException` for null or non-numeric text, and
			// the empty catch then leaves `port` at 1423.
			port = Integer.parseInt(portStr);
		}catch(NumberFormatException e){
		}
		applicationName = (String)connectionInfo.get("APPLICATION_NAME");
		databaseName = (String)connectionInfo.get("DATABASE_NAME");
		userName = (String)connectionInfo.get("USER");
		password = (String)connectionInfo.get("PASSWORD");
		// No server contact happens here; that waits for `connect()`.
		essbaseConnection = new EssbaseConnection(serverHost, port, userName, password);
	}

	/**
	 * Connects to Essbase and initializes the EssbaseApplication object
	 * 
	 */
	public void connect() throws ODIEssbaseException {
		try {
			essbaseConnection.connect();
			// Any failure in either step is rewrapped with the localized ERROR_CONNECTING_SERVER
			// message, and `essbaseApplication` keeps its previous value.
			essbaseApplication =   essbaseConnection.getEssbaseApplication(applicationName, databaseName);
		}catch (Exception e) {
			throw new ODIEssbaseException(MessageFormat.format(Messages.getMessage("ERROR_CONNECTING_SERVER"),
					new String[]{ e.getLocalizedMessage() }), e);	
		}		
	}

	/**
	 * Returns the Essbase server version
	 * 
	 */
	public String getEssbaseServerVersion() throws ODIEssbaseException {
		try {
			return essbaseConnection.getEssbaseServerVersion();
		}catch (Exception e) {
			throw new ODIEssbaseException(e.getMessage(), e);	
		}
	}
	
	/**
	 * Returns all the tables that belong to this connection
	 * 
	 */
	public ODITable[] getTables() throws ODIEssbaseException{
		// No options: one Data column and no attribute members.
		return getTables(null);
	}
	
	/**
	 * Returns all the tables that belong to the given essbase application.
	 * @param opts 
	 * @throws ODIEssbaseException
	 */
	public ODITable[] getTables(Map opts) throws ODIEssbaseException{
		ArrayList tables = new ArrayList();
		try {
			// Add the Data table
			boolean multipleDataCols = opts != null && (Boolean)opts.get("MULTIPLE_DATA_COLUMNS");
			// Both flags are false when `opts` is null.
			extractAttributes = opts != null && (Boolean)opts.get("EXTRACT_ATTRIBUTE_MEMBERS");
			String ignoredDim = null;
			String[] dataColNames = null;
			if (multipleDataCols){
				// In multiple-data-column mode, the members of this dimension become separate
				// numeric columns instead of one dimension column.
				ignoredDim = (String)opts.get("DATA_COLUMN_DIMENSION");
				String dataMbrNames = (String)opts.get("DATA_COLUMN_MEMBERS");
				// Both the dimension name and the member list must be non-blank.
				if (dataMbrNames == null || dataMbrNames.trim().equals("") || 
					ignoredDim == null || ignoredDim.trim().equals("")){
					throw new ODIEssbaseException(Messages.getMessage("INVALID_DIM_NAME_OR_DATA_COL_NAME"));
				}
				// validate that this dimension exists
				EssbaseDimension dimension = essbaseApplication.getDimension(ignoredDim);
				if (dimension == null){
					throw new ODIEssbaseException(MessageFormat.format(Messages.getMessage("INVALID_DIMENSION_NAME"),
							new String[] { ignoredDim}));
				}
				// Members are split on commas and trimmed, so "Jan, Feb" yields "Jan" and "Feb".
				StringTokenizer st = new StringTokenizer( dataMbrNames, ","); 
				// `StringTokenizer` merges consecutive commas, so "Jan,,Feb" gives an array of
				// two.
				dataColNames = new String[st.countTokens()]; 
				int i = 0;
				while (st.hasMoreTokens()){
					dataColNames[i++] = st.nextToken().trim();
				}
				// Every listed member must belong to `ignoredDim`, or the whole call fails.
				boolean valid = essbaseApplication.validateMembers(ignoredDim, dataColNames);
				if (!valid){
					throw new ODIEssbaseException(Messages.getMessage("MEMBERS_NOT_FOUND"));
				}
			}
			EssbaseDimension[] dims = essbaseApplication.getStandardDimensions();
			// For application Sample and database Basic, the table name is "Sample_BasicData" and
			// the resource name and alias are "Sample_Basic".
			String tableName = applicationName + "_" + databaseName+ DATA;
			ODITable dataTable = new ODITable();
			dataTable.setTableName(tableName);
			// Resource name and table alias are "<application>_<database>"
			dataTable.setResourceName(applicationName + "_" + databaseName);
			dataTable.setTableAlias(applicationName + "_" + databaseName);
			int columnPos = 1;
			//Add the dimension tables
			for (int i = 0; i < dims.length; i++) {
				// The ignored dimension still gets its own table; only its fact-table column is
				// skipped.
				tables.add(getODITable(dims[i]));
				if (multipleDataCols && dims[i].getDimensionName().equalsIgnoreCase(ignoredDim)){
					// Dont add this column to the table
					continue;
				}
				ODITableColumn col = new ODITableColumn();
				col.setColumnName(dims[i].getDimensionName());
				// `columnPos` runs across all three column loops, so positions are contiguous from
				// 1. With dimensions Year, Market, Measures, ignored dimension Measures and
				// members "Sales,COGS", the positions are Year 1, Market 2, Sales 3, COGS 4.
				col.setColumnPosition(columnPos ++);
				dataTable.addColumn(col);
			}
			// Add the attribute columns of each dimension and the attribute dimension tables
			if (extractAttributes){
				for (int i = 0; i < dims.length; i++) {
					// Attribute columns (length 80) follow all dimension columns, and attribute
					// dimension tables follow the standard ones in the result.
					String[] attributes = dims[i].getAttributeDimensions();
					for (int j = 0; j < attributes.length; j++) {
						ODITableColumn col = new ODITableColumn();
						col.setColumnName(attributes[j]);
						col.setColumnLength(80);
						col.setColumnPosition(columnPos ++);
						dataTable.addColumn(col);
					}
					EssbaseDimension[] attrDims = essbaseApplication.getAttributeDimensions(dims[i]);
					for (int j = 0; j < attrDims.length; j++) {
						tables.add(getODITable(attrDims[j]));
					}
				}
			}
			// Add the data column
			if (!multipleDataCols ){
				ODITableColumn col = new ODITableColumn();
				col.setColumnName(DATA);
				col.setColumnPosition(columnPos ++);
				// Numeric with length 38 and scale 20.
				col.setColumnLength(38);
				col.setColumnScale(20);
				col.setColumnDataType("Numeric");
				dataTable.addColumn(col);
			}else{
				// One numeric column per listed member, in the order given.
				for (int i = 0; i < dataColNames.length; i++) {
					ODITableColumn col = new ODITableColumn();
					col.setColumnName(dataColNames[i]);
					col.setColumnPosition(columnPos ++);
					col.setColumnLength(38);
					col.setColumnScale(20);
					col.setColumnDataType("Numeric");
					dataTable.addColumn(col);
				}
			}
			// The fact table is always the last element of the returned array.
			tables.add(dataTable);
		} catch (Exception e) {
			// Validation errors and lookup failures alike are rewrapped with
			// ERROR_IN_RETRIEVING_TABLES, and tables gathered so far are discarded.
			throw new ODIEssbaseException(MessageFormat.format(Messages.getMessage("ERROR_IN_RETRIEVING_TABLES"),
				new String[]{ e.getLocalizedMessage() }), e);	
		} 
		return (ODITable[])tables.toArray(new ODITable[tables.size()]);
	}

	/**
	 * Closes the connection to Essbase and releases all its resources
	 * 
	 */
	public void disconnect(){
		essbaseConnection.disconnect();
	}
	
	/**
	 * Returns the Essbase application
	 */
	public EssbaseApplication getEssbaseApplication() {
		return essbaseApplication;
	}

	/**
	 * Returns the application name
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * Returns the database name
	 */
	public String getDatabaseName() {
		return databaseName;
	}
	/**
	 * Returns Essbase Server name
	 */
	public String getServer() {
		return serverHost;
	}

	/**
	 * Returns the user name used to connect to Essbase
	 */
	public String getUser(){
		return userName;
	}
	
	/**
	 * Returns the port on which Essbase Server is running
	 */
	public String getPort(){
		// The port is returned as decimal text, e.g. "1423".
		return port + "" ; 
	}
	
	/**
	 * Builds the table for one dimension. A numeric "sortid" column takes position 1, then the
	 * dimension's own columns follow from position 2, then one 80-length column per attribute
	 * dimension.
	 */
	private ODITable getODITable(EssbaseDimension dim) throws ODIEssbaseException{
		ODITable table = new ODITable();
		table.setTableName(dim.getDimensionName());
		// Resource name and table alias are the dimension name
		table.setResourceName(dim.getDimensionName());
		table.setTableAlias(dim.getDimensionName());
		EssbaseColumnInfo[] colInfos = dim.getColumns();
		//sort id col
		ODITableColumn col = new ODITableColumn();
		col.setColumnName("sortid");
		col.setColumnDataType("NUMERIC");
		col.setColumnLength(10);
		col.setColumnDescription("column used for soring");
		col.setColumnPosition(1);
		table.addColumn(col);
		int pos = 2;
		for (int i = 0; i < colInfos.length; i++) {
			col = new ODITableColumn();
			col.setColumnName(colInfos[i].colName);
			col.setColumnLength(colInfos[i].colLength);
			col.setColumnDescription(colInfos[i].colDescription);
			col.setColumnPosition(pos ++);
			table.addColumn(col);
		}
		String[] attributes = dim.getAttributeDimensions();
		for (int j = 0; j < attributes.length; j++) {
			ODITableColumn column = new ODITableColumn();
			column.setColumnName(attributes[j]);
			column.setColumnLength(80);
			column.setColumnPosition(pos ++);

			table.addColumn(column);

		}
		return table;
		
	}

	/**
	 * Runs a MaxL script through the wrapper connection and returns its output; any failure is
	 * rewrapped with its localized message.
	 */
	public String executeMaxl(String script) throws ODIEssbaseException{
		try {
			return essbaseConnection.executeMaxl(script);
		} catch (Exception e) {
			throw new ODIEssbaseException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Uses the same four fields as `equals`; user and password are excluded, so connections
	 * differing only in credentials compare equal.
	 */
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((applicationName == null) ? 0 : applicationName.hashCode());
		result = PRIME * result + ((databaseName == null) ? 0 : databaseName.hashCode());
		result = PRIME * result + port;
		result = PRIME * result + ((serverHost == null) ? 0 : serverHost.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// The exact-class check above makes this cast succeed.
		final ODIEssbaseConnection other = (ODIEssbaseConnection) obj;
		if (applicationName == null) {
			if (other.applicationName != null)
				return false;
		} else if (!applicationName.equals(other.applicationName))
			return false;
		if (databaseName == null) {
			if (other.databaseName != null)
				return false;
		} else if (!databaseName.equals(other.databaseName))
			return false;
		if (port != other.port)
			return false;
		if (serverHost == null) {
			if (other.serverHost != null)
				return false;
		} else if (!serverHost.equals(other.serverHost))
			return false;
		return true;
	}

	

}
