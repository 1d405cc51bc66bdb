package oracle.odi.runtime.agent.support;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.IAgentNameAware;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.util.StringUtils;

/**
 * BeanPostProcessor that Auto-Wires the agent name into any bean that implements IAgentNameAware.
 */
public class AgentNameAwareProcessor implements BeanPostProcessor
{
	private String mAgentName;
	
	public AgentNameAwareProcessor(String pAgentName)
	{
		mAgentName = pAgentName;
	}
	
	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.config.BeanPostProcessor#postProcessAfterInitialization(java.lang.Object, java.lang.String)
	 */
	public Object postProcessAfterInitialization(Object pBean, String pBeanName) throws BeansException
	{
		// Do nothing
		return pBean;
	}

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.config.BeanPostProcessor#postProcessBeforeInitialization(java.lang.Object, java.lang.String)
	 */
	public Object postProcessBeforeInitialization(Object pBean, String pBeanName) throws BeansException
	{
		// Invoke the setAgentName method for any bean which implements the right interface
		if (pBean instanceof IAgentNameAware)
		{
			// Fails fast during initialisation when no name is configured and a bean needs one, so
			// the bean is never started with an empty agent name.
			if (!StringUtils.hasText(mAgentName))
			{
				throw new IllegalStateException("Cannot satisfy IAgentNameAware for bean '" + pBeanName + "' without agent name");
			}
			if (AgentLogger.isLoggable(OdiLevels.FINER))
			{
				// The isLoggable check keeps the message from being formatted when FINER logging
				// is off.
				AgentLogger.log(OdiLevels.FINER, "Invoking setAgentName on IAgentNameAware. Bean: {0}", pBeanName);
			}
			((IAgentNameAware)pBean).setAgentName(mAgentName);
		}
		// The same bean is always returned; this processor never replaces or wraps beans.
		return pBean;
	}
}
