/*
 * Before a load plan exception is deleted, runs a native update in the event's session that nulls
 * I_LP_STEP_EXCEPT on every SNP_LP_STEP row of the same load plan that points at the exception's
 * step id.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlanException;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * Load plan Exception deletion event handler.
 * 
 * Clears the step references to a load plan exception before it is deleted
 */

public class LoadPlanExceptionDeletionHandler extends DescriptorEventAdapter
{

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.persistence.descriptors.DescriptorEventAdapter#preDelete
     * (org.eclipse.persistence.descriptors.DescriptorEvent)
     */
    @Override
    public void preDelete(final DescriptorEvent pDescriptorevent)
    {
        OdiLoadPlanException lpex = (OdiLoadPlanException) pDescriptorevent
                .getObject();
        // The load plan id is read through the exception's own load plan, so the update is limited
        // to steps of that plan.
        Number loadPlanId = lpex.getLoadPlan().getLoadPlanId();
        // Only the exception reference column is cleared; parent-step links on the matching rows
        // are left as they are.
        org.eclipse.persistence.queries.DataModifyQuery query = new DataModifyQuery(
                "UPDATE SNP_LP_STEP SET I_LP_STEP_EXCEPT=null WHERE I_LOAD_PLAN = #I_LOAD_PLAN AND I_LP_STEP_EXCEPT = #I_LP_STEP_EXCEPT");
        query.setSessionName("work-session");
        query.addArgument("I_LOAD_PLAN");
        query.addArgument("I_LP_STEP_EXCEPT");
        // The argument order must match the addArgument order: load plan id, then the exception's
        // step id.
        List args = new ArrayList();
        args.add(loadPlanId);
        args.add(lpex.getStepId());
        pDescriptorevent.getSession().executeQuery(query, args);
    }

}
