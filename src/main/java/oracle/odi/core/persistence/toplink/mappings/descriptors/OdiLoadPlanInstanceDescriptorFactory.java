package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.LoadPlanInstanceDeletionHandler;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the load plan instances, table SNP_LP_INST of the work repository.
 * Deleting the last instance of a load plan deletes its CEC load plan.
 */
public class OdiLoadPlanInstanceDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor lDescriptor = createEntityDescriptor(OdiLoadPlanInstance.class, "SNP_LP_INST",
        		"loadPlanInstanceId", "SNP_LP_INST.I_LP_INST", "SNP_LP_INST");
        // The load plan is held as a plain id rather than a mapped reference, so an instance loads
        // without reading its load plan.
        lDescriptor.addMapping(createDirectToFieldMapping("loadPlanId", "SNP_LP_INST.I_LOAD_PLAN", false, null, null));
        lDescriptor.addMapping(createDirectToFieldMapping("name", "SNP_LP_INST.LOAD_PLAN_NAME", false, null, null));
        // The session keywords are stored in a single column, through the string form of the
        // attribute.
        lDescriptor.addMapping(
        		createDirectToFieldMapping("sessionKeywordsAsString", "SNP_LP_INST.SESS_KEYWORDS", false, null, null));
        lDescriptor.getEventManager().addListener(new LoadPlanInstanceDeletionHandler());
        return lDescriptor;
    }
}
