package oracle.odi.core.persistence.dwgobject.bridge;

/**
 * Bridge between an entity class and the legacy repository object that stands for it.
 */
public interface IDwgObjectBridge
{
}
