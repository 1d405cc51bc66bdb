package com.brinera.odi.essbase;

import com.brinera.odi.common.IHAppResultSet;
import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.essbase.i18n.Messages;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Copies source rows into a staging table in JDBC batches of BATCH_SIZE, falling back to
 * row-by-row inserts when a batch fails so that only the bad rows are lost.
 */
public class ODIStagingLoader {
    
    private Connection stagingConnection;
    private String stagingTableName;    
    private HashMap sourceStagingMap;
    // List of rows to insert
    private ArrayList batchBuffer = new ArrayList();
    // The size of the batch
    private int BATCH_SIZE = 1000;
    private PreparedStatement insertStmt = null;
    private AbstractEssbaseReader essReader = null;
	private String[] sourceColumns;
	private int successRows = 0;
	
    /**
     * This class handles loading data to staging area from the source
     */   
    public ODIStagingLoader(Connection stagingConnection, String stagingTableName, HashMap sourceStagingMap, String[] sourceColumns, AbstractEssbaseReader essReader){
        this.stagingConnection = stagingConnection;
        this.stagingTableName = stagingTableName;
        this.sourceStagingMap = sourceStagingMap;
        this.sourceColumns = sourceColumns;
        this.essReader = essReader;
    }
    /**
     * This method will load the data to staging
     * @param results
     * @return the number of rows inserted successfully
     * @throws ODIHAppException
     */
    public int loadData(IHAppResultSet results) throws ODIHAppException{
        Statement stmt = null;
        try {       	
             int orderId = 0;
             int sourceBatchCount = 0;
             // This query runs only to read the staging table's column types, which decide how
             // each value is bound.
             String sql = new StringBuffer().append("select * from ").append(this.stagingTableName).toString();
             stmt = stagingConnection.createStatement();       
             ResultSet rs = stmt.executeQuery(sql);
             ResultSetMetaData stagingResultSetMetaData = rs.getMetaData();    
             // Bind positions follow sourceColumns, so parameter i+1 always matches
             // sourceColumns[i] in the insert column list.
             String sqlString = createSQLQuery();
             insertStmt = this.stagingConnection.prepareStatement(sqlString);
             while(results.next()){
              Object[] rowData = new Object[this.sourceColumns.length];
              for (int i = 0; i < sourceColumns.length; i++) {
             	 // A "sortid" column is bound to the running row counter instead of being read
             	 // from the source; its rowData slot keeps it for a row-by-row replay.
             	 if(sourceColumns[i].trim().equalsIgnoreCase("sortid")) {
             		 rowData[i] = new Double(orderId);
             		 insertStmt.setDouble(i+1, orderId);
             		 continue;
             	 }
             	 
             	 int type = getColumnType(sourceColumns[i].trim(), stagingResultSetMetaData);
             	 if(type == Types.VARCHAR || type == Types.CHAR || type == Types.LONGVARCHAR){
             		 rowData[i] = results.getString(sourceColumns[i].trim());    
             		 if(rowData[i] != null){
             			 insertStmt.setString(i+1, (String)rowData[i]);	 
             		 }else{
             			 insertStmt.setNull(i+1, type);	                
             		 }
             	 }else{
             		 // A SQL NULL comes back from getDouble as 0.0, so wasNull is what tells a
             		 // real zero apart from a missing value.
             		 double val = results.getDouble(sourceColumns[i].trim());    
             		 if(results.wasNull()){
             			 insertStmt.setNull(i+1, type);	                
             		 }else{
             			 rowData[i] = new Double(val);
             			 insertStmt.setDouble(i+1, val);	                
             		 }
             	 }               
              }
              // The buffered copy holds exactly the values of the current batch, so a failed batch
              // can be replayed one row at a time.
              this.batchBuffer.add(rowData);
              insertStmt.addBatch();    
              sourceBatchCount ++;  
              orderId++;
              // a batch of 1000 has been reached. Execute this batch.
              if(sourceBatchCount  == BATCH_SIZE){   
            	  try{
                      insertStmt.executeBatch();
                      this.successRows += sourceBatchCount;
            	  }catch (BatchUpdateException batchEx){
            		   String errorMsg = MessageFormat.format(Messages.getMessage("BATCH_UPDATE_FAILED"), batchEx.getMessage());
                       this.essReader.logWarning(errorMsg);
                       // The failed batch is cleared before the replay; otherwise its rows would
                       // be sent again with the next executeBatch.
                       insertStmt.clearBatch();
                       this.rowByRowInsert(stagingResultSetMetaData, batchEx.getUpdateCounts().length);
                  }                  
            	  // The counter and the buffer are reset together, whichever branch ran, so the
            	  // buffer never holds rows from an earlier batch.
            	  sourceBatchCount =0;   
            	  this.batchBuffer.clear();
              }
             } 
             // there are still some remaining rows to be inserted
             if(sourceBatchCount >0){
                 try{
            	  insertStmt.executeBatch();
            	  this.successRows += sourceBatchCount;
                 }catch (BatchUpdateException batchEx){
          		   String errorMsg = MessageFormat.format(Messages.getMessage("BATCH_UPDATE_FAILED"), batchEx.getMessage());
                   this.essReader.logWarning(errorMsg);
                   insertStmt.clearBatch();
                   this.rowByRowInsert(stagingResultSetMetaData, batchEx.getUpdateCounts().length);
             	
             }
             	this.batchBuffer.clear();             	
             }           
        }catch (SQLException sqle) {    
        	// Any SQLException outside the batch fallback ends the whole load and is rethrown
        	// wrapped.
        	sqle.printStackTrace(System.out);
            String message = Messages.getMessage("STAGING_LOAD_FAILED");
            throw new ODIEssbaseException(message, sqle);
        }finally{
            try{
                if(insertStmt != null){
                    insertStmt.close();
                }
            }catch(Exception ex){}
            try{
                if(stmt != null){
                    stmt.close();
                }
            }catch(Exception ex){}
        }
        return this.successRows;
    }
    
