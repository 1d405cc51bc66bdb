package oracle.odi.runtime.agent.scheduler;

import com.torrorix.timer.ISnpsTask;
import com.torrorix.timer.SnpsTaskException;

import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;

/**
 * AbstractAgentScheduleTask wraps the scheduled task: in case the triggered action throws an exception, 
 * the failure is notified to the agent tracker and rethrown as a SnpsTaskException 
 */
public abstract class AbstractAgentScheduleTask implements ISnpsTask
{
	/*
	 * Work repository name
	 */
	protected String mWorkRepName;
	
	/*
	 * Agent name
	 */
	protected String mAgentName;
	
	/**
	 * Create a schedule task implementation for the corresponding agent and repository
	 * 
	 * @param pWorkRepName    The work repository name
	 * @param pAgentName      The agent name
	 */
	public AbstractAgentScheduleTask(String pWorkRepName, String pAgentName)
	{
	  mWorkRepName = pWorkRepName;
	  mAgentName = pAgentName;
	}
	  
	/**
	 * This method will process startTask of the schedule and in case it raises an exception, 
	 * the failure is notified to the agent tracker and rethrown as a SnpsTaskException 
	 * 
	 * @see com.torrorix.timer.ISnpsTask#startTask()
	 */
	public void startTask() throws com.torrorix.timer.SnpsTaskException
	{
	    try 
	    {
	      // All exceptions are caught here, including runtime ones, so every failure is reported
	      // to the tracker.
	      doStartTask(); // Invoke the task processing
	    } 
	    catch (Exception e)
	    {             
	      // Notify the failure
	      AgentTracker.notify(new OdiAgentMessage(AgentEventKey.ODI_AGENT_SCHEDULED_TASK_FAILED, e, getID(), mWorkRepName, mAgentName));
	      // A SnpTaskException is rethrown unchanged so it is not wrapped twice; every other
	      // exception is wrapped after the failure has been reported to the tracker.
	      if (e instanceof SnpsTaskException)
	      {
	        throw (SnpsTaskException)e;
	      }
	      throw new SnpsTaskException(e);
	    }
	}
	  
	/**
	 * The do startTask method for the subclass to do the real business
	 */
	protected abstract void doStartTask();
}
