package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.core.persistence.toplink.handlers.MappingDetailDeletionHandler;
import oracle.ogg.domain.OggMappingDetail;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the mapping details, table OGG_MAPPING_DETAIL of the work repository.
 * Deleting one clears it from the expression parameters.
 */
public class OggMappingDetailDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    /**
     * Builds a new descriptor with its own deletion handler on every call.
     */
    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        // "mappingDetailId" must match the private field of OggMappingDetail, keyed by column
        // I_MAPPING_DETAIL; renaming either side breaks the mapping without a compile error.
        RelationalDescriptor lDescriptor = createEntityDescriptor(OggMappingDetail.class, "OGG_MAPPING_DETAIL",
        		"mappingDetailId", "OGG_MAPPING_DETAIL.I_MAPPING_DETAIL", "OGG_MAPPING_DETAIL");
        lDescriptor.getEventManager().addListener(new MappingDetailDeletionHandler());
        return lDescriptor;
    }
}
