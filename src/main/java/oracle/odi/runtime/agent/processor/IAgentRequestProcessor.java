package oracle.odi.runtime.agent.processor;

/**
 * A processor of agent requests of one or more types.
 */
public interface IAgentRequestProcessor
{
  /**
   * @return true when this processor handles requests of the type
   */
  boolean supports(String pRequestType);
}
