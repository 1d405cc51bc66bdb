package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.core.persistence.toplink.handlers.TableNameDeletionHandler;
import oracle.ogg.domain.OggTableName;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the table names, table OGG_TABLE_NAME of the work repository. Deleting
 * one clears it from the table mappings.
 */
public class OggTableNameDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    /**
     * Builds a new descriptor with its own deletion handler on every call.
     */
    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        // "tableNameId" must match the private field of OggTableName, keyed by column
        // I_TABLE_NAME; renaming either side breaks the mapping without a compile error.
        RelationalDescriptor lDescriptor = createEntityDescriptor(OggTableName.class, "OGG_TABLE_NAME",
        		"tableNameId", "OGG_TABLE_NAME.I_TABLE_NAME", "OGG_TABLE_NAME");
        lDescriptor.getEventManager().addListener(new TableNameDeletionHandler());
        return lDescriptor;
    }
}
