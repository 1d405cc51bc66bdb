package oracle.odi.core.persistence.dwgobject.bridge;

/**
 * The bridges to the legacy repository objects, by entity class. No entity class of this fragment
 * has one.
 */
public final class DwgObjectBridgeRegistry
{
  /**
   * Created eagerly, with one instance per class loader.
   */
  private static final DwgObjectBridgeRegistry INSTANCE = new DwgObjectBridgeRegistry();

  private DwgObjectBridgeRegistry()
  {
  }

  public static DwgObjectBridgeRegistry getInstance()
  {
    return INSTANCE;
  }

  /**
   * @return the bridge registered for the class, or null
   */
  public IDwgObjectBridge getDwgObjectBridge(Class<?> pEntityClass)
  {
    // Always null, so callers must handle a missing bridge.
    return null;
  }
}
