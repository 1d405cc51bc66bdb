/*
 * Before a physical schema is deleted, a native delete removes its rows from SNP_PSCHEMA_CONT,
 * bound to the schema id. Those rows are removed before the schema row itself.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.topology.OdiPhysicalSchema;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * The {@code OdiPhysicalSchemaDeletionHandler} registers the
 * OdiPhysicalSchema deletion for TopLink.
 *
 */

public class OdiPhysicalSchemaDeletionHandler extends DescriptorEventAdapter {
    public OdiPhysicalSchemaDeletionHandler() {
        super();
    }

    @Override
    public void preDelete(DescriptorEvent pDescriptorevent) {
       
        // Every row with that I_PSCHEMA is removed. A schema with no such rows simply deletes
        // nothing.
        DataModifyQuery query = new DataModifyQuery("DELETE FROM SNP_PSCHEMA_CONT WHERE I_PSCHEMA = #I_PSCHEMA");
        // Unlike the other deletion handlers, which name work-session, this query is tagged with
        // master-session.
        query.setSessionName("master-session");
        query.addArgument("I_PSCHEMA");
        
        final List args = new ArrayList();
        OdiPhysicalSchema physicalSchema = (OdiPhysicalSchema)pDescriptorevent.getObject();
        args.add(physicalSchema.getPhysicalSchemaId());
        
        pDescriptorevent.getSession().executeQuery(query, args);
        
        
    }
}
