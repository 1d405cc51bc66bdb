package oracle.odi.core.persistence.dwgobject.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bridges to the legacy repository objects, by entity class.
 */
public final class DwgObjectBridgeRegistry
{
  private static final DwgObjectBridgeRegistry INSTANCE = new DwgObjectBridgeRegistry();

  private final Map<Class<?>, IDwgObjectBridge> mBridges = new ConcurrentHashMap<Class<?>, IDwgObjectBridge>();

  private DwgObjectBridgeRegistry()
  {
  }

  public static DwgObjectBridgeRegistry getInstance()
  {
    return INSTANCE;
  }

  public void registerDwgObjectBridge(Class<?> pEntityClass, IDwgObjectBridge pBridge)
  {
    mBridges.put(pEntityClass, pBridge);
  }

  /**
   * @return the bridge registered for the class, or null
   */
  public IDwgObjectBridge getDwgObjectBridge(Class<?> pEntityClass)
  {
    return mBridges.get(pEntityClass);
  }
}
