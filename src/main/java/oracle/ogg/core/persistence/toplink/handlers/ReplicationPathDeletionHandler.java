/*
 * Before an OggReplicationPath is deleted, issues two UPDATEs through the event's session that set
 * I_REPLICATION_PATH to NULL for rows holding the path's id, first in OGG_PHYSICAL_LINK and then
 * in OGG_REP_PATH_SETTINGS. Both queries share one argument list because each declares the same
 * single argument.
 */
package oracle.ogg.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.ogg.domain.OggReplicationPath;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

public class ReplicationPathDeletionHandler extends DescriptorEventAdapter {
     //---------------------------------------------------------------------
     // METHOD Description:
     //   This method makes sure a deleted replication path is not referenced 
     //   by any physical links or replication path settings anymore.
     //---------------------------------------------------------------------
     public void preDelete(DescriptorEvent pDescriptorEvent) {
         DataModifyQuery dmq = new DataModifyQuery(
             "UPDATE OGG_PHYSICAL_LINK SET I_REPLICATION_PATH=NULL WHERE" + 
             " I_REPLICATION_PATH=#I_REPLICATION_PATH");

         dmq.setSessionName("work-session");
         dmq.addArgument("I_REPLICATION_PATH");
         
         List lParamList = new ArrayList();
         // The path id is the only value; with id 12, rows whose I_REPLICATION_PATH is 12 are
         // cleared in each table.
         lParamList.add(((OggReplicationPath) pDescriptorEvent.getObject())
             .getReplicationPathId());
         
         pDescriptorEvent.getSession().executeQuery(dmq, lParamList);

         // Reassigning dmq builds a fresh query for the second table rather than altering the
         // first, which has already run.
         dmq = new DataModifyQuery(
             "UPDATE OGG_REP_PATH_SETTINGS SET I_REPLICATION_PATH=NULL WHERE" + 
             " I_REPLICATION_PATH=#I_REPLICATION_PATH");

         dmq.setSessionName("work-session");
         dmq.addArgument("I_REPLICATION_PATH");
         
         pDescriptorEvent.getSession().executeQuery(dmq, lParamList);
     }
}
