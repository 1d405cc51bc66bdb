package oracle.odi.agent.logging.resources;

/**
 * Errors of the agent; texts in AgentMessages.properties.
 */
public enum AgentExceptionKey
{
  /** {0} credential map, {1} key. */
  AGENT_START_MISSING_CREDENTIALS
}
