package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.core.persistence.toplink.handlers.SolutionElementDeletionHandler;
import oracle.ogg.domain.OggSolutionElement;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the solution elements, table OGG_SOLUTION_ELEMENT of the work repository.
 * Deleting one clears it from the replication paths and physical elements.
 */
public class OggSolutionElementDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    /**
     * Builds a new descriptor with its own deletion handler on every call.
     */
    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        // "solutionElementId" must match the private field of OggSolutionElement, keyed by column
        // I_SOLUTION_ELEMENT; renaming either side breaks the mapping without a compile error.
        RelationalDescriptor lDescriptor = createEntityDescriptor(OggSolutionElement.class, "OGG_SOLUTION_ELEMENT",
        		"solutionElementId", "OGG_SOLUTION_ELEMENT.I_SOLUTION_ELEMENT", "OGG_SOLUTION_ELEMENT");
        lDescriptor.getEventManager().addListener(new SolutionElementDeletionHandler());
        return lDescriptor;
    }
}
