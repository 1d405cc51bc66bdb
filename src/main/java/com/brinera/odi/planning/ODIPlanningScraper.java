package com.brinera.odi.planning;

import com.brinera.odi.planning.wrapper.PlanningWrapper;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

/**
 * Reverse engineer planning dimensions into ODI.
 */
public class ODIPlanningScraper {
	private Connection repConnection = null;
	private String logFilename = null;
	private boolean logToFile = false;
	private boolean createUdaTarget = false;
	private int modelId = 0;
	private Map sourceProps;
	private Map repProps;
	private PrintWriter writer = null;
	private PlanningWrapper wrapper = null;
	

	/**
	 * Plugin to perform ODI reverse engineering on a Hyperion Planning application.
	 * Uses Planning API to retrieve the dimension list, dimension properties and 
	 * properties of a UDA
	 * @param modelId model ID to import 
	 * @param sourceProps connection properties to the Hyperion Planning application
	 * @param repProps connection properties to ODI repository
	 * @param createUdaTarget whether the shared members table should also be imported
	 * @param logToFile should we log status to a file?
	 * @param logFilename if we log to a file, then specify log filename
	 * @throws ODIPlanningException when an error occurs during reverse engineering
	 */
	public ODIPlanningScraper(int modelId, Map sourceProps, Map repProps, boolean createUdaTarget, boolean logToFile, String logFilename) throws ODIPlanningException {
		this.logFilename = logFilename;
		this.logToFile = logToFile;
		this.modelId = modelId;
		this.sourceProps = sourceProps;
		this.repProps = repProps;
		this.createUdaTarget = createUdaTarget;
		
		// init logging
		try {
			// If the file cannot be opened, for example because logFilename is null, writer stays
			// null; that fails the reverse only when the log is to be written.
			writer = new PrintWriter(new FileWriter(logFilename));
		} catch (Exception e) {
			if (logToFile) throw new ODIPlanningException("Cannot open the log file " + logFilename, e);
		}
		
		// init connections
		try {
			// The planning login runs before the repository connection; if the repository step
			// fails, the planning session is already open and cleanUp() releases it here.
			initPlanningConnection(sourceProps);
			initRepositoryConnection(repProps);
		} catch (ODIPlanningException ope) {
			log(ope);
			cleanUp();
			throw ope;
		}
	}
	
	/**
	 * Perform reverse engineering processing
	 */
	public void startReverse() throws ODIPlanningException {
		log("Starting reverse engineering process for planning application.");
		// This requires the constructor to have completed, because wrapper is set inside
		// initPlanningConnection.
		reversePlanningModels(wrapper.getDimensions(), wrapper.getAttributeDimensionNames());
		log("Reverse engineering planning application models completed.");
	}

	/**
	 * Imports models for the given regular and attribute dimensions, and the UDA table
	 * if requested.
	 * 
	 * @param dimNames regular dimension names; skipped if <code>null</code>
	 * @param attributeDimNames attribute dimension names; skipped if <code>null</code>
	 * @throws ODIPlanningException
	 */
    public void reversePlanningModels(String[] dimNames, String[] attributeDimNames)  throws ODIPlanningException {
		// Regular dimensions are committed before attribute dimensions start, so a failure in the
		// second call leaves the first batch in the repository.
		importDimensions(dimNames);
		importDimensions(attributeDimNames);
		if (createUdaTarget) importUDATarget();
    }

	/**
	 * cleanup - closes connections
	 */
	public void cleanUp() {
		closePlanningConnection();
		closeRepositoryConnection();
		if (writer != null) writer.close();
	}
	
	/**
	 * Updates the model list and column list in ODI metadata for the dimensions.
	 * @param dims
	 * @throws ODIPlanningException
	 */
	private void importDimensions(String[] dims) throws ODIPlanningException {
		// A null array is skipped; an empty array still opens a transaction and commits nothing.
		if (dims == null) return;
		// get dimension columns
		PreparedStatement updTableStmt = null;
		PreparedStatement updColsStmt = null;
		try {
			// Autocommit is turned off so that all table and column rows for this batch commit or
			// roll back together.
			repConnection.setAutoCommit(false);
			updTableStmt = repConnection.prepareStatement("insert into SNP_REV_TABLE (I_MOD,TABLE_NAME,RES_NAME,TABLE_ALIAS," +
					"TABLE_DESC,IND_SHOW,TABLE_TYPE) values (?,?,?,?,?,?,?)");
			updColsStmt = repConnection.prepareStatement("insert into SNP_REV_COL (I_MOD,TABLE_NAME,COL_NAME,COL_HEADING," +
					"COL_DESC,DT_DRIVER,POS,LONGC,SCALEC,COL_MANDATORY,CHECK_FLOW,CHECK_STAT) values (?,?,?,?,?,?,?,?,?,?,?,?)");
			for(int i = 0; i < dims.length; i++) {
				String dim = dims[i];
				log("Importing model for dimension " + dim);
				updTableStmt.clearParameters();
				updTableStmt.setInt(1, modelId);
				updTableStmt.setString(2, dim);
				updTableStmt.setString(3, dim);
				updTableStmt.setString(4, dim);
				updTableStmt.setString(5, dim);
				updTableStmt.setString(6, "1");	// SHOW
				// The table type is an empty string, not null.
				updTableStmt.setString(7, "");	// TYPE
				updTableStmt.executeUpdate();
				// get columns
				String [] ports;
				// if UDA get appropriate ports
				if (dim.equals("UDA")){
					ports = wrapper.getUDAPortNames();
				} else {
					ports = wrapper.getPortNames(dim);
				}
				log("Importing columns for dimension " + dim);
				for(int j = 0; j < ports.length ; j++) {
					String col = ports[j];
					log("Importing column " + col );
					updColsStmt.clearParameters();
					updColsStmt.setInt(1, modelId);
					updColsStmt.setString(2, dim);
					updColsStmt.setString(3, col);
					updColsStmt.setString(4, col);
					updColsStmt.setString(5, "");			// COL_DESC
					updColsStmt.setString(6, "String");		// DT_DRIVER
					// Column positions are 1-based, matching the port order returned by the
					// wrapper.
					updColsStmt.setInt(7, j + 1);			// POS
					updColsStmt.setInt(8, 80);				// LONGC
					updColsStmt.setInt(9, 0);				// SCALEC
					updColsStmt.setString(10, "0");			// COL_MANDATORY
					updColsStmt.setString(11, "1");			// CHECK_FLOW
					updColsStmt.setString(12, "1");			// CHECK_STAT
					updColsStmt.executeUpdate();
				}
				
			}
			// There is one commit per importDimensions call, not one per dimension.
			repConnection.commit();
		} catch (SQLException sqle) {
			log("Error occured while importing.", sqle);
			try {
				// A failed rollback is ignored so that the original SQLException is the one
				// reported.
				repConnection.rollback();
			} catch (SQLException ex) {
				// ignore
			}
			throw new ODIPlanningException("Failed to import", sqle);
		} finally {
			try {
				if (updTableStmt != null) updTableStmt.close();
				if (updColsStmt != null) updColsStmt.close();
			} catch (SQLException ex) {
				// ignore
			}
		}
	}
	
