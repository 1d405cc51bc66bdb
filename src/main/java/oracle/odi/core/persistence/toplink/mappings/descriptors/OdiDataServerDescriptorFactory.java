package oracle.odi.core.persistence.toplink.mappings.descriptors;

import javax.sql.DataSource;

import oracle.odi.core.persistence.toplink.handlers.JpsEventHandler;
import oracle.odi.core.persistence.toplink.handlers.OdiAuditInsertUpdateDeleteHandler;
import oracle.odi.domain.topology.OdiDataServer;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the data servers, table SNP_DATA_SERVER of the master repository. The
 * password is kept in step with the credential store; changes are audited.
 */
public class OdiDataServerDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    /**
     * This is handed to the JpsEventHandler of each descriptor that this factory builds. Each call
     * creates a new handler.
     */
    private final DataSource mMasterDataSource;

    /**
     * @param pMasterDataSource the master repository, whose credential store keeps the passwords
     */
    public OdiDataServerDescriptorFactory(DataSource pMasterDataSource)
    {
        mMasterDataSource = pMasterDataSource;
    }

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor lDescriptor = createEntityDescriptor(OdiDataServer.class, "SNP_DATA_SERVER",
        		"dataServerId", "SNP_DATA_SERVER.I_DATA_SERVER", "SNP_DATA_SERVER");
        lDescriptor.addMapping(createDirectToFieldMapping("username", "SNP_DATA_SERVER.USER_NAME", false, null, null));
        // PASS is a plain writable column with no converter, so the attribute value is what gets
        // stored.
        lDescriptor.addMapping(createDirectToFieldMapping("password", "SNP_DATA_SERVER.PASS", false, null, null));
        lDescriptor.getEventManager().addListener(new JpsEventHandler(mMasterDataSource));
        // Both listeners receive the insert, update and delete events of the data servers. Unlike
        // the enterprise schedulers, changes here are audited.
        lDescriptor.getEventManager().addListener(new OdiAuditInsertUpdateDeleteHandler());
        return lDescriptor;
    }
}
