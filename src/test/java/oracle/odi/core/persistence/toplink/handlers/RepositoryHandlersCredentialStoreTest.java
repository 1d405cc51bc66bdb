package oracle.odi.core.persistence.toplink.handlers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.support.csf.CsfUtils;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiEnterpriseScheduler;
import oracle.odi.domain.util.ObfuscatedString;
import oracle.security.jps.service.ServiceLocator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * RP9: with the credential store in use, passwords move from the repository rows into the store
 * and are read back from it; without it, the scheduler's ciphers stay in the row and are
 * decrypted into its clear-text fields.
 */
class RepositoryHandlersCredentialStoreTest extends RepositoryHandlersTestSupport
{
  @TempDir
  Path mTempDir;

  @AfterEach
  void clearStore()
  {
    System.clearProperty(ServiceLocator.CREDSTORE_FILE_PROPERTY);
  }

  private char[] decrypt(ObfuscatedString pCipher) throws Exception
  {
    return CipherFactory.getCipherFactory(mInstance.getSecurityManager()).getDefaultOdiCipher()
        .decryptPassword(pCipher.toString().toCharArray());
  }

  @Test
  void passwordsMoveIntoTheStoreAndBack() throws Exception
  {
    System.setProperty(ServiceLocator.CREDSTORE_FILE_PROPERTY, new File(mTempDir.toFile(), "cwallet.properties").getPath());
    final OdiDataServer server = new OdiDataServer("scott", encrypt("tiger"));
    final OdiEnterpriseScheduler scheduler = new OdiEnterpriseScheduler(encrypt("design"), encrypt("run"));
    inTransaction(em -> {
      em.persist(server);
      em.persist(scheduler);
    });
    assertEquals("[{PASS=null}]", mMasterJdbc.queryForList("SELECT PASS FROM SNP_DATA_SERVER").toString());
    assertEquals("[{SEC_CREDENTIALS=null, SEC_RT_CREDENTIALS=null}]",
        mMasterJdbc.queryForList("SELECT SEC_CREDENTIALS, SEC_RT_CREDENTIALS FROM SNP_ENT_SCHEDULER").toString());
    String serverKey = CsfUtils.computeDataServerCredentialKey(server.getDataServerId().longValue(), "scott", mMaster);
    assertArrayEquals("tiger".toCharArray(), CsfUtils.getPassword(mMaster, serverKey));

    // read from the rows, not from the cache, in a transaction rolled back: read objects carry the
    // password set when they were built, which a commit would take for a change
    mInstance.getTransactionManager().getOdiEntityManagerFactory().getSession().getIdentityMapAccessor()
        .initializeAllIdentityMaps();
    Object[] read = new TransactionTemplate(mInstance.getTransactionManager()).execute(status -> {
      IOdiEntityManager em = mInstance.getTransactionalEntityManager();
      OdiEnterpriseScheduler readScheduler = em.find(OdiEnterpriseScheduler.class, scheduler.getEnterpriseSchedulerId());
      status.setRollbackOnly();
      return new Object[] { em.find(OdiDataServer.class, server.getDataServerId()).getPassword(),
          readScheduler.getSecurityCredentials_cleartext(), readScheduler.getSecurityRuntimeCredentials() };
    });
    assertArrayEquals("tiger".toCharArray(), decrypt((ObfuscatedString) read[0]));
    assertArrayEquals("design".toCharArray(), (char[]) read[1]);
    assertArrayEquals("run".toCharArray(), decrypt((ObfuscatedString) read[2]));

    inTransaction(em -> {
      em.remove(em.find(OdiDataServer.class, server.getDataServerId()));
      em.remove(em.find(OdiEnterpriseScheduler.class, scheduler.getEnterpriseSchedulerId()));
    });
    assertNull(CsfUtils.getPassword(mMaster, serverKey));
    assertNull(CsfUtils.getPassword(mMaster, CsfUtils.computeEssRuntimeCredentialKey(
        scheduler.getEnterpriseSchedulerId().longValue())));
  }

  @Test
  void withoutTheStoreTheCiphersStayInTheRow() throws Exception
  {
    final OdiEnterpriseScheduler scheduler = new OdiEnterpriseScheduler(encrypt("design"), null);
    inTransaction(em -> em.persist(scheduler));
    assertArrayEquals("design".toCharArray(), decrypt(ObfuscatedString.valueOf(mMasterJdbc.queryForObject(
        "SELECT SEC_CREDENTIALS FROM SNP_ENT_SCHEDULER", String.class))));
    assertArrayEquals("design".toCharArray(), scheduler.getSecurityCredentials_cleartext());
    assertNull(scheduler.getSecurityRuntimeCredentials_cleartext());
  }
}
