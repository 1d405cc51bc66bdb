package com.brinera.odi.common;

import com.brinera.odi.common.i18n.CommonMessages;
import com.brinera.odi.connection.IHypAppConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 * Copies the tables and columns of a Hyperion application into the SNP_REV_TABLE and SNP_REV_COL
 * staging tables, keyed either by model GUID or by internal model ID.
 */
public class ODIModelImporter
{
	private int modelId;
	private String modelGUID;
	private Boolean useGUID=false;
	private Connection repConnection;
	private ODIHyperionLogger logger;

	/**
	 * Creates a logger only when the DEBUG_ENABLED option is present and true; otherwise logger
	 * stays null and every logInfo call does nothing.
	 */
	private void initLogger() throws ODIHAppException
	{
		if (rkmOptions != null) {
    	        if (rkmOptions.containsKey("DEBUG_ENABLED")) {
    	            // The option value is cast to Boolean, so a String such as "true" throws
    	            // ClassCastException out of the constructor.
    	            if (((Boolean)rkmOptions.get("DEBUG_ENABLED")).booleanValue()) {
    	                logger = new ODIHyperionLogger(getClass().getName(),"odi_hyperion_common.log");
    	            }
    	        }
    	    }
    }

    private void logInfo(String msg)
    {
    	// Logging failures are swallowed so that diagnostics can never abort an import.
    	try {
            if (logger != null) {
                logger.logInfo(msg);
            }
        }
        catch (Exception e) {}
    }

    private Map rkmOptions;

	/**
	 * Creates an importer that identifies the model by its GUID.
	 *
	 * @param modelGUID GUID of the model to import.
	 * @param appConnection connection to the Hyperion Application.
	 * @param repConnection connection to the snp_rev_* repository tables.
	 */
	public ODIModelImporter(String modelGUID, IHypAppConnection appConnection, Connection repConnection) throws ODIHAppException
	{
		this.appConnection = appConnection;
		this.repConnection = repConnection;
		// useGUID picks the MOD_GUID column over I_MOD in both insert statements, so it must agree
		// with which key field is set.
		this.useGUID =true;
		this.modelGUID = modelGUID;
	}

	/**
	 * Creates an importer that identifies the model by its internal ID.
	 */
	public ODIModelImporter(int modelId, IHypAppConnection appConnection, Connection repConnection) throws ODIHAppException
	{
		this.appConnection = appConnection;
		this.repConnection = repConnection;
		this.modelId = modelId;
	}

	/**
	 * Creates an importer that identifies the model by its internal ID, with RKM options
	 * (e.g. DEBUG_ENABLED for logging).
	 *
	 * @param modelId Internal ODI surrogate ID of the model to import.
	 * @param appConnection connection to the Hyperion Application.
	 * @param repConnection connection to the snp_rev_* repository tables.
	 * @param rkmOpts RKM options.
	 */
	public ODIModelImporter(int modelId, IHypAppConnection appConnection, Connection repConnection, Map rkmOpts) throws ODIHAppException
	{
		this.appConnection = appConnection;
		this.repConnection = repConnection;
		this.modelId = modelId;
		this.rkmOptions = rkmOpts;
		initLogger();
		logInfo("Starting ODIModelImporter() modelId=" + modelId);
	}
	/**
	 * Creates an importer that identifies the model by its GUID, with RKM options
	 * (e.g. DEBUG_ENABLED for logging).
	 *
	 * @param modelGUID GUID of the model to import.
	 * @param appConnection connection to the Hyperion Application.
	 * @param repConnection connection to the snp_rev_* repository tables.
	 * @param rkmOps RKM options.
	 */

	public ODIModelImporter(String modelGUID, IHypAppConnection appConnection, Connection repConnection, Map rkmOps) throws ODIHAppException
	{
		this.appConnection = appConnection;
		this.repConnection = repConnection;
		this.modelGUID = modelGUID;
		this.useGUID =true;
		this.rkmOptions = rkmOps;
		initLogger();
		logInfo("Starting ODIModelImporter() modelGUID=" + modelGUID);
	}
	private IHypAppConnection appConnection;

