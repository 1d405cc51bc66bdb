// Stand-in for the identity management API's IMException (oracle.security.idm), which no registry
// serves: the checked failure of an identity store operation.
package oracle.security.idm;

public class IMException extends Exception
{
  public IMException(String message)
  {
    super(message);
  }

  public IMException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
