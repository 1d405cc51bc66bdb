package oracle.odi.agent.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger of the agent (java.util.logging logger "oracle.odi.agent").
 */
public final class AgentLogger
{
  /**
   * One logger shared by every caller in the process. Its level and handlers come from
   * java.util.logging configuration.
   */
  private static final Logger LOGGER = Logger.getLogger("oracle.odi.agent");

  private AgentLogger()
  {
  }

  /**
   * @return the underlying logger
   */
  public static Logger getLogger()
  {
    return LOGGER;
  }

  public static boolean isLoggable(Level pLevel)
  {
    return LOGGER.isLoggable(pLevel);
  }

  /**
   * Logs a message; the pattern is a MessageFormat pattern filled with the arguments.
   */
  public static void log(Level pLevel, String pPattern, Object... pArgs)
  {
    // The pattern is filled by the handler's formatter, and only if the record is published at
    // pLevel.
    LOGGER.log(pLevel, pPattern, pArgs);
  }
}
