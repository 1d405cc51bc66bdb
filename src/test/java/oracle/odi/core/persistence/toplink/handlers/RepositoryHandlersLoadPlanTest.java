package oracle.odi.core.persistence.toplink.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.odi.core.RepositoryCoreTestSupport;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;

import org.junit.jupiter.api.Test;

/**
 * A load plan's schedules follow its renaming and go with it; the CEC load plan goes
 * with the last instance.
 */
class RepositoryHandlersLoadPlanTest extends RepositoryHandlersTestSupport
{
  @Test
  void renameUpdatesAndDeleteRemovesTheSchedules()
  {
    // Plan 1 is renamed in place; plan 2 is renamed while detached.
    mWorkJdbc.update("INSERT INTO SNP_LOAD_PLAN VALUES (1, 'Nightly'), (2, 'Weekly')");
    // schedule 2 runs a scenario of the same name, not the load plan
    mWorkJdbc.update("INSERT INTO SNP_PLAN_AGENT VALUES (1, 'L', 'Nightly'), (2, 'S', 'Nightly'), (3, 'L', 'Weekly')");
    mWorkJdbc.update("INSERT INTO SNP_VAR_PLAN_AGENT VALUES (1, 'V1'), (3, 'V3')");

    // Only schedule 1 follows the new name. The list is in I_PLAN_AGENT order, so positions match
    // rows 1 to 3.
    inTransaction(em -> em.find(OdiLoadPlan.class, 1).setName("Daily"));
    assertEquals("[Daily, Nightly, Weekly]", schedules());
    // read in one transaction, renamed while detached, merged in a later one: its row is updated
    final OdiLoadPlan weekly = RepositoryCoreTestSupport.inTransaction(mInstance, em -> em.find(OdiLoadPlan.class, 2));
    weekly.setName("Fortnightly");
    inTransaction(em -> em.merge(weekly));
    assertEquals("[Daily, Nightly, Fortnightly]", schedules());
    assertEquals("[Daily, Fortnightly]", mWorkJdbc.queryForList("SELECT LOAD_PLAN_NAME FROM SNP_LOAD_PLAN ORDER BY 1",
        String.class).toString());

    // Deleting "Daily" removes schedule 1 and its variable V1. Schedule 2 stays, still named
    // "Nightly".
    inTransaction(em -> em.remove(em.find(OdiLoadPlan.class, 1)));
    assertEquals("[Nightly, Fortnightly]", schedules());
    assertEquals("[V3]", mWorkJdbc.queryForList("SELECT VAR_NAME FROM SNP_VAR_PLAN_AGENT", String.class).toString());
  }

  private String schedules()
  {
    return mWorkJdbc.queryForList("SELECT SCEN_NAME FROM SNP_PLAN_AGENT ORDER BY I_PLAN_AGENT", String.class).toString();
  }

  @Test
  void lastInstanceRemovedDeletesTheCecLoadPlan()
  {
    // Instances 1 and 2 share load plan 7; instance 3 belongs to 8.
    mWorkJdbc.update("INSERT INTO SNP_LP_INST (I_LP_INST, I_LOAD_PLAN) VALUES (1, 7), (2, 7), (3, 8)");
    mWorkJdbc.update("INSERT INTO SNP_CEC_LOAD_PLAN VALUES (7), (8)");

    inTransaction(em -> em.remove(em.find(OdiLoadPlanInstance.class, 1)));
    // Plan 7 stays while instance 2 still refers to it.
    assertEquals("[7, 8]", cecLoadPlans());
    inTransaction(em -> em.remove(em.find(OdiLoadPlanInstance.class, 2)));
    // Only 7 goes; plan 8 still has instance 3.
    assertEquals("[8]", cecLoadPlans());
  }

  private String cecLoadPlans()
  {
    return mWorkJdbc.queryForList("SELECT I_LOAD_PLAN FROM SNP_CEC_LOAD_PLAN ORDER BY 1", Integer.class).toString();
  }
}
