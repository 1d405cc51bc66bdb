package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.ModelFolderDeletionHandler;
import oracle.odi.domain.model.OdiModelFolder;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the model folders, table SNP_MOD_FOLDER of the work repository.
 * Deleting a folder moves its child folders to the top.
 */
public class OdiModelFolderDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor lDescriptor = createEntityDescriptor(OdiModelFolder.class, "SNP_MOD_FOLDER",
        		"modelFolderId", "SNP_MOD_FOLDER.I_MOD_FOLDER", "SNP_MOD_FOLDER");
        // The handler is on the descriptor's event manager, so it runs for deletions through any
        // session built with this descriptor, whichever caller deletes.
        lDescriptor.getEventManager().addListener(new ModelFolderDeletionHandler());
        return lDescriptor;
    }
}
