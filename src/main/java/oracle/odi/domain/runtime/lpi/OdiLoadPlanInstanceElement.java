package oracle.odi.domain.runtime.lpi;

/**
 * A step of a load plan instance: table SNP_LPI_STEP of the work repository.
 */
public class OdiLoadPlanInstanceElement
{
  private Number stepId;
  private OdiLoadPlanInstance loadPlanInstance;

  protected OdiLoadPlanInstanceElement()
  {
  }

  public Number getStepId()
  {
    return stepId;
  }

  /**
   * @return the load plan instance of the step
   */
  public OdiLoadPlanInstance getSecurityContainer()
  {
    // The step's security container is its owning instance.
    return loadPlanInstance;
  }
}
