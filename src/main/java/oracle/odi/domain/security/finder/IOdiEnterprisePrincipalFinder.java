package oracle.odi.domain.security.finder;

import oracle.odi.domain.security.OdiEnterprisePrincipal;

/**
 * Finds the enterprise principals of the master repository; each method returns null when none
 * matches.
 */
public interface IOdiEnterprisePrincipalFinder
{
  OdiEnterprisePrincipal findByGuid(String guid);

  OdiEnterprisePrincipal findByUniqueName(String uniqueName);

  /**
   * Looks up the key that equality of principals rests on.
   */
  OdiEnterprisePrincipal findByUniqueId(String uniqueId);

  OdiEnterprisePrincipal findByName(String name);
}
