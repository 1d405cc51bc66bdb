package oracle.odi.agent.logging.logFramework;

import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.agent.logging.resources.AgentMessages;

/**
 * An error of the agent, with the text of its key.
 */
public class OdiAgentException extends RuntimeException
{
  public OdiAgentException(AgentExceptionKey pKey, Object... pArgs)
  {
    // The text is looked up when the exception is built. A key missing from the bundle throws
    // MissingResourceException instead.
    super(AgentMessages.getMessage(pKey, pArgs));
  }
}
