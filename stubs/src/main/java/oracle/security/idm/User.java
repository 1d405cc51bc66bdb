// Stand-in for the identity management API's User (oracle.security.idm), which no registry serves.
package oracle.security.idm;

public interface User extends Identity
{
}
