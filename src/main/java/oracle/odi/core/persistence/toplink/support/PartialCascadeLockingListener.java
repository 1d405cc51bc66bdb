package oracle.odi.core.persistence.toplink.support;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import oracle.odi.logging.OdiLevels;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.internal.sessions.ObjectChangeSet;
import org.eclipse.persistence.internal.sessions.UnitOfWorkChangeSet;
import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.OneToManyMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;
import org.eclipse.persistence.mappings.UnidirectionalOneToManyMapping;
import org.eclipse.persistence.sessions.SessionEvent;
import org.eclipse.persistence.sessions.SessionEventAdapter;
import org.eclipse.persistence.sessions.changesets.ChangeRecord;

/**
 * this listener handles the case of "partial cascade locking" when it's not possible to
 * totally cascade-lock all objects. The only way therefore is to provide the best effort
 * optimistic locking approach that is manage to cascade-lock as much of the children as possible.
 */

public class PartialCascadeLockingListener extends SessionEventAdapter {
  
  public static final String SHOULD_CASCADE_MAPPING = "PARTIAL_CASCADE_LOCKING_SHOULD_CASCADE_MAPPING";
  public static final String NOTIFY_PARENT_PRE_CONDITION = "PARTIAL_CASCADE_LOCKING_NOTIFY_PARENT_PRE_CONDITION";

  static final String ODI_CASCADE_LOCKING = "ODI_CASCADE_LOCKING";  
  
  public static Logger LOGGER = Logger.getLogger("oracle.odi.core.persistence.toplink.support");
  
  /**
   * setup cascade locking policy
   */
  public void postLogin(SessionEvent pEvent) {
    
    // Policies are only set up for a session broker; other sessions get no cascade locking from
    // this listener.
    if (pEvent.getSession().isSessionBroker()) {
      
      // look at all descriptors for cascade locking candidates
      
      Collection<ClassDescriptor> descriptors = pEvent.getSession().getDescriptors().values();
      for (ClassDescriptor descriptor : descriptors) {
        Vector<DatabaseMapping> mappings = descriptor.getMappings();
        for (DatabaseMapping databaseMapping : mappings) {
          
          // look for cascade locking candidates, they should be 1-n or 1-1 and should
          // have a SHOULD_CASCADE_MAPPING property that evaluate to true
          
          if (isCascadeCandidate(databaseMapping)) {
            if (shouldCascade(databaseMapping)) {              
              
              // The reference descriptor and, with inheritance or an interface policy, all its
              // child descriptors get the policy, because the row that changes may belong to a
              // subclass.
              List<ClassDescriptor> referenceDescriptors = new ArrayList<ClassDescriptor>();
              ClassDescriptor mainReferenceDescriptor = databaseMapping.getReferenceDescriptor();
              referenceDescriptors.add(mainReferenceDescriptor);
              if (mainReferenceDescriptor.hasInheritance() || mainReferenceDescriptor.hasInterfacePolicy()) {
                referenceDescriptors.addAll(mainReferenceDescriptor.getInheritancePolicy().getAllChildDescriptors());
              }              
              
              // create and set cascade locking policy on descendants of foreign entity
              // because with interfaces and inheritance
              // the foreign entity might be one of the child entity
              
              for (ClassDescriptor currentDescriptor : referenceDescriptors) {
                
                // One shared set per descriptor collects the policies from every mapping that
                // points at it.
                if (!currentDescriptor.getProperties().containsKey(ODI_CASCADE_LOCKING)) {
                  currentDescriptor.setProperty(ODI_CASCADE_LOCKING, new HashSet<OdiCascadeLockingPolicy>());
                }
                
                @SuppressWarnings("unchecked")
                Set<OdiCascadeLockingPolicy> policies = (Set<OdiCascadeLockingPolicy>) currentDescriptor.getProperty(ODI_CASCADE_LOCKING);
                OdiCascadeLockingPolicy policy = createCascadeLockingPolicy(databaseMapping);
                // The set already ignores duplicates; whether two policies count as equal depends
                // on how OdiCascadeLockingPolicy defines equality.
                if (!policies.contains(policy)) {
                  policies.add(policy);
                } 
              }
            }
          }
        }
      }
    }
  }

  /**
   * creates and sets up cascade locking policy on its parent descriptor
   * @param pDatabaseMapping
   * @return cascade locking policy
   */
  private OdiCascadeLockingPolicy createCascadeLockingPolicy(DatabaseMapping pDatabaseMapping) {
    
    OdiCascadeLockingPolicy policy = new OdiCascadeLockingPolicy(pDatabaseMapping.getDescriptor(),
                                                pDatabaseMapping.getReferenceDescriptor(), 
                                                pDatabaseMapping);

    if (pDatabaseMapping instanceof OneToManyMapping) {            
      OneToManyMapping oneToMany = (OneToManyMapping)pDatabaseMapping;            
      // For one-to-many mappings the parent is found through the source keys and the child's
      // foreign keys.
      policy.setQueryKeyFields(oneToMany.getSourceKeysToTargetForeignKeys());
      if (pDatabaseMapping instanceof UnidirectionalOneToManyMapping) {              
        // A unidirectional one-to-many keeps its foreign key outside the child's mappings, so
        // unmapped fields must be handled.
        policy.setShouldHandleUnmappedFields(true);
      }             
    } else if (pDatabaseMapping instanceof OneToOneMapping) {
      OneToOneMapping oneToOne = (OneToOneMapping)pDatabaseMapping;
      // When the foreign key is on the target side, the key direction is reversed.
      policy.setQueryKeyFields(oneToOne.getSourceToTargetKeyFields(),!oneToOne.isForeignKeyRelationship());
    }    
    
    // Optional property set on the mapping; when it is absent, parents are always notified.
    ICascadeNotifyParentPreCondition preCondition = (ICascadeNotifyParentPreCondition)pDatabaseMapping.getProperty(NOTIFY_PARENT_PRE_CONDITION);
    
    if (preCondition != null) {
      policy.setCascadeNotifyParentPreCondition(preCondition);
    }
    return policy;    
  }
  
