package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.LoadPlanExceptionDeletionHandler;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanException;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the load plan exceptions, table SNP_LP_EXCEPTION of the work repository,
 * numbered with the steps. Deleting an exception clears it from the steps of its load plan.
 */
public class OdiLoadPlanExceptionDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        // The ids are drawn from the SNP_LP_STEP sequence shared with the steps. An exception's
        // I_LP_STEP therefore never repeats a step id taken from that sequence.
        RelationalDescriptor lDescriptor = createEntityDescriptor(OdiLoadPlanException.class, "SNP_LP_EXCEPTION",
        		"stepId", "SNP_LP_EXCEPTION.I_LP_STEP", "SNP_LP_STEP");
        // The load plan is read with the exception, through the same join column the steps use.
        lDescriptor.addMapping(createOneToOneMapping("loadPlan", OdiLoadPlan.class,
        		"SNP_LP_EXCEPTION.I_LOAD_PLAN", "SNP_LOAD_PLAN.I_LOAD_PLAN"));
        lDescriptor.getEventManager().addListener(new LoadPlanExceptionDeletionHandler());
        return lDescriptor;
    }
}
