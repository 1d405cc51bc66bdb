// Stand-in for the platform security API's Credential (oracle.security.jps.service.credstore),
// which no registry serves: an entry of the credential store.
package oracle.security.jps.service.credstore;

public interface Credential
{
}
