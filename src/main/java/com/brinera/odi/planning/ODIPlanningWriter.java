package com.brinera.odi.planning;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.connection.AbstractHypAppWriter;
import com.brinera.odi.planning.i18n.Messages;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *  A writer implementation to load dimension members into a planning application. The writer requires an 
 * {@link ODIPlanningConnection} to a planning application.
 *
 */
public class ODIPlanningWriter extends AbstractHypAppWriter {

	private String dimensionName = null;
	
	private boolean sortParentChild = false;
	private boolean loadOrderByInput = false;
	private boolean cubeRefresh = false;
	
	private List recordsToLoad = new ArrayList();
	private boolean loadUDA = false;
	/** name of the port that will hold UDA for the shared members table */
	private String udaPortName;
	/** is dimension to load attribute dimension? */
	private boolean isAttributeDimension;
	
	/** planning application connection */
	private ODIPlanningConnection planningConnection = null;
	
	private String[] portNames = null;
	private String [] resultSetCols = null;
	/**
	 * MEMBER_NAME_INDEX and PARENT_NAME_INDEX apply to dimension port arrays, while UDA_PORT_INDEX
	 * applies to the three-entry UDA port array; both use index 1.
	 */
	private final static int MEMBER_NAME_INDEX = 0, PARENT_NAME_INDEX = 1, UDA_PORT_INDEX = 1;
	private final static int LOAD_DIMENSION_MEMBER = 0,  LOAD_UDA_DEFINITION = 1;
	private final static String UDA = "UDA";
	
