/*
 * Hooks TopLink life-cycle events for mapping root containers. After a mapping is built or merged,
 * and before it is persisted, it is handed the ODI entity manager stored as a session property.
 * Just before its row is inserted or updated, the handler enforces name uniqueness within the
 * parent folder and then asks the mapping to refresh its reference information. A per-thread flag
 * set through setDisableAction lets a caller skip that refresh on the current thread only. The
 * uniqueness check runs first, so a duplicate name aborts the write before any reference work
 * starts.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.Vector;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.repository.RepositoryIntegrityViolationException;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.MappingCompatibilityHelper;
import oracle.odi.domain.root.RootMessageHandle;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;

/**
 * The {@code MappingDescriptorEventHandler} registers the
 * post build of Mapping persistence
 * to supply EntityManager to all mapping objects.
 *
 */

public class MappingDescriptorEventHandler extends DescriptorEventAdapter {
    
    /**
     * Each thread starts at false, so the reference refresh runs until that thread switches it
     * off. The value stays on the thread until it is set again.
     */
    public static final ThreadLocal<Boolean> disableThreadLocal = new ThreadLocal<Boolean>() {
        protected Boolean initialValue() {
            return new Boolean(false);
        }
    };
    
    /**
     * Affects only the calling thread. The value must not be null, because updateReferenceInfo
     * unboxes it in an if test.
     */
    public static void setDisableAction( Boolean val ) {
        disableThreadLocal.set(val);
    }
    
    public static Boolean getDisableAction() {
        return disableThreadLocal.get();
    }

    /**
     * Runs after TopLink builds a mapping from a database row, so mappings read back from the
     * repository also carry the entity manager.
     */
    @Override
    public void postBuild(DescriptorEvent pDescriptorEvent) {
        setMappingEntityManager(pDescriptorEvent);
    }
    
    public void prePersist(org.eclipse.persistence.descriptors.DescriptorEvent pDescriptorEvent) {
        setMappingEntityManager(pDescriptorEvent);     
    }
    
    public void postMerge(org.eclipse.persistence.descriptors.DescriptorEvent pDescriptorEvent) {
        setMappingEntityManager(pDescriptorEvent);
    }

    /**
     * On update the duplicate check excludes the mapping's own internal id. Without that exclusion
     * the stored row would match itself and every update would fail.
     */
    @Override
    public void aboutToUpdate(org.eclipse.persistence.descriptors.DescriptorEvent pDescriptorEvent) {
        checkForDuplicatedName(pDescriptorEvent, true);
        updateReferenceInfo(pDescriptorEvent);
    }

    /**
     * On insert no id is excluded, since a new mapping has no stored row yet that could match
     * itself.
     */
    @Override
    public void aboutToInsert(DescriptorEvent pDescriptorEvent) {
        checkForDuplicatedName(pDescriptorEvent, false);
        updateReferenceInfo(pDescriptorEvent);
    }
    
    @Override
    public void preWrite(DescriptorEvent pDescriptorEvent) {

    }

    //Utility methods
    private void setMappingEntityManager(DescriptorEvent pDescriptorEvent) {
        MapRootContainer mapping = (MapRootContainer) pDescriptorEvent.getObject();
        // Mappings that use an extended entity manager keep it, and the session's manager is not
        // assigned over it.
        if (mapping.useExtendedEntityManager()) {
            return;
        }
        
        AbstractSession session = pDescriptorEvent.getSession();
        
        // The manager comes from the session property ODI_ENTITY_MANAGER. When that property is
        // absent, the mapping is left unchanged.
        IOdiEntityManager em = (IOdiEntityManager) session.getProperty("ODI_ENTITY_MANAGER");
        if (em != null && mapping != null && em != null) {
            mapping.setEntityManager(em);
        }             
    }
    
    private void updateReferenceInfo(DescriptorEvent pDescriptorEvent) {
        // When the current thread has set the flag to true, the refresh is skipped for both
        // inserts and updates.
        if( getDisableAction() ) {
            return;
        }
        
        MapRootContainer mapping = (MapRootContainer) pDescriptorEvent.getObject();
        // A mapping whose metadata version is "11" is skipped only when compatibility checking is
        // active and the helper reports it not editable. With checking disabled, or with the
        // mapping editable, the refresh still runs.
        if( "11".equals(mapping.getMetadataVersion()) && 
             !CompatibleMappingEditionHandler.getDisableCompatibleModificationChecking() &&
             !MappingCompatibilityHelper.isCompatibleMappingEditable(mapping) )  {
            return;
        }
        
        // Exceptions from the refresh are printed and not rethrown, so the insert or update goes
        // ahead.
        try {
            mapping.updateReferencesInfo();
        } catch( Exception ex ) {
            ex.printStackTrace();
        }        
    }
    
    private void removeUnusedReferences(DescriptorEvent pDescriptorEvent) {
        // Uses the same per-thread flag as updateReferenceInfo. Here, mappings with metadata
        // version "11" are skipped unconditionally.
        if( getDisableAction() ) {
            return;
        }
        
        MapRootContainer mapping = (MapRootContainer) pDescriptorEvent.getObject();         
        if( "11".equals(mapping.getMetadataVersion()) ){
            return;
        }
        
        try {
            mapping.removeUnusedReferences();
        } catch( Exception ex ) {
            ex.printStackTrace();
        }   
    }
        
    /**
     * Check that the object to persist fulfill the uniqueness constraint of
     * the specified attribute and raise a RepositoryIntegrityViolationException if it is not the case
     *
     * @param pEvent the descriptor event holding the object to persist
     * @param onUpdate whether the object is being updated
     */
    private void checkForDuplicatedName(DescriptorEvent pEvent,boolean onUpdate) {
        Object obj=pEvent.getObject();
        if (!(obj instanceof MapRootContainer)) return;
        MapRootContainer pToPersist = (MapRootContainer) obj;
        Expression exp = new ExpressionBuilder();
        // Counts objects of the same class that have the same name in the same parent folder. For
        // example, a mapping LOAD_CUST in folder F matches another LOAD_CUST in F, but not one in
        // folder G.
        Expression finalExp=exp.get("mName").equal(pToPersist.getName());
        // A mapping without a folder is compared only against other folder-less mappings, using IS
        // NULL, because an equality test against null would match nothing.
        if (pToPersist.getFolder()==null) {
            finalExp=finalExp.and(exp.get("mParentFolder").isNull());
        }
        else {
            finalExp=finalExp.and(exp.get("mParentFolder").equal(pToPersist.getFolder()));
        }
        if (onUpdate) {
            finalExp=finalExp.and(exp.get("mInternalId").notEqual(pToPersist.getInternalId()));
        }
        ReportQuery query = new ReportQuery(obj.getClass(), finalExp);
        query.addCount();
        // The report query returns a vector of result rows. Its one row holds the count under the
        // key COUNT.
        int count = ((Number) ((ReportQueryResult) ((Vector) pEvent.getSession().executeQuery(query)).get(0)).get("COUNT")).intValue();
        if (count > 0) {
            // Reusable mappings get their own message key, so the error names the right kind of
            // object.
            if (pToPersist.isReusableMapping()) {
                throw new RepositoryIntegrityViolationException(
                        new RootMessageHandle("repositoryIntegrity.reusableMappingName"));
            } else {
                throw new RepositoryIntegrityViolationException(
                        new RootMessageHandle("repositoryIntegrity.mappingName"));
            }
        }    
    }
}
