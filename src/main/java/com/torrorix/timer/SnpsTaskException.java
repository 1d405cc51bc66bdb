package com.torrorix.timer;

/**
 * A failure of a scheduled task.
 */
public class SnpsTaskException extends Exception
{
	/**
	 * Only a cause is carried. The message becomes the cause's toString, or null when the cause is
	 * null.
	 */
	public SnpsTaskException(Throwable pCause)
	{
		super(pCause);
	}
}
