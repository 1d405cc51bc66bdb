/*
 * Finds and counts load plan instance runs through EclipseLink queries. The two count methods run
 * a ReportQuery with a COUNT and read it from the first result row. findByCriteria turns each
 * field set on the criteria into an Expression, ANDs them all onto the base builder, and runs one
 * ReadAllQuery ordered by newest start time and capped at maxResults. The ESS job id filter first
 * runs its own report query and turns the rows it returns into part of the main condition. Every
 * list returned is wrapped for permission checking.
 */
package oracle.odi.domain.runtime.lpi.finder.toplink;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepLog;
import oracle.odi.domain.runtime.lpi.finder.IOdiLoadPlanInstanceRunFinder;
import oracle.odi.domain.runtime.lpi.finder.OdiLoadPlanInstanceRunCriteria;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;

public class OdiLoadPlanInstanceRunFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiLoadPlanInstanceRun> implements IOdiLoadPlanInstanceRunFinder
{
  /**
   * The two LIKE affixes find a keyword inside a comma-separated keyword string: for keyword "A"
   * in "X,A,Y", the pattern "%,A,%" matches.
   */
  private static final String LIKE_POSTFIX = ",%";
  private static final String LIKE_PREFIX = "%,";
  /**
   * Name of the run's parameter map, which is joined with anyOf by the ESS job id and parent
   * session GUID filters.
   */
  private static final String LPI_RUN_PARAMS = "loadPlanInstanceRunParameters";

  public OdiLoadPlanInstanceRunFinderImpl()
  {
    super(OdiLoadPlanInstanceRun.class);
  }

  @Override
  public int countByStatus(OdiLoadPlanInstanceRun.Status status)
  {
    Assert.notNull(status, "status");

    ReportQuery query = new ReportQuery(OdiLoadPlanInstanceRun.class,
      new ExpressionBuilder().get("status").equal(status));
    // addCount makes the query return a single row holding the count under "COUNT"; it is read as
    // a Number and then converted to int.
    query.addCount();     

    return ((Number) ((ReportQueryResult)((Vector)
        getTopLinkOdiEntityManager().executeQuery(query)).get(0)).get("COUNT")).intValue();     

  }

  @Override
  public int countAll()
  {
    // A builder with no condition selects every run, so all runs are counted.
    ReportQuery query = new ReportQuery(OdiLoadPlanInstanceRun.class,
      new ExpressionBuilder());
    query.addCount();     

    return ((Number) ((ReportQueryResult)((Vector)
        getTopLinkOdiEntityManager().executeQuery(query)).get(0)).get("COUNT")).intValue();     
  }

