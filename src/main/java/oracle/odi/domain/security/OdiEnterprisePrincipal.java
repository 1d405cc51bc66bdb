package oracle.odi.domain.security;

import java.util.List;

/**
 * A user or role of the external identity store known to the repository: table SNP_ENT_PRINCIPAL
 * of the master repository, identified by its unique id (the GUID, else the unique name, else the
 * name). Two principals with the same unique id are equal.
 */
public class OdiEnterprisePrincipal
{
  /**
   * The kind of identity.
   */
  public enum PrincipalType
  {
    ENTERPRISE_USER,
    ENTERPRISE_ROLE
  }

  private String uniqueId;
  private String guid;
  private String uniqueName;
  private String name;
  private PrincipalType principalType;
  private List<OdiRole> assignedOdiRoles;

  protected OdiEnterprisePrincipal()
  {
  }

  public String getUniqueId()
  {
    return uniqueId;
  }

  public String getName()
  {
    return name;
  }

  public PrincipalType getPrincipalType()
  {
    return principalType;
  }

  /**
   * @return the roles the principal is mapped to, as read from the repository
   */
  public List<OdiRole> getAssignedOdiRoles()
  {
    // The list is returned as held, not copied, so a caller's change to it reaches this principal.
    return assignedOdiRoles;
  }

  @Override
  public boolean equals(Object pOther)
  {
    // Equality rests on the unique id alone and no other field is compared, so two reads of the
    // same principal are equal.
    return pOther instanceof OdiEnterprisePrincipal && uniqueId != null
        && uniqueId.equals(((OdiEnterprisePrincipal) pOther).uniqueId);
  }

  @Override
  public int hashCode()
  {
    // Matches equals: the same unique id gives the same hash, and a missing id hashes to 0.
    return uniqueId == null ? 0 : uniqueId.hashCode();
  }
}
