/*
 * Before a logical schema is deleted, a native update on the event's session clears the
 * I_TGT_DB_LS column on every SNP_LSCHEMA row that holds the deleted schema's id. The update is
 * bound by the single I_LSCHEMA argument.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.topology.OdiLogicalSchema;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * The {@code LschemaDeletionHandler} when a LogicalSchema is deleted, the target logical schema references to it are set to null.
 */

public class LschemaDeletionHandler extends DescriptorEventAdapter {
    
    public LschemaDeletionHandler() {
        super();
    }
    
    @Override
    public void preDelete(DescriptorEvent pDescriptorevent) {
        
        // Suppose the deleted schema id is 7. Every row whose I_TGT_DB_LS is 7 gets NULL, and rows
        // pointing at other schemas are untouched. The deleted row itself changes only if it
        // targets itself.
        DataModifyQuery query = new DataModifyQuery("UPDATE SNP_LSCHEMA SET I_TGT_DB_LS=NULL WHERE I_TGT_DB_LS=#I_LSCHEMA");
        query.setSessionName("work-session");
        query.addArgument("I_LSCHEMA");        
        List args = new ArrayList();
        args.add(((OdiLogicalSchema) pDescriptorevent.getObject()).getLogicalSchemaId());
        pDescriptorevent.getSession().executeQuery(query, args);
    }
}
