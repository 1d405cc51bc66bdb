package com.brinera.odi.essbase;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.EssLOADBUFFER;
import com.essbase.api.datasource.IEssCube;
import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.essbase.i18n.Messages;
import com.brinera.odi.essbase.wrapper.EssbaseApplication;
import com.brinera.odi.essbase.wrapper.EssbaseDimension;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Class for handling Essbase Data load.  This is a concrete implemenation 
 * for loading data into Essbase.
 */
public class ODIEssbaseDataWriter extends AbstractEssbaseWriter {

    private Integer                cubeHashCode       = new Integer(1);
    private String                 calcScript;
    private boolean                calcOnly           = false;

    private HashMap                errorInfo          = new HashMap();
    private String                 clearDatabase      = CLEAR_DB_NONE;

    private int                    commitInterval     = 1000;

    private HashMap                stdDimColIndexMap  = new HashMap();
    private HashMap                dataColIndexMap    = new HashMap();
    private int[]                  dimColIndex;

    private int[]                  dataColIndex;

    private String[]               dataColName;

    /**
     * Flag for whether the data columns are sent with a header row of their names.
     */
    private boolean                isMultiDataLoad    = false;

    /**
     * Buffer ID value used by ASO load buffer.
     */
    private int                    bufferId           = 1;
    /**
     * Buffer size value used by ASO load buffer.
     */
    private int                    bufferSize         = 80;
    /**
     * Group ID value used by ASO load buffer.
     */
    private int                    groupId            = 1;

    /**
     * Enum for "None" option.
     */
    public static final String     CLEAR_DB_NONE           = "None";
    /**
     * Enum for "All" option.
     */
    public static final String     CLEAR_DB_ALL            = "All";
    /**
     * Enum for "Non-Input Block" option.
     */
    public static final String     CLEAR_DB_NON_INPUT_BLOCK = "Non-Input Block";
    /**
     * Enum for "Upper Block" option.
     */
    public static final String     CLEAR_DB_UPPER_BLOCK     = "Upper Block";

    /**
     * "#MISSING" constant.
     */
    public static final String     MISSING            = "#MISSING";

    /**
     * "DATA" constant.
     */
    public static final String     DATA_COLUMN_NAME        = "DATA";
    /**
     * Double quote used as text delimiter.
     */
    public static final String     TEXT_DELIMITER     = "\"";
    /**
     * Space used as column delimiter.
     */
    public static final String     COLUMN_DELIMITER   = " ";
    /**
     * Line feed used as row delimiter.
     */
    public static final String     ROW_DELIMITER      = "\n";

    /**
     * Constructor for ODIEssbaseDataWriter
     * 
     * @param con
     * @throws ODIHAppException
     */
    public ODIEssbaseDataWriter(ODIEssbaseConnection con) throws ODIHAppException {
        super(con);

        // Maps Essbase rejection codes to the text added to each logged error record. Codes not
        // listed here log as null.
        errorInfo.put("3303", "Member not found in database.");
        errorInfo.put("3304", "Insufficient access to store data.");
        errorInfo.put("3333", "Bad data value supplied.");
        errorInfo.put("3335", "Record rejected because of duplicate memeber names.");
        errorInfo.put("3336", "Member/Data unknown.");
        errorInfo.put("3337", "Record rejected because of dimention conflicts with Header Names.");

    }