  @Override
  public Collection<OdiLoadPlanInstanceRun> findByCriteria(OdiLoadPlanInstanceRunCriteria criteria, int maxResults)
  {
    Assert.notNull(criteria, "criteria");
    
    ExpressionBuilder builder = new ExpressionBuilder(OdiLoadPlanInstanceRun.class);
    List<Expression> exps = new ArrayList<Expression>();
    
    // These two flags shape every text filter passed through handleCaseSensitiveAndEquality:
    // agent, load plan name, submitter and error message.
    boolean useCaseSensitiveComparison = criteria.isUseCaseSensitiveComparisons();
    boolean useEqualityComparison = criteria.isUseEqualityComparisons();

    if(criteria.getLpInstId() != null)
    {
      exps.add(builder.get("loadPlanInstance").get("loadPlanInstanceId").equal(criteria.getLpInstId()));
    }
    
    if(!SnpsStringTools.isEmpty(criteria.getAgentName()))
    {
      Expression exp = handleCaseSensitiveAndEquality(builder.get("physicalAgentName") 
          , useCaseSensitiveComparison 
          , useEqualityComparison 
          , criteria.getAgentName());
      
      exps.add(exp);
    }
    if(!SnpsStringTools.isEmpty(criteria.getLoadPlanName()))
    {
      Expression exp = handleCaseSensitiveAndEquality(builder.get("loadPlanInstance").get("name") 
          , useCaseSensitiveComparison 
          , useEqualityComparison 
          , criteria.getLoadPlanName());

      exps.add(exp);
    }
    if(!SnpsStringTools.isEmpty(criteria.getContextCode()))
    {
      // The context code is compared on the CONTEXT_CODE column itself, always by exact equality,
      // whatever the two flags say.
      exps.add(builder.getField("CONTEXT_CODE").equal(criteria.getContextCode()));
    }
    if(!SnpsStringTools.isEmpty(criteria.getSubmitterName()))
    {
      Expression exp = handleCaseSensitiveAndEquality(builder.get("userName") 
          , useCaseSensitiveComparison 
          , useEqualityComparison 
          , criteria.getSubmitterName());
      
      exps.add(exp);

    }
    // An empty status array is treated like null and adds no status filter.
    if(criteria.getStatuses() != null && criteria.getStatuses().length != 0)
    {
      exps.add(builder.get("status").in(criteria.getStatuses()));
    }
    
    // Only when both bounds are set and the flag is on are runs with no start time accepted;
    // otherwise each bound is a separate comparison, and in SQL a comparison with NULL is never
    // true, so those runs drop out.
    if(criteria.getStartTime() != null && criteria.getEndTime() != null && criteria.isCheckDateRangeOrNullStartDate())
    {
      Expression subExp = builder.get("startTime").greaterThanEqual(criteria.getStartTime());
      subExp = subExp.and(builder.get("startTime").lessThanEqual(criteria.getEndTime()));

      //also accept a null start time, in case the run did not start
      subExp = subExp.or(builder.get("startTime").isNull());
      
      exps.add(subExp);
    }
    else
    {

      if(criteria.getStartTime() != null)
      {
        exps.add(builder.get("startTime").greaterThanEqual(criteria.getStartTime()));
      }
      if(criteria.getEndTime() != null)
      {
        exps.add(builder.get("startTime").lessThanEqual(criteria.getEndTime()));
      }
    }
    
    if(criteria.getDuration() != null)
    {
      // Duration is a lower bound: only runs at least this long match.
      exps.add(builder.get("duration").greaterThanEqual(criteria.getDuration()));
    }
    if(criteria.getKeywords() != null && criteria.getKeywords().length != 0)
    {
      String keywordsAttribute = "sessionKeywordsAsString";
      String lpi = "loadPlanInstance";
      
      Expression exp = null;
      
      // Each keyword may sit first, in the middle, last or alone in the string. For keywords
      // {"A","B"} and stored "B,A", "A" matches "%,A" and "B" matches "B,%".
      for(String kw: criteria.getKeywords())
      {
        Expression subExp = builder.get(lpi)
          .get(keywordsAttribute)
          .like(kw + LIKE_POSTFIX) 
            .or(builder.get(lpi)
                .get(keywordsAttribute)
                .like(LIKE_PREFIX  + kw + LIKE_POSTFIX))
            .or(builder.get(lpi)
                .get(keywordsAttribute)
                .like(LIKE_PREFIX  + kw))
            .or(builder.get(lpi)
                .get(keywordsAttribute)
                .like(kw)); //this last one is to support the degenerate case where there is only 1 keyword
        
        // Keyword conditions are ANDed, so a run must carry every keyword given.
        exp = (exp == null) ? subExp : exp.and(subExp); 
      }
      
      exps.add(exp);
    }
    if(criteria.getEssJobId() != null)
    {
      // Run separately first to collect the instance and run count of each run whose parameter
      // EssRequestId equals the job id as a string.
      // The key and the value are tested on one join of the parameters: the same parameter.
      Expression runParameter = builder.anyOf(LPI_RUN_PARAMS);
      // On the anyOf map expression, equal tests the parameter's value and mapKey tests its key.
      // The job id is compared as its string form.
      ReportQuery jobIdRunsQuery = new ReportQuery(OdiLoadPlanInstanceRun.class
          , runParameter.equal(criteria.getEssJobId().toString()).and(
            runParameter.mapKey().equal("EssRequestId")));

      jobIdRunsQuery.addAttribute("loadPlanInstance");
      jobIdRunsQuery.addAttribute("runCount");

      @SuppressWarnings("unchecked")
      Vector<ReportQueryResult> results = (Vector<ReportQueryResult>)
          getTopLinkOdiEntityManager()
              .executeQuery(jobIdRunsQuery);

      Expression exp = null;
      
      // Each row becomes the pair (runCount AND instance), and the pairs are ORed: two rows give
      // (runCount=1 and instance X) or (runCount=2 and instance Y).
      for(ReportQueryResult result: results)
      {
        Expression subExp = builder.get("runCount").equal(result.get("runCount"))
                .and(builder.get("loadPlanInstance").equal(result.get("loadPlanInstance")));
        exp = (exp == null) ? subExp : exp.or(subExp);
      }
      if (null == exp)
      {
        // No run has this job id: none is found.
        return wrapListForPermissionChecking(new ArrayList<OdiLoadPlanInstanceRun>());
      }
      exps.add(exp);
    }
    if(!SnpsStringTools.isEmpty(criteria.getErrorMessage()))
    {
      String errMsg = criteria.getErrorMessage();
      Expression exp = handleCaseSensitiveAndEquality(builder.get("errorMessage") 
          , useCaseSensitiveComparison 
          , useEqualityComparison 
          , errMsg);

      exps.add(exp);
    }
    
    /* Support for Record Errors
     * 
     * create a subQuery to look for any step logs with one or more record errors
     * select step_log.startTime
     * from steplog step_log
     * where stepLog.errorCount > 0 and step_log.parent = LPR.id parent
     * 
     * if record errors are requested, add an exists expression
     * else a notExists expression
     */
    if(criteria.isHasRecordErrors() != null)
    {
      ExpressionBuilder stepLogs = new ExpressionBuilder(OdiLoadPlanInstanceStepLog.class);
      // The subquery is correlated: the step log must be one of the outer run's stepLogs and have
      // errorCount above 0. startTime is selected only so the subquery has a column to return for
      // exists and notExists.
      ReportQuery subQuery = new ReportQuery(OdiLoadPlanInstanceStepLog.class, stepLogs);
      subQuery.addAttribute("startTime");
      subQuery.setSelectionCriteria(stepLogs.equal(builder.anyOf("stepLogs")).and(stepLogs.get("errorCount").greaterThan(0)));
      
      // The Boolean is unboxed here, which is only reached because it was checked for null above.
      if(criteria.isHasRecordErrors())
      {
        exps.add(builder.exists(subQuery));
      }
      else 
      {
        exps.add(builder.notExists(subQuery));
      }
    }
    
    if (criteria.getParentSessGuid() != null)
    {
      Expression runParameter = builder.anyOf(LPI_RUN_PARAMS);
      // The key and the value are tested on one join of the parameter map, so both must hold for
      // the same parameter.
      exps.add(runParameter.mapKey().equal("ParentSessionGuid").
          and(runParameter.equal(criteria.getParentSessGuid())));
    }
    
    // Starting from the builder itself means that with no filters the query reads every run; each
    // filter is then ANDed on.
    Expression expression = builder;
    
    for(Expression exp: exps)
    {
      expression = expression.and(exp);
    }
    
    ReadAllQuery query = new ReadAllQuery(OdiLoadPlanInstanceRun.class, expression);
    // Ordering is applied before the row cap, so the query returns the maxResults runs with the
    // latest start times.
    query.addDescendingOrdering("startTime");
    query.setMaxRows(maxResults);
    query.setDistinctState(ReadAllQuery.DONT_USE_DISTINCT);
    
    @SuppressWarnings("unchecked")
    List<OdiLoadPlanInstanceRun> result = (List<OdiLoadPlanInstanceRun>)
      getTopLinkOdiEntityManager()
        .executeQuery(query);
    
    // The result goes through the same permission wrapper as the empty list returned early when no
    // run has the job id.
    return wrapListForPermissionChecking(result);
  }
}
