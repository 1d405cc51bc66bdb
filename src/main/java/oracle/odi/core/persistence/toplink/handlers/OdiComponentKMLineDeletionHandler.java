/*
 * Blocks deletion of a knowledge module line while other lines still include it. Before the
 * delete, it queries the deleted object's own class for rows whose included line has a line id
 * equal to the deleted line's internal id. If any such rows exist, it throws a
 * RepositoryIntegrityViolationException naming the line and every line that references it.
 */
package oracle.odi.core.persistence.toplink.handlers;

import com.torrorix.res.SnpResObject;

import java.util.Vector;

import oracle.odi.core.repository.RepositoryIntegrityViolationException;
import oracle.odi.core.resources.Messages;
import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.OdiProcedureLine;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * The {@code OdiComponentKMLineDeletionHandler} registers the
 * OdiComponentKMLine deletion for TopLink.
 *
 */
public class OdiComponentKMLineDeletionHandler extends DescriptorEventAdapter {
    
    public OdiComponentKMLineDeletionHandler() {
        super();
    }
    
    public void preDelete(DescriptorEvent pEvent) {
        Object obj=pEvent.getObject();
        // Objects that are not ComponentKMLine instances pass through with no check.
        if (!(obj instanceof ComponentKMLine)) return;
        
        OdiProcedureLine pToDelete = (OdiProcedureLine) obj;
        
        // Check if this line is referenced by a ComponentKMLine
        Expression exp = new ExpressionBuilder();
        // Navigates from mIncludedKMLine to its lineId and compares that with the internal id of
        // the line being deleted.
        Expression finalExp=
            exp.get("mIncludedKMLine")
               .get("lineId")
               .equal(pToDelete.getInternalId());
                        
        ReadAllQuery query =
            new ReadAllQuery(obj.getClass(),
                             finalExp);
        query.setSelectionCriteria(finalExp);
        Vector<ComponentKMLine> results =
            (Vector)pEvent.getSession().executeQuery(query);
        
        // An empty result means nothing includes the line, and the delete continues.
        int count = results.size();
        if (count > 0) {
            // Builds the list shown in the error message. For example, referencing lines A and B
            // produce "[A] [B] ".
            String referenceKMLines="";
            for( ComponentKMLine line: results ){
                referenceKMLines+="["+line.getQualifiedName()+"] ";    
            }
            
            // Throwing from preDelete stops the delete, so the line and the lines that include it
            // stay as they were.
            throw new RepositoryIntegrityViolationException(
                Messages.ERROR_OBJECT_CANNOT_BE_REMOVED_REFERENCED,
                SnpResObject.getString("displayablename.SnpKnowledgeModuleLine"),
                pToDelete.getQualifiedName(),
                referenceKMLines);
        }

    }
        
}
