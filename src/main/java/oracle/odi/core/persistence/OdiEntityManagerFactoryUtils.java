package oracle.odi.core.persistence;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;

/**
 * Helpers for the entity managers of the repository.
 */
public final class OdiEntityManagerFactoryUtils
{
  private static final Logger LOGGER = Logger.getLogger(OdiEntityManagerFactoryUtils.class.getName());

  private OdiEntityManagerFactoryUtils()
  {
  }

  /**
   * Closes the entity manager; a failure is logged, not thrown.
   */
  public static void closeEntityManager(IOdiEntityManager pEntityManager)
  {
    // Only JPA-backed entity managers are closed. Any other value, null included, is ignored.
    if (pEntityManager instanceof JpaOdiEntityManager)
    {
      try
      {
        ((JpaOdiEntityManager) pEntityManager).getJpaEntityManager().close();
      }
      catch (RuntimeException ex)
      {
        // Logged at FINE and swallowed, so the cleanup that follows the close still runs.
        LOGGER.log(Level.FINE, "Could not close ODI EntityManager", ex);
      }
    }
  }
}
