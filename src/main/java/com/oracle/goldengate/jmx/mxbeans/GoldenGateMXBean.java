package com.oracle.goldengate.jmx.mxbeans;

/**
 * Base GoldenGate agent interface, reached under GOLDENGATE_OBJECT_NAME and used through a JMX
 * proxy.
 */
public interface GoldenGateMXBean {

	/**
	 * Execute a single command using GGSCI
	 * 
	 * @param command
	 *            Command to be run on GGSCI
	 * @return Output of the command
	 */
	String executeCommand(String command) throws JAgentException;

	/**
	 * Execute an array of commands within same GGSCI session and pool object The
	 * processes are run in the order they are there in the array
	 * 
	 * @param commands
	 *            Commands to be run on GGSCI
	 */
	void executeCommand(String[] commands) throws JAgentException;

	/**
	 * Execute a single command using GGSCI with or without DBLOGIN
	 * 
	 * @param dbCommand
	 *            Command to be run on GGSCI
	 * @param dbUser
	 *            Database user
	 * @param dbPass
	 *            Database password
	 * @param useEncryption
	 *            Specifies whether dbPass is encrypted or not
	 * @return Output of the command
	 */
	String executeDBCommand(String dbCommand, String dbUser, String dbPass, String encryptionKey, boolean useEncryption)
			throws JAgentException;

	/**
	 * Calls GGSCI execute obey file command
	 * 
	 * @param fileName
	 * @throws JAgentException
	 */
	void executeObeyFile(String fileName) throws JAgentException;

	/**
	 * Runs defgen on inputFile, writing outputFile, and returns the command output.
	 */
	String executeDefgen(String inputFile, String outputFile) throws JAgentException;

	/**
	 * Writes fileContents to fileName on the server; the result reports success.
	 */
	boolean saveFile(String fileName, String fileContents) throws JAgentException;

	/**
	 * Deletes the file on the server
	 * 
	 * @param fileName
	 */
	boolean deleteFile(String fileName) throws JAgentException;

	/**
	 * Gets the file content
	 * 
	 * @param fileName
	 * @throws JAgentException
	 */
	String getFile(String fileName) throws JAgentException;

	/**
	 * Gets the working directory path
	 */
	String getWorkingDir() throws JAgentException;

	/**
	 * Refreshes the agent's view of the GoldenGate processes.
	 */
	void updateOGGProcess() throws JAgentException;

	/**
	 * Checks if <code>fileName</code> is present under OGG Home directory.
	 * 
	 * @param fileName
	 */
	boolean isFileExistsUnderOGGHome(String fileName) throws JAgentException;

	/**
	 * Return the status code of MANAGER
	 * 
	 * @return Status Code (Integer) \ null
	 * @throws JAgentException
	 */
	Integer getManagerStatus() throws JAgentException;

	/**
	 * Creates directory with the path (including directories on the way) in
	 * <code>directoryName</code>
	 * 
	 * @param directoryName
	 * @return true if directory is already there / if directory is created
	 *         successfully
	 * @throws JAgentException
	 */
	boolean createDirectory(String directoryName) throws JAgentException;

}
