package oracle.odi.agent.logging;

import java.util.logging.Level;

import oracle.odi.agent.logging.logFramework.OdiAgentMessage;

/**
 * Reports the events of the agent: each one is written to the agent log at SEVERE, with its cause.
 */
public final class AgentTracker
{
  private AgentTracker()
  {
  }

  public static void notify(OdiAgentMessage pMessage)
  {
    // The text is built even when SEVERE is not loggable. It is passed already filled, so braces
    // in it are left as they are.
    AgentLogger.getLogger().log(Level.SEVERE, pMessage.getMessage(), pMessage.getThrowable());
  }
}
