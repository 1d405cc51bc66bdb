package oracle.odi.core.exception;

/**
 * An unchecked failure of the product, wrapping its cause.
 */
public class OdiRuntimeException extends RuntimeException
{
  /**
   * The message is the cause's toString(), or null for a null cause.
   */
  public OdiRuntimeException(Throwable pCause)
  {
    super(pCause);
  }
}
