package oracle.odi.domain.runtime.lpi.finder;

import java.util.Date;

import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;

/**
 * Criteria of a search of load plan instance runs: each criterion set (not null, not empty)
 * restricts the runs found.
 */
public class OdiLoadPlanInstanceRunCriteria
{
  /**
   * Null for every object criterion means unset. For the arrays and strings, empty also means
   * unset.
   */
  private Long lpInstId;
  private String agentName;
  private String loadPlanName;
  private String contextCode;
  private String submitterName;
  /**
   * Arrays are kept as given, not copied, so later changes by the caller show through.
   */
  private OdiLoadPlanInstanceRun.Status[] statuses;
  private Date startTime;
  private Date endTime;
  /**
   * Has an effect only when both start and end times are set.
   */
  private boolean checkDateRangeOrNullStartDate;
  private Long duration;
  private String[] keywords;
  private Long essJobId;
  private String errorMessage;
  /**
   * Three states: true, false, or null for no restriction.
   */
  private Boolean hasRecordErrors;
  private String parentSessGuid;
  /**
   * Both flags default to false, so texts are upper-cased and matched as LIKE patterns. A value
   * without % or _ then matches only whole texts.
   */
  private boolean useCaseSensitiveComparisons;
  private boolean useEqualityComparisons;

  /**
   * @return the internal id of the load plan instance
   */
  public Long getLpInstId()
  {
    return lpInstId;
  }

  public void setLpInstId(Long pLpInstId)
  {
    lpInstId = pLpInstId;
  }

  /**
   * @return the name of the physical agent that ran the run
   */
  public String getAgentName()
  {
    return agentName;
  }

  public void setAgentName(String pAgentName)
  {
    agentName = pAgentName;
  }

  /**
   * @return the name of the load plan
   */
  public String getLoadPlanName()
  {
    return loadPlanName;
  }

  public void setLoadPlanName(String pLoadPlanName)
  {
    loadPlanName = pLoadPlanName;
  }

  /**
   * @return the code of the context, always matched exactly
   */
  public String getContextCode()
  {
    return contextCode;
  }

  public void setContextCode(String pContextCode)
  {
    contextCode = pContextCode;
  }

  /**
   * @return the name of the user who started the run
   */
  public String getSubmitterName()
  {
    return submitterName;
  }

  public void setSubmitterName(String pSubmitterName)
  {
    submitterName = pSubmitterName;
  }

  /**
   * @return the states, any of which a run may have
   */
  public OdiLoadPlanInstanceRun.Status[] getStatuses()
  {
    return statuses;
  }

  public void setStatuses(OdiLoadPlanInstanceRun.Status[] pStatuses)
  {
    statuses = pStatuses;
  }

  /**
   * @return the earliest start time
   */
  public Date getStartTime()
  {
    return startTime;
  }

  public void setStartTime(Date pStartTime)
  {
    startTime = pStartTime;
  }

  /**
   * @return the latest start time
   */
  public Date getEndTime()
  {
    return endTime;
  }

  public void setEndTime(Date pEndTime)
  {
    endTime = pEndTime;
  }

  /**
   * @return true to also accept runs not started yet when both times are set
   */
  public boolean isCheckDateRangeOrNullStartDate()
  {
    return checkDateRangeOrNullStartDate;
  }

  public void setCheckDateRangeOrNullStartDate(boolean pCheckDateRangeOrNullStartDate)
  {
    checkDateRangeOrNullStartDate = pCheckDateRangeOrNullStartDate;
  }

  /**
   * @return the shortest duration, in seconds
   */
  public Long getDuration()
  {
    return duration;
  }

  public void setDuration(Long pDuration)
  {
    duration = pDuration;
  }

  /**
   * @return the keywords, all of which the instance must carry
   */
  public String[] getKeywords()
  {
    return keywords;
  }

  public void setKeywords(String[] pKeywords)
  {
    keywords = pKeywords;
  }

  /**
   * @return the id of the enterprise scheduler job, the run parameter EssRequestId
   */
  public Long getEssJobId()
  {
    return essJobId;
  }

  public void setEssJobId(Long pEssJobId)
  {
    essJobId = pEssJobId;
  }

  /**
   * @return the error message
   */
  public String getErrorMessage()
  {
    return errorMessage;
  }

  public void setErrorMessage(String pErrorMessage)
  {
    errorMessage = pErrorMessage;
  }

  /**
   * @return true for runs with a step that met record errors, false for runs without, null for both
   */
  public Boolean isHasRecordErrors()
  {
    return hasRecordErrors;
  }

  public void setHasRecordErrors(Boolean pHasRecordErrors)
  {
    hasRecordErrors = pHasRecordErrors;
  }

  /**
   * @return the GUID of the parent session, the run parameter ParentSessionGuid
   */
  public String getParentSessGuid()
  {
    return parentSessGuid;
  }

  public void setParentSessGuid(String pParentSessGuid)
  {
    parentSessGuid = pParentSessGuid;
  }

  /**
   * @return true to compare the texts with their case
   */
  public boolean isUseCaseSensitiveComparisons()
  {
    return useCaseSensitiveComparisons;
  }

  public void setUseCaseSensitiveComparisons(boolean pUseCaseSensitiveComparisons)
  {
    useCaseSensitiveComparisons = pUseCaseSensitiveComparisons;
  }

  /**
   * @return true to compare the texts for equality, false to match them as LIKE patterns
   */
  public boolean isUseEqualityComparisons()
  {
    return useEqualityComparisons;
  }

  public void setUseEqualityComparisons(boolean pUseEqualityComparisons)
  {
    useEqualityComparisons = pUseEqualityComparisons;
  }
}
