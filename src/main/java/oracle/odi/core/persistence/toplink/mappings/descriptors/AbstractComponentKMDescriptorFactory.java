/*
 * Builds the knowledge module descriptor from the shared entity helper plus one name column. Ids
 * are drawn from the repository sequence named SNP_KM and written to SNP_KM.I_KM.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.AbstractComponentKM;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the component knowledge modules, table SNP_KM of the work repository.
 */
public class AbstractComponentKMDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor lDescriptor = createEntityDescriptor(AbstractComponentKM.class, "SNP_KM",
        		"kmId", "SNP_KM.I_KM", "SNP_KM");
        // The name column is writable and is stored as is, with no converter.
        lDescriptor.addMapping(createDirectToFieldMapping("name", "SNP_KM.KM_NAME", false, null, null));
        return lDescriptor;
    }
}
