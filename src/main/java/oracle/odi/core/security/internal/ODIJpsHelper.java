package oracle.odi.core.security.internal;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import oracle.odi.internal.util.OdiLogger;
import oracle.security.idm.Identity;
import oracle.security.idm.IdentityStore;
import oracle.security.idm.ObjectNotFoundException;
import oracle.security.idm.Role;
import oracle.security.idm.User;
import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.service.idstore.IdentityStoreService;

/**
 * Searches of users and roles in the identity store of the security context.
 */
public final class ODIJpsHelper
{
  private static final OdiLogger LOGGER = OdiLogger.getLogger(ODIJpsHelper.class);

  private ODIJpsHelper()
  {
  }

  /**
   * @return the user of the name, or null
   */
  public static User searchLdapUser(final String userName)
  {
    return (User) searchLDAPIdentity(userName, false);
  }

  /**
   * @return the role of the name, or null
   */
  public static Role searchRole(final String roleName)
  {
    return (Role) searchLDAPIdentity(roleName, true);
  }

  /**
   * Returns null when the identity store has no such user or role; any other failure becomes a
   * RuntimeException whose message carries the full stack trace text.
   */
  private static Identity searchLDAPIdentity(final String userName, final boolean pRole)
  {
    try
    {
      // The context and the store are looked up on every search. Nothing is cached.
      JpsContext jpsContext = JpsContextFactory.getContextFactory().getContext();     
      IdentityStoreService idStoreService = jpsContext.getServiceInstance(IdentityStoreService.class);
      IdentityStore store = idStoreService.getIdmStore();
      
      if (pRole)
      {
        // A role that is not found surfaces as ObjectNotFoundException, which is mapped to null
        // below, the same as for users.
        return store.searchRole(userName);
      }
      User ldapUser = (User)store.searchUser(userName);
      return ldapUser;
    } catch (ObjectNotFoundException e)
    {
      // search was successful but simply didn't match any principals and can be ignored. 
      return null;
    } catch (Exception e)
    {
      // The thrown exception has no cause attached. The original trace survives only as text, both
      // in the debug log and in the message.
      Writer result = new StringWriter();
      PrintWriter printWriter = new PrintWriter(result);
      e.printStackTrace(printWriter);

      LOGGER.debug("when search user from ldap received error:"+e.getMessage()+ ". The stacktrace is:"+result.toString());    
      throw new RuntimeException("when search user from ldap received error:"+e.getMessage()+ ". The stacktrace is:"+result.toString());
    }
    
  }
}
