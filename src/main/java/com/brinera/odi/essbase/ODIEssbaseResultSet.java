package com.brinera.odi.essbase;

import com.brinera.odi.common.IHAppResultSet;

import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;

/**
 * Adapts an Iterator of Object[] rows to the IHAppResultSet cursor interface, with column metadata
 * supplied by the caller. next pulls the next array into currentRecord and updates the
 * before-first and after-last flags. Column getters index into that array with 1-based indexes
 * checked against the metadata column count. Only object, string and double access is supported,
 * and the other typed getters throw SQLException. Lookups by name go through the metadata to an
 * index first, and getString and getDouble record wasNull for the value they read.
 */
public class ODIEssbaseResultSet implements IHAppResultSet {

	
	/**
	 * True until the first successful next, and false from then on.
	 */
	private boolean beforeFirst = true;
	private boolean afterLast = false;
	/**
	 * Each element must be an Object[]; next casts it, so any other element type fails with a
	 * ClassCastException.
	 */
	private Iterator essIterator;
	/**
	 * Holds the last row returned, and keeps it even after next has returned false.
	 */
	private Object[] currentRecord = null;
	private ResultSetMetaData metadata;
	private boolean wasNull = false;
	
	public ODIEssbaseResultSet(Iterator iterator, ResultSetMetaData resultSetMetaData) throws Exception{
		
		essIterator = iterator;
		metadata = resultSetMetaData;
		
	}
	
	public void close() throws SQLException {
		
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		
		return null;
	}

	public boolean next() throws SQLException {
		
		if(essIterator.hasNext()){
		
			currentRecord = (Object[])essIterator.next();
			
			if(beforeFirst) 
				beforeFirst = false; 
			
			return true; 
			
		}else{
			
			// An empty iterator makes the first next return false with beforeFirst still true and
			// afterLast now true.
			afterLast = true;
			return false;
			
		}
		
	}

	public Object getObject(int columnIndex) throws SQLException {
		
		// The valid range is 1 to the column count. With 3 columns, index 3 reads
		// currentRecord[2], while 0 or 4 throws.
		if (!(columnIndex < 1 || columnIndex > metadata.getColumnCount())){
	    
			return currentRecord[columnIndex - 1];
	
		}else{ 
			
			throw new SQLException("Invalid column index");
		
		}
		
	}

	public String getString(int columnIndex) throws SQLException {
		
		Object value = getObject (columnIndex);

		// wasNull reflects only the latest getString or getDouble; getObject leaves it unchanged.
		if (value == null) 
			wasNull = true;
		else
			wasNull = false;

		// force the conversion to a String.
		return value == null ? null : value.toString();
		
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		
		throw new SQLException( "This method is not implemented" );

	}

	public byte getByte(int columnIndex) throws SQLException {
		
		throw new SQLException( "This method is not implemented" );

	}

	public short getShort(int columnIndex) throws SQLException {
		
		throw new SQLException( "This method is not implemented" );

	}

	public int getInt(int columnIndex) throws SQLException {
		
		throw new SQLException( "This method is not implemented" );

	}

	public long getLong(int columnIndex) throws SQLException {
		
		throw new SQLException( "This method is not implemented" );

	}

	public float getFloat(int columnIndex) throws SQLException {
		
		throw new SQLException( "This method is not implemented" );

	}

	/*
	 * Supports values from columns of floating point, numeric, character
	 * and integer SQL types.
	 */
	public double getDouble(int columnIndex) throws SQLException {
		
		// The branch is chosen by the column type from the metadata, not by the value; a value of
		// a class the branch doesn't accept falls through to the exception.
		int columnType = metadata.getColumnType(columnIndex);

		Object value = getObject (columnIndex);

		double ret = 0;
		// Null is checked before the type, so a null in any column returns 0 with wasNull set.
		if (value == null) {
			wasNull = true;
			return ret;
		} else {
			wasNull = false;
		}

		// A VARCHAR column holding "12.5" returns 12.5, and an INTEGER column holding Integer 7
		// returns 7.0. A NUMERIC column holding any class other than Double or String throws, and
		// a non-numeric string fails in parseDouble with NumberFormatException.
		switch (columnType) {
	        case Types.DOUBLE:
	        case Types.FLOAT:
	        case Types.REAL:
	        case Types.NUMERIC:
	        case Types.DECIMAL:
	        	if (value instanceof Double)
	        		return ((Double)value).doubleValue();
	        	else if (value instanceof String)
	        		return Double.parseDouble((String)value);
	        	break;
	        case Types.CHAR:
	        case Types.VARCHAR:
	        case Types.LONGVARCHAR:
	        	if (value instanceof String)
	        		return Double.parseDouble((String)value);
	        	break;
	        case Types.INTEGER:
	        case Types.SMALLINT:
	        case Types.BIGINT:
	        	if (value instanceof Integer)
	        		return ((Integer)value).intValue();
	        	else if (value instanceof Short)
	        		return ((Short)value).shortValue();
	        	else if (value instanceof Long)
	        		return ((Long)value).longValue();
	        	else if (value instanceof String)
	        		return Double.parseDouble((String)value);
	            break;
		}
		
		throw new SQLException("Invalid datatype at this columnIndex. Cannot fetch double value");
		
	}

	public java.sql.Date getDate(int columnIndex) throws SQLException {
		
		throw new SQLException( "This method is not implemented" );

	}

	public Object getObject(String columnName) throws SQLException {
		
		// An unknown name resolves to -1, which getObject rejects as an invalid column index.
		return getObject(getColumnIndex (columnName));

	}

	public String getString(String columnName) throws SQLException { 
		
		return getString(getColumnIndex (columnName)); 

	}

	public boolean getBoolean(String columnName) throws SQLException { 
		
		throw new SQLException( "This method is not implemented" );

	}

	public byte getByte(String columnName) throws SQLException { 
		
		throw new SQLException( "This method is not implemented" );

	}

	public short getShort(String columnName) throws SQLException { 
		
		throw new SQLException( "This method is not implemented" );

	}

	public int getInt(String columnName) throws SQLException {
		
		throw new SQLException( "This method is not implemented" );

	}

	public long getLong(String columnName) throws SQLException {
	
		throw new SQLException( "This method is not implemented" );
	
	}

	public float getFloat(String columnName) throws SQLException {
	
		throw new SQLException( "This method is not implemented" );
	
	}

	public double getDouble(String columnName) throws SQLException {

		return getDouble(getColumnIndex (columnName));
		
	}

	public java.sql.Date getDate(String columnName) throws SQLException { 
		
		throw new SQLException("This method is not implemented");

	}

	public boolean isBeforeFirst() throws SQLException {
		
		return beforeFirst;

	}

	public boolean isAfterLast() throws SQLException {
		
		return afterLast;

	}

	public boolean wasNull() throws SQLException {
		
		return wasNull;

	}

	private Object getValue(int columnIndex) throws SQLException{
		
		if (!(columnIndex < 1 || columnIndex > metadata.getColumnCount()))
			return currentRecord[columnIndex - 1];
		else 
			throw new SQLException("Invalid column index");
		
	}
	
	private int getColumnIndex(String columnName) throws SQLException {

		int currentIndex = -1;
		int count = metadata.getColumnCount();
	
		for(int i = 1; i <= count; i++){
			
			// Names match exactly and case-sensitively; with duplicate names, the first matching
			// column wins.
			if (metadata.getColumnName(i).equals(columnName)){
				
				currentIndex = i;
				break;
			
			}
	
		}

		return currentIndex;
	
	}
}