  /**
   * checks whether a mapping should cascade or not
   * @param pDatabaseMapping
   * @return true if it should cascade, false otherwise
   */
  private boolean shouldCascade(DatabaseMapping pDatabaseMapping) {    
    Boolean shouldCascade = (Boolean)pDatabaseMapping.getProperty(SHOULD_CASCADE_MAPPING);
    // Cascading happens only when the property is explicitly Boolean true; if it is missing or
    // false, nothing cascades.
    return (shouldCascade != null && shouldCascade); 
  }

  /**
   * Indicates if a mapping is cascade locking candidate
   * @param pDatabaseMapping
   * @return true if the given mapping is a cascade candidate
   */
  private boolean isCascadeCandidate(DatabaseMapping pDatabaseMapping) {
    return (pDatabaseMapping instanceof OneToManyMapping || pDatabaseMapping instanceof OneToOneMapping);
  }  
  
  
  /**
   * Lock all related parents that have changes needing locking
   */
  public void postCalculateUnitOfWorkChangeSet(SessionEvent pEvent) {
    
    UnitOfWorkImpl impl = (UnitOfWorkImpl)pEvent.getSession();
    UnitOfWorkChangeSet changeSet = (UnitOfWorkChangeSet)pEvent.getProperty("UnitOfWorkChangeSet");
    
    // list avoid concurrent modifications
    List<ObjectChangeSet> objectChanges = new ArrayList<ObjectChangeSet>(changeSet.getAllChangeSets().keySet());
    // Shared with lockNotifyParent so that an entity reached through several parents or policies
    // is handled only once.
    Set<Object> alreadyMarkedObject = new HashSet<Object>();
    for (ObjectChangeSet objectChangeSet : objectChanges) {      
      
      Object entity = objectChangeSet.getUnitOfWorkClone();
      
      if (!alreadyMarkedObject.contains(entity)) { 
        
        boolean hasRealObjectchanges = hasChangesNeedingLocking(objectChangeSet);
  
        if (hasRealObjectchanges) {
          
          LOGGER.log(OdiLevels.FINE, entity + " has changes needing locking");
          
          // the object change set has changes needing locking
          alreadyMarkedObject.add(entity);
          
          // Only descriptors with optimistic locking get the forced change that bumps their
          // version.
          if (objectChangeSet.getDescriptor().usesOptimisticLocking()) {
            
            if (!objectChangeSet.hasForcedChangesFromCascadeLocking()) {
              // mark the object with forcefull change
              objectChangeSet.setHasForcedChangesFromCascadeLocking(true);
            }
          }          
          
          
          @SuppressWarnings("unchecked")
          Set<OdiCascadeLockingPolicy> policies = (Set<OdiCascadeLockingPolicy>)objectChangeSet.getDescriptor().getProperty(ODI_CASCADE_LOCKING);
          if (policies != null) {
            for (OdiCascadeLockingPolicy odiCascadeLockingPolicy : policies) {
              // lock all parents of the current processed entity
              odiCascadeLockingPolicy.lockNotifyParent(entity, changeSet, impl, alreadyMarkedObject);
            }
          }                      
        } 
      }
    }
  }  
  

  /**
   * Looks at the first change to compute if the object change set is needing locking
   * @param pObjectChangeSet
   * @return true if the object change set has "real" changes (i.e. other than cascading locking changes)
   */
  private boolean hasChangesNeedingLocking(ObjectChangeSet pObjectChangeSet) {
    // Only the first change record is examined; the loop always breaks after one pass, and an
    // empty change list means no locking.
    List<ChangeRecord> changes = pObjectChangeSet.getChanges();    
    boolean hasRealChanges = false;
    for (Iterator iterator = changes.iterator(); iterator.hasNext();  ) {
      ChangeRecord changeRecord = (ChangeRecord) iterator.next();
      DatabaseMapping mappingForAttribute = pObjectChangeSet.getDescriptor().getMappingForAttributeName(changeRecord.getAttribute());
      
      // if it's a collection or relation, let's consider this is the main entity that changes
      if (isCascadeCandidate(mappingForAttribute)) {
        hasRealChanges |= shouldCascade(mappingForAttribute);
      } else {
        hasRealChanges = true;
      }
      break;
    }
    
    
    return hasRealChanges;
  }
}