	/**
	 * Imports the UDA as a table
	 * @throws ODIPlanningException if an error occurs
	 */
	private void importUDATarget() throws ODIPlanningException {
		log("Importing UDA target");
		// The UDA table goes through the same import path, and importDimensions picks the UDA
		// ports by this exact name.
		String[] dims = {"UDA"};
		importDimensions(dims);
	}

	/**
	 * Initialized the planning API connection using the properties given to the
	 * constructor.
	 * @throws ODIPlanningException
	 */
	private void initPlanningConnection(Map sourceProps) throws ODIPlanningException {
		wrapper = new PlanningWrapper();
		String server = (String)sourceProps.get("SERVER");
		// parse out port number
		int colonIdx = server.indexOf(":");
		int port = 11333;
		try {
			if (colonIdx != -1) {
				String portStr = server.substring(colonIdx + 1);
				server = server.substring(0, colonIdx);
				// For "host:abc" the host has already been cut to "host" before parsing fails, so
				// the default port 11333 is used with the stripped host.
				port = Integer.parseInt(portStr);
			}
		} catch (NumberFormatException nfe) {
			// ignore
		}
		// init wrapper
		wrapper.init(server, port);
		String user = (String)sourceProps.get("USER");
		String password = (String)sourceProps.get("PASSWORD");
		String appName = (String)sourceProps.get("APPLICATION_NAME");
		wrapper.login(appName, user, password);
	}
	/**
	 * Initialized the database connection using the properties given to the
	 * constructor.
	 * @throws ODIPlanningException
	 */
	private void initRepositoryConnection(Map repProps) throws ODIPlanningException {
		String driver = (String)repProps.get("DRIVER");
		String url = (String)repProps.get("URL");
		String user = (String)repProps.get("USER");
		String password = (String)repProps.get("PASSWORD");
		String catalog = (String)repProps.get("CATALOG");
		try {
			// The JDBC driver class is loaded so that DriverManager can find it; the CATALOG value
			// read above is never applied.
			Class.forName(driver);
		} catch (Exception e) {
			log(e.getMessage(), e);
			throw new ODIPlanningException("Error loading driver", e);
		}
		try {
			repConnection = DriverManager.getConnection(url, user, password);
		} catch (SQLException sqle) {
			log(sqle.getMessage(), sqle);
			throw new ODIPlanningException("Error connecting to repository", sqle);
		}
	}
	
	/**
	 * Cleanup - close connections and any resources opened
	 */
	private void closeRepositoryConnection() {
		if (repConnection == null) return;
		try {
			repConnection.close();
		} catch (SQLException e) {
			// do nothing
		}
	}
	private void closePlanningConnection() {
		if (wrapper == null) return;
		// This logs out even if the login failed, since wrapper is assigned before login is
		// attempted.
		wrapper.logout();
	}
	
	/**
	 * Writes a log message to the file
	 * @param message message to be logged
	 */
	private void log(String message) {
		// This relies on writer being non-null whenever logToFile is true.
		if (!logToFile) return;
		
		long now = System.currentTimeMillis();
		Timestamp ts = new Timestamp(now);
		String log = "[" + ts.toString() + "]: " + message; 
		writer.println(log);
		writer.flush();
	}
	
	/**
	 * Writes a message along with stack trace to the log file
	 * @param message message to be logged
	 * @param e exception
	 */
	private void log(String message, Throwable e) {
		if (!logToFile) return;
		
		long now = System.currentTimeMillis();
		Timestamp ts = new Timestamp(now);
		String log = "[" + ts.toString() + "]: " + message + " ERROR: " + getStackTraceAsString(e); 
		writer.println(log);
		writer.flush();
		
	}
	
	/**
	 * Writes just the stack trace to the log file
	 * @param e exception
	 */
	private void log(Throwable e) {
		if (!logToFile) return;

		long now = System.currentTimeMillis();
		Timestamp ts = new Timestamp(now);
		String log = "[" + ts.toString() + "]: " + getStackTraceAsString(e); 
		writer.println(log);
		writer.flush();
	}
	
	/**
	 * Returns the given throwable's stack trace as a String
	 * @param t Throwable 
	 * @return stack trace
	 */
	private String getStackTraceAsString(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		return sw.toString();
	}
}
