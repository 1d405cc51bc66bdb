// Stand-in for the logging library's ODLLevel (oracle.core.ojdl.logging): the TRACE level as a
// java.util.logging.Level.
package oracle.core.ojdl.logging;

import java.util.logging.Level;

/**
 * Defines only TRACE; the library's ODLLevel also has ERROR, WARNING and NOTIFICATION.
 */
public class ODLLevel extends Level
{
  /** Detailed tracing, at the level of FINE. */
  public static final ODLLevel TRACE = new ODLLevel("TRACE", Level.FINE.intValue());

  private ODLLevel(String name, int value)
  {
    super(name, value);
  }
}
