/*
 * A parameterized test. Each case gives an entity class, the ID of the object to delete, whether
 * its rows live in the master or the work repository, a check query, the expected rows as text,
 * and setup SQL. The test runs the setup on the chosen repository, removes the object in one
 * transaction, turns the check query's rows into lists of column values, and compares their text.
 * Cases made by work() run on the work repository; the physical schema case is built with
 * Arguments.of to run on the master. The expected strings show which references became NULL, which
 * rows went away, and which rows that do not refer to the object stayed.
 */
package oracle.odi.core.persistence.toplink.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanElement;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanException;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceElement;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.ogg.domain.OggMapping;
import oracle.ogg.domain.OggMappingDetail;
import oracle.ogg.domain.OggPhysicalElement;
import oracle.ogg.domain.OggReplicationPath;
import oracle.ogg.domain.OggSchemaName;
import oracle.ogg.domain.OggSolutionElement;
import oracle.ogg.domain.OggTableName;

import org.eclipse.persistence.internal.identitymaps.CacheId;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Deleting an object clears (or deletes) the rows that refer to it, and only those.
 */
class RepositoryHandlersDeletionTest extends RepositoryHandlersTestSupport
{
  /** Keeps the links of each deleted load plan step. */
  private static final String[] STEP_LOG = {
      "CREATE TABLE DELETED_STEP (PAR NUMERIC(19), EXC NUMERIC(19))",
      "CREATE TRIGGER LOG_STEP AFTER DELETE ON %s REFERENCING OLD ROW AS O FOR EACH ROW"
          + " INSERT INTO DELETED_STEP VALUES (O.PAR_I_LP_STEP, O.I_LP_STEP_EXCEPT)" };