    /**
     * Validates load options.  Set default value for options if not specified.
     * 
     * @param options
     * @throws ODIHAppException
     */
    public void validateLoadOptions(Map options) throws ODIHAppException {
        // validate CLEAR_DATABASE value
        String clearOption = (String) options.get("CLEAR_DATABASE");
        // A null or unrecognised value keeps the current setting, which starts as None, and logs
        // it as the default.
        if (clearOption != null
                && (clearOption.equalsIgnoreCase(CLEAR_DB_ALL) || clearOption.equalsIgnoreCase(CLEAR_DB_NONE)
                        || clearOption.equalsIgnoreCase(CLEAR_DB_NON_INPUT_BLOCK) || clearOption
                        .equalsIgnoreCase(CLEAR_DB_UPPER_BLOCK))) {
            clearDatabase = clearOption;
            logInfo(MessageFormat.format(Messages.getMessage("LOAD_OPTION"), new String[] { "CLEAR_DATABASE",
                    clearDatabase }));
        } else {
            logWarning(MessageFormat.format(Messages.getMessage("INVALID_LOAD_OPTION"), new String[] {
                    String.valueOf(options.get("CLEAR_DATABASE")), "CLEAR_DATABASE" }));
            logWarning(MessageFormat.format(Messages.getMessage("USING_DEFAULT_LOAD_OPTION"), new String[] {
                    "CLEAR_DATABASE", clearDatabase + "" }));

        }

        // validate COMMIT_INTERVAL value
        try {
            if (options.get("COMMIT_INTERVAL") == null) {
                commitInterval = 1000;

                logWarning(MessageFormat.format(Messages.getMessage("INVALID_LOAD_OPTION"), new String[] {
                        String.valueOf(options.get("COMMIT_INTERVAL")), "COMMIT_INTERVAL" }));
                logWarning(MessageFormat.format(Messages.getMessage("USING_DEFAULT_LOAD_OPTION"), new String[] {
                        "COMMIT_INTERVAL", commitInterval + "" }));

            } else {
                // The value must already be an Integer; a different type throws
                // ClassCastException, which the NumberFormatException handler does not catch.
                commitInterval = ((Integer) options.get("COMMIT_INTERVAL")).intValue();

                logInfo(MessageFormat.format(Messages.getMessage("LOAD_OPTION"), new String[] {
                        "COMMIT_INTERVAL", commitInterval + "" }));

                // Values below 1 fall back to 1000.
                if (commitInterval < 1) {
                    commitInterval = 1000;
                    logWarning(MessageFormat.format(Messages.getMessage("INVALID_LOAD_OPTION"), new String[] {
                            options.get("COMMIT_INTERVAL").toString(), "COMMIT_INTERVAL" }));
                    logWarning(MessageFormat.format(Messages.getMessage("USING_DEFAULT_LOAD_OPTION"), new String[] {
                            "COMMIT_INTERVAL", commitInterval + "" }));
                }
            }
        } catch (NumberFormatException e) {
            logWarning(MessageFormat.format(Messages.getMessage("INVALID_LOAD_OPTION"), new String[] {
                    options.get("COMMIT_INTERVAL").toString(), "COMMIT_INTERVAL" }));
            logWarning(MessageFormat.format(Messages.getMessage("USING_DEFAULT_LOAD_OPTION"), new String[] {
                    "COMMIT_INTERVAL", commitInterval + "" }));
        }

        // valididate BUFFER_ID
        try {
            if (options.get("BUFFER_ID") == null) {
                bufferId = 1;

                logWarning(MessageFormat.format(Messages.getMessage("USING_DEFAULT_LOAD_OPTION"), new String[] {
                        "BUFFER_ID", bufferId + "" }));
            } else {
                bufferId = ((Integer) options.get("BUFFER_ID")).intValue();

                logInfo(MessageFormat.format(Messages.getMessage("LOAD_OPTION"), new String[] {
                        "BUFFER_ID", bufferId + "" }));

                // Valid buffer ids are 1 to 1000000 inclusive.
                if ((bufferId < 1) || (bufferId > 1000000)) {
                    bufferId = 1;
                    logWarning(MessageFormat.format(Messages.getMessage("INVALID_LOAD_OPTION"), new String[] {
                            options.get("BUFFER_ID").toString(), "BUFFER_ID" }));
                    logWarning(MessageFormat.format(Messages.getMessage("USING_DEFAULT_LOAD_OPTION"), new String[] {
                            "BUFFER_ID", bufferId + "" }));
                }
            }
        } catch (NumberFormatException e) {
            logWarning(MessageFormat.format(Messages.getMessage("INVALID_LOAD_OPTION"), new String[] {
                    options.get("BUFFER_ID").toString(), "BUFFER_ID" }));
            logWarning(MessageFormat.format(Messages.getMessage("USING_DEFAULT_LOAD_OPTION"), new String[] {
                    "BUFFER_ID", bufferId + "" }));
        }

        try {
            if (options.get("BUFFER_SIZE") == null) {
                bufferSize = 80;

                logWarning(MessageFormat.format(Messages.getMessage("USING_DEFAULT_LOAD_OPTION"), new String[] {
                        "BUFFER_SIZE", bufferSize + "" }));
            } else {
                bufferSize = ((Integer) options.get("BUFFER_SIZE")).intValue();

                logInfo(MessageFormat.format(Messages.getMessage("LOAD_OPTION"), new String[] {
                        "BUFFER_SIZE", bufferSize + "" }));

                // Valid sizes are 0 to 100 inclusive; anything outside that range resets to 80.
                if ((bufferSize < 0) || (bufferSize > 100)) {
                    bufferSize = 80;
                    logWarning(MessageFormat.format(Messages.getMessage("INVALID_LOAD_OPTION"), new String[] {
                            options.get("BUFFER_SIZE").toString(), "BUFFER_SIZE" }));
                    logWarning(MessageFormat.format(Messages.getMessage("USING_DEFAULT_LOAD_OPTION"), new String[] {
                            "BUFFER_SIZE", bufferSize + "" }));
                }
            }
        } catch (NumberFormatException e) {
            logWarning(MessageFormat.format(Messages.getMessage("INVALID_LOAD_OPTION"), new String[] {
                    options.get("BUFFER_SIZE").toString(), "BUFFER_SIZE" }));
            logWarning(MessageFormat.format(Messages.getMessage("USING_DEFAULT_LOAD_OPTION"), new String[] {
                    "BUFFER_SIZE", bufferSize + "" }));
        }

        // GROUP_ID defaults to 1 when not specified
        try {
            if (options.get("GROUP_ID") == null) {
                groupId = 1;
            } else {
                groupId = ((Integer) options.get("GROUP_ID")).intValue();

                logInfo(MessageFormat.format(Messages.getMessage("LOAD_OPTION"), new String[] {
                        "GROUP_ID", groupId + "" }));
            }
        } catch (NumberFormatException e) {
            logWarning(MessageFormat.format(Messages.getMessage("INVALID_LOAD_OPTION"), new String[] {
                    options.get("GROUP_ID").toString(), "GROUP_ID" }));
            logWarning(MessageFormat.format(Messages.getMessage("USING_DEFAULT_LOAD_OPTION"), new String[] {
                    "GROUP_ID", groupId + "" }));
        }

        // calc script
        calcScript = (String) options.get("CALCULATION_SCRIPT");
        // A blank script is treated as none, so calcOnly with a blank script fails the check
        // below.
        if (calcScript != null && calcScript.trim().equals("")) {
            calcScript = null;
        }
        logInfo(MessageFormat.format(Messages.getMessage("LOAD_OPTION"), new String[] { "CALCULATION_SCRIPT",
                calcScript + "" }));

        // calcOnly flag
        calcOnly = ((Boolean) options.get("RUN_CALC_SCRIPT_ONLY")).booleanValue();
        logInfo(MessageFormat.format(Messages.getMessage("LOAD_OPTION"), new String[] { "RUN_CALC_SCRIPT_ONLY",
                calcOnly + "" }));

        // Running only the calculation needs a script, otherwise the load would do nothing.
        if (calcOnly && calcScript == null) {
            throw new ODIEssbaseException(MessageFormat.format(Messages
                    .getMessage("INVALID_CALC_SCRIPT_WHEN_CALC_ONLY"), new String[] { "CALCULATION_SCRIPT",
                    "RUN_CALC_SCRIPT_ONLY", calcOnly + "" }));
        }

        int result = 1;
        // The key combines the connection hash and the group id. Two writers share load buffers
        // and the commit/abort bookkeeping only when both match. For example, with a connection
        // hash of 5 and group 1, the key is 31 * (31 * 1 + 5) + 1 = 1117.
        result = 31 * result + essbaseConnection.hashCode();
        result = 31 * result + groupId;
        cubeHashCode = new Integer(result);
    }

