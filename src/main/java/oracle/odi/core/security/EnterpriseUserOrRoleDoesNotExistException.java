package oracle.odi.core.security;

/**
 * The identity store has no user or role of the name.
 */
public class EnterpriseUserOrRoleDoesNotExistException extends Exception
{
  private static final long serialVersionUID = 1L;

  public EnterpriseUserOrRoleDoesNotExistException(String pPrincipalName)
  {
    // The message is built here in English, not taken from Messages.
    super("No user or role " + pPrincipalName + " in the identity store");
  }
}
