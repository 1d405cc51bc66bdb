package oracle.odi.domain.security;

import java.util.ArrayList;
import java.util.List;

/**
 * A role of the repository: table SNP_ROLE of the master repository, with the users and roles of
 * the external identity store mapped to it (table SNP_ENT_PRINCIPAL_MAP_ROLE).
 */
public class OdiRole
{
  private Number roleId;
  private String name;
  private List<OdiEnterprisePrincipal> enterprisePrincipalMembers = new ArrayList<OdiEnterprisePrincipal>();

  protected OdiRole()
  {
  }

  public OdiRole(String pName)
  {
    name = pName;
  }

  public String getName()
  {
    return name;
  }

  /**
   * @return the enterprise users and roles mapped to the role
   */
  public List<OdiEnterprisePrincipal> getEnterprisePrincipalMembers()
  {
    // This is the live list, so changing it bypasses the duplicate check of
    // addEnterprisePrincipalMember.
    return enterprisePrincipalMembers;
  }

  public void addEnterprisePrincipalMember(OdiEnterprisePrincipal pPrincipal)
  {
    // contains relies on the principals' equals, so a second principal with the same unique id is
    // never added.
    if (!enterprisePrincipalMembers.contains(pPrincipal))
    {
      enterprisePrincipalMembers.add(pPrincipal);
    }
  }

  public void removeEnterprisePrincipalMember(OdiEnterprisePrincipal pPrincipal)
  {
    // Removes the first principal equal by unique id. Nothing happens when none is mapped.
    enterprisePrincipalMembers.remove(pPrincipal);
  }
}
