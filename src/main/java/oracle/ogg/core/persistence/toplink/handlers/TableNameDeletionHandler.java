/*
 * Before an OggTableName is deleted, clears I_TABLE_NAME_SOURCE and then I_TABLE_NAME_TARGET in
 * OGG_TABLE_MAPPING wherever they hold the table name's id, using two UPDATEs through the event's
 * session.
 */
package oracle.ogg.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.ogg.domain.OggTableName;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

public class TableNameDeletionHandler extends DescriptorEventAdapter {
	 //---------------------------------------------------------------------
	 // METHOD Description:
	 //   This method makes sure a deleted table name is not referenced by 
	 //   any table mappings anymore.
	 //---------------------------------------------------------------------
	
	 public void preDelete(DescriptorEvent pDescriptorEvent) {
		 DataModifyQuery dmq = new DataModifyQuery(
			 "UPDATE OGG_TABLE_MAPPING SET I_TABLE_NAME_SOURCE=NULL WHERE" + 
			 " I_TABLE_NAME_SOURCE=#I_TABLE_NAME_SOURCE");

		 dmq.setSessionName("work-session");
		 dmq.addArgument("I_TABLE_NAME_SOURCE");
		 
		 List lParamList = new ArrayList();
		 // The id is the single positional value for the first query's declared argument.
		 lParamList.add(((OggTableName) pDescriptorEvent.getObject())
			 .getTableNameId());
		 
		 pDescriptorEvent.getSession().executeQuery(dmq, lParamList);

		 dmq = new DataModifyQuery(
			 "UPDATE OGG_TABLE_MAPPING SET I_TABLE_NAME_TARGET=NULL WHERE" + 
			 " I_TABLE_NAME_TARGET=#I_TABLE_NAME_TARGET");

		 dmq.setSessionName("work-session");
		 dmq.addArgument("I_TABLE_NAME_TARGET");
		 
		 // The same list fills I_TABLE_NAME_TARGET by position; with id 3, a mapping from table 3
		 // to table 3 loses both references.
		 pDescriptorEvent.getSession().executeQuery(dmq, lParamList);
	 }
}