	/**
	 * Creates a new instance
	 * 
	 * @param conn planning application connection
	 * @throws ODIHAppException if an error occurs
	 */
	public ODIPlanningWriter(ODIPlanningConnection conn) throws ODIHAppException {
		planningConnection = conn;			
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void beginLoad(Map props) throws ODIHAppException {
		super.beginLoad(props);				
		
		// log a few details...
		logInfo(Messages.getMessage("ADAPTER_VERSION"));
		logInfo(MessageFormat.format(Messages.getMessage("CONNECT"), 
				new Object[] {planningConnection.getApplicationName(), planningConnection.getServer(), planningConnection.getPort() + "", planningConnection.getUser()}));					
		
		planningConnection.connect();
		logInfo(Messages.getMessage("CONNECT_SUCCESS"));
		
		String [] udaPorts = planningConnection.getWrapper().getUDAPortNames();				
		// udaPortName is set only when exactly three UDA ports come back; otherwise it stays null
		// and isPortUDA would throw a NullPointerException when it is consulted.
		if (udaPorts != null && udaPorts.length == 3) udaPortName = udaPorts[UDA_PORT_INDEX];
		dimensionName = (String) props.get("DIMENSION");
		// These three options must be present as Boolean values; a missing one throws a
		// NullPointerException.
		sortParentChild = ((Boolean) props.get("SORT_IN_PARENT_CHILD")).booleanValue();
		loadOrderByInput = ((Boolean) props.get("LOAD_ORDER_BY_INPUT")).booleanValue();		
		cubeRefresh = ((Boolean) props.get("REFRESH_DATABASE")).booleanValue();		
		
		logInfo(MessageFormat.format(Messages.getMessage("LOAD_OPTIONS"), new Object[] {dimensionName, sortParentChild + "", loadOrderByInput + "", cubeRefresh + ""}));
	} // beginLoad ...

	/**
	 * Not used
	 */
	public ODIStatistics loadData(ResultSet rs) throws ODIHAppException {			
		return null;
	}

	/**
	 * Builds key-value pairs of metadata to load from <code>rs</code> and calls the planning wrapper
	 */
	public ODIStatistics loadData(ResultSet rs, String [] columns) throws ODIHAppException {
		// loadUDA is never reset, so once set it stays true for any later call on this instance.
		if (dimensionName.equals(UDA)) {
			loadUDA = true;
		}
		
		logInfo(Messages.getMessage("BEGIN_LOAD"));
		logDebug("Loading columns: " + Arrays.toString(columns));

		// UDA may be in an attribute dimension, so check for this
		String [] attDimNames = planningConnection.getWrapper().getAttributeDimensionNames();
		isAttributeDimension = attDimNames != null && Arrays.asList(attDimNames).contains(dimensionName);  
		
		try {				
			if (loadUDA) { 					
				portNames = planningConnection.getWrapper().getUDAPortNames();
			} else {	
				portNames = planningConnection.getWrapper().getPortNames(dimensionName);					
			}
			this.resultSetCols = columns;			
			// This throws before any begin-load call, yet the finally block below still calls the
			// matching end-load.
			validateColumns(Arrays.asList(resultSetCols));
			
			if (loadUDA) {
				planningConnection.getWrapper().beginLoadUDA(loadOrderByInput);
				logInfo(Messages.getMessage("LOAD_TYPE_UDA"));
			} else {
				planningConnection.getWrapper().beginLoadDimension(dimensionName, loadOrderByInput);
				logInfo(Messages.getMessage("LOAD_TYPE_DIMENSION"));										
			}
			
			while (rs.next()) {					
				Map keyValuePairs = new HashMap();
				for (int i = 0; i < resultSetCols.length; i++) {					
					// ignore columns with no values
					String colValue = rs.getString(i+1);					
					// If user enters SQL query and our column names dont match (case differences), put key in caps
					if (colValue != null && !colValue.trim().equals("")) keyValuePairs.put(resultSetCols[i].toUpperCase(), colValue);  
				}
				String [] members = buildLoadValues(keyValuePairs);						
				if (loadUDA) {
					loadUDADefinition(members);
				} else {					
					if (sortParentChild)
						cacheRecord(members);								
					else
						loadDimensionMember(members);
				}													
			}
			
			// Sorted loading applies only to dimension members; UDA rows were already loaded one
			// by one inside the loop.
			if (sortParentChild && !loadUDA) {
				sortInParentChildOrder();
				// finally, load our records
				for (int i = 0; i < recordsToLoad.size(); i++) {
					if (isStopRequested()) break;
					String[] member = (String[]) recordsToLoad.get(i);
					loadDimensionMember(member);
				}
			}
		} catch (SQLException sqle) {
			logError(MessageFormat.format(Messages.getMessage("ERROR_DURING_LOAD"), new Object [] {sqle}));
			throw new ODIPlanningException(sqle.getMessage(), sqle);
		} finally {
			if (loadUDA)
				planningConnection.getWrapper().endLoadUDA();
			else
				planningConnection.getWrapper().endLoadDimension(dimensionName);
			// do cube refresh - if needed
			if (cubeRefresh) {
				try {
					logInfo(Messages.getMessage("CUBE_REFRESH_STARTED"));
					planningConnection.getWrapper().runCubeRefresh(false, true);
					logInfo(Messages.getMessage("CUBE_REFRESH_SUCCESS"));
				} catch (ODIPlanningException ope) {
					logError(MessageFormat.format(Messages.getMessage("CUBE_REFRESH_FAILED"), (Object[]) null), ope);
				}	
			}	
			logInfo(Messages.getMessage("END_LOAD"));
			// This disconnects, so each writer loads once per beginLoad/connect cycle.
			endLoad();
		}
		
		ODIStatistics stats = new ODIStatistics();
		stats.successRows = super.successCount;
		stats.errorRows = super.errorCount;
		
		return stats;
	} // loadData ...	
	
	/*
	 * (non-Javadoc)
	 * @see com.brinera.odi.connection.AbstractHypAppWriter#endLoad()
	 */
	public void endLoad() throws ODIHAppException {
		logInfo(Messages.getMessage("DISCONNECT"));
		super.endLoad();
		planningConnection.disconnect();
	}

	/*
	 * (non-Javadoc)
	 * @see com.brinera.odi.connection.AbstractHypAppWriter#getErrorFileHeader()
	 */
	protected String [] getErrorFileHeader() {
		return resultSetCols;
	} // getErrorFileHeader ...
	
	/**
	 * Builds the loadable key-value rowIn for planning. Optionally, encodes UDA values so they can be used in the
	 * Planning wrapper. 
	 * @param rowIn row metadata to load 
	 * @return an array of string that represents <code>rowIn</code>
	 */
	private String[] buildLoadValues(Map rowIn) {
		String[] vals = new String[portNames.length];
		for (int i = 0; i < portNames.length; i++) {
			String colName = portNames[i].toUpperCase();
			String value = (String) rowIn.get(colName);
			if (value != null && value.trim().length() > 0){
				// If this is UDA, we may have double-quotes and commas so make appropriate substitutions			
				vals[i] = isPortUDA(colName) ? convertToCSVString(value) : value;				
			} else {
				vals[i] = value;
			}
		}
		return vals;
	} // buildLoadValues ...

	private boolean isPortUDA(String portName) {
		return (isAttributeDimension || loadUDA) && udaPortName.equalsIgnoreCase(portName);
	} // isPortUDA ...
	
	/**
	 * load one dimension member using the planning wrapper
	 * @param member row to load
	 * @throws ODIHAppException if an error occurs. This will be raised if the member cannot be loaded 
	 */
	private void loadDimensionMember(String [] member) throws ODIHAppException {
		try {
			planningConnection.getWrapper().loadDimensionMember(dimensionName, member);
			incrementSuccessCount();
		} catch (ODIPlanningException ope) {
			logError(MessageFormat.format(Messages.getMessage("RECORD_REJECTED"), new Object[] {Arrays.asList(member).toString()}));
			incrementErrorCount();
			logErrorRecord(getErrorRecord(member), ope.getMessage());
		}
	} // loadDimensionMember ...

	/**
	 * Calls the planning wrapper <code>loadUDADefinition</code> method.
	 * @param defn UDA definition
	 * @throws ODIHAppException if an error occurs. This will be raised if the UDA cannot be loaded
	 */
	private void loadUDADefinition(String [] defn) throws ODIHAppException {
		try {
			planningConnection.getWrapper().loadUDADefinition(defn);
			incrementSuccessCount();
		} catch (ODIPlanningException ope) {
			logError(MessageFormat.format(Messages.getMessage("RECORD_REJECTED"), new Object[] {Arrays.asList(defn).toString()}));
			incrementErrorCount();
			logErrorRecord(defn, ope.getMessage());
		}
	} // loadUDADefinition ...

	
	/**
	 * Checks if the column names from the source connection match the planning targets.
	 *  
	 * @param sourceColumns List
	 * @throws ODIPlanningException if columns are not compatible. 
	 */
	private void validateColumns(List sourceColumns) throws ODIPlanningException {
		List targetColumns = null;
		if (!loadUDA)	
			targetColumns = Arrays.asList(planningConnection.getWrapper().getPortNames(dimensionName));
		else 
			targetColumns = Arrays.asList(planningConnection.getWrapper().getUDAPortNames());
		
		if (!areColumnsEqual(sourceColumns, targetColumns)) {
			// We allow some planning columns to be missing, but flag an error for an extra column
			for (Iterator iter = sourceColumns.iterator(); iter.hasNext();) {
				String column = (String) iter.next();
				// Extra source columns are fatal, but missing planning columns are allowed. Case is
				// ignored, as in the value lookup during loading.
				if (column == null || containsIgnoreCase(targetColumns, column)) continue;
				logWarning(MessageFormat.format(Messages.getMessage("ERR_COLUMNS_INCOMPATIBLE"), new Object[] {column}));
				throw new ODIPlanningException(MessageFormat.format(Messages.getMessage("ERR_COLUMNS_INCOMPATIBLE"), new Object [] {column}));
			}
		}
	}
	
	/** Tells if <code>columns</code> holds <code>column</code>, ignoring case */
	private boolean containsIgnoreCase(List columns, String column) {
		for (Iterator iter = columns.iterator(); iter.hasNext();) {
			if (column.equalsIgnoreCase((String) iter.next())) return true;
		}
		return false;
	}

	/**
	 * Used to check if two lists of columns are the same
	 * 
	 * @param sourceColumns List
	 * @param targetColumns List
	 * @return true if the lists have the same size and equal column names in the same order
	 */
	private boolean areColumnsEqual(List sourceColumns, List targetColumns) {
		int sSize = sourceColumns.size();
		
		// Order matters; the same columns in a different order fall through to the per-column
		// check, which tolerates that.
		if (sSize != targetColumns.size()) {		
			logDebug("Number of columns in the source result set does not match the number of planning target columns.");
			return false;
		}
		
		for (int i = 0; i < sSize; i++) {
			if (!sourceColumns.get(i).equals(targetColumns.get(i))) return false;
		}
		return true;
		
	}
	
	/**
	 * Sorts the cached dimension members so that a member's parent records are loaded
	 * before the member itself.
	 */
	private void sortInParentChildOrder() {
		// The cap is one more than the number of records, so a full pass that places no record
		// exceeds it and is treated as a cycle.
		int maxDeferrals = recordsToLoad.size() + 1;
		// the sorted list
		List sortedRecords = new ArrayList(maxDeferrals);
		Map processingCache = new HashMap(maxDeferrals);
		Map parentMap = new HashMap(maxDeferrals);
		Map childrenRefCount = new HashMap(maxDeferrals);
		List loadRecords = recordsToLoad;
		List unresolvedRecs = null;
		
		// count the records still to be loaded for each member
		for (int idx = 0; idx < recordsToLoad.size(); idx++) {
			if (isStopRequested()) return;
			String[] item = (String[]) recordsToLoad.get(idx);
			if (item == null) continue;
			String memberName = item[MEMBER_NAME_INDEX];
			Integer recs = new Integer(1);
			if (memberName != null) {				
				Integer existRecs = (Integer) childrenRefCount.put(memberName, recs);
				if (existRecs != null) {					
					childrenRefCount.put(memberName, new Integer(existRecs.intValue() + 1));			
				}
			}
		}
		
		// Process records to build our sortedRecords list
		int deferrals = 0;
		sortLoop:
		while (loadRecords.size() > 0) {
			
			processingCache.clear();
			parentMap.clear();
			
			for (int idx = 0; idx < loadRecords.size(); idx++) {
				
				if (isStopRequested()) return;
				
				String[] item = (String[]) loadRecords.get(idx);
				String parent = item[PARENT_NAME_INDEX];
				String child = item[MEMBER_NAME_INDEX];
				
				// A record with no member name is passed straight through so that it gets rejected
				// when it is loaded.
				if (child == null) { 	// we have an error, so the child should move on immediately
					sortedRecords.add(item);
					loadRecords.remove(idx);
					idx--;
				} else if (parent != null && childrenRefCount.get(parent) != null // parent still has records to load
						|| processingCache.get(child) != null // an earlier record of this member was deferred
						|| parent != null && parentMap.get(parent) != null) { // a record with the same parent was deferred
					// We need to keep track of the children and their parents so we can detect any
					// circular references (infinite loops)....that way we can bail out of this poor behavior
					deferrals++;
					processingCache.put(child, child);
					if (parent != null) parentMap.put(parent, parent);
					if (deferrals > maxDeferrals) {
						// This is most likely a circular reference - there is no other reason we
						// would iterate through the list without adding a single new record.							
						unresolvedRecs = loadRecords;
						logInfo(MessageFormat.format(Messages.getMessage("CIRCULAR_DEPENDENCY_FOUND"), new Object[] {String.valueOf(unresolvedRecs.size())}));									
						break sortLoop;	 // we are stuck, so break out of infinite loop
					}
				} else {
					deferrals = 0;	// reset since we made some progress	
					int oldValue = ((Integer) childrenRefCount.remove(child)).intValue();
					// The count drops by one per placed record, and the name is removed when its
					// last record is placed.
					if (oldValue > 1) childrenRefCount.put(child, new Integer(oldValue -1));
					
					sortedRecords.add(item);
					loadRecords.remove(idx);
					
					// If this member is the parent of a deferred record, restart from the start of the list.
					if (parentMap.get(child) != null) break;
					// Stepping back one index balances the removal, so the next record is not
					// skipped.
					idx--;
				}
			}// for - iterate loadRecords 
		}	// while records to process
		
		if (unresolvedRecs != null) {
			// add any left overs - also don't loose any finally
			for (int idx = 0, size = unresolvedRecs.size(); idx < size; idx++) {
				if (isStopRequested()) return;
				sortedRecords.add(unresolvedRecs.get(idx));
			}
		}

		// Finally, set the input list to our properly sorted list
		recordsToLoad = sortedRecords;
	} // sortInParentChildOrder ...	
	
	/**
	 * Strips enclosing double quotes and doubles any embedded double quotes.
	 * This is needed since a UDA value may contain a double quote.
	 * @param val UDA value to convert
	 * @return UDA value that can be used in the planning API 
	 */
	private String convertToCSVString(String val){
		if ((val.indexOf(',') >= 0) || (val.indexOf('\"') >= 0)) { 			
			// Surrounding quotes are stripped only when both are present and the value is more
			// than a lone quote; for example "a,b" becomes a,b.
			if (!("\"".equals(val)) && (val.startsWith("\"") && val.endsWith("\"")) ) val = val.substring(1, val.length()-1);
			
			val = val.replaceAll("\\\"", "\"\"" );			
		}
		return val;
	} // convertToCSVString ...
	
	/** Caches a record for loading after sorting */
	private void cacheRecord(String [] record) {
		recordsToLoad.add (record);
	} // cacheRecord ...
	
	/** Stopping a load is not supported */
	private boolean isStopRequested() {
		return false;
	} // isStopRequested ...
	
	
	/**
	 * Returns a <code>String[]</code> that can be logged as a reject record, using the given loadable dimension member.
	 * @param member Loadable dimension member
	 * @return a String[]
	 */
	private String[] getErrorRecord(String [] member) {
		// The rejected record is mapped back to the source column order for the error file;
		// columns with no matching port stay null.
		String [] rejectedRecord = new String [resultSetCols.length];
		for (int i = 0; i < resultSetCols.length; i++) {
			rejectedRecord[i] = getColumnValue(resultSetCols[i], member);
		}
		return rejectedRecord;
	} // getErrorRecord ...
	
	/** Returns member column value from the member list */
	private String getColumnValue(String colName, String [] memberRecord) {
		String colValue = null; 
		for (int i = 0; i < portNames.length; i++) {
			String portName = portNames[i];
			if (portName.toUpperCase().equals(colName.toUpperCase())) {
				colValue = memberRecord[i];
				break;
			}
		}
		return colValue;
	} // getColumnValue ...
}
