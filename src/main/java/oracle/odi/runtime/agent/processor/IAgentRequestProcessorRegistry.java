package oracle.odi.runtime.agent.processor;

/**
 * Finds the processor of a type of agent request.
 */
public interface IAgentRequestProcessorRegistry
{
  /**
   * @return the processor that supports the request type
   */
  IAgentRequestProcessor getAgentRequestProcessor(String pRequestType);
}
