/*
 * Builds the run descriptor by hand rather than through the entity helper, because a run has a
 * two-column key and no sequence. The key columns are filled from the loadPlanInstance link and
 * from runCount. Scalar columns, a map of parameters and a list of step logs are then added, all
 * keyed on that same pair.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import java.util.ArrayList;
import java.util.HashMap;

import oracle.odi.core.persistence.toplink.support.EnumConverter;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun.Status;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepLog;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectMapMapping;
import org.eclipse.persistence.mappings.OneToManyMapping;

/**
 * Builds the descriptor of the load plan instance runs, table SNP_LPI_RUN of the work repository,
 * keyed by the instance and the run count; the run parameters are the name/value rows of
 * SNP_LPI_RUN_PARAM, the step logs the rows of SNP_LPI_STEP_LOG of the run.
 */
public class OdiLoadPlanInstanceRunDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor lDescriptor = new RelationalDescriptor();
        lDescriptor.setJavaClass(OdiLoadPlanInstanceRun.class);
        lDescriptor.setAlias("OdiLoadPlanInstanceRun");
        lDescriptor.addTableName("SNP_LPI_RUN");
        // The two columns together identify a run, for example instance 5, run 2. Neither column
        // has a sequence, so the caller sets both values.
        lDescriptor.addPrimaryKeyFieldName("SNP_LPI_RUN.I_LP_INST");
        lDescriptor.addPrimaryKeyFieldName("SNP_LPI_RUN.NB_RUN");

        // I_LP_INST is written through this link, since no direct mapping of that column exists.
        // The instance is read together with the run.
        lDescriptor.addMapping(createOneToOneMapping("loadPlanInstance", OdiLoadPlanInstance.class, "SNP_LPI_RUN.I_LP_INST",
        		"SNP_LP_INST.I_LP_INST"));

        lDescriptor.addMapping(createDirectToFieldMapping("runCount", "SNP_LPI_RUN.NB_RUN", false, null, null));
        // Stored codes: RUNNING is "R", DONE is "D" and ERROR is "E".
        lDescriptor.addMapping(createDirectToFieldMapping("status", "SNP_LPI_RUN.STATUS", false, null,
        		new EnumConverter(null, new Object[][] {
        				{ Status.RUNNING, "R" }, { Status.DONE, "D" }, { Status.ERROR, "E" } })));
        lDescriptor.addMapping(createDirectToFieldMapping("physicalAgentName", "SNP_LPI_RUN.AGENT_NAME", false, null, null));
        lDescriptor.addMapping(createDirectToFieldMapping("userName", "SNP_LPI_RUN.USER_NAME", false, null, null));
        lDescriptor.addMapping(createDirectToFieldMapping("startTime", "SNP_LPI_RUN.START_DATE", false, null, null));
        lDescriptor.addMapping(createDirectToFieldMapping("duration", "SNP_LPI_RUN.DURATION", false, null, null));
        lDescriptor.addMapping(createDirectToFieldMapping("errorMessage", "SNP_LPI_RUN.ERROR_MESSAGE", false, null, null));

        DirectMapMapping lParametersMapping = new DirectMapMapping();
        lParametersMapping.setAttributeName("loadPlanInstanceRunParameters");
        lParametersMapping.setReferenceTableName("SNP_LPI_RUN_PARAM");
        // Parameter rows match a run on both key columns. For run (5, 2), each SNP_LPI_RUN_PARAM
        // row with I_LP_INST 5 and NB_RUN 2 gives one map entry from PARAM_NAME to PARAM_VALUE.
        lParametersMapping.addReferenceKeyFieldName("SNP_LPI_RUN_PARAM.I_LP_INST", "SNP_LPI_RUN.I_LP_INST");
        lParametersMapping.addReferenceKeyFieldName("SNP_LPI_RUN_PARAM.NB_RUN", "SNP_LPI_RUN.NB_RUN");
        lParametersMapping.setDirectKeyFieldName("SNP_LPI_RUN_PARAM.PARAM_NAME");
        lParametersMapping.setDirectFieldName("SNP_LPI_RUN_PARAM.PARAM_VALUE");
        lParametersMapping.useMapClass(HashMap.class);
        // The parameters are read together with the run into a HashMap, instead of being loaded on
        // first access.
        lParametersMapping.dontUseIndirection();
        lDescriptor.addMapping(lParametersMapping);

        OneToManyMapping lStepLogsMapping = new OneToManyMapping();
        lStepLogsMapping.setAttributeName("stepLogs");
        lStepLogsMapping.setReferenceClass(OdiLoadPlanInstanceStepLog.class);
        // A step log belongs to a run when both of its columns match the run's key. Unlike the
        // helper's one-to-many mapping, this one is not marked read-only.
        lStepLogsMapping.addTargetForeignKeyFieldName("SNP_LPI_STEP_LOG.I_LP_INST", "SNP_LPI_RUN.I_LP_INST");
        lStepLogsMapping.addTargetForeignKeyFieldName("SNP_LPI_STEP_LOG.NB_RUN", "SNP_LPI_RUN.NB_RUN");
        lStepLogsMapping.useCollectionClass(ArrayList.class);
        lStepLogsMapping.dontUseIndirection();
        lDescriptor.addMapping(lStepLogsMapping);
        return lDescriptor;
    }
}
