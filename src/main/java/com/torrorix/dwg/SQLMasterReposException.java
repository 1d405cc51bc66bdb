package com.torrorix.dwg;

/**
 * A failure of an operation on the master repository.
 */
public class SQLMasterReposException extends Exception
{
	public SQLMasterReposException(String pMessage)
	{
		super(pMessage);
	}

	/**
	 * Keeps the cause, such as the SQLException of a failed statement on the master repository.
	 */
	public SQLMasterReposException(String pMessage, Throwable pCause)
	{
		super(pMessage, pCause);
	}
}
