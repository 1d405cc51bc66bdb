package oracle.odi.core.persistence;

import java.util.ArrayList;
import java.util.List;

/**
 * Change notifications of an entity manager that wait for its transaction to end. The handle of
 * an entity manager is the list of its pending notifications.
 */
public final class OdiChangeNotificationManager
{
  private OdiChangeNotificationManager()
  {
  }

  /**
   * @return a new, empty handle
   */
  public static List<Object> createHandle()
  {
    // A mutable list, so that clear() can empty it in place.
    return new ArrayList<Object>();
  }

  /**
   * Drops the pending notifications of the handle, as after a rollback.
   */
  public static void clear(Object pHandle)
  {
    // Any other handle, null included, is left untouched.
    if (pHandle instanceof List)
    {
      ((List<?>) pHandle).clear();
    }
  }
}
