package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.core.persistence.toplink.handlers.SchemaNameDeletionHandler;
import oracle.ogg.domain.OggSchemaName;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the schema names, table OGG_SCHEMA_NAME of the work repository. Deleting
 * one clears it from the schema mappings.
 */
public class OggSchemaNameDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    /**
     * Builds a new descriptor with its own deletion handler on every call.
     */
    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        // "schemaNameId" must match the private field of OggSchemaName, keyed by column
        // I_SCHEMA_NAME; renaming either side breaks the mapping without a compile error.
        RelationalDescriptor lDescriptor = createEntityDescriptor(OggSchemaName.class, "OGG_SCHEMA_NAME",
        		"schemaNameId", "OGG_SCHEMA_NAME.I_SCHEMA_NAME", "OGG_SCHEMA_NAME");
        lDescriptor.getEventManager().addListener(new SchemaNameDeletionHandler());
        return lDescriptor;
    }
}
