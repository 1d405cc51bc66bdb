/*
 * Persists a data server while auditing is off, then turns auditing on and, each in its own
 * transaction, creates a folder, changes the server's password and deletes the folder. SNP_AUDIT
 * on the master must then hold exactly three records by SUPERVISOR: folder created, folder deleted
 * and server updated. The first persist leaves no record.
 */
package oracle.odi.core.persistence.toplink.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.util.ObfuscatedString;

import org.junit.jupiter.api.Test;

/**
 * Audit records of the creation, update and deletion of audited entities (in the work and
 * the master repository), written only while the instance audits.
 */
class RepositoryHandlersAuditTest extends RepositoryHandlersTestSupport
{
  @Test
  void auditRecordsOnlyWhenAuditingIsOn() throws Exception
  {
    // Created before auditing is turned on, so its creation must not appear in SNP_AUDIT.
    final OdiDataServer server = new OdiDataServer("scott", encrypt("tiger"));
    inTransaction(em -> em.persist(server));

    mInstance.setNeedAudit(true);
    final OdiFolder folder = new OdiFolder("Audited", null);
    inTransaction(em -> em.persist(folder));
    // The new cipher is made outside the transaction lambda.
    final ObfuscatedString changed = encrypt("lion");
    inTransaction(em -> em.find(OdiDataServer.class, server.getDataServerId()).setPassword(changed));
    inTransaction(em -> em.remove(em.find(OdiFolder.class, folder.getFolderId())));

    // Ordering by EVENT_TYPE gives Created, Deleted, Updated; the list of row maps is compared as
    // text.
    assertEquals("[{EVENT_TYPE=Created, ENTITY_NAME=OdiFolder, ENTITY_ID=" + folder.getFolderId()
        + ", USER_NAME=SUPERVISOR}, {EVENT_TYPE=Deleted, ENTITY_NAME=OdiFolder, ENTITY_ID=" + folder.getFolderId()
        + ", USER_NAME=SUPERVISOR}, {EVENT_TYPE=Updated, ENTITY_NAME=OdiDataServer, ENTITY_ID=" + server.getDataServerId()
        + ", USER_NAME=SUPERVISOR}]", mMasterJdbc.queryForList(
        "SELECT EVENT_TYPE, ENTITY_NAME, ENTITY_ID, USER_NAME FROM SNP_AUDIT ORDER BY EVENT_TYPE").toString());
  }
}
