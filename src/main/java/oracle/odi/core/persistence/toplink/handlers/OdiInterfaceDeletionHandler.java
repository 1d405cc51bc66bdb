/*
 * Before an interface row is deleted, removes its ETL-flow diagram rows from SNP_DIAGRAM together
 * with the long-text header rows those diagrams point to. Each step is a native statement bound to
 * the interface id and run on the event's session. The text headers are deleted first, because
 * their ids are found by selecting from SNP_DIAGRAM and cannot be reached once the diagram rows
 * are gone.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.project.OdiInterface;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * The {@code OdiInterfaceDeletionHandler} registers the
 * OdiInterface deletion for TopLink.
 *
 */

public class OdiInterfaceDeletionHandler extends DescriptorEventAdapter {
    /**
     * Session name set on every native query this handler issues.
     */
    protected static final String RUNTIME_SESSION_NAME = "work-session";

    public OdiInterfaceDeletionHandler() {
        super();
    }

    @Override
    public void preDelete(DescriptorEvent pEvent) {
        OdiInterface pop = (OdiInterface)pEvent.getObject();       
        deleteInterfaceChildren(pop, pEvent.getSession());
    }
    
    private void deleteInterfaceChildren(OdiInterface pPop, AbstractSession pSession){
        Number popId = pPop.getInterfaceId();
        deleteDiagram(popId, pSession);
    }
    
    private void deleteDiagram(Number pId, AbstractSession pSession){
        // Two text columns are cleared for each diagram: the description text and the XMI data
        // text.
        deleteLongText(pId, pSession, "SELECT I_TXT_DIAG_DESC FROM SNP_DIAGRAM WHERE I_POP=#I_POP AND DIAG_EXT='etl_flow'");
        deleteLongText(pId, pSession, "SELECT I_TXT_XMI_DATA FROM SNP_DIAGRAM WHERE I_POP=#I_POP AND DIAG_EXT='etl_flow'");
        // Runs last, after both text-header deletes have used these rows to find their ids.
        deleteByPopId(pId, pSession, "DELETE FROM SNP_DIAGRAM WHERE I_POP=#I_POP AND DIAG_EXT='etl_flow'");
    }
    
    private void deleteLongText(Number pId, AbstractSession pSession, String inSelectStatement){
        // Wraps the select as a subquery, as in DELETE FROM SNP_TXT_HEADER WHERE I_TXT IN (SELECT
        // I_TXT_DIAG_DESC FROM SNP_DIAGRAM WHERE ...). The #I_POP placeholder inside the subquery
        // is still bound by deleteByPopId.
        String deleteStatement=new StringBuffer("DELETE FROM SNP_TXT_HEADER WHERE I_TXT IN (")
            .append(inSelectStatement)
            .append(")")
            .toString();
        deleteByPopId(pId, pSession, deleteStatement);
    }
    
    private void deleteByPopId(Number pPopId, AbstractSession pSession, String pDeleteStatement){
        DataModifyQuery query = new DataModifyQuery(pDeleteStatement);
        query.setSessionName(RUNTIME_SESSION_NAME);
        // Any statement passed here must use #I_POP as its only placeholder, since only that
        // argument is declared.
        query.addArgument("I_POP");
        List<Number> args = new ArrayList<Number>();
        args.add(pPopId);
        pSession.executeQuery(query, args);
    }
}
