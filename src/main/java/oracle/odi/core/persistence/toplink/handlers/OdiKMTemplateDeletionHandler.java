/*
 * Refuses to delete a knowledge module template that is still in use. Before the delete, it checks
 * the template's list of knowledge modules and then its referred template list. For the first
 * non-empty list, it throws a RepositoryIntegrityViolationException naming the template and the
 * objects in that list.
 */
package oracle.odi.core.persistence.toplink.handlers;

import com.torrorix.res.SnpResObject;

import oracle.odi.core.repository.RepositoryIntegrityViolationException;
import oracle.odi.core.resources.Messages;
import oracle.odi.domain.project.AbstractComponentKM;
import oracle.odi.domain.project.OdiKMTemplate;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;

/**
 * The {@code OdiKMTemplateDeletionHandler} registers the
 * OdiKMTemplate deletion for TopLink.
 *
 */
public class OdiKMTemplateDeletionHandler extends DescriptorEventAdapter {
    
    public OdiKMTemplateDeletionHandler() {
        super();
    }
    
    public void preDelete(DescriptorEvent pEvent) {
        checkForTemplateReferences(pEvent);
    }
    
    /**
     * Check if the OdiKMTemplate to be removed is referenced by a KM or by other templates.
     *
     * @param pEvent the descriptor event holding the template to remove
     */
    private void checkForTemplateReferences(DescriptorEvent pEvent) {
        Object obj=pEvent.getObject();
        // Other object types are ignored, so this handler only ever stops template deletions.
        if (!(obj instanceof OdiKMTemplate)) return;
        
        OdiKMTemplate pToDelete = (OdiKMTemplate) obj;
        
        // Knowledge modules are checked first. When both lists are non-empty, only the modules
        // appear in the message.
        if( pToDelete.getKms().size()>0 ){
            // Each qualified name is bracketed and followed by a space. For example, modules KM1
            // and KM2 produce "[KM1] [KM2] ".
            String referenceKM="";
            for( AbstractComponentKM km: pToDelete.getKms() ){
                referenceKM+="["+km.getQualifiedName()+"] ";
            }
            // Throwing from preDelete aborts the delete before the template row is removed.
            throw new RepositoryIntegrityViolationException(
                Messages.ERROR_OBJECT_CANNOT_BE_REMOVED_REFERENCED,
                SnpResObject.getString("displayablename.Template"),
                pToDelete.getQualifiedName(),
                referenceKM);
        }else if( pToDelete.getOdiKMTemplateReferredList().size()>0 ){
             // Uses the same message format as for modules, listing the templates from the
             // referred list instead.
             String refferedTemplate="";
            for( OdiKMTemplate template: pToDelete.getOdiKMTemplateReferredList() ){
                refferedTemplate+="["+template.getQualifiedName()+"] ";
            }
            throw new RepositoryIntegrityViolationException(
                Messages.ERROR_OBJECT_CANNOT_BE_REMOVED_REFERENCED,
                SnpResObject.getString("displayablename.Template"),
                pToDelete.getQualifiedName(),
                refferedTemplate);
        }
    }
        
}
