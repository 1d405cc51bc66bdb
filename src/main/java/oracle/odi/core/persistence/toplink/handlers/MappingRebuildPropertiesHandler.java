package oracle.odi.core.persistence.toplink.handlers;

import oracle.odi.domain.mapping.MapRootContainer;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;

/**
 * The {@code MappingRebuildPropertiesHandler} registers the
 * persist of Mapping persistence
 * to make sure properties list is up to date with all properties(mainly attributes) of this mapping before persisting.
 * MapRootContainer object is the root entity of a mapping.
 * users may not call the method "rebuildPropertiesList" to rebuild properties list when updating attributes of mapping.
 * we need to make sure properties list is up to date with all attributes before persisting.
 *
 */

public class MappingRebuildPropertiesHandler extends DescriptorEventAdapter {
    

    /**
     * Rebuilt on persist, insert, update and delete, because callers may change attributes without
     * calling rebuildPropertiesList themselves.
     */
    @Override
    public void prePersist(DescriptorEvent pDescriptorEvent) {
       rebuildProperties(pDescriptorEvent);
    }
    
    @Override
    public void preInsert(DescriptorEvent pDescriptorEvent) {
       rebuildProperties(pDescriptorEvent);
    }
    
    @Override
    public void preUpdate(DescriptorEvent pDescriptorEvent) {
       rebuildProperties(pDescriptorEvent);
    }
    
    @Override
    public void preDelete(DescriptorEvent pDescriptorEvent) {
       rebuildProperties(pDescriptorEvent);
    }
    
    /**
     * Assumes the event object is a MapRootContainer; any other type fails the cast.
     */
    void rebuildProperties(DescriptorEvent pDescriptorEvent) {
        MapRootContainer mapping = (MapRootContainer) pDescriptorEvent.getObject();         
        mapping.rebuildPropertiesList();
    }

}
