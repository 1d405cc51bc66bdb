/*
 * Describes how EclipseLink maps step log rows to OdiLoadPlanInstanceStepLog objects. The factory
 * builds the RelationalDescriptor field by field instead of calling createEntityDescriptor. The
 * descriptor gets no locking policy or event listener.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepLog;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the step logs of the load plan instance runs, table SNP_LPI_STEP_LOG of
 * the work repository.
 */
public class OdiLoadPlanInstanceStepLogDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor lDescriptor = new RelationalDescriptor();
        lDescriptor.setJavaClass(OdiLoadPlanInstanceStepLog.class);
        lDescriptor.setAlias("OdiLoadPlanInstanceStepLog");
        lDescriptor.addTableName("SNP_LPI_STEP_LOG");
        // The key has three columns, with one row per step per run of an instance: instance 5, run
        // 2, step 7 and instance 5, run 3, step 7 are two rows.
        lDescriptor.addPrimaryKeyFieldName("SNP_LPI_STEP_LOG.I_LP_INST");
        lDescriptor.addPrimaryKeyFieldName("SNP_LPI_STEP_LOG.NB_RUN");
        lDescriptor.addPrimaryKeyFieldName("SNP_LPI_STEP_LOG.I_LP_STEP");

        // Each key column is also mapped to an attribute, so the key values are read into the
        // object and written from it.
        lDescriptor.addMapping(
        		createDirectToFieldMapping("loadPlanInstanceId", "SNP_LPI_STEP_LOG.I_LP_INST", false, null, null));
        lDescriptor.addMapping(createDirectToFieldMapping("runCount", "SNP_LPI_STEP_LOG.NB_RUN", false, null, null));
        lDescriptor.addMapping(createDirectToFieldMapping("stepId", "SNP_LPI_STEP_LOG.I_LP_STEP", false, null, null));
        // START_DATE and ERROR_COUNT are the only mapped columns outside the key.
        lDescriptor.addMapping(createDirectToFieldMapping("startTime", "SNP_LPI_STEP_LOG.START_DATE", false, null, null));
        lDescriptor.addMapping(createDirectToFieldMapping("errorCount", "SNP_LPI_STEP_LOG.ERROR_COUNT", false, null, null));
        return lDescriptor;
    }
}
