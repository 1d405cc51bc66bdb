package oracle.odi.domain.security;

import oracle.odi.core.security.EnterprisePrincipalIsNotRoleMemberException;
import oracle.odi.core.security.EnterpriseUserOrRoleDoesNotExistException;
import oracle.odi.core.security.InvalidExternalAuthenticationConfigurationException;

/**
 * Maps the users and roles of the external identity store to the roles of the repository. Every
 * method joins the transaction of the caller, which must exist.
 */
public interface IOdiRoleEnterprisePrincipalMappingService
{
  /**
   * Maps the user or role of the identity store to the role, recording it in the repository on
   * first use.
   */
  void mapEnterprisePrincipalMember(OdiRole role, String principalName, OdiEnterprisePrincipal.PrincipalType principalType)
      throws EnterpriseUserOrRoleDoesNotExistException, InvalidExternalAuthenticationConfigurationException;

  /**
   * Maps a principal given as an object. Unlike the overload by name, it declares none of the
   * identity-store exceptions.
   */
  void mapEnterprisePrincipalMember(OdiRole role, OdiEnterprisePrincipal principal);

  /**
   * Unmaps the principal of the unique name, else of the name, from the role.
   */
  void unmapEnterprisePrincipalMember(OdiRole role, String principalName)
      throws EnterprisePrincipalIsNotRoleMemberException;

  /**
   * Unmaps the principal from the role; a principal left with no role is removed from the
   * repository.
   */
  void unmapEnterprisePrincipalMember(OdiRole role, OdiEnterprisePrincipal principal)
      throws EnterprisePrincipalIsNotRoleMemberException;
}
