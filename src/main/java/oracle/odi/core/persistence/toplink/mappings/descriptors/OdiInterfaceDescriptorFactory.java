package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.OdiInterfaceDeletionHandler;
import oracle.odi.domain.project.OdiInterface;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the interfaces, table SNP_POP of the work repository. Deleting an
 * interface deletes its flow diagram and the diagram's texts.
 */
public class OdiInterfaceDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        // Only the id is mapped here. The ids come from the repository sequence named SNP_POP.
        RelationalDescriptor lDescriptor = createEntityDescriptor(OdiInterface.class, "SNP_POP",
        		"interfaceId", "SNP_POP.I_POP", "SNP_POP");
        // Every interface deletion of this descriptor passes through this handler.
        lDescriptor.getEventManager().addListener(new OdiInterfaceDeletionHandler());
        return lDescriptor;
    }
}
