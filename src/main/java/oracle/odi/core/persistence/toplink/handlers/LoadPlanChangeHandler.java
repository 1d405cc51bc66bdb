package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;
import org.eclipse.persistence.queries.DataModifyQuery;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Properly maintains integrity between the load plan and its schedules
 */

public class LoadPlanChangeHandler extends DescriptorEventAdapter
{

    /** The Constant RUNTIME_SESSION_NAME. */
    protected static final String RUNTIME_SESSION_NAME = "work-session";

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.persistence.descriptors.DescriptorEventAdapter#postUpdate
     * (org.eclipse.persistence.descriptors.DescriptorEvent)
     */
    @Override
    public void postUpdate(DescriptorEvent descriptorevent)
    {
        // get the unit of work change set
        ((UnitOfWork) descriptorevent
                .getSession()).getUnitOfWorkChangeSet();
        // get the object clone in the units of work that aboutto be written to
        // the DB
        UnitOfWorkImpl uow = (UnitOfWorkImpl) (descriptorevent.getSession());
        // The backup clone holds the values as loaded, so its name is the one still stored in the
        // schedule rows.
        OdiLoadPlan originalLP = (OdiLoadPlan) uow.getBackupClone(descriptorevent.getSource());          // original
                                                                                                        // natural
                                                                                                        // key
                                                                                                        // for
                                                                                                        // load
                                                                                                        // plan
        OdiLoadPlan lPWithPropertyChanged = (OdiLoadPlan) descriptorevent
                .getObject();

        // Schedules point at the load plan by name, not by id, so a rename must be carried over to
        // them or they are left orphaned.
        propagateLPNameChange(descriptorevent, originalLP,
                lPWithPropertyChanged);
    }

    /**
     * Delete schedules.
     * 
     * @param pName
     *            the name
     * @param pSession
     *            the session
     */
    private void deleteSchedules(String pName, AbstractSession pSession)
    {
        // delete the variables of the schedules
        deleteByLPName(
                pName,
                pSession,
                "DELETE FROM SNP_VAR_PLAN_AGENT WHERE I_PLAN_AGENT IN (SELECT I_PLAN_AGENT FROM SNP_PLAN_AGENT WHERE IND_JOB_TYPE='L' AND SCEN_NAME=#LP_NAME)");
        // delete the schedules
        deleteByLPName(
                pName,
                pSession,
                "DELETE FROM SNP_PLAN_AGENT WHERE IND_JOB_TYPE='L' AND SCEN_NAME=#LP_NAME");
    }

    /**
     * Delete by LP name.
     * 
     * @param pLPName
     *            the LP name
     * @param pSession
     *            the session
     * @param deleteStatement
     *            the delete statement
     */
    private void deleteByLPName(String pLPName, AbstractSession pSession,
            String deleteStatement)
    {
        // The statement names one parameter, #LP_NAME, bound from the single argument; the query
        // runs in the work session.
        org.eclipse.persistence.queries.DataModifyQuery query = new DataModifyQuery(
                deleteStatement);
        query.setSessionName(RUNTIME_SESSION_NAME);
        query.addArgument("LP_NAME");
        List args = new ArrayList(1);
        args.add(pLPName);
        pSession.executeQuery(query, args);
    }

    /**
     * Pre delete.
     * 
     * @param event
     *            the event
     */
    @Override
    public void preDelete(DescriptorEvent event)
    {
        OdiLoadPlan lp = (OdiLoadPlan) event.getObject();
        // Schedules are matched by name with no foreign key, so they are removed before the plan.
        // The variables go first because their subquery needs the schedule rows.
        deleteSchedules(lp.getName(), event.getSession());
    }

    /**
     * Propagate lp name change.
     * 
     * @param pDescriptorevent
     *            the descriptorevent
     * @param pOriginalLP
     *            the original LP
     * @param pLPWithPropertyChanged
     *            the LP with property changed
     */
    private void propagateLPNameChange(DescriptorEvent pDescriptorevent,
            OdiLoadPlan pOriginalLP, OdiLoadPlan pLPWithPropertyChanged)
    {
        // get the value that needs to be persisted in the DB
        // use the clone to compare to the value in the data source which
        // is cached in the backup clone
        if ((pOriginalLP == null) || (pOriginalLP.getName() == null))
            return;
        // A null name on either side means there is nothing to compare, so schedules are left
        // alone.
        if ((pLPWithPropertyChanged == null)
                || (pLPWithPropertyChanged.getName() == null))
            return;
        if (!pOriginalLP.getName().equals(pLPWithPropertyChanged.getName()))
        // if name needs to be persisted
        {
            // Arguments are bound in the order they are added: new name first, then old name.
            DataModifyQuery query = new DataModifyQuery(
                    "UPDATE SNP_PLAN_AGENT SET SCEN_NAME = #NEW_LP_NAME WHERE IND_JOB_TYPE = 'L' AND SCEN_NAME = #OLD_LP_NAME");
            query.setSessionName(RUNTIME_SESSION_NAME);
            query.addArgument("NEW_LP_NAME");
            query.addArgument("OLD_LP_NAME");
            List<String> args = new ArrayList<String>();
            args.add(pLPWithPropertyChanged.getName());
            args.add(pOriginalLP.getName());
            pDescriptorevent.getSession().executeQuery(query, args);

        }
    }
}
