package oracle.odi.logging;

import java.util.logging.Level;

/**
 * Log levels of the product, on top of <code>java.util.logging</code>.
 */
public class OdiLevels
{
  /**
   * These are the same objects as the java.util.logging levels, so isLoggable treats them alike.
   */
  public static final Level FINE = Level.FINE;

  public static final Level FINER = Level.FINER;

  private OdiLevels()
  {
  }
}
