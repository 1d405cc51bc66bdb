package oracle.odi.core.persistence.toplink.support;

/**
 * Condition, set on a mapping, that a child change must meet before the parent of the child is
 * locked by partial cascade locking.
 */
public interface ICascadeNotifyParentPreCondition
{
  /**
   * @param pChild the changed entity
   * @param pParent its parent
   * @return true if the parent must be locked
   */
  boolean shouldNotifyParent(Object pChild, Object pParent);
}
