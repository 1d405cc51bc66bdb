package oracle.odi.core.security;

/**
 * Security failure in the repository layer: a refused login, or an operation that the
 * current user may not perform.
 */
public class OdiSecurityException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public OdiSecurityException(String pMessage)
  {
    // Unchecked, so when thrown from a transaction callback it rolls that transaction back.
    super(pMessage);
  }
}
