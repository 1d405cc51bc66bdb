package com.oracle.goldengate.jmx.mxbeans;

/**
 * Extended GoldenGate agent operations for files and process control, reached under
 * GOLDENGATE_EXTENDED_OBJECT_NAME.
 */
public interface GoldenGateExtMXBean extends
		GoldenGateMXBean {

	/**
	 * Checks if a File corresponding to <code>fileName</code> is present under
	 * OGG Home directory.
	 * 
	 * @param fileName
	 */
	boolean fileExists(String fileName) throws JAgentException;

	/**
	 * Returns the Filenames present in the directory specified by
	 * <code>directory</code>. A regular expression filter can be specified with
	 * <code>fileMask</code>.
	 * 
	 * @param directory
	 *            Absolute directory path
	 * @param fileMask
	 *            Regular expression which corresponds the the file names for
	 *            which we are looking for
	 * @return File Names as a 2D array [0 - files, 1, directories]
	 * @throws JAgentException
	 */
	String[][] getFileNames(String directory, String fileMask) throws JAgentException;

	/**
	 * Gets the file content from <code>startLineNo</code> to
	 * <code>endLineNo</code>
	 * 
	 * @param fileName
	 * @throws JAgentException
	 */
	String getFile(String fileName, int startLineNo, int endLineNo) throws JAgentException;

	/**
	 * Gets the all the lines in a file
	 * 
	 * @param fileName
	 * @return Array of lines in a file
	 * @throws JAgentException
	 */
	String[] getLines(String fileName) throws JAgentException;

	/**
	 * Writes fileContents to the named parameter file and reports success as a boolean.
	 */
	boolean saveParameterFile(String fileName, String fileContents) throws JAgentException;

	String getParameterFile(String fileName) throws JAgentException;

	/**
	 * Returns the number of lines in the named file.
	 */
	int getLineCount(String fileName) throws JAgentException;

	/**
	 * Starts a process.
	 * 
	 * @param processType
	 *            (EXTRACT / REPLICAT / MANAGER)
	 * @param groupName
	 *            Name of the Group
	 * @param timeout
	 *            Time in seconds for the operation to complete
	 * @throws JAgentException
	 */
	void start(String processType, String groupName, int timeout) throws JAgentException;

	/**
	 * Stops a process
	 * 
	 * @param groupName
	 *            Extract Group Name or Replicat group name
	 * @param timeout
	 *            Time in seconds for the operation to complete
	 * @throws JAgentException
	 */
	void stop(String groupName, int timeout) throws JAgentException;

	/**
	 * Kills a process
	 * 
	 * @param groupName
	 *            Extract Group Name or Replicat group name
	 * @param timeout
	 *            Time in seconds for the operation to complete
	 * @throws JAgentException
	 */
	void kill(String groupName, int timeout) throws JAgentException;

	/**
	 * Resumes the start of the Extract/Replicat from where it was stopped
	 * 
	 * @param groupName
	 *            Extract Group Name or Replicat group name
	 * @param processType
	 *            Type of the process
	 * @throws JAgentException
	 */
	void resume(String groupName, String processType) throws JAgentException;

	/**
	 * Gets the information about a file
	 * 
	 * @param fileName
	 *            Absoulte File Path
	 * @return File Information (name:permissionsString:isDirectory:isReadable:isWritable:isExecutable)
	 * @throws JAgentException
	 */
	String[] getFileInfo(String fileName) throws JAgentException;

	/**
	 * Returns the last logLineCount lines of the GoldenGate error log.
	 */
	String getGgserrLogContent(int logLineCount) throws JAgentException;

	/**
	 * Reads the named process's file from the end, limited by reverseOrderLineNum.
	 */
	String getFileReverseOrder(String processName, int reverseOrderLineNum) throws JAgentException;

	boolean copyFile(String srcFile, String destFile) throws JAgentException;

	/**
	 * Resets the pool of GGSCI sessions used to run commands.
	 */
	void resetGGSCIProcessPool() throws JAgentException;
}
