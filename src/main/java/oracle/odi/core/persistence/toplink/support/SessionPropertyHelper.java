package oracle.odi.core.persistence.toplink.support;

import org.eclipse.persistence.internal.sessions.AbstractSession;

/**
 * Finds session properties set on the server session (broker) of the instance from the sessions
 * that raise the events: units of work, client sessions and the members of a broker.
 */
public final class SessionPropertyHelper
{
  private SessionPropertyHelper()
  {
  }

  /**
   * @return the value of the property in the session or the first of its parents (or brokers)
   *         that has one, or null
   */
  public static Object findFromSession(AbstractSession pSession, String pKey)
  {
    // A parent is preferred over a broker, so a session that has a parent never looks at its own
    // broker. The walk ends at a session with neither.
    for (AbstractSession session = pSession; session != null; session = session.getParent() != null ? session
        .getParent() : session.getBroker())
    {
      // A null value counts as absent, so the search goes on to the next session.
      Object value = session.getProperty(pKey);
      if (value != null)
      {
        return value;
      }
    }
    return null;
  }
}
