package oracle.ogg.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.ogg.domain.OggMappingDetail;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * Custom event listener for OggMappingDetail domain.
 */
public class MappingDetailDeletionHandler extends DescriptorEventAdapter {
	//---------------------------------------------------------------------
	 // METHOD Description:
	 //   This method makes sure a deleted mapping detail is not referenced 
	 //   by any expression parameters anymore.
	 //---------------------------------------------------------------------
	 public void preDelete(DescriptorEvent pDescriptorEvent) {
		 // Clears references from expression parameters before the detail row is deleted, so the
		 // later DELETE does not hit a foreign key on I_MAPPING_DETAIL_REFERENCE.
		 DataModifyQuery dmq = new DataModifyQuery(
			 "UPDATE OGG_EXPRESSION_PARAMETER SET I_MAPPING_DETAIL_REFERENCE=NULL WHERE" + 
			 " I_MAPPING_DETAIL_REFERENCE=#I_MAPPING_DETAIL_REFERENCE");

		 dmq.setSessionName("work-session");
		 // Argument name must match the #token in the SQL text exactly.
		 dmq.addArgument("I_MAPPING_DETAIL_REFERENCE");
		 
		 List lParamList = new ArrayList();
		 // Arguments bind by position, so this list holds exactly one value, the detail's id.
		 lParamList.add(((OggMappingDetail) pDescriptorEvent.getObject())
			 .getMappingDetailId());
		 
		 pDescriptorEvent.getSession().executeQuery(dmq, lParamList);
	 }
}
