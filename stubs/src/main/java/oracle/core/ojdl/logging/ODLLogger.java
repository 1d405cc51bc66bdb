// Stand-in for the logging library's ODLLogger (oracle.core.ojdl.logging), which no registry
// serves: a java.util.logging.Logger with a resource bundle, kept in the JUL LogManager.
package oracle.core.ojdl.logging;

import java.util.logging.LogManager;
import java.util.logging.Logger;

public class ODLLogger extends Logger
{
  /**
   * @throws java.util.MissingResourceException if the bundle cannot be found
   */
  protected ODLLogger(String name, String resourceBundleName)
  {
    super(name, resourceBundleName);
  }

  /**
   * Returns the logger registered under this name, creating and registering it if there is none.
   */
  public static synchronized ODLLogger getODLLogger(String name, String resourceBundleName)
  {
    LogManager manager = LogManager.getLogManager();
    Logger existing = manager.getLogger(name);
    if (existing instanceof ODLLogger) {
      return (ODLLogger) existing;
    }
    ODLLogger logger = new ODLLogger(name, resourceBundleName);
    manager.addLogger(logger);
    return logger;
  }
}
