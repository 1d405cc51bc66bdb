package oracle.odi.core.security;

import oracle.security.idm.IMException;

/**
 * The identity store could not be read for a user or role: the external authentication is not
 * configured right.
 */
public class InvalidExternalAuthenticationConfigurationException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public InvalidExternalAuthenticationConfigurationException(String pPrincipalName, IMException pCause)
  {
    // Keeps the IMException as the cause, so its stack trace is kept along with the copied
    // message.
    super("The identity store could not be read for " + pPrincipalName + ": " + pCause.getMessage(), pCause);
  }
}
