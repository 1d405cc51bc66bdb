package oracle.odi.domain.runtime.loadplan;

/**
 * The CEC copy of a load plan, kept while instances of the load plan exist: table
 * SNP_CEC_LOAD_PLAN of the work repository.
 */
public class OdiCecLoadPlan
{
  /**
   * No accessor. The value is set by persistence only.
   */
  private Number loadPlanId;

  protected OdiCecLoadPlan()
  {
  }
}
