package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.FolderDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.OdiAuditInsertUpdateDeleteHandler;
import oracle.odi.domain.project.OdiFolder;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the project folders, table SNP_FOLDER of the work repository. Deleting a
 * folder clears the parent of its child folders; changes are audited.
 */
public class OdiFolderDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor lDescriptor = createEntityDescriptor(OdiFolder.class, "SNP_FOLDER",
        		"folderId", "SNP_FOLDER.I_FOLDER", "SNP_FOLDER");
        lDescriptor.addMapping(createDirectToFieldMapping("name", "SNP_FOLDER.FOLDER_NAME", false, null, null));
        // This is a self-reference: PAR_I_FOLDER holds the parent's I_FOLDER. Without indirection,
        // reading a folder reads its whole chain of parents.
        lDescriptor.addMapping(createOneToOneMapping("parentFolder", OdiFolder.class,
        		"SNP_FOLDER.PAR_I_FOLDER", "SNP_FOLDER.I_FOLDER"));
        // Both listeners receive the delete events of a folder, and the audit handler also
        // receives its inserts and updates.
        lDescriptor.getEventManager().addListener(new FolderDeletionHandler());
        lDescriptor.getEventManager().addListener(new OdiAuditInsertUpdateDeleteHandler());
        return lDescriptor;
    }
}
