package oracle.odi.domain.runtime.lpi;

/**
 * An instance of a load plan, started by an agent: table SNP_LP_INST of the work repository.
 */
public class OdiLoadPlanInstance
{
  private Number loadPlanInstanceId;
  /**
   * Kept as an id, not a reference, so the instance does not load the plan.
   */
  private Number loadPlanId;
  private String name;
  private String sessionKeywordsAsString;

  protected OdiLoadPlanInstance()
  {
  }

  public Number getLoadPlanInstanceId()
  {
    return loadPlanInstanceId;
  }

  public Number getLoadPlanId()
  {
    return loadPlanId;
  }

  public String getName()
  {
    return name;
  }
}
