/*
 * Before a load plan instance step row is deleted, this handler runs a native update on the
 * event's session. The update clears the parent-step and exception-step columns on that same
 * SNP_LPI_STEP row. The row is matched by the owning instance id and the step id, so it still
 * exists only because TopLink fires preDelete before it removes the row itself.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceElement;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * The {@code LoadPlanInstanceElementDeletionHandler} registers the
 * OdiLoadPlanInstanceElement deletion for TopLink.
 *
 */

public class LoadPlanInstanceElementDeletionHandler extends DescriptorEventAdapter {

   public LoadPlanInstanceElementDeletionHandler() {
      super();
   }

    @Override
    public void preDelete(DescriptorEvent pDescriptorevent) {
        
        DataModifyQuery query = new DataModifyQuery("UPDATE SNP_LPI_STEP SET PAR_I_LP_STEP=null,I_LP_STEP_EXCEPT=null WHERE I_LP_INST = #I_LP_INST AND I_LP_STEP = #I_LP_STEP");
        query.setSessionName("work-session");
        query.addArgument("I_LP_INST");
        query.addArgument("I_LP_STEP"); 
        final List args = new ArrayList();
        OdiLoadPlanInstanceElement lpel = (OdiLoadPlanInstanceElement)pDescriptorevent.getObject();
        // Arguments bind by position in the order addArgument declared them: the instance id
        // first, then the step id. The instance id is read from the element's security container,
        // which is cast to OdiLoadPlanInstance.
        args.add(((OdiLoadPlanInstance)lpel.getSecurityContainer()).getLoadPlanInstanceId());
        args.add(lpel.getStepId());
        pDescriptorevent.getSession().executeQuery(query, args);
    }
    
}
