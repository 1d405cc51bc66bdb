/*
 * Fills an in-memory HSQLDB work repository through JdbcTemplate with three load plan instances,
 * four runs and their parameters and step logs, then logs in once for the whole class. Every query
 * goes through inTransaction, which hands the repository finder to a function inside a
 * transaction. find turns the result into space-separated "instance.run" names, so each expected
 * string checks both which runs match and their order. A parameterized test applies one criterion
 * per case, and another test checks the result limit and the two count methods.
 */
package oracle.odi.domain.runtime.lpi.finder.toplink;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.RepositoryCoreTestSupport;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun.Status;
import oracle.odi.domain.runtime.lpi.finder.IOdiLoadPlanInstanceRunFinder;
import oracle.odi.domain.runtime.lpi.finder.OdiLoadPlanInstanceRunCriteria;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Search and count of load plan instance runs on a work repository filled the way the agents
 * fill it. Runs are named "instance.run"; newest first, where HSQLDB puts runs not started yet.
 */
class DomainServicesRunFinderTest
{
  /**
   * Opened once in start and closed in stop; all tests only read, so they can share it.
   */
  private static OdiInstance sInstance;

  @BeforeAll
  static void start()
  {
    DataSource work = RepositoryCoreTestSupport.createRepository("schema/work.sql");
    JdbcTemplate jdbc = new JdbcTemplate(work);
    // Keywords are comma-separated, and the third name differs from the first only in case and
    // suffix, which the name-pattern cases rely on.
    jdbc.update("INSERT INTO SNP_LP_INST (I_LP_INST, LOAD_PLAN_NAME, SESS_KEYWORDS) VALUES (1, 'LoadSales', 'daily,sales')");
    jdbc.update("INSERT INTO SNP_LP_INST (I_LP_INST, LOAD_PLAN_NAME, SESS_KEYWORDS) VALUES (2, 'LoadHR', 'weekly')");
    jdbc.update("INSERT INTO SNP_LP_INST (I_LP_INST, LOAD_PLAN_NAME, SESS_KEYWORDS) VALUES (3, 'loadsales_eu', 'daily,eu,sales')");
    String run = "INSERT INTO SNP_LPI_RUN (I_LP_INST, NB_RUN, CONTEXT_CODE, STATUS, AGENT_NAME, USER_NAME, START_DATE,"
        + " DURATION, ERROR_MESSAGE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
    // Arguments follow the placeholders in order; the expected results pair status D with DONE, E
    // with ERROR and R with RUNNING.
    jdbc.update(run, 1, 1, "GLOBAL", "D", "AgentA", "SUPERVISOR", day(1), 60, null);
    jdbc.update(run, 1, 2, "DEV", "E", "AgentA", "ALICE", day(2), 300, "ORA-00942 table missing");
    // The only run without a start date or duration, so it drops out of date and duration filters
    // unless null start dates are asked for.
    jdbc.update(run, 2, 1, "GLOBAL", "R", "AgentB", "ALICE", null, null, null);
    jdbc.update(run, 3, 1, "GLOBAL", "D", "AgentB", "BOB", day(3), 10, null);
    String param = "INSERT INTO SNP_LPI_RUN_PARAM (I_LP_INST, NB_RUN, PARAM_NAME, PARAM_VALUE) VALUES (?, ?, ?, ?)";
    jdbc.update(param, 1, 1, "EssRequestId", "7");
    jdbc.update(param, 1, 1, "Other", "42");
    jdbc.update(param, 1, 2, "EssRequestId", "42");
    // Run 3.1 holds g-1 under another parameter name, so the parent-session search must match name
    // and value together to return 2.1 alone.
    jdbc.update(param, 2, 1, "ParentSessionGuid", "g-1");
    jdbc.update(param, 3, 1, "ParentSessionGuid", "g-9");
    jdbc.update(param, 3, 1, "Other", "g-1");
    String stepLog = "INSERT INTO SNP_LPI_STEP_LOG (I_LP_INST, NB_RUN, I_LP_STEP, START_DATE, ERROR_COUNT) VALUES (?, ?, ?, ?, ?)";
    // Only run 1.2 has a step with errors (count 3); 2.1 has a step with zero errors, and 1.1 and
    // 3.1 have no step log rows.
    jdbc.update(stepLog, 1, 2, 1, day(2), 0);
    jdbc.update(stepLog, 1, 2, 2, day(2), 3);
    jdbc.update(stepLog, 2, 1, 1, null, 0);
    // The rows are inserted before logging in.
    sInstance = RepositoryCoreTestSupport.login(RepositoryCoreTestSupport.createMaster(1), work);
  }

  @AfterAll
  static void stop()
  {
    sInstance.close();
  }

  private static Timestamp day(int pDay)
  {
    // The string appends pDay after a single zero, so only days 1 to 9 give the two-digit day that
    // Timestamp.valueOf accepts.
    return Timestamp.valueOf("2026-01-0" + pDay + " 10:00:00");
  }

  private static <T> T inTransaction(final java.util.function.Function<IOdiLoadPlanInstanceRunFinder, T> pWork)
  {
    // The finder comes from the entity manager of the running transaction, and the function's
    // result is returned once the transaction ends.
    return RepositoryCoreTestSupport.inTransaction(sInstance,
        em -> pWork.apply((IOdiLoadPlanInstanceRunFinder) em.getFinder(OdiLoadPlanInstanceRun.class)));
  }

