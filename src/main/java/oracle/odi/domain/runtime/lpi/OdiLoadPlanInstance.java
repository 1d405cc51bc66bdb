package oracle.odi.domain.runtime.lpi;

/**
 * An instance of a load plan, started by an agent: table SNP_LP_INST of the work repository.
 */
public class OdiLoadPlanInstance
{
  private Number loadPlanInstanceId;
  private Number loadPlanId;
  private String name;
  private String sessionKeywordsAsString;

  protected OdiLoadPlanInstance()
  {
  }

  /**
   * @param pLoadPlanId internal id of the load plan that the instance runs
   * @param pName name of the load plan
   * @param pSessionKeywordsAsString keywords of the instance, separated by commas
   */
  public OdiLoadPlanInstance(Number pLoadPlanId, String pName, String pSessionKeywordsAsString)
  {
    loadPlanId = pLoadPlanId;
    name = pName;
    sessionKeywordsAsString = pSessionKeywordsAsString;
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
