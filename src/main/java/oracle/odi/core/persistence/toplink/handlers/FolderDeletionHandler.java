/*
 * Before a folder row is deleted, clears the parent-folder column of its child folders with one
 * SQL update on the work session, so no child row still points at the deleted folder.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.project.OdiFolder;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

public class FolderDeletionHandler
	extends DescriptorEventAdapter
{

  @Override
  public void preDelete(final DescriptorEvent pDescriptorevent)
  {
    // #I_FOLDER is filled from the argument added below, matched by position to the parameter
    // list.
    final DataModifyQuery dataModifyQuery =
      new DataModifyQuery("UPDATE SNP_FOLDER SET PAR_I_FOLDER=NULL WHERE PAR_I_FOLDER=#I_FOLDER");

    dataModifyQuery.setSessionName("work-session");
    dataModifyQuery.addArgument("I_FOLDER");

    final List params = new ArrayList();
    // The event object must be an OdiFolder; its id becomes I_FOLDER.
    params.add(((OdiFolder)pDescriptorevent.getObject()).getFolderId());

    pDescriptorevent.getSession().executeQuery(dataModifyQuery,params);
  }
  
  
}
