/*
 * Before an OggMapping is deleted, sets I_COLUMN_MAPPING to NULL on each OGG_TABLE_MAPPING row
 * holding the mapping's id, so no table mapping keeps pointing at the removed row.
 */
package oracle.ogg.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.ogg.domain.OggMapping;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

public class MappingDeletionHandler extends DescriptorEventAdapter {
	 //---------------------------------------------------------------------
	 // METHOD Description:
	 //   This method makes sure a deleted mapping is not referenced by any 
	 //   table mappings anymore.
	 //---------------------------------------------------------------------
	
	 public void preDelete(DescriptorEvent pDescriptorEvent) {
		 // The #I_COLUMN_MAPPING marker takes the one declared argument; with mapping id 7, rows
		 // where I_COLUMN_MAPPING=7 become NULL.
		 DataModifyQuery dmq = new DataModifyQuery(
			 "UPDATE OGG_TABLE_MAPPING SET I_COLUMN_MAPPING=NULL WHERE" + 
			 " I_COLUMN_MAPPING=#I_COLUMN_MAPPING");

		 dmq.setSessionName("work-session");
		 dmq.addArgument("I_COLUMN_MAPPING");
		 
		 List lParamList = new ArrayList();
		 lParamList.add(((OggMapping) pDescriptorEvent.getObject())
			 .getMappingId());
		 
		 pDescriptorEvent.getSession().executeQuery(dmq, lParamList);
	 }
}
