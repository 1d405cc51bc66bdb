package oracle.odi.core.persistence.toplink.mappings.descriptors;

import javax.sql.DataSource;

import oracle.odi.core.persistence.toplink.handlers.JpsEventHandler;
import oracle.odi.domain.topology.OdiEnterpriseScheduler;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the enterprise schedulers, table SNP_ENT_SCHEDULER of the master
 * repository. The credentials are kept in step with the credential store.
 */
public class OdiEnterpriseSchedulerDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    /**
     * This is passed to the JpsEventHandler of each descriptor built, which receives it as the
     * master repository's data source.
     */
    private final DataSource mMasterDataSource;

    /**
     * @param pMasterDataSource the master repository, whose credential store keeps the passwords
     */
    public OdiEnterpriseSchedulerDescriptorFactory(DataSource pMasterDataSource)
    {
        mMasterDataSource = pMasterDataSource;
    }

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor lDescriptor = createEntityDescriptor(OdiEnterpriseScheduler.class, "SNP_ENT_SCHEDULER",
        		"enterpriseSchedulerId", "SNP_ENT_SCHEDULER.I_ENT_SCHEDULER", "SNP_ENT_SCHEDULER");
        // Both credential columns are plain writable mappings with no converter, so attribute
        // values are stored as they are.
        lDescriptor.addMapping(createDirectToFieldMapping("securityCredentials", "SNP_ENT_SCHEDULER.SEC_CREDENTIALS",
        		false, null, null));
        lDescriptor.addMapping(createDirectToFieldMapping("securityRuntimeCredentials", "SNP_ENT_SCHEDULER.SEC_RT_CREDENTIALS",
        		false, null, null));
        // Only the credential listener is added. Unlike the data servers, scheduler changes get no
        // audit listener.
        lDescriptor.getEventManager().addListener(new JpsEventHandler(mMasterDataSource));
        return lDescriptor;
    }
}
