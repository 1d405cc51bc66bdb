package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.LschemaDeletionHandler;
import oracle.odi.domain.topology.OdiLogicalSchema;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the logical schemas, table SNP_LSCHEMA of the work repository.
 * Deleting a schema clears it as the target of other schemas.
 */
public class OdiLogicalSchemaDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor lDescriptor = createEntityDescriptor(OdiLogicalSchema.class, "SNP_LSCHEMA",
        		"logicalSchemaId", "SNP_LSCHEMA.I_LSCHEMA", "SNP_LSCHEMA");
        // The handler is on the descriptor's event manager, so it runs for deletions through any
        // session built with this descriptor, whichever caller deletes.
        lDescriptor.getEventManager().addListener(new LschemaDeletionHandler());
        return lDescriptor;
    }
}
