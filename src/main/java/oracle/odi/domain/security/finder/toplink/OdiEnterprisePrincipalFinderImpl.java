/*
 * Looks up the enterprise principals of the master repository by one attribute at a time, each
 * method handing its value to the inherited findByAttribute of the TopLink finder base.
 */
package oracle.odi.domain.security.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.security.OdiEnterprisePrincipal;
import oracle.odi.domain.security.finder.IOdiEnterprisePrincipalFinder;

/**
 * Finds the enterprise principals by their attributes.
 */
public class OdiEnterprisePrincipalFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiEnterprisePrincipal>
    implements IOdiEnterprisePrincipalFinder
{
  public OdiEnterprisePrincipalFinderImpl()
  {
    // Binds the base finder to the principal entity class, so every findByAttribute call queries
    // that class.
    super(OdiEnterprisePrincipal.class);
  }

  public OdiEnterprisePrincipal findByGuid(String guid)
  {
    // A null or empty GUID gives null at once, without a query.
    return guid == null || guid.isEmpty() ? null : findByAttribute("guid", guid);
  }

  public OdiEnterprisePrincipal findByUniqueName(String uniqueName)
  {
    // Same guard as the GUID lookup: a null or empty unique name gives null without a query.
    return uniqueName == null || uniqueName.isEmpty() ? null : findByAttribute("uniqueName", uniqueName);
  }

  public OdiEnterprisePrincipal findByUniqueId(String uniqueId)
  {
    // Unlike the GUID and unique-name lookups, passes the value on unchecked.
    return findByAttribute("uniqueId", uniqueId);
  }

  public OdiEnterprisePrincipal findByName(String name)
  {
    return findByAttribute("name", name);
  }
}
