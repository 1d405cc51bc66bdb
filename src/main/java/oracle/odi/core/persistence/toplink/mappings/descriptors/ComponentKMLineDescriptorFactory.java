package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.OdiComponentKMLineDeletionHandler;
import oracle.odi.domain.project.ComponentKMLine;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the component knowledge module lines, table SNP_KM_LINE of the work
 * repository. A line included by another line may not be deleted.
 */
public class ComponentKMLineDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor lDescriptor = createEntityDescriptor(ComponentKMLine.class, "SNP_KM_LINE",
        		"lineId", "SNP_KM_LINE.I_KM_LINE", "SNP_KM_LINE");
        lDescriptor.addMapping(createDirectToFieldMapping("name", "SNP_KM_LINE.LINE_NAME", false, null, null));
        // This is a self-reference within SNP_KM_LINE. INC_I_KM_LINE holds the I_KM_LINE of the
        // included line, and that line is read along with this one.
        lDescriptor.addMapping(createOneToOneMapping("mIncludedKMLine", ComponentKMLine.class,
        		"SNP_KM_LINE.INC_I_KM_LINE", "SNP_KM_LINE.I_KM_LINE"));
        // The listener receives every event of this descriptor, so each line deletion passes
        // through it.
        lDescriptor.getEventManager().addListener(new OdiComponentKMLineDeletionHandler());
        return lDescriptor;
    }
}
