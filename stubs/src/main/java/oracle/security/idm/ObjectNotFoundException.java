// Stand-in for the identity management API's ObjectNotFoundException (oracle.security.idm), which
// no registry serves: a search that matched no user or role.
package oracle.security.idm;

public class ObjectNotFoundException extends IMException
{
  public ObjectNotFoundException(String message)
  {
    super(message);
  }
}
