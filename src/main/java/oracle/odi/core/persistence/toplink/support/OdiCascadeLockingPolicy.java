package oracle.odi.core.persistence.toplink.support;

import java.util.Set;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.internal.descriptors.CascadeLockingPolicy;
import org.eclipse.persistence.internal.sessions.AbstractRecord;
import org.eclipse.persistence.internal.sessions.ObjectChangeSet;
import org.eclipse.persistence.internal.sessions.UnitOfWorkChangeSet;
import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;
import org.eclipse.persistence.mappings.DatabaseMapping;

/**
 * Cascade locking policy of one parent mapping, used by {@link PartialCascadeLockingListener}:
 * a changed child forces a version change on its parent when the parent uses optimistic locking,
 * and the notification goes on up through the policies the listener set on the parent's
 * descriptor.
 */
public class OdiCascadeLockingPolicy extends CascadeLockingPolicy
{
  /**
   * Used only for identity in equals and hashCode, so two policies with the same mapping and
   * descriptors count as one in a set.
   */
  private final DatabaseMapping mMapping;
  private ICascadeNotifyParentPreCondition mCascadeNotifyParentPreCondition;

  public OdiCascadeLockingPolicy(ClassDescriptor pParentDescriptor, ClassDescriptor pReferenceDescriptor,
      DatabaseMapping pMapping)
  {
    super(pParentDescriptor, pReferenceDescriptor);
    mMapping = pMapping;
  }

  public void setCascadeNotifyParentPreCondition(ICascadeNotifyParentPreCondition pPreCondition)
  {
    mCascadeNotifyParentPreCondition = pPreCondition;
  }

  /**
   * Locks the parent of the entity, then the parents of the parent. Entities in
   * <code>pAlreadyMarked</code> are not handled again; each parent handled here is added to it.
   */
  public void lockNotifyParent(Object pEntity, UnitOfWorkChangeSet pChangeSet, UnitOfWorkImpl pUnitOfWork,
      Set<Object> pAlreadyMarked)
  {
    Object parent = findParent(pEntity, pUnitOfWork);
    // A null parent ends the walk. An already marked parent also ends it, so each parent is locked
    // once per change set and cycles among parent policies do not recurse forever.
    if (parent == null || pAlreadyMarked.contains(parent))
    {
      return;
    }
    if (mCascadeNotifyParentPreCondition != null
        && !mCascadeNotifyParentPreCondition.shouldNotifyParent(pEntity, parent))
    {
      return;
    }
    // Marked before recursing, so a chain of policies that leads back to this parent stops here.
    pAlreadyMarked.add(parent);
    ClassDescriptor parentDescriptor = getParentDescriptorFromInheritancePolicy(parent);
    if (parentDescriptor.usesOptimisticLocking())
    {
      ObjectChangeSet changeSet = parentDescriptor.getObjectBuilder().createObjectChangeSet(parent, pChangeSet,
          pUnitOfWork);
      // The flag means the change set is added only once, however many children of the same parent
      // change.
      if (!changeSet.hasForcedChangesFromCascadeLocking())
      {
        changeSet.setHasForcedChangesFromCascadeLocking(true);
        pChangeSet.addObjectChangeSet(changeSet, pUnitOfWork, true);
      }
    }
    // The walk goes on even when this parent has no optimistic locking, so a grandparent that has
    // it still gets its version forced.
    @SuppressWarnings("unchecked")
    Set<OdiCascadeLockingPolicy> policies = (Set<OdiCascadeLockingPolicy>) parentDescriptor
        .getProperty(PartialCascadeLockingListener.ODI_CASCADE_LOCKING);
    if (policies != null)
    {
      for (OdiCascadeLockingPolicy policy : policies)
      {
        policy.lockNotifyParent(parent, pChangeSet, pUnitOfWork, pAlreadyMarked);
      }
    }
  }

  /**
   * Finds the parent through the back-pointer mapping, else by a query on the key fields.
   */
  private Object findParent(Object pEntity, UnitOfWorkImpl pUnitOfWork)
  {
    DatabaseMapping parentMapping = getParentMapping();
    // Only an object reference back-pointer is read directly; if there is none, or it holds null,
    // the parent is found by the query below.
    if (parentMapping != null && parentMapping.isObjectReferenceMapping())
    {
      Object parent = parentMapping.getRealAttributeValueFromObject(pEntity, pUnitOfWork);
      if (parent != null)
      {
        return parent;
      }
    }
    AbstractRecord translationRow = getMappedTranslationRow(pEntity, pUnitOfWork);
    if (shouldHandleUnmappedFields())
    {
      initUnmappedFields(pUnitOfWork);
      if (m_unmappedQueryKeyFields != null)
      {
        AbstractRecord unmappedRow = getUnmappedTranslationRow(pEntity, pUnitOfWork);
        if (unmappedRow == null)
        {
          // the entity is not in the database yet
          return null;
        }
        translationRow.putAll(unmappedRow);
      }
    }
    // The query is keyed by the child's mapped fields, plus any unmapped key fields read above.
    return pUnitOfWork.executeQuery(getQuery(), translationRow);
  }

  @Override
  public boolean equals(Object pOther)
  {
    if (!(pOther instanceof OdiCascadeLockingPolicy))
    {
      return false;
    }
    OdiCascadeLockingPolicy other = (OdiCascadeLockingPolicy) pOther;
    // Descriptors and mapping are compared by identity. hashCode uses only the mapping, which
    // stays consistent because equal policies share it.
    return mMapping == other.mMapping && m_descriptor == other.m_descriptor
        && m_parentDescriptor == other.m_parentDescriptor;
  }

  @Override
  public int hashCode()
  {
    return System.identityHashCode(mMapping);
  }
}
