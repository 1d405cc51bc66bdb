/*
 * Maps load plan steps, each linked to its owning load plan and watched by a deletion listener.
 * Ids come from the SNP_LP_STEP sequence, and the exception descriptor draws its ids from that
 * same sequence.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.LoadPlanElementDeletionHandler;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanElement;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the load plan steps, table SNP_LP_STEP of the work repository.
 */
public class OdiLoadPlanElementDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor lDescriptor = createEntityDescriptor(OdiLoadPlanElement.class, "SNP_LP_STEP",
        		"stepId", "SNP_LP_STEP.I_LP_STEP", "SNP_LP_STEP");
        // SNP_LP_STEP.I_LOAD_PLAN is matched to the load plan's key, and the plan is read together
        // with the step.
        lDescriptor.addMapping(createOneToOneMapping("loadPlan", OdiLoadPlan.class,
        		"SNP_LP_STEP.I_LOAD_PLAN", "SNP_LOAD_PLAN.I_LOAD_PLAN"));
        lDescriptor.getEventManager().addListener(new LoadPlanElementDeletionHandler());
        return lDescriptor;
    }
}
