/*
 * Writes an audit record after each insert, update or delete that TopLink reports for the
 * descriptors this handler is registered on. Each record is labelled Created, Updated or Deleted.
 * Every event first asks the security manager's ODI instance whether auditing is needed and
 * returns early if it is not. The auditor and the security manager are created on first use and
 * reused for all later events on this handler instance.
 */
package oracle.odi.core.persistence.toplink.handlers;

import oracle.odi.core.audit.support.OdiAuditor;
import oracle.odi.core.persistence.toplink.support.SecurityHelper;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;

/**
 * The {@code OdiAuditInsertUpdateDeleteHandler} registers the
 * OdiAuditInsertUpdateDeleteHandlers events for TopLink.
 *
 */

public class OdiAuditInsertUpdateDeleteHandler extends DescriptorEventAdapter {
    /**
     * Created on first use by getOdiAuditor and then shared by all three event kinds.
     */
    private OdiAuditor mOdiAuditor = null;
    /**
     * Looked up from the session of the first event that needs it and then kept. Later events
     * reuse it without consulting their own session.
     */
    private oracle.odi.core.security.SecurityManager mSecManager = null;

    public OdiAuditInsertUpdateDeleteHandler() {
        super();
    }

    public void postDelete(DescriptorEvent pDescriptorEvent) {
        auditDeleteEvent(pDescriptorEvent);
    }
    
    public void postUpdate(DescriptorEvent pDescriptorEvent) {
        auditUpdateEvent(pDescriptorEvent);
    }
    
    public void postInsert(DescriptorEvent pDescriptorEvent) {
        auditInsertEvent(pDescriptorEvent);
    }
    
    private void auditInsertEvent(DescriptorEvent pDescriptorEvent) {
        // If the ODI instance reports that no audit is needed, nothing is recorded for this event.
        if (!getSecurityManager(pDescriptorEvent).InternalGetOdiInstance().getNeedAudit()) {
            return;
        }
        String eventType="Created";
        getOdiAuditor().auditEvent(eventType, pDescriptorEvent, getSecurityManager(pDescriptorEvent));
    }
    
    private void auditUpdateEvent(DescriptorEvent pDescriptorEvent) {
        if (!getSecurityManager(pDescriptorEvent).InternalGetOdiInstance().getNeedAudit()) {
           return;
        }
        String eventType="Updated";
        getOdiAuditor().auditEvent(eventType, pDescriptorEvent, getSecurityManager(pDescriptorEvent));
    }

    private void auditDeleteEvent(DescriptorEvent pDescriptorEvent) {
        if (!getSecurityManager(pDescriptorEvent).InternalGetOdiInstance().getNeedAudit()) {
            return;
        }
        String eventType="Deleted";
        getOdiAuditor().auditEvent(eventType, pDescriptorEvent, getSecurityManager(pDescriptorEvent));
    }
    
    /**
     * Synchronized, so concurrent events on one handler create only a single auditor.
     */
    private synchronized OdiAuditor getOdiAuditor() {
        if (mOdiAuditor == null) {
            mOdiAuditor = new OdiAuditor();
        }
        return mOdiAuditor;
    }
    /**
     * Callers invoke this twice per event, once for the audit check and once for the auditor call.
     * Both calls return the same cached manager.
     */
    private oracle.odi.core.security.SecurityManager getSecurityManager(DescriptorEvent pDescriptorEvent) {
        if (mSecManager == null) {
            mSecManager = SecurityHelper.findSecurityManagerFromSession(pDescriptorEvent.getSession());
        }
        return mSecManager;
    }
}
