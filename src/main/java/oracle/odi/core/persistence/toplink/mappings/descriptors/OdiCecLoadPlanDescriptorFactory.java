package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.loadplan.OdiCecLoadPlan;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the CEC load plans, table SNP_CEC_LOAD_PLAN of the work repository,
 * keyed by the id of their load plan.
 */
public class OdiCecLoadPlanDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        // No sequence is set. The key is the id of the load plan, which the caller must supply; it
        // is never generated here.
        RelationalDescriptor lDescriptor = createEntityDescriptor(OdiCecLoadPlan.class, "SNP_CEC_LOAD_PLAN",
        		"loadPlanId", "SNP_CEC_LOAD_PLAN.I_LOAD_PLAN", null);
        return lDescriptor;
    }
}
