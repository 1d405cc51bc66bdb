package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.LoadPlanInstanceElementDeletionHandler;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceElement;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the steps of the load plan instances, table SNP_LPI_STEP of the work
 * repository, keyed by the instance and the step.
 */
public class OdiLoadPlanInstanceElementDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        // No sequence is set. The step id is given by the caller and is not unique on its own.
        RelationalDescriptor lDescriptor = createEntityDescriptor(OdiLoadPlanInstanceElement.class, "SNP_LPI_STEP",
        		"stepId", "SNP_LPI_STEP.I_LP_STEP", null);
        lDescriptor.addMapping(createOneToOneMapping("loadPlanInstance", OdiLoadPlanInstance.class,
        		"SNP_LPI_STEP.I_LP_INST", "SNP_LP_INST.I_LP_INST"));
        lDescriptor.getEventManager().addListener(new LoadPlanInstanceElementDeletionHandler());
        // Added after the base key, so the key is (I_LP_STEP, I_LP_INST). The same step id can
        // appear once per instance.
        lDescriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_INST");
        return lDescriptor;
    }
}
