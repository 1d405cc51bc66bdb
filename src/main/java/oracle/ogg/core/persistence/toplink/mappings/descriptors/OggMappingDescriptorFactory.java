package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.core.persistence.toplink.handlers.MappingDeletionHandler;
import oracle.ogg.domain.OggMapping;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the column mappings, table OGG_MAPPING of the work repository. Deleting
 * one clears it from the table mappings.
 */
public class OggMappingDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    /**
     * Builds a new descriptor with its own deletion handler on every call.
     */
    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        // "mappingId" must match the private field of OggMapping, keyed by column I_MAPPING;
        // renaming either side breaks the mapping without a compile error.
        RelationalDescriptor lDescriptor = createEntityDescriptor(OggMapping.class, "OGG_MAPPING",
        		"mappingId", "OGG_MAPPING.I_MAPPING", "OGG_MAPPING");
        lDescriptor.getEventManager().addListener(new MappingDeletionHandler());
        return lDescriptor;
    }
}
