package oracle.odi.domain.security;

import java.util.Date;

/**
 * Creates the users of the repository. Only a supervisor may create users.
 */
public interface IOdiUserCreationService
{
  /**
   * Creates a user of the ODI community with a password, committed in a transaction of its own.
   * 
   * @param accountExpirationDate the date the account expires, or null
   * @throws oracle.odi.core.security.PermissionDeniedException if the current user is not a
   *           supervisor
   */
  OdiUser createOdiUser(String userName, char[] password, boolean isSupervisor, Date accountExpirationDate);

  /**
   * Creates the user of the name in the external identity store, with its GUID; the repository
   * must use external authentication.
   * 
   * @throws oracle.odi.core.security.PermissionDeniedException if the current user is not a
   *           supervisor
   */
  OdiUser createOdiUser(String userName, boolean isSupervisor, Date accountExpirationDate);

  /**
   * Creates a user of the replication (OGG) community with a password; only in the replication
   * view (see {@link oracle.odi.core.OdiInstance#useOGGView()}).
   * 
   * @throws oracle.odi.core.security.PermissionDeniedException if the current user is not a
   *           supervisor
   */
  OdiUser createOggUser(String userName, char[] password, boolean isSupervisor, Date expirationDate);
}
