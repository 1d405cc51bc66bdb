package oracle.odi.core.persistence.toplink.support;

import oracle.odi.core.security.SecurityManager;

import org.eclipse.persistence.internal.sessions.AbstractSession;

/**
 * Finds the security manager of the instance that a session belongs to.
 */
public final class SecurityHelper
{
  /** Key of the session property that holds the security manager of the instance. */
  public static final String ODI_SECURITY_MANAGER = "ODI_SECURITY_MANAGER";

  private SecurityHelper()
  {
  }

  /**
   * @return the security manager set on the session or its parents, or null
   */
  public static SecurityManager findSecurityManagerFromSession(AbstractSession pSession)
  {
    // The lookup climbs from the session to its parents or broker, so setting the property once on
    // the server session covers units of work and client sessions.
    return (SecurityManager) SessionPropertyHelper.findFromSession(pSession, ODI_SECURITY_MANAGER);
  }
}
