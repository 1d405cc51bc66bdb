package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.LoadPlanChangeHandler;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the load plans, table SNP_LOAD_PLAN of the work repository. Renaming
 * a load plan renames it in its schedules; deleting it deletes them.
 */
public class OdiLoadPlanDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor lDescriptor = createEntityDescriptor(OdiLoadPlan.class, "SNP_LOAD_PLAN",
        		"loadPlanId", "SNP_LOAD_PLAN.I_LOAD_PLAN", "SNP_LOAD_PLAN");
        // The name is a writable column, so a rename is an update through this descriptor and
        // reaches LoadPlanChangeHandler.
        lDescriptor.addMapping(createDirectToFieldMapping("name", "SNP_LOAD_PLAN.LOAD_PLAN_NAME", false, null, null));
        lDescriptor.getEventManager().addListener(new LoadPlanChangeHandler());
        return lDescriptor;
    }
}
