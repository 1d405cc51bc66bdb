package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.ModelDeletionHandler;
import oracle.odi.domain.model.OdiModel;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the models, table SNP_MODEL of the work repository. Deleting a model
 * detaches the replication schema names and the models built on it.
 */
public class OdiModelDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor lDescriptor = createEntityDescriptor(OdiModel.class, "SNP_MODEL",
        		"modelId", "SNP_MODEL.I_MOD", "SNP_MODEL");
        // The handler is on the descriptor's event manager, so it runs for deletions through any
        // session built with this descriptor, whichever caller deletes.
        lDescriptor.getEventManager().addListener(new ModelDeletionHandler());
        return lDescriptor;
    }
}
