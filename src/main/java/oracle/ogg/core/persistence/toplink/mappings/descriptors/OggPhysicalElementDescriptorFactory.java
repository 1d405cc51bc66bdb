package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.core.persistence.toplink.handlers.PhysicalElementDeletionHandler;
import oracle.ogg.domain.OggPhysicalElement;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the physical elements, table OGG_PHYSICAL_ELEMENT of the work repository.
 * Deleting one clears it from the deployment history.
 */
public class OggPhysicalElementDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    /**
     * Builds a new descriptor with its own deletion handler on every call.
     */
    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        // The attribute is internalId, not a name taken from the table: it must match the private
        // field of OggPhysicalElement, keyed by column I_PHYSICAL_ELEMENT.
        RelationalDescriptor lDescriptor = createEntityDescriptor(OggPhysicalElement.class, "OGG_PHYSICAL_ELEMENT",
        		"internalId", "OGG_PHYSICAL_ELEMENT.I_PHYSICAL_ELEMENT", "OGG_PHYSICAL_ELEMENT");
        lDescriptor.getEventManager().addListener(new PhysicalElementDeletionHandler());
        return lDescriptor;
    }
}
