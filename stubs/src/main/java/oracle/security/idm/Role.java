// Stand-in for the identity management API's Role (oracle.security.idm), which no registry serves.
package oracle.security.idm;

public interface Role extends Identity
{
}
