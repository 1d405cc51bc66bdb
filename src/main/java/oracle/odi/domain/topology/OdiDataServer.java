package oracle.odi.domain.topology;

import oracle.odi.domain.util.ObfuscatedString;

/**
 * A data server: table SNP_DATA_SERVER of the master repository. The password is held as its
 * cipher text.
 */
public class OdiDataServer
{
  private Number dataServerId;
  private String username;
  private String password;

  protected OdiDataServer()
  {
  }

  public OdiDataServer(String pUsername, ObfuscatedString pPassword)
  {
    username = pUsername;
    setPassword(pPassword);
  }

  public Number getDataServerId()
  {
    return dataServerId;
  }

  public String getUsername()
  {
    return username;
  }

  public ObfuscatedString getPassword()
  {
    // A new wrapper is built on each call. The result is null when no password is stored.
    return ObfuscatedString.valueOf(password);
  }

  public void setPassword(ObfuscatedString pPassword)
  {
    // Only the cipher text is kept, in its string form.
    password = pPassword == null ? null : pPassword.toString();
  }
}
