/*
 * Before an OggSchemaName is deleted, clears both sides of OGG_SCHEMA_MAPPING that can point at
 * it: one UPDATE nulls I_SCHEMA_NAME_SOURCE and a second nulls I_SCHEMA_NAME_TARGET, each where
 * the column equals the schema name's id.
 */
package oracle.ogg.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.ogg.domain.OggSchemaName;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

public class SchemaNameDeletionHandler extends DescriptorEventAdapter {
	 //---------------------------------------------------------------------
	 // METHOD Description:
	 //   This method makes sure a deleted schema name is not referenced by 
	 //   any schema mappings anymore.
	 //---------------------------------------------------------------------
	
	 public void preDelete(DescriptorEvent pDescriptorEvent) {
		 DataModifyQuery dmq = new DataModifyQuery(
			 "UPDATE OGG_SCHEMA_MAPPING SET I_SCHEMA_NAME_SOURCE=NULL WHERE" + 
			 " I_SCHEMA_NAME_SOURCE=#I_SCHEMA_NAME_SOURCE");

		 dmq.setSessionName("work-session");
		 dmq.addArgument("I_SCHEMA_NAME_SOURCE");
		 
		 List lParamList = new ArrayList();
		 lParamList.add(((OggSchemaName) pDescriptorEvent.getObject())
			 .getSchemaNameId());
		 
		 pDescriptorEvent.getSession().executeQuery(dmq, lParamList);

		 // A mapping whose source and target are both id 5 ends with both columns NULL after this
		 // second update.
		 dmq = new DataModifyQuery(
			 "UPDATE OGG_SCHEMA_MAPPING SET I_SCHEMA_NAME_TARGET=NULL WHERE" + 
			 " I_SCHEMA_NAME_TARGET=#I_SCHEMA_NAME_TARGET");

		 dmq.setSessionName("work-session");
		 dmq.addArgument("I_SCHEMA_NAME_TARGET");
		 
		 // The list built for the source update is reused; arguments bind by position, so its one
		 // id fills I_SCHEMA_NAME_TARGET even though the argument name differs.
		 pDescriptorEvent.getSession().executeQuery(dmq, lParamList);
	 }
}
