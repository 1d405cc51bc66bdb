// Stand-in for the platform security API's PasswordCredential
// (oracle.security.jps.service.credstore), which no registry serves: a user name and password.
package oracle.security.jps.service.credstore;

public class PasswordCredential implements Credential
{
  private final String name;
  private final char[] password;

  public PasswordCredential(String name, char[] password)
  {
    this.name = name;
    this.password = password.clone();
  }

  public String getName()
  {
    return name;
  }

  public char[] getPassword()
  {
    return password.clone();
  }
}
