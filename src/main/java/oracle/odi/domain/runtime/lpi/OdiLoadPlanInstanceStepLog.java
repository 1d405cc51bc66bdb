package oracle.odi.domain.runtime.lpi;

import java.util.Date;

/**
 * The log of one step of a load plan instance run: table SNP_LPI_STEP_LOG of the work repository,
 * with the number of record errors the step met.
 */
public class OdiLoadPlanInstanceStepLog
{
  /**
   * This id and the run count name the run that the log belongs to.
   */
  private Number loadPlanInstanceId;
  private Number runCount;
  private Number stepId;
  private Date startTime;
  private Number errorCount;

  protected OdiLoadPlanInstanceStepLog()
  {
  }
}
