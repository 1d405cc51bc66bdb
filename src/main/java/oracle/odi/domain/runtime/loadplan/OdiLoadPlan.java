package oracle.odi.domain.runtime.loadplan;

/**
 * A load plan: table SNP_LOAD_PLAN of the work repository. Its schedules (SNP_PLAN_AGENT) name it
 * by its name.
 */
public class OdiLoadPlan
{
  private Number loadPlanId;
  private String name;

  protected OdiLoadPlan()
  {
  }

  public Number getLoadPlanId()
  {
    return loadPlanId;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String pName)
  {
    // Changes only this object. Schedules that name the load plan are not updated here.
    name = pName;
  }
}
