package oracle.odi.internal.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger of the product, on top of <code>java.util.logging</code>.
 */
public class OdiLogger
{
  private final Logger mLogger;

  private OdiLogger(Logger pLogger)
  {
    mLogger = pLogger;
  }

  public static OdiLogger getLogger(Class<?> pClass)
  {
    return new OdiLogger(Logger.getLogger(pClass.getName()));
  }

  /**
   * Logs at FINE; the message is a MessageFormat pattern filled with the arguments.
   */
  public void debug(String pMessage, Object... pArgs)
  {
    // Checking the level first skips the formatting when FINE is off.
    if (mLogger.isLoggable(Level.FINE))
    {
      // With no arguments the message is logged verbatim. MessageFormat would turn it's into its
      // and drop text in quotes.
      mLogger.fine(pArgs.length == 0 ? pMessage : MessageFormat.format(pMessage, pArgs));
    }
  }

  /**
   * @return the stack trace of the throwable as text
   */
  public static String getStackTrace(Throwable pThrowable)
  {
    StringWriter writer = new StringWriter();
    pThrowable.printStackTrace(new PrintWriter(writer));
    return writer.toString();
  }
}
