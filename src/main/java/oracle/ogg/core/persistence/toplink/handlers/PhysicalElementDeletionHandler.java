/*
 * Before an OggPhysicalElement is deleted, clears I_PHYSICAL_ELEMENT on matching
 * OGG_DEPLOYMENT_HISTORY rows, so the history keeps its entries but no longer points at the
 * removed element.
 */
package oracle.ogg.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.ogg.domain.OggPhysicalElement;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

public class PhysicalElementDeletionHandler extends DescriptorEventAdapter {

    @Override
    public void preDelete(DescriptorEvent event) {

        //remove foreign key references from deployment history
        
        DataModifyQuery query = new DataModifyQuery("UPDATE OGG_DEPLOYMENT_HISTORY SET I_PHYSICAL_ELEMENT = NULL WHERE I_PHYSICAL_ELEMENT=#ELEMENT_ID");
        query.setSessionName("work-session");
        query.addArgument("ELEMENT_ID");

        List lParamList = new ArrayList();
        // The element's internal id fills ELEMENT_ID, the only declared argument, by its position
        // in this list.
        lParamList.add(((OggPhysicalElement) event.getObject()).getInternalId());
        event.getSession().executeQuery(query, lParamList);
    }
}
