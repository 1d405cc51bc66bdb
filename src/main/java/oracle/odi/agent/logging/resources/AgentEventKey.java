package oracle.odi.agent.logging.resources;

/**
 * Events of the agent; texts in AgentMessages.properties.
 */
public enum AgentEventKey
{
  /** {0} task id, {1} work repository, {2} agent. */
  ODI_AGENT_SCHEDULED_TASK_FAILED
}
