package oracle.odi.agent.logging.logFramework;

import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.logging.resources.AgentMessages;

/**
 * An event of the agent: its key, the failure that caused it and the arguments of its text.
 */
public class OdiAgentMessage
{
  private final AgentEventKey mKey;
  private final Throwable mThrowable;
  private final Object[] mArgs;

  public OdiAgentMessage(AgentEventKey pKey, Throwable pThrowable, Object... pArgs)
  {
    mKey = pKey;
    mThrowable = pThrowable;
    // The arguments are only held here. They are formatted on each getMessage call, so later
    // changes to the argument objects show in the text.
    mArgs = pArgs;
  }

  public Throwable getThrowable()
  {
    return mThrowable;
  }

  /**
   * @return the text of the key filled with the arguments
   */
  public String getMessage()
  {
    return AgentMessages.getMessage(mKey, mArgs);
  }
}