    /**
     * Check column metadata (if available), column label and column type to make
     * sure we can handle the record values.
     * 
     * @param ess the Essbase instance
     * @param resultSet the result set against the data table
     * @throws ODIEssbaseException
     */
    private void validateColumns(EssbaseApplication ess, ResultSet resultSet) throws ODIEssbaseException {
        try {
            EssbaseDimension[] stdDims = ess.getStandardDimensions();
            ResultSetMetaData metaData = resultSet.getMetaData();
            int columnCount = metaData.getColumnCount();

            for (int i = 0; i < columnCount; i++) {
                String colName = metaData.getColumnLabel(i + 1);
                int colType = metaData.getColumnType(i + 1);
                boolean isStdDimension = false;
                boolean isAttDimension = false;

                for (int j = 0; j < stdDims.length; j++) {
                    // A dimension column must be a character type. A numeric column whose label
                    // matches a dimension name is therefore treated as a data column.
                    if ((colType == java.sql.Types.VARCHAR || colType == java.sql.Types.CHAR || colType == java.sql.Types.LONGVARCHAR)
                            && colName.equalsIgnoreCase(stdDims[j].getDimensionName())) {
                        isStdDimension = true;
                        stdDimColIndexMap.put(stdDims[j], new Integer(i));
                        break;
                    }

                    // Attribute dimension columns are recognised only so they are not taken as
                    // data columns; they are never sent.
                    String[] attDims = stdDims[j].getAttributeDimensions();
                    for (int k = 0; attDims != null && k < attDims.length; k++) {
                        if ((colType == java.sql.Types.VARCHAR || colType == java.sql.Types.CHAR)
                                && colName.equalsIgnoreCase(attDims[k])) {
                            isAttDimension = true;
                            logDebug(colName + " is an att dimension column");
                            break;
                        }
                    }
                }

                if (!isStdDimension && !isAttDimension) {
                    // Any column that is not a dimension must be numeric, otherwise validation
                    // fails before anything is cleared or loaded.
                    if (colType != java.sql.Types.NUMERIC && colType != java.sql.Types.DECIMAL
                            && colType != java.sql.Types.DOUBLE && colType != java.sql.Types.FLOAT
                            && colType != java.sql.Types.REAL && colType != java.sql.Types.INTEGER
                            && colType != java.sql.Types.SMALLINT && colType != java.sql.Types.BIGINT
                            && colType != java.sql.Types.TINYINT) {
                        throw new ODIEssbaseException(MessageFormat.format(Messages
                                .getMessage("INVALID_DATA_COL_TYPE"), new String[] { colName }));
                    }
                    dataColIndexMap.put(colName, new Integer(i));
                }
            }

            // Dimension columns are placed in the outline order of getStandardDimensions, not in
            // result-set order, so each line lists members in that fixed order.
            dimColIndex = new int[stdDimColIndexMap.size()];
            int missingStdColumnCount = 0;
            int dimIndexInArray = 0;
            for (int k = 0; k < stdDims.length; k++) {
                if (!stdDimColIndexMap.containsKey(stdDims[k])) {
                    missingStdColumnCount++;
                } else {
                    dimColIndex[dimIndexInArray++] = ((Integer) stdDimColIndexMap.get(stdDims[k])).intValue();
                }
            }

            dataColIndex = new int[dataColIndexMap.size()];
            dataColName = new String[dataColIndexMap.size()];
            Iterator it = dataColIndexMap.keySet().iterator();
            int dataIndexInArray = 0;
            // The HashMap decides the order of the data columns. dataColName and dataColIndex are
            // filled in the same pass, so the header names and the values in each line stay
            // aligned.
            while (it.hasNext()) {
                dataColName[dataIndexInArray] = (String) it.next();
                dataColIndex[dataIndexInArray] = ((Integer) dataColIndexMap.get(dataColName[dataIndexInArray])).intValue();
                dataIndexInArray++;
            }

            // check multi data load
            if (missingStdColumnCount > 1) {
                throw new ODIEssbaseException("Missing standard dimension column for data load");
            }
            // A single numeric column named DATA (case-insensitive) is a plain value column. Any
            // other set of data columns is sent with a header row.
            if (missingStdColumnCount == 0) {
                if (dataColName.length == 1 && dataColName[0].equalsIgnoreCase(DATA_COLUMN_NAME)) {
                    isMultiDataLoad = false;
                } else {
                    isMultiDataLoad = true;
                }
            } else {
                isMultiDataLoad = true;
                if (dataColName.length < 1) {
                    throw new ODIEssbaseException(Messages.getMessage("DATA_COL_MISSING"));
                }
            }
            logDebug("Columns validation done");
        } catch (SQLException e) {
            throw new ODIEssbaseException(e.getLocalizedMessage(), e);
        } catch (EssException e) {
            throw new ODIEssbaseException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Get the next chunk of result set up to the max chunk size specified as
     * commitInterval
     * 
     * @param rs the result set
     * @return records in string array list
     * @throws SQLException
     */
    private ArrayList getNextChunk(ResultSet rs) throws SQLException {
        ArrayList chunk = new ArrayList();
        int columnCount = rs.getMetaData().getColumnCount();

        // Reads at most commitInterval rows. An empty list means the result set is exhausted,
        // which ends the loop in loadData.
        while (chunk.size() < commitInterval && rs.next()) {
            String[] record = new String[columnCount];
            for (int i = 0; i < columnCount; i++) {
                record[i] = rs.getString(i + 1);
            }
            chunk.add(record);
        }
        return chunk;
    }

    /**
     * Load all data in the result set
     * 
     * @param rs the result set
     * @return statistics about loaded rows
     * @throws ODIHAppException
     */
    public ODIStatistics loadData(ResultSet rs) throws ODIHAppException {
        boolean isLoadBufferStarted = false;
        boolean isDataLoadDone = false;
        boolean isLoadCommitted = false;
        CubeManager cubeManager = CubeManager.getInstance();

        IEssCube essCube = essbaseApplication.getCube();

        // The lock is fetched before the try, so the error handling below synchronizes on the same
        // object as the start of the load.
        BufferIdManager bufferIdManager = cubeManager.getBufferIdManager(cubeHashCode);

        try {
            logDebug("LoadData Begins");
            if (!calcOnly) {
                // get result set column metadata
                resultSetCols = getResultSetColumns(rs);

                // With a rules file, the column mapping comes from the rules file, so the column
                // checks and index arrays are skipped.
                if (!isRulesFileUsed) {
                    validateColumns(essbaseApplication, rs);
                }

                // clear database
                clearDatabase();

                // Parallel load for ASO cube
                if (essbaseApplication.isASO()) {
                    // Buffer creation and registration happen under the lock shared by every
                    // writer with the same connection and group, so another parallel load never
                    // sees a buffer that exists on the cube but is missing from the shared list.
                    synchronized (bufferIdManager) {
                        // Create the load buffer up front and register it with the other parallel loads
                        essCube.loadBufferInit(bufferId, 1, 0, bufferSize);
                        cubeManager.add(cubeHashCode, bufferId);
                        isLoadBufferStarted = true;
                    }
                }

                while (true) {
                    ArrayList records = getNextChunk(rs);
                    if (records.isEmpty()) {
                        break;
                    }
                    sendRecordArrayToEssbase(records);
                }

                isDataLoadDone = true;

                // End the load buffer if it is the last or remove from list
                if (essbaseApplication.isASO()) {
                    synchronized (bufferIdManager) {
                        // Only the load that finds the counter at 1 commits; it terminates every
                        // registered buffer id in one call and drops the shared entry, while
                        // earlier finishers only decrement the counter and leave their buffers
                        // pending for that final commit.
                        if (cubeManager.isLast(cubeHashCode)) {
                            loadBufferTerm(1);
                            cubeManager.removeAll(cubeHashCode);
                            logDebug("Parallel ASO load ended with COMMIT");
                        } else {
                            cubeManager.end(cubeHashCode);
                            logDebug("Current ASO load ended");
                        }
                    }
                }
            }
            // From here on the data is committed, so a failure in the calculation script does not
            // abort the buffers.
            isLoadCommitted = true;

            if (calcScript != null && !"".equals(calcScript.trim())) {
                logInfo(Messages.getMessage("EXECUTING_CALC_SCRIPT"));
                essbaseApplication.executeCalculationScript(calcScript);
            }

        } catch (Exception e) {

            // If there is any error while data loading, then ASO cube data
            // of the current buffer will be discarded.

            e.printStackTrace();
            try {

                if (essbaseApplication.isASO() && isLoadBufferStarted) {
                    if (!isDataLoadDone) {

                        synchronized (bufferIdManager) {
                            // When this load fails while others still run, only its own buffer is
                            // aborted (action 2). If it is the last one running, it also commits
                            // the buffers that other loads already finished.
                            // A failed abort still takes this buffer off the list and, for the last
                            // load, still commits the others.
                            if (cubeManager.isLast(cubeHashCode)) {

                                try {
                                    // Clear the data from current buffer
                                    essCube.loadBufferTerm(new long[] { bufferId }, 0, 2, 0);
                                } finally {
                                    cubeManager.remove(cubeHashCode, bufferId);
                                    // Also end all other parallel ASO buffer loads
                                    // by COMMIT DATA
                                    loadBufferTerm(1);
                                    cubeManager.removeAll(cubeHashCode);
                                }
                                logDebug("Current ASO load ended with ABORT, Parallel ASO loads ended with COMMIT");
                            } else {
                                try {
                                    // Clear the data from current buffer
                                    essCube.loadBufferTerm(new long[] { bufferId }, 0, 2, 0);
                                } finally {
                                    cubeManager.remove(cubeHashCode, bufferId);
                                }
                                logDebug("Current ASO load ended with ABORT");
                            }
                        }
                    } else if (!isLoadCommitted) {
                        // If ending the load buffers fails, the parallel
                        // loads are aborted.
                        synchronized (bufferIdManager) {
                            if (cubeManager.isLast(cubeHashCode)) {
                                loadBufferTerm(2);
                                cubeManager.removeAll(cubeHashCode);
                                logDebug("Parallel ASO load ended with ABORT");
                            }
                        }
                    }
                }
            } catch (EssException bufferException) {
                // handle ignore
            }

            throw new ODIEssbaseException(e.getLocalizedMessage(), e);
        } finally {
            // endLoad runs on both success and failure.
            endLoad();
        }
        logDebug("LoadData Completed");
        return getStatistics();
    }

    /**
     * Ends ASO data load with "COMMIT"/"ABORT" for all running ASO data loads.
     * 
     * @param action COMMIT (1) or ABORT (2)
     * @throws EssException
     */
    private void loadBufferTerm(long action) throws EssException {
        Vector bufferIds = CubeManager.getInstance().getAll(cubeHashCode);

        long[] bufIdArr = new long[bufferIds.size()];

        int arrayIndex = 0;
        for (Iterator iterator = bufferIds.iterator(); iterator.hasNext();) {
            bufIdArr[arrayIndex++] = ((Integer) iterator.next()).intValue();
        }

        // Option 0 together with action 1 commits, and action 2 aborts, every buffer id registered
        // under this cube key in a single call.
        essbaseApplication.getCube().loadBufferTerm(bufIdArr, 0, action, 0);

    }

    /**
     * Holds one BufferIdManager per cube key for all writers in this class loader. The instance is
     * created lazily on the first call; the instance and the map are reached under the manager's
     * lock, so parallel loads with the same key share one BufferIdManager.
     */
    private static class CubeManager {
        private static CubeManager cubeManager = null;
        private Map                cubes       = null;

        private CubeManager() {
            cubes = new HashMap();
        }

        public static synchronized CubeManager getInstance() {
            if (cubeManager == null) {
                cubeManager = new CubeManager();
            }

            return cubeManager;
        }

        /**
         * Creates the manager on demand. Because of this, remove, end, isLast and getAll never
         * return null for an unknown key; they simply act on a fresh, empty manager.
         */
        public synchronized BufferIdManager getBufferIdManager(Object cubeHashCode) {
            if (cubes.get(cubeHashCode) == null) {
                BufferIdManager bufferIdManager = new BufferIdManager();
                cubes.put(cubeHashCode, bufferIdManager);
            }

            return (BufferIdManager) cubes.get(cubeHashCode);
        }

        public void remove(Object cubeHashCode, int id) {
            BufferIdManager bufferIdManager = getBufferIdManager(cubeHashCode);
            bufferIdManager.remove(id);
        }

        public void add(Object cubeHashCode, int id) {
            BufferIdManager bufferIdManager = getBufferIdManager(cubeHashCode);
            bufferIdManager.add(id);
        }

        public void end(Object cubeHashCode) {
            BufferIdManager bufferIdManager = getBufferIdManager(cubeHashCode);
            bufferIdManager.end();
        }

        public synchronized void removeAll(Object cubeHashCode) {
            BufferIdManager bufferIdManager = getBufferIdManager(cubeHashCode);
            bufferIdManager.removeAll();
            // Removing the entry means the next load with the same key starts with a new counter
            // and a new lock object.
            cubes.remove(cubeHashCode);
        }

        public Vector getAll(Object cubeHashCode) {
            BufferIdManager bufferIdManager = getBufferIdManager(cubeHashCode);
            return bufferIdManager.getAll();
        }

        public boolean isLast(Object cubeHashCode) {
            BufferIdManager bufferIdManager = getBufferIdManager(cubeHashCode);
            return bufferIdManager.isLast();
        }
    }

    /**
     * Tracks the buffer ids of one cube key and a counter of loads still running. Ids stay listed
     * after end() so the final commit can include them; remove() takes out both the id and the
     * count.
     */
    private static class BufferIdManager {
        private Vector bufferArr = null;
        private int    counter   = 0;

        public BufferIdManager() {
            bufferArr = new Vector();
        }

        public void add(int id) {
            bufferArr.add(new Integer(id));
            counter++;
        }

        public void end() {
            counter--;
        }

        public void remove(int id) {
            bufferArr.remove(new Integer(id));
            counter--;
        }

        public void removeAll() {
            bufferArr.clear();
            counter = 0;
        }

        public Vector getAll() {
            return bufferArr;
        }

        /**
         * True only when exactly one load is still counted as running. A counter of 0 means no
         * load is in progress, so that case is not "last".
         */
        public boolean isLast() {
            return counter == 1;
        }
    }

    /**
     * This method sends record array to Essbase by first generating a data load script
     * in Essbase, then send each record.  After the end of data load, the error
     * records are returned.  Mapping error information to original data
     * records and log error information into the error file.  If sending the
     * records as a batch fails, we default back into one by one record sending.
     * 
     * @param records
     * @throws ODIEssbaseException
     */
    private void sendRecordArrayToEssbase(ArrayList records) throws ODIEssbaseException {

        String rulesFile = null;

        IEssCube essCube = essbaseApplication.getCube();

        if (isRulesFileUsed) {
            try {
                if (essbaseApplication.isClientFile(rulesFileName)) {
                    // copy rules file to server
                    essbaseApplication.copyRulesFileToServer(rulesFileName);
                }
                rulesFile = essbaseApplication.getFilePrefix(rulesFileName);
            } catch (EssException e) {
                throw new ODIEssbaseException(e.getLocalizedMessage(), e);
            }
        }
        try {
            // Create buffer id if it is not done initially.
            if (essbaseApplication.isASO()) {
                // A single-record fallback or a later chunk may find no buffer on the cube, so one
                // is recreated with the same id and size before the load begins.
                EssLOADBUFFER[] buffers = essCube.listExistingLoadBuffers();
                if (buffers == null || buffers.length == 0) {
                    essCube.loadBufferInit(bufferId, 1, 0, bufferSize);
                }
                essCube.beginDataload(true, false, false, rulesFile, 8, bufferId);
            } else {
                essCube.beginDataload(true, false, false, rulesFile, 8);
            }

            sendMultiDataLoadHeader();

            Map recordMap = new HashMap();

            for (int i = 0; i < records.size(); i++) {

                String record = buildEssbaseString((String[]) records.get(i));

                // Errors come back keyed by the trimmed line text, so this map links each one to
                // its source row. Two rows that build the same line collapse into one entry, and
                // the later row is logged for both.
                recordMap.put(record.trim(), records.get(i));

                essCube.sendString(record);
            }

            // get the error records here
            String errorRecords[][] = essCube.endDataload();

            // Success is counted for the whole chunk first, and the rejected lines are subtracted
            // afterwards. For example, 1000 rows with 3 errors adds 997 to successCount.
            successCount += records.size();

            if (errorRecords != null) {
                successCount -= errorRecords.length;
                errorCount += errorRecords.length;

                for (int i = 0; i < errorRecords.length; i++) {

                    logErrorRecord((String[]) recordMap.get(errorRecords[i][2]), MessageFormat.format(Messages
                            .getMessage("ERROR_DURING_DATA_LOAD"), new String[] { errorRecords[i][0] + ": "
                            + errorRecords[i][1] + "-" + errorInfo.get(errorRecords[i][0]) }));
                }
            }

            checkMaxError();

        } catch (EssException e) {
            logDebug("Error occured in sending record chunk..." + e.getLocalizedMessage());
            logDebug("Sending data record by record to essbase");

            for (int i = 0; i < records.size(); i++) {
                try {
                    sendRecordToEssbase((String[]) records.get(i), rulesFile);
                    successCount++;
                } catch (EssException recordException) {
                    errorCount++;
                    logErrorRecord((String[]) records.get(i), recordException.getLocalizedMessage());
                    checkMaxError();
                }
            }
        } finally {
            try {
                if (isRulesFileUsed && essbaseApplication.isClientFile(rulesFileName)) {
                    essbaseApplication.deleteRulesFileFromServer(rulesFile);
                }
            } catch (EssException e) {
                throw new ODIEssbaseException(e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * checks error threshold
     * 
     * @throws ODIEssbaseException
     */
    private void checkMaxError() throws ODIEssbaseException {
        // Passing the threshold throws, which ends the load and, for ASO, sends it through the
        // abort path in loadData.
        if (isMaxError()) {
            throw new ODIEssbaseException(MessageFormat.format(
                    Messages.getMessage("MAX_ERROR_THRESHOLD_REACHED"),
                    new String[] { maxErrorCount + "" }));
        }
    }

    /**
     * checks if error threshold exceeded
     * 
     * @return
     */
    private boolean isMaxError() {
        // a maxErrorCount of 0 disables the error threshold; as in the base writer, it trips once
        // the count passes the maximum
        return maxErrorCount != 0 && errorCount > maxErrorCount;

    }

    /**
     * builds a multiple data load header
     * 
     * @throws EssException
     */
    private void sendMultiDataLoadHeader() throws EssException {

        // With Unicode, a byte order mark is sent first, even when no header row follows.
        String headerStr = "";
        if (this.isUnicode) {
            headerStr = "\ufeff";
        }

        // The header is skipped when a rules file is in use, because the rules file then defines
        // the columns.
        if (!isRulesFileUsed) {
            if (isMultiDataLoad) {
                for (int i = 0; i < dataColName.length; i++) {
                    headerStr += TEXT_DELIMITER + dataColName[i] + TEXT_DELIMITER;
                    if (i != dataColName.length - 1) {
                        headerStr += COLUMN_DELIMITER;
                    }
                }

                headerStr += ROW_DELIMITER;
            }
        }
        essbaseApplication.getCube().sendString(headerStr);
    }

    /**
     * sends a record to Essbase
     * 
     * @param record
     * @param rulesFile the rules file name (on server) to be used for data load
     * @throws EssException
     */
    private void sendRecordToEssbase(String[] record, String rulesFile) throws EssException {

        // send record
        IEssCube essCube = essbaseApplication.getCube();

        if (essbaseApplication.isASO()) {
            // single record load
            EssLOADBUFFER[] buffers = essCube.listExistingLoadBuffers();
            if (buffers == null || buffers.length == 0) {
                essCube.loadBufferInit(bufferId, 1, 0, bufferSize);
            }
            essCube.beginDataload(true, false, true, rulesFile, 8, bufferId);
        } else {

            // single record load
            essCube.beginDataload(true, false, true, rulesFile, 8);
        }

        sendMultiDataLoadHeader();

        essCube.sendString(buildEssbaseString(record));
        essCube.endDataload();
    }

    /**
     * Convert record array to Essbase line text
     * 
     * @param record
     * @return
     */
    private String buildEssbaseString(String[] record) {

        StringBuffer essStr = new StringBuffer(1024);
        if (isRulesFileUsed) {

            // add every field, using the specified delimiter except to the last
            // one
            for (int i = 0; i < record.length; i++) {

                // With a rules file, every field is sent unquoted and in result-set order,
                // separated by ruleSeparator, with no separator after the last field.
                String fieldDelimiter = (i != record.length - 1) ? ruleSeparator : "";
                appendDimMember(essStr, record[i], fieldDelimiter, "");

            }

        } else {
            // add members (fields) for std dims
            for (int i = 0; i < dimColIndex.length; i++) {
                appendDimMember(essStr, record[dimColIndex[i]], COLUMN_DELIMITER, TEXT_DELIMITER);

            }

            // add fields for each data
            if (isMultiDataLoad) {
                for (int i = 0; i < dataColIndex.length; i++) {
                    appendDataValue(essStr, record[dataColIndex[i]], COLUMN_DELIMITER, (i == dataColIndex.length - 1));

                }
            } else {
                // no delimiter for the last column
                appendDataValue(essStr, record[dataColIndex[0]], COLUMN_DELIMITER, true);
            }

        }
        essStr.append(ROW_DELIMITER);
        return essStr.toString();
    }

    /**
     * appends a data value (i.e. numeric) to the sending line, with the delimiter if specified.
     * 
     * @param sb
     * @param val the data value
     * @param delimiter the separator, if there is one.
     * @param isLast is this the last field?
     */
    private void appendDataValue(StringBuffer sb, String val, String delimiter, boolean isLast) {
        if (val != null) {
            sb.append(val);

        } else {
            // A null value is sent as #MISSING, so the cell is loaded as empty rather than the
            // line being rejected.
            sb.append(MISSING);

        }

        if (!isLast) {
            sb.append(delimiter);
        }

    }

    /**
     * appends a dimension member to the sending line, with the delimiter if specified. The member is enclosed in the given quote string.
     * 
     * @param sb the string buffer storing the new line.
     * @param memberName the member name
     * @param delimiter the member delimiter, if any.
     * @param quote quote string placed around the member, if any.
     */
    private void appendDimMember(StringBuffer sb, String memberName, String delimiter, String quote) {

        sb.append(quote);
        // A null member leaves an empty pair of quotes, which keeps the column positions in the
        // line.
        if (memberName != null) {
            sb.append(memberName);
        }

        sb.append(quote).append(delimiter);

    }

    /**
     * Clear database
     * 
     * @throws ODIEssbaseException
     */
    public void clearDatabase() throws ODIEssbaseException {
        try {

            // None, in any case as validateLoadOptions accepts it, clears nothing.
            if (clearDatabase == null || clearDatabase.trim().equalsIgnoreCase(CLEAR_DB_NONE)) {
                return;
            }

            if (essbaseApplication.isASO()) {
                // An ASO cube supports only a full clear; any other option fails the load before
                // data is sent.
                if (!clearDatabase.equalsIgnoreCase(CLEAR_DB_ALL)) {
                    throw new EssException(Messages.getMessage("INVALID_CLEAR_DATABASE_OPTION_FOR_ASO"));
                }
                essbaseApplication.getCube().clearAllData();
            } else {

                String calcStr = "";
                if (clearDatabase.equalsIgnoreCase(CLEAR_DB_ALL)) {
                    calcStr = "CLEARBLOCK ALL;"; // clear ALL
                } else if (clearDatabase.equalsIgnoreCase(CLEAR_DB_UPPER_BLOCK)) {
                    calcStr = "CLEARBLOCK UPPER;"; // clear UPPER
                } else if (clearDatabase.equalsIgnoreCase(CLEAR_DB_NON_INPUT_BLOCK)) {
                    calcStr = "CLEARBLOCK NONINPUT;"; // clear NON-INPUT

                }
                essbaseApplication.getCube().calculate(calcStr, false);
            }
        } catch (EssException e) {
            throw new ODIEssbaseException(e.getLocalizedMessage(), e);
        }
    }
}