  private static String find(final OdiLoadPlanInstanceRunCriteria pCriteria, final int pMaxResults)
  {
    Collection<OdiLoadPlanInstanceRun> runs = inTransaction(f -> f.findByCriteria(pCriteria, pMaxResults));
    List<String> names = new ArrayList<String>();
    for (OdiLoadPlanInstanceRun run : runs)
    {
      // For example, instance 1 and run count 2 give "1.2".
      names.add(run.getLoadPlanInstance().getLoadPlanInstanceId() + "." + run.getRunCount());
    }
    // No match gives an empty string, as in the job-id-of-no-run case.
    return String.join(" ", names);
  }

  static Stream<Arguments> criteria()
  {
    // Each case holds a display name, a setup on fresh criteria and the expected order;
    // "loadsales%" matches both sales instances in any case, giving 3.1 1.2 1.1.
    return Stream.of(
        Arguments.of("instance id", (Consumer<OdiLoadPlanInstanceRunCriteria>) c -> c.setLpInstId(1L), "1.2 1.1"),
        Arguments.of("name pattern, any case", (Consumer<OdiLoadPlanInstanceRunCriteria>) c -> c.setLoadPlanName("loadsales%"), "3.1 1.2 1.1"),
        Arguments.of("name, exact", (Consumer<OdiLoadPlanInstanceRunCriteria>) c -> {
          c.setLoadPlanName("LoadSales");
          // Both flags are needed: with them, loadsales_eu no longer matches and only instance 1's
          // runs remain.
          c.setUseCaseSensitiveComparisons(true);
          c.setUseEqualityComparisons(true);
        }, "1.2 1.1"),
        Arguments.of("agent, any case", (Consumer<OdiLoadPlanInstanceRunCriteria>) c -> c.setAgentName("agentb"), "2.1 3.1"),
        Arguments.of("context", (Consumer<OdiLoadPlanInstanceRunCriteria>) c -> c.setContextCode("DEV"), "1.2"),
        Arguments.of("statuses", (Consumer<OdiLoadPlanInstanceRunCriteria>) c -> c.setStatuses(new Status[] { Status.DONE, Status.RUNNING }), "2.1 3.1 1.1"),
        Arguments.of("start dates", (Consumer<OdiLoadPlanInstanceRunCriteria>) c -> {
          // Both bounds equal real start dates (run 1.2 starts on day 2 and run 3.1 on day 3), and
          // both runs are returned, so both bounds are inclusive.
          c.setStartTime(day(2));
          c.setEndTime(day(3));
        }, "3.1 1.2"),
        Arguments.of("start dates or not started", (Consumer<OdiLoadPlanInstanceRunCriteria>) c -> {
          c.setStartTime(day(2));
          c.setEndTime(day(3));
          // This adds 2.1, the run with no start date.
          c.setCheckDateRangeOrNullStartDate(true);
        }, "2.1 3.1 1.2"),
        Arguments.of("duration", (Consumer<OdiLoadPlanInstanceRunCriteria>) c -> c.setDuration(60L), "1.2 1.1"),
        Arguments.of("keywords, all of them", (Consumer<OdiLoadPlanInstanceRunCriteria>) c -> c.setKeywords(new String[] { "sales", "eu" }), "3.1"),
        Arguments.of("keyword alone", (Consumer<OdiLoadPlanInstanceRunCriteria>) c -> c.setKeywords(new String[] { "weekly" }), "2.1"),
        // Run 1.1 has EssRequestId 7 and another parameter holding 42
        Arguments.of("job id", (Consumer<OdiLoadPlanInstanceRunCriteria>) c -> c.setEssJobId(42L), "1.2"),
        Arguments.of("job id of no run", (Consumer<OdiLoadPlanInstanceRunCriteria>) c -> c.setEssJobId(99L), ""),
        Arguments.of("parent session", (Consumer<OdiLoadPlanInstanceRunCriteria>) c -> c.setParentSessGuid("g-1"), "2.1"),
        Arguments.of("error message", (Consumer<OdiLoadPlanInstanceRunCriteria>) c -> c.setErrorMessage("%TABLE%"), "1.2"),
        Arguments.of("record errors", (Consumer<OdiLoadPlanInstanceRunCriteria>) c -> c.setHasRecordErrors(true), "1.2"),
        Arguments.of("no record errors", (Consumer<OdiLoadPlanInstanceRunCriteria>) c -> c.setHasRecordErrors(false), "2.1 3.1 1.1"));
  }

  @ParameterizedTest(name = "{0}")
  @MethodSource("criteria")
  void findByCriteria(String pName, Consumer<OdiLoadPlanInstanceRunCriteria> pSetUp, String pExpected)
  {
    OdiLoadPlanInstanceRunCriteria criteria = new OdiLoadPlanInstanceRunCriteria();
    pSetUp.accept(criteria);
    // A limit of 10 is above the four runs, so no case is cut short.
    assertEquals(pExpected, find(criteria, 10));
  }

  @Test
  void newestFirstUpToTheMaximumAndCounts()
  {
    OdiLoadPlanInstanceRunCriteria criteria = new OdiLoadPlanInstanceRunCriteria();
    criteria.setStatuses(new Status[] { Status.DONE, Status.ERROR });
    // DONE or ERROR matches 3.1, 1.2 and 1.1 newest first; with a limit of 2 the oldest, 1.1, is
    // cut off.
    assertEquals("3.1 1.2", find(criteria, 2));
    // There are four runs in all; two of them, 1.1 and 3.1, have status D.
    assertEquals(Integer.valueOf(4), inTransaction(f -> f.countAll()));
    assertEquals(Integer.valueOf(2), inTransaction(f -> f.countByStatus(Status.DONE)));
  }
}
