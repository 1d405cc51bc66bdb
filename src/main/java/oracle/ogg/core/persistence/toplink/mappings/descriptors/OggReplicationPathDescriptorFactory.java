package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.core.persistence.toplink.handlers.ReplicationPathDeletionHandler;
import oracle.ogg.domain.OggReplicationPath;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the replication paths, table OGG_REPLICATION_PATH of the work repository.
 * Deleting one clears it from the physical links and path settings.
 */
public class OggReplicationPathDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    /**
     * Builds a new descriptor with its own deletion handler on every call.
     */
    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        // "replicationPathId" must match the private field of OggReplicationPath, keyed by column
        // I_REPLICATION_PATH; renaming either side breaks the mapping without a compile error.
        RelationalDescriptor lDescriptor = createEntityDescriptor(OggReplicationPath.class, "OGG_REPLICATION_PATH",
        		"replicationPathId", "OGG_REPLICATION_PATH.I_REPLICATION_PATH", "OGG_REPLICATION_PATH");
        lDescriptor.getEventManager().addListener(new ReplicationPathDeletionHandler());
        return lDescriptor;
    }
}
