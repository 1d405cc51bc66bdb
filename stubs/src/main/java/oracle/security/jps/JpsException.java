// Stand-in for the platform security API's JpsException (oracle.security.jps), which no registry
// serves: the checked failure of a security service.
package oracle.security.jps;

public class JpsException extends Exception
{
  public JpsException(String message)
  {
    super(message);
  }

  public JpsException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
