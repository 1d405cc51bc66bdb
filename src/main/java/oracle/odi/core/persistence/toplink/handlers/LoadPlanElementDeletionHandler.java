/*
 * Before a load plan element is deleted, runs a native update in the event's session that nulls
 * the parent-step and exception-step references of the SNP_LP_STEP row matching the element's load
 * plan id and step id, so the delete does not leave those references behind.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanElement;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * Load plan element deletion event handler.
 * 
 * Clears the step references before a load plan element is deleted
 */

public class LoadPlanElementDeletionHandler extends DescriptorEventAdapter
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
        // The placeholders are bound by position in the order the arguments are added: load plan
        // id first, then step id.
        org.eclipse.persistence.queries.DataModifyQuery query = new DataModifyQuery(
                "UPDATE SNP_LP_STEP SET PAR_I_LP_STEP=null,I_LP_STEP_EXCEPT=null WHERE I_LOAD_PLAN = #I_LOAD_PLAN AND I_LP_STEP = #I_LP_STEP");
        // The query is routed to the session named "work-session".
        query.setSessionName("work-session");
        query.addArgument("I_LOAD_PLAN");
        query.addArgument("I_LP_STEP");
        List args = new ArrayList();
        OdiLoadPlanElement lpel = (OdiLoadPlanElement) pDescriptorevent
                .getObject();
        // The load plan id is read from the element's security container cast to OdiLoadPlan; a
        // container of any other type would fail the cast.
        args.add(((OdiLoadPlan) lpel.getSecurityContainer()).getLoadPlanId());
        args.add(lpel.getStepId());
        // Running the update in the delete event's own session makes it happen before the element
        // row is deleted.
        pDescriptorevent.getSession().executeQuery(query, args);

    }

}
