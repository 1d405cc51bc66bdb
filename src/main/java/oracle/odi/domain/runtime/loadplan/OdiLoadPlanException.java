package oracle.odi.domain.runtime.loadplan;

/**
 * An exception of a load plan, run when a step that names it fails: table SNP_LP_EXCEPTION of
 * the work repository. Its step id shares the numbering of the steps.
 */
public class OdiLoadPlanException
{
  private Number stepId;
  private OdiLoadPlan loadPlan;

  protected OdiLoadPlanException()
  {
  }

  /**
   * Shares numbering with the steps, so one id names either a step or an exception.
   */
  public Number getStepId()
  {
    return stepId;
  }

  public OdiLoadPlan getLoadPlan()
  {
    return loadPlan;
  }
}
