package oracle.odi.domain.security;

import oracle.odi.domain.IOdiEntity;

/**
 * A principal known to the repository.
 */
public abstract class OdiPrincipal implements IOdiEntity
{
  /**
   * The community a user belongs to.
   */
  public enum UserCommunity
  {
    /**
     * ODI_USER is the community every newly built OdiUser starts with.
     */
    ODI_USER,
    OGG_USER
  }
}
