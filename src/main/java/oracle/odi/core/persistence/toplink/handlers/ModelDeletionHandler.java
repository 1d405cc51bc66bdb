/*
 * Before a model is deleted, two native updates on the event's session clear references to its id.
 * First, OGG schema name rows are detached from the model. Second, models that use it as their
 * generic model get I_GENERIC_MODEL set to null. Both statements bind the same model id to #I_MOD.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.model.OdiModel;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * The {@code ModelDeletionHandler} registers the
 * OdiModel deletion for TopLink.
 *
 */
public class ModelDeletionHandler extends DescriptorEventAdapter {
    
    public ModelDeletionHandler() {
        super();
    }

    @Override
    public void preDelete(DescriptorEvent pDescriptorevent) {
      
        //Detach OGG schema names from the model
        DataModifyQuery query = new DataModifyQuery("UPDATE OGG_SCHEMA_NAME SET I_MOD=null WHERE I_MOD = #I_MOD");
        query.setSessionName("work-session");
        query.addArgument("I_MOD");
        
        List args = new ArrayList();
        OdiModel model = (OdiModel)pDescriptorevent.getObject();
        args.add(model.getModelId());
        
        // The two updates touch different tables, so running this one first does not change the
        // result of the second.
        pDescriptorevent.getSession().executeQuery(query, args);
        
        // The query and its argument list are built anew rather than reused, so the second
        // statement declares and receives its own single I_MOD argument.
        query = new DataModifyQuery("UPDATE SNP_MODEL SET I_GENERIC_MODEL=null WHERE I_GENERIC_MODEL = #I_MOD");
        query.setSessionName("work-session");
        query.addArgument("I_MOD");
        
        args = new ArrayList();
        model = (OdiModel)pDescriptorevent.getObject();
        args.add(model.getModelId());
        
        pDescriptorevent.getSession().executeQuery(query, args);
        
    }
}
