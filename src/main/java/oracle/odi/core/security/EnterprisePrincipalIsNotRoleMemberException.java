package oracle.odi.core.security;

/**
 * The enterprise user or role is not mapped to the role.
 */
public class EnterprisePrincipalIsNotRoleMemberException extends Exception
{
  private static final long serialVersionUID = 1L;

  public EnterprisePrincipalIsNotRoleMemberException(String pPrincipalName, String pRoleName)
  {
    // The message is built here in English, not taken from Messages.
    super(pPrincipalName + " is not a member of the role " + pRoleName);
  }
}