    /**
     * This method will insert the batch data row by row into staging table
     * @param stagingResultSetMetaData
     * @param insertedRows the rows of the batch inserted before its failing row
     * @throws SQLException
     * @throws ODIHAppException 
     */
    private void rowByRowInsert(ResultSetMetaData stagingResultSetMetaData, int insertedRows) 
    throws SQLException, ODIHAppException{
    	// Auto-commit is switched on so that each replayed row commits on its own and one failing
    	// row does not undo the others; the caller's mode is restored after the replay.
    	boolean autoCommit = stagingConnection.getAutoCommit();
    	stagingConnection.setAutoCommit(true);
    	// The rows inserted before the failing one count as loaded; the replay starts at that row.
    	this.successRows += insertedRows;
    	for(int i =insertedRows; i< batchBuffer.size(); i++){
    		Object[] rowData = (Object[])batchBuffer.get(i);
    		try{
                for (int k = 0; k < rowData.length; k++) {
               	 int type = getColumnType(sourceColumns[k].trim(), stagingResultSetMetaData);
               	 if(rowData[k] != null){
               		if(type == Types.VARCHAR || type == Types.CHAR || type == Types.LONGVARCHAR){
               			insertStmt.setString(k+1, (String)rowData[k]);	 
               		}else{
               			insertStmt.setDouble(k+1, ((Double)rowData[k]).doubleValue());	                      	         		 
               		}
                }else{
                	insertStmt.setNull(k+1, type);	                
                }   
               }           		
               insertStmt.executeUpdate();  
               this.successRows++;
    		}catch(SQLException sqle){
        		String failedErrString = sqle.getMessage();
                this.essReader.logErrorRecord(rowData, failedErrString);
        		this.essReader.incrementErrorCount();            		
    		}                    		

    	}    	
    	stagingConnection.setAutoCommit(autoCommit);
    }
    
    /**
     * Retrieves the columns names associated with a given source result set.
     * @param sourceResultSet the source <code>ResultSet</code>.
     * @return string array with names of columns in the source result set.
     * @throws SQLException if unable to retrieve the source datasource's metadata.
     */    
	protected String[] getResultSetColumns(ResultSet sourceResultSet)
	throws SQLException {
		ResultSetMetaData sourceMetaData = sourceResultSet.getMetaData();
		int cols = sourceMetaData.getColumnCount();
		String [] ret = new String[cols];		
		for (int ii = 0; ii < cols; ii++) {
		    ret[ii] = sourceMetaData.getColumnName(ii + 1);
		}		
		return ret;
	}
	
	/**
	 * This method will return the columns types of the columns on the staging table
	 * @param columnName
	 * @param stagingResultSetMetaData
	 * @return the SQL type of the mapped staging column, VARCHAR if it is not found
	 * @throws SQLException
	 */
	private int getColumnType(String columnName, ResultSetMetaData stagingResultSetMetaData) throws SQLException{
		// A column with no mapping, or whose mapped name is not among the staging columns, is
		// treated as VARCHAR.
		int type = Types.VARCHAR;
        String stagingColumn = (String) sourceStagingMap.get(columnName);
        int cols = stagingResultSetMetaData.getColumnCount();
        boolean foundColumn = false;
        for (int k = 0; k < cols; k++) {
       	 // Names are matched case-sensitively against the mapped staging column name.
       	 if(stagingResultSetMetaData.getColumnName(k+1).equals(stagingColumn)){
       		type = stagingResultSetMetaData.getColumnType(k+1);
       		foundColumn = true;
       		
               break;
       	 }
        }            
        
        if(!foundColumn){
        	/*
        	 * This is an attribute column , set it to VARCHAR always
        	 */
			type = Types.VARCHAR;
        }        
       
		return type;
	}
	
    /**
     * Creates the SQL Query for a PreparedStatement
     * @return String the query
     */
    private String createSQLQuery(){
        StringBuffer query = new StringBuffer();
        StringBuffer bindString = new StringBuffer();
        query.append("insert into ").append(this.stagingTableName).append("(");
        bindString.append(" values(");        
        for (int i = 0; i< this.sourceColumns.length; i++){
        	// Each source column is written as its mapped staging column name, in the same order
        	// as the bind markers.
        	query.append((String) this.sourceStagingMap.get(sourceColumns[i]));
            bindString.append("?");
            if (i < this.sourceColumns.length - 1) {
            	query.append(',');
            	bindString.append(',');
            }
        }
        
        query.append(')');
        bindString.append(')');
        query.append(bindString.toString());
        System.out.println(query.toString());
        return query.toString();
    }    

}
