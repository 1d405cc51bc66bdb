package oracle.odi.domain.support;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Two-way table between the entity classes and the ids of their object types (IObjects), read
 * from <code>IObjects.properties</code> next to this class (one <code>class=id</code> per line).
 */
public final class OdiEntityClassToIObjects
{
  private static final Map<Class<?>, Long> CLASS_TO_ID = new HashMap<Class<?>, Long>();
  private static final Map<Long, Class<?>> ID_TO_CLASS = new HashMap<Long, Class<?>>();

  static
  {
    Properties props = new Properties();
    // The relative name resolves in this class's package on the class path.
    InputStream in = OdiEntityClassToIObjects.class.getResourceAsStream("IObjects.properties");
    try
    {
      props.load(in);
      in.close();
      for (String className : props.stringPropertyNames())
      {
        // Every listed class must load. Otherwise initialization ends in
        // ExceptionInInitializerError and this class stays unusable.
        Class<?> entityClass = Class.forName(className);
        // The value is trimmed because Properties keeps trailing spaces. A value that is not a
        // number also fails initialization.
        Long id = Long.valueOf(props.getProperty(className).trim());
        CLASS_TO_ID.put(entityClass, id);
        // When two classes share an id, the one read later wins in ID_TO_CLASS, and
        // stringPropertyNames gives no set order.
        ID_TO_CLASS.put(id, entityClass);
      }
    }
    catch (IOException e)
    {
      throw new ExceptionInInitializerError(e);
    }
    catch (ClassNotFoundException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  private OdiEntityClassToIObjects()
  {
  }

  /**
   * @return the IObjects id of the entity class, or null when the class has none
   */
  public static Object getIObjects(Class<?> pEntityClass)
  {
    return CLASS_TO_ID.get(pEntityClass);
  }

  /**
   * @return the entity class of the IObjects id, or null when the id is unknown
   */
  public static Class<?> getOdiEntityClass(long pIObjects)
  {
    // The long is boxed to Long so it matches the map keys.
    return ID_TO_CLASS.get(pIObjects);
  }
}
