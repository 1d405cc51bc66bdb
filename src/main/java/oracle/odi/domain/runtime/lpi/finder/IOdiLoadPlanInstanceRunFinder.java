package oracle.odi.domain.runtime.lpi.finder;

import java.util.Collection;

import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;

/**
 * Searches and counts the load plan instance runs of the work repository.
 */
public interface IOdiLoadPlanInstanceRunFinder
{
  /**
   * These counts ignore any criteria.
   */
  int countByStatus(OdiLoadPlanInstanceRun.Status status);

  int countAll();

  /**
   * @return the runs that meet every criterion set, newest first, at most maxResults of them
   */
  Collection<OdiLoadPlanInstanceRun> findByCriteria(OdiLoadPlanInstanceRunCriteria criteria, int maxResults);
}
