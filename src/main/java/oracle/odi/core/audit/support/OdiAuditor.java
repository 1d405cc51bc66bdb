package oracle.odi.core.audit.support;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import oracle.odi.core.security.SecurityManager;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * Writes the audit records of the repository: one row of SNP_AUDIT in the master repository per
 * event, in the transaction that raised it, with the event type, the entity (alias and primary
 * key), the user and the time.
 */
public class OdiAuditor
{
  public OdiAuditor()
  {
  }

  /**
   * @param pEventType "Created", "Updated" or "Deleted"
   * @param pEvent the event of the entity
   * @param pSecurityManager the security manager whose user made the change
   */
  public void auditEvent(String pEventType, DescriptorEvent pEvent, SecurityManager pSecurityManager)
  {
    DataModifyQuery query = new DataModifyQuery(
        "INSERT INTO SNP_AUDIT (EVENT_TYPE, ENTITY_NAME, ENTITY_ID, USER_NAME, EVENT_DATE)"
            + " VALUES (#EVENT_TYPE, #ENTITY_NAME, #ENTITY_ID, #USER_NAME, #EVENT_DATE)");
    // The session name routes the insert to the broker's master session. It must stay equal to
    // JpaOdiEntityManagerFactory.MASTER_SESSION.
    query.setSessionName("master-session");
    query.setShouldBindAllParameters(true);
    // Arguments bind by position: the order of these names must match the order of the values
    // added to args below.
    query.addArgument("EVENT_TYPE");
    query.addArgument("ENTITY_NAME");
    query.addArgument("ENTITY_ID");
    query.addArgument("USER_NAME");
    query.addArgument("EVENT_DATE");
    List<Object> args = new ArrayList<Object>();
    args.add(pEventType);
    args.add(pEvent.getDescriptor().getAlias());
    // The key is stored as text through String.valueOf, whatever type the object builder returns
    // for it.
    args.add(String.valueOf(pEvent.getDescriptor().getObjectBuilder()
        .extractPrimaryKeyFromObject(pEvent.getObject(), pEvent.getSession())));
    args.add(pSecurityManager.getCurrentAuthentication().getUserName());
    args.add(new Timestamp(System.currentTimeMillis()));
    // Run on the event's own session, so the row commits or rolls back with the change it records.
    pEvent.getSession().executeQuery(query, args);
  }
}