  /**
   * Each Arguments holds six values in the order of deleteClearsTheReferences' parameters, matched
   * by position. Some cases add the DELETED_STEP table and a trigger that records the parent and
   * exception columns of each deleted step row. Their expected "[[null, null]]" shows exactly one
   * step was deleted, step 5, with both of its links already cleared. Step 4, its parent, is not
   * deleted.
   */
  static Stream<Arguments> deletions()
  {
    // Example, folders: 1 has no parent, 2 is a child of 1 and 3 a child of 2. Deleting 1 leaves 2
    // without a parent and 3 untouched: "[[2, null], [3, 2]]". For load plan exceptions, only
    // steps of exception 9's own plan 1 lose the link: step 5 is cleared, while step 6 of plan 2
    // keeps 9. For the load plan instance step, the ID is a composite CacheId of step 5 and
    // instance 1.
    return Stream.of(
        work(OdiFolder.class, 1, "SELECT I_FOLDER, PAR_I_FOLDER FROM SNP_FOLDER ORDER BY 1", "[[2, null], [3, 2]]",
            "INSERT INTO SNP_FOLDER VALUES (1, 'P', NULL), (2, 'C', 1), (3, 'G', 2)"),
        work(OdiInterface.class, 1, "SELECT I_TXT FROM SNP_TXT_HEADER UNION ALL SELECT I_POP FROM SNP_DIAGRAM ORDER BY 1",
            "[[2], [12], [13]]", "INSERT INTO SNP_POP VALUES (1), (2)",
            "INSERT INTO SNP_DIAGRAM VALUES (1, 'etl_flow', 10, 11), (2, 'etl_flow', 12, 13)",
            "INSERT INTO SNP_TXT_HEADER VALUES (10, 'a'), (11, 'b'), (12, 'c'), (13, 'd')"),
        work(OdiLogicalSchema.class, 1, "SELECT I_LSCHEMA, I_TGT_DB_LS FROM SNP_LSCHEMA ORDER BY 1", "[[2, null], [3, 2]]",
            "INSERT INTO SNP_LSCHEMA VALUES (1, NULL), (2, 1), (3, 2)"),
        work(OdiModel.class, 1, "SELECT I_MOD, I_GENERIC_MODEL FROM SNP_MODEL UNION ALL SELECT I_SCHEMA_NAME, I_MOD"
            + " FROM OGG_SCHEMA_NAME ORDER BY 1", "[[2, null], [3, 2], [5, null], [6, 2]]",
            "INSERT INTO SNP_MODEL VALUES (1, NULL), (2, 1), (3, 2)",
            "INSERT INTO OGG_SCHEMA_NAME VALUES (5, 1), (6, 2)"),
        work(OdiModelFolder.class, 1, "SELECT I_MOD_FOLDER, PAR_I_MOD_FOLDER FROM SNP_MOD_FOLDER ORDER BY 1",
            "[[2, null], [3, 2]]", "INSERT INTO SNP_MOD_FOLDER VALUES (1, NULL), (2, 1), (3, 2)"),
        Arguments.of(OdiPhysicalSchema.class, 1, true, "SELECT * FROM SNP_PSCHEMA_CONT ORDER BY 2", "[[2, 10]]",
            new String[] { "INSERT INTO SNP_PSCHEMA VALUES (1), (2)",
                "INSERT INTO SNP_PSCHEMA_CONT VALUES (1, 10), (1, 11), (2, 10)" }),
        work(OdiLoadPlanElement.class, 5, "SELECT * FROM DELETED_STEP", "[[null, null]]",
            "INSERT INTO SNP_LOAD_PLAN VALUES (1, 'LP')", "INSERT INTO SNP_LP_STEP VALUES (4, 1, NULL, NULL), (5, 1, 4, 9)",
            STEP_LOG[0], String.format(STEP_LOG[1], "SNP_LP_STEP")),
        work(OdiLoadPlanException.class, 9, "SELECT I_LP_STEP, I_LP_STEP_EXCEPT FROM SNP_LP_STEP ORDER BY 1",
            "[[5, null], [6, 9]]", "INSERT INTO SNP_LOAD_PLAN VALUES (1, 'LP'), (2, 'LQ')",
            "INSERT INTO SNP_LP_EXCEPTION VALUES (9, 1)", "INSERT INTO SNP_LP_STEP VALUES (5, 1, NULL, 9), (6, 2, NULL, 9)"),
        work(OdiLoadPlanInstanceElement.class, new CacheId(new Object[] { 5, 1 }), "SELECT * FROM DELETED_STEP", "[[null, null]]",
            "INSERT INTO SNP_LP_INST (I_LP_INST, I_LOAD_PLAN) VALUES (1, 1)",
            "INSERT INTO SNP_LPI_STEP VALUES (1, 4, NULL, NULL), (1, 5, 4, 9)", STEP_LOG[0],
            String.format(STEP_LOG[1], "SNP_LPI_STEP")),
        work(OggMapping.class, 1, "SELECT I_COLUMN_MAPPING FROM OGG_TABLE_MAPPING ORDER BY 1", "[[null], [2]]",
            "INSERT INTO OGG_MAPPING VALUES (1), (2)", "INSERT INTO OGG_TABLE_MAPPING VALUES (NULL, NULL, 1), (NULL, NULL, 2)"),
        work(OggMappingDetail.class, 1, "SELECT * FROM OGG_EXPRESSION_PARAMETER ORDER BY 1", "[[null], [2]]",
            "INSERT INTO OGG_MAPPING_DETAIL VALUES (1), (2)", "INSERT INTO OGG_EXPRESSION_PARAMETER VALUES (1), (2)"),
        work(OggPhysicalElement.class, 1, "SELECT * FROM OGG_DEPLOYMENT_HISTORY ORDER BY 1", "[[null], [2]]",
            "INSERT INTO OGG_PHYSICAL_ELEMENT VALUES (1, NULL), (2, NULL)",
            "INSERT INTO OGG_DEPLOYMENT_HISTORY VALUES (1), (2)"),
        work(OggReplicationPath.class, 1, "SELECT 'L', I_REPLICATION_PATH FROM OGG_PHYSICAL_LINK UNION ALL"
            + " SELECT 'S', I_REPLICATION_PATH FROM OGG_REP_PATH_SETTINGS ORDER BY 1, 2", "[[L, null], [L, 2], [S, null]]",
            "INSERT INTO OGG_REPLICATION_PATH VALUES (1, NULL, NULL), (2, NULL, NULL)",
            "INSERT INTO OGG_PHYSICAL_LINK VALUES (1), (2)", "INSERT INTO OGG_REP_PATH_SETTINGS VALUES (1)"),
        work(OggSchemaName.class, 1, "SELECT * FROM OGG_SCHEMA_MAPPING ORDER BY 1", "[[null, 2], [2, null]]",
            "INSERT INTO OGG_SCHEMA_NAME VALUES (1, NULL), (2, NULL)", "INSERT INTO OGG_SCHEMA_MAPPING VALUES (1, 2), (2, 1)"),
        work(OggSolutionElement.class, 1, "SELECT 'P', I_SOLUTION_ELEMENT_SOURCE, I_SOLUTION_ELEMENT_TARGET FROM"
            + " OGG_REPLICATION_PATH UNION ALL SELECT 'E', I_SOLUTION_ELEMENT, NULL FROM OGG_PHYSICAL_ELEMENT ORDER BY 1, 2",
            "[[E, null, null], [E, 2, null], [P, null, 2], [P, 2, null]]",
            "INSERT INTO OGG_SOLUTION_ELEMENT VALUES (1), (2)", "INSERT INTO OGG_REPLICATION_PATH VALUES (7, 1, 2), (8, 2, 1)",
            "INSERT INTO OGG_PHYSICAL_ELEMENT VALUES (3, 1), (4, 2)"),
        work(OggTableName.class, 1, "SELECT I_TABLE_NAME_SOURCE, I_TABLE_NAME_TARGET FROM OGG_TABLE_MAPPING ORDER BY 1",
            "[[null, 2], [2, null]]", "INSERT INTO OGG_TABLE_NAME VALUES (1), (2)",
            "INSERT INTO OGG_TABLE_MAPPING VALUES (1, 2, NULL), (2, 1, NULL)"));
  }

  /**
   * Builds a work-repository case. The varargs setup statements reach the test as one String[]
   * argument.
   */
  private static Arguments work(Class<?> pClass, Object pId, String pCheck, String pExpected, String... pSetup)
  {
    return Arguments.of(pClass, pId, false, pCheck, pExpected, pSetup);
  }

  /**
   * The report shows each case by its entity class.
   */
  @ParameterizedTest(name = "{0}")
  @MethodSource("deletions")
  void deleteClearsTheReferences(final Class<?> pClass, final Object pId, boolean pMaster, String pCheck,
      String pExpected, String[] pSetup)
  {
    JdbcTemplate jdbc = pMaster ? mMasterJdbc : mWorkJdbc;
    for (String sql : pSetup)
    {
      // The setup runs by plain JDBC before the removal, so the entity manager finds these rows.
      jdbc.execute(sql);
    }
    // Find and remove share one transaction, and the check query reads after it has committed.
    inTransaction(em -> em.remove(em.find(pClass, pId)));

    List<List<Object>> rows = new ArrayList<List<Object>>();
    for (Map<String, Object> row : jdbc.queryForList(pCheck))
    {
      // The columns are kept in select order, so a row prints as, say, [2, null].
      rows.add(new ArrayList<Object>(row.values()));
    }
    // Comparing text makes each value match its digits whatever Java number type its column maps
    // to.
    assertEquals(pExpected, rows.toString());
  }
}
