package oracle.odi.core.persistence.toplink.handlers;

import java.util.Collection;

import oracle.odi.domain.runtime.loadplan.OdiCecLoadPlan;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;

/**
 * The {@code LoadPlanInstanceDeletionHandler} registers the
 * OdiLoadPlanInstance deletion for TopLink.
 * 
 */

public class LoadPlanInstanceDeletionHandler extends DescriptorEventAdapter {

    public LoadPlanInstanceDeletionHandler() {
        super();
    }

    @Override
    public void postDelete(DescriptorEvent pEvent) {
        // Runs after the instance row is deleted, so the query below no longer sees it and an
        // empty result means it was the last instance of this load plan.
        OdiLoadPlanInstance lpi = (OdiLoadPlanInstance)pEvent.getObject();
        Expression exp = new ExpressionBuilder();
        Number loadPlanId = lpi.getLoadPlanId();
        ReadAllQuery query = new ReadAllQuery(OdiLoadPlanInstance.class, 
                                               exp.get("loadPlanId").equal(loadPlanId));
        Collection<OdiLoadPlanInstance> loadPlanInstances = (Collection<OdiLoadPlanInstance>)pEvent.getSession().executeQuery(query);
        // The CEC load plan is removed only when no instance with the same load plan id remains;
        // while any instance survives it is kept.
        if(loadPlanInstances.size() == 0){
            //if no loadplan instance exists for the same id, then the last loadPlan instance is getting deleted and the CEC load plan for the same id can be deleted.
            Expression cecExp = new ExpressionBuilder();
            ReadObjectQuery cecQuery = new ReadObjectQuery(OdiCecLoadPlan.class, 
                                                   cecExp.get("loadPlanId").equal(loadPlanId));
            OdiCecLoadPlan cecLoadPlan = (OdiCecLoadPlan)pEvent.getSession().executeQuery(cecQuery);
            // A load plan may have no CEC row; in that case nothing is deleted.
            if(cecLoadPlan != null ){
                pEvent.getSession().deleteObject(cecLoadPlan);
            }
        }
    }
}
