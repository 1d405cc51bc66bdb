package oracle.odi.domain.runtime.loadplan;

/**
 * A step of a load plan: table SNP_LP_STEP of the work repository.
 */
public class OdiLoadPlanElement
{
  private Number stepId;
  private OdiLoadPlan loadPlan;

  protected OdiLoadPlanElement()
  {
  }

  public Number getStepId()
  {
    return stepId;
  }

  /**
   * @return the load plan of the step
   */
  public OdiLoadPlan getSecurityContainer()
  {
    // The step's security container is its owning load plan.
    return loadPlan;
  }
}
