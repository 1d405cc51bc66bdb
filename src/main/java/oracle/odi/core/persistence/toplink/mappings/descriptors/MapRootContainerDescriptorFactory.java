/*
 * Starts from the entity helper, whose ids come from the SNP_MAPPING sequence. It then adds the
 * name, the folder link, the reusable flag, the metadata version and the properties columns, and
 * registers two listeners on the descriptor's event manager.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MappingDescriptorEventHandler;
import oracle.odi.core.persistence.toplink.handlers.MappingRebuildPropertiesHandler;
import oracle.odi.core.persistence.toplink.support.BooleanConverter;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.project.OdiFolder;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the mappings, table SNP_MAPPING of the work repository. A mapping gets
 * the entity manager of the session and its rebuilt properties; its name is unique in its folder.
 */
public class MapRootContainerDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor lDescriptor = createEntityDescriptor(MapRootContainer.class, "SNP_MAPPING",
        		"mInternalId", "SNP_MAPPING.I_MAPPING", "SNP_MAPPING");
        lDescriptor.addMapping(createDirectToFieldMapping("mName", "SNP_MAPPING.MAPPING_NAME", false, null, null));
        // SNP_MAPPING.I_FOLDER is matched to the folder's primary key. The helper turns
        // indirection off, so the folder is read together with the mapping.
        lDescriptor.addMapping(createOneToOneMapping("mParentFolder", OdiFolder.class,
        		"SNP_MAPPING.I_FOLDER", "SNP_FOLDER.I_FOLDER"));
        // BooleanConverter converts this flag column to and from the attribute. The other columns
        // here have no converter, so their values are kept as read.
        lDescriptor.addMapping(createDirectToFieldMapping("mReusableMapping", "SNP_MAPPING.IND_REUSABLE", false, null,
        		new BooleanConverter()));
        lDescriptor.addMapping(createDirectToFieldMapping("mMetadataVersion", "SNP_MAPPING.METADATA_VERSION",
        		false, null, null));
        lDescriptor.addMapping(createDirectToFieldMapping("mPropertiesList", "SNP_MAPPING.PROPERTIES",
        		false, null, null));
        lDescriptor.getEventManager().addListener(new MappingDescriptorEventHandler());
        // Both listeners sit on the same event manager, which calls them in the order they were
        // added. For a given event, this one runs after MappingDescriptorEventHandler.
        lDescriptor.getEventManager().addListener(new MappingRebuildPropertiesHandler());
        return lDescriptor;
    }
}
