package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.OdiPhysicalSchemaDeletionHandler;
import oracle.odi.domain.topology.OdiPhysicalSchema;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the physical schemas, table SNP_PSCHEMA of the master repository.
 * Deleting a schema deletes its context rows.
 */
public class OdiPhysicalSchemaDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor lDescriptor = createEntityDescriptor(OdiPhysicalSchema.class, "SNP_PSCHEMA",
        		"physicalSchemaId", "SNP_PSCHEMA.I_PSCHEMA", "SNP_PSCHEMA");
        // The handler is on the descriptor's event manager, so it runs for deletions through any
        // session built with this descriptor, whichever caller deletes.
        lDescriptor.getEventManager().addListener(new OdiPhysicalSchemaDeletionHandler());
        return lDescriptor;
    }
}
