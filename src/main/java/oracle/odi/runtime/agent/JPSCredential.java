/*
 * Adapts a password credential of the JPS credential store to the agent credential interface,
 * passing both calls straight through to the wrapped credential.
 */
package oracle.odi.runtime.agent;

import oracle.security.jps.service.credstore.PasswordCredential;

/**
 * An agent credential read from the credential store.
 */
public class JPSCredential implements IAgentCredential
{
  private final PasswordCredential mCredential;

  public JPSCredential(PasswordCredential pCredential)
  {
    mCredential = pCredential;
  }

  public String getUserName()
  {
    return mCredential.getName();
  }

  public char[] getPassword()
  {
    return mCredential.getPassword();
  }
}
