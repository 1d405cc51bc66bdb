package oracle.odi.domain.runtime.lpi;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One run of a load plan instance: table SNP_LPI_RUN of the work repository, keyed by the
 * instance and the run count, with its parameters (SNP_LPI_RUN_PARAM) and step logs
 * (SNP_LPI_STEP_LOG). Runs are written by the agents; the domain only reads them.
 */
public class OdiLoadPlanInstanceRun
{
  /**
   * The state of a run.
   */
  public enum Status
  {
    RUNNING,
    DONE,
    ERROR
  }

  private OdiLoadPlanInstance loadPlanInstance;
  /**
   * Together with the instance, this is the key of the run.
   */
  private Number runCount;
  private Status status;
  private String physicalAgentName;
  private String userName;
  private Date startTime;
  private Number duration;
  private String errorMessage;
  /**
   * No setters for these fields. They are filled only when a run is read.
   */
  private Map<String, String> loadPlanInstanceRunParameters;
  private List<OdiLoadPlanInstanceStepLog> stepLogs;

  protected OdiLoadPlanInstanceRun()
  {
  }

  public OdiLoadPlanInstance getLoadPlanInstance()
  {
    return loadPlanInstance;
  }

  /**
   * @return the number of the run within its instance, from 1
   */
  public Number getRunCount()
  {
    return runCount;
  }

  public Status getStatus()
  {
    return status;
  }
}
