/*
 * Picks the request processor for a request type from the Spring application context this object
 * lives in. Each lookup fetches all IAgentRequestProcessor beans anew and returns the first whose
 * supports method accepts the type. No processor beans, or no match, ends in
 * IllegalArgumentException.
 */
package oracle.odi.runtime.agent.support;

import java.util.Map;

import oracle.odi.runtime.agent.processor.IAgentRequestProcessor;
import oracle.odi.runtime.agent.processor.IAgentRequestProcessorRegistry;

import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.util.Assert;

/**
 * This class is an implementation of {@link IAgentRequestProcessorRegistry} with SpringFramework 
 * application context capability
 */
public class BeanFactoryAgentRequestProcessorRegistry extends ApplicationObjectSupport
   implements IAgentRequestProcessorRegistry
{

   /**
    * @see oracle.odi.runtime.agent.processor.IAgentRequestProcessorRegistry#getAgentRequestProcessor(java.lang.String)
    */
   public IAgentRequestProcessor getAgentRequestProcessor(String pRequestType)
   {
      IAgentRequestProcessor[] processors = getAgentRequestProcessors();
      Assert.notEmpty(processors, "No AgentRequestProcessors found within the application context");
      for (int i = 0; i < processors.length; i++)
      {
         // The check follows the order of the map returned by the context, so when two processors
         // support the same type the first one in that map wins.
         if (processors[i].supports(pRequestType))
         {
            return processors[i];
         }
      }
      throw new IllegalArgumentException("No AgentRequestProcessor found for request type " + pRequestType);
   }

   private IAgentRequestProcessor[] getAgentRequestProcessors()
   {
      // Only singleton beans are taken, and beans whose type would need eager initialization to be
      // known are skipped.
      Map<String, IAgentRequestProcessor> beans = getApplicationContext().getBeansOfType(IAgentRequestProcessor.class, false, false);
      return beans.values().toArray(new IAgentRequestProcessor[beans.size()]);
   }

   /**
    * @see org.springframework.context.support.ApplicationObjectSupport#isContextRequired()
    */
   protected boolean isContextRequired()
   {
      // Returning true makes getApplicationContext throw IllegalStateException when this object is
      // used outside an application context.
      return true;
   }
}
