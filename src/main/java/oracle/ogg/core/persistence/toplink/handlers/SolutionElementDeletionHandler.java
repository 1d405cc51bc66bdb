/*
 * Before an OggSolutionElement is deleted, runs three UPDATEs through the event's session that
 * null each column holding its id: the source and target columns of OGG_REPLICATION_PATH, then
 * I_SOLUTION_ELEMENT of OGG_PHYSICAL_ELEMENT. All three use the argument name I_SOLUTION_ELEMENT
 * and bind the same id.
 */
package oracle.ogg.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.ogg.domain.OggSolutionElement;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

public class SolutionElementDeletionHandler extends DescriptorEventAdapter {
	 //---------------------------------------------------------------------
	 // METHOD Description:
	 //   This method makes sure a deleted solution element is not referenced 
	 //   by any replication paths or physical elements anymore.
	 //---------------------------------------------------------------------
	
	 public void preDelete(DescriptorEvent pDescriptorEvent) {
		 // The marker name need not match the column name; it only has to match the declared
		 // argument I_SOLUTION_ELEMENT.
		 DataModifyQuery dmq = new DataModifyQuery(
			 "UPDATE OGG_REPLICATION_PATH SET I_SOLUTION_ELEMENT_SOURCE=NULL WHERE" + 
			 " I_SOLUTION_ELEMENT_SOURCE=#I_SOLUTION_ELEMENT");

		 dmq.setSessionName("work-session");
		 dmq.addArgument("I_SOLUTION_ELEMENT");
		 
		 List lParamList = new ArrayList();
		 lParamList.add(((OggSolutionElement) pDescriptorEvent.getObject())
			 .getSolutionElementId());
		 
		 pDescriptorEvent.getSession().executeQuery(dmq, lParamList);

		 // A path whose source and target are both id 9 has both cleared, in two separate
		 // statements.
		 dmq = new DataModifyQuery(
			 "UPDATE OGG_REPLICATION_PATH SET I_SOLUTION_ELEMENT_TARGET=NULL WHERE" + 
			 " I_SOLUTION_ELEMENT_TARGET=#I_SOLUTION_ELEMENT");

		 dmq.setSessionName("work-session");
		 dmq.addArgument("I_SOLUTION_ELEMENT");
		 
		 pDescriptorEvent.getSession().executeQuery(dmq, lParamList);

		 dmq = new DataModifyQuery(
			 "UPDATE OGG_PHYSICAL_ELEMENT SET I_SOLUTION_ELEMENT=NULL WHERE" + 
			 " I_SOLUTION_ELEMENT=#I_SOLUTION_ELEMENT");

		 dmq.setSessionName("work-session");
		 dmq.addArgument("I_SOLUTION_ELEMENT");
		 
		 // This new list holds the same id, so it binds exactly as the list used by the
		 // replication-path updates would.
		 lParamList = new ArrayList();
		 lParamList.add(((OggSolutionElement) pDescriptorEvent.getObject())
			 .getSolutionElementId());
		 
		 pDescriptorEvent.getSession().executeQuery(dmq, lParamList);
	 }
}
