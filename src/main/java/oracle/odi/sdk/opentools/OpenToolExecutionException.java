package oracle.odi.sdk.opentools;

/**
 * Thrown by an open tool whose execution fails.
 */
public class OpenToolExecutionException extends Exception
{
  /**
   * Fixed serial version, so serialized instances stay readable while the class shape is
   * unchanged.
   */
  private static final long serialVersionUID = 1L;

  public OpenToolExecutionException(String pMessage)
  {
    super(pMessage);
  }

  /**
   * The message becomes the cause's toString, or null when the cause is null.
   */
  public OpenToolExecutionException(Throwable pCause)
  {
    super(pCause);
  }
}
