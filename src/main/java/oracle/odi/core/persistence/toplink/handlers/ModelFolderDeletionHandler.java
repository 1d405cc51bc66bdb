/*
 * Before a model folder is deleted, a native update on the event's session clears PAR_I_MOD_FOLDER
 * on every folder whose parent is the deleted one. Those folders are left with no parent link
 * instead of one pointing at a removed id.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.model.OdiModelFolder;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * The {@code ModelFolderDeletionHandler} registers the
 * OdiModelFolder deletion for TopLink.
 *
 */

public class ModelFolderDeletionHandler extends DescriptorEventAdapter {
 
    public ModelFolderDeletionHandler() {
        super();
    }

    @Override
    public void preDelete(DescriptorEvent pDescriptorevent) {
        
        // Only direct children are changed. Deeper descendants keep their parent, which still
        // exists.
        DataModifyQuery query = new DataModifyQuery("UPDATE SNP_MOD_FOLDER SET PAR_I_MOD_FOLDER=NULL WHERE PAR_I_MOD_FOLDER=#I_MOD_FOLDER");
        query.setSessionName("work-session");
        query.addArgument("I_MOD_FOLDER");
        final List args = new ArrayList();
        // The folder id is the single argument and is bound to #I_MOD_FOLDER.
        args.add(((OdiModelFolder)
                  pDescriptorevent.getObject()).getModelFolderId());
        pDescriptorevent.getSession().executeQuery(query, args);
    }
}