	/**
	 * Inserts every table and column in a single transaction: either all rows are committed or, on
	 * SQLException, all are rolled back.
	 */
	public void importModels() throws ODIHAppException
	{
		Connection con=repConnection;
		PreparedStatement tStmt=null;
		PreparedStatement cStmt=null;
		ODITable tables[];
		logInfo("appConnection.connect()");
		// The application connection is opened before the try block, so a failure in connect
		// skips the finally; once connected, the finally disconnects.
		appConnection.connect();
		try
		{
			logInfo("appConnection.getTables()");
			if (rkmOptions != null) {
			    tables = appConnection.getTables(rkmOptions);
			} else {
			    tables = appConnection.getTables();
			}
			// Auto-commit is turned off so that the rows written for every table form one unit
			// that can be rolled back together.
			con.setAutoCommit(false);

			String insertTable;
			if (useGUID){
				insertTable   =  "insert into SNP_REV_TABLE (MOD_GUID,TABLE_NAME,RES_NAME,TABLE_ALIAS,TABLE_DESC,IND_SHOW,TABLE_TYPE) values (?,?,?,?,?,?,?)";
			}
			else{
				insertTable   =  "insert into SNP_REV_TABLE (I_MOD,TABLE_NAME,RES_NAME,TABLE_ALIAS,TABLE_DESC,IND_SHOW,TABLE_TYPE) values (?,?,?,?,?,?,?)";
			}
			String insertColumn;
			if (useGUID){
				insertColumn = "insert into SNP_REV_COL (MOD_GUID,TABLE_NAME,COL_NAME,COL_HEADING,COL_DESC,DT_DRIVER,POS,LONGC,SCALEC,COL_MANDATORY,CHECK_FLOW,CHECK_STAT) values (?,?,?,?,?,?,?,?,?,?,?,?)";
			}
			else{
			insertColumn = "insert into SNP_REV_COL (I_MOD,TABLE_NAME,COL_NAME,COL_HEADING,COL_DESC,DT_DRIVER,POS,LONGC,SCALEC,COL_MANDATORY,CHECK_FLOW,CHECK_STAT) values (?,?,?,?,?,?,?,?,?,?,?,?)";
			}

            // Both statements are prepared once and reused for every table and column; importTable
            // clears their parameters before each row.
            tStmt = con.prepareStatement(insertTable);
            cStmt = con.prepareStatement(insertColumn);

			for (int i=0;i<tables.length;i++)
				importTable (tables[i],tStmt,cStmt);

			// Reached only if every insert succeeded; an empty table array commits nothing.
			con.commit();
		}
		catch (SQLException e)
		{
		    logInfo(e.toString());
			try {
				con.rollback();
				logInfo("connection rolled back");
			} catch (SQLException ignored) {}
			String msg = CommonMessages.getMessage ("IMPORT_MODELS_FAILED");
			logInfo("Throw exception: " + msg );
			throw new ODIHAppException (msg,e);
		}
		finally
		{
		    logInfo("disconnect connection");
			// Disconnects the application on both success and SQL failure, before the statements
			// are closed.
			appConnection.disconnect();
        try {
          if (cStmt != null) {
            cStmt.close();
          }
        } catch (SQLException e) {
          logInfo("Failed to close statement cStmt");
        }
        try {
          if (tStmt != null) {
            tStmt.close();
          }
        } catch (SQLException e) {
          logInfo("Failed to close statement tStmt");
        }
		}
	}

	/**
	 * Writes one SNP_REV_TABLE row for the table and then one SNP_REV_COL row per column, all
	 * keyed by the same model key and table name.
	 */
	private void importTable (ODITable table, PreparedStatement tStmt,	PreparedStatement cStmt) throws SQLException
	{
	    logInfo("importTable modelId=" + modelId);
	    logInfo("importTable modelGUID=" + modelGUID);
	    logInfo("importTable getTableName())=" + table.getTableName());
	    logInfo("importTable getResourceName())=" + table.getResourceName());
	    logInfo("importTable getTableAlias())=" + table.getTableAlias());
	    logInfo("importTable getTableDescription())=" + table.getTableDescription());
	    logInfo("importTable isVisible())=" + table.isVisible());
	    logInfo("importTable getTableType())=" + table.getTableType());
		logInfo("creating datastore table");
		tStmt.clearParameters();
		if (useGUID)
		{
			tStmt.setString(1,modelGUID);
		}
		else
		{
			tStmt.setInt(1,modelId);
		}
		tStmt.setString(2,table.getTableName());
		tStmt.setString(3,table.getResourceName());
		tStmt.setString(4,table.getTableAlias());
		tStmt.setString(5,table.getTableDescription());
		// Flags are stored as the strings "1" and "0", not as booleans.
		tStmt.setString(6,table.isVisible()?"1":"0");
		tStmt.setString(7,table.getTableType());
		tStmt.executeUpdate();
		logInfo("datastore table statement executed");

		ODITableColumn columns[] = table.getColumns();
		for (int i=0;i<columns.length;i++)
		{
	        logInfo("\tinsert column");
	        logInfo("\tgetColumnName=[" +  columns[i].getColumnName() + "]");
	        logInfo("\tgetColumnHeading=" +  columns[i].getColumnHeading());
	        logInfo("\tgetColumnDescription=" +  columns[i].getColumnDescription());
	        logInfo("\tgetColumnDataType=" +  columns[i].getColumnDataType());
	        logInfo("\tisMandatory=" +  columns[i].isMandatory());
	        logInfo("\tisFlowCheckEnabled=" +  columns[i].isFlowCheckEnabled());
	        logInfo("\tisStaticCheckEnabled=" +  columns[i].isStaticCheckEnabled());
	        logInfo("\tgetColumnPosition=" +  columns[i].getColumnPosition());
	        logInfo("\tgetColumnLength=" +  columns[i].getColumnLength());
	        logInfo("\tgetColumnScale=" +  columns[i].getColumnScale());
			cStmt.clearParameters();
			if (useGUID){
                cStmt.setString(1,modelGUID);
            }
			else
			{
				cStmt.setInt(1,modelId);
			}
			// The column row is tied to its table only by table name, so table names must be
			// unique within a model.
			cStmt.setString(2,table.getTableName());
			cStmt.setString(3,columns[i].getColumnName());
			cStmt.setString(4,columns[i].getColumnHeading());
			cStmt.setString(5,columns[i].getColumnDescription());
			cStmt.setString(6,columns[i].getColumnDataType());
			cStmt.setInt(7,columns[i].getColumnPosition());
			cStmt.setInt(8,columns[i].getColumnLength());
			cStmt.setInt(9,columns[i].getColumnScale());
			cStmt.setString(10,columns[i].isMandatory()?"1":"0");
			cStmt.setString(11,columns[i].isFlowCheckEnabled()?"1":"0");
			cStmt.setString(12,columns[i].isStaticCheckEnabled()?"1":"0");
			cStmt.executeUpdate();
			logInfo("\tcolumn statement executed");

		}
	}

}
