package oracle.odi.domain.util;

/**
 * Checks of the arguments and states that the domain services rely on; a failed check throws an
 * IllegalArgumentException.
 */
public final class Assert
{
  private Assert()
  {
  }

  /**
   * @param pName name of the checked argument, given in the message
   */
  public static void notNull(Object pObject, String pName)
  {
    if (pObject == null)
    {
      // The message names the argument, for example "role must not be null".
      throw new IllegalArgumentException(pName + " must not be null");
    }
  }

  public static void isTrue(boolean pExpression)
  {
    if (!pExpression)
    {
      // The message does not say which check failed.
      throw new IllegalArgumentException("The expression must be true");
    }
  }

  public static void isFalse(boolean pExpression)
  {
    if (pExpression)
    {
      throw new IllegalArgumentException("The expression must be false");
    }
  }
}
