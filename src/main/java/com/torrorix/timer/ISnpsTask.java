package com.torrorix.timer;

/**
 * A task run by the scheduler.
 */
public interface ISnpsTask
{
	/**
	 * @return the identifier of the task
	 */
	String getID();

	/**
	 * Runs the task.
	 */
	void startTask() throws SnpsTaskException;
}
