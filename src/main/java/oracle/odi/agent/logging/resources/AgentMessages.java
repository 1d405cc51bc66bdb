package oracle.odi.agent.logging.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Texts of the agent's event and exception keys (bundle oracle/odi/agent/logging/resources/AgentMessages.properties).
 */
public final class AgentMessages
{
  /**
   * Loaded once, when the class is first used; a missing bundle fails that first use.
   */
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("oracle.odi.agent.logging.resources.AgentMessages");

  private AgentMessages()
  {
  }

  /**
   * @return the text of the key filled with the arguments
   */
  public static String getMessage(Enum<?> pKey, Object... pArgs)
  {
    // Uses the enum constant's name as the bundle key; a missing entry throws
    // MissingResourceException. MessageFormat treats single quotes as escapes. For example, "Task
    // {0} failed" with "T1" gives "Task T1 failed".
    return MessageFormat.format(BUNDLE.getString(pKey.name()), pArgs);
  }
}
