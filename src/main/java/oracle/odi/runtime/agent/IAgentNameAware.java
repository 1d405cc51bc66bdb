package oracle.odi.runtime.agent;

/**
 * A bean that is told the name of the agent it runs in (see AgentNameAwareProcessor).
 */
public interface IAgentNameAware
{
  void setAgentName(String pAgentName);
}
