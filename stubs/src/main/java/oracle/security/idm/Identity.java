// Stand-in for the identity management API's Identity (oracle.security.idm), which no registry
// serves: a user or role of the identity store.
package oracle.security.idm;

public interface Identity
{
  String getGUID() throws IMException;

  String getUniqueName() throws IMException;

  String getName() throws IMException;
}
