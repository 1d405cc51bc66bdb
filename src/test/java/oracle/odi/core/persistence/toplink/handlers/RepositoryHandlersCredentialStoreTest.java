/*
 * Sets the credential store file through a system property, in a JUnit temporary directory, and
 * clears the property after each test. With the store, persisting a data server and a scheduler
 * leaves their password columns NULL. The server password goes into the store under a key computed
 * from the server's ID, user name and master DataSource. The first test then checks unchanged
 * commits, changes, reads by this and a second instance, and deletion against the store. The
 * second test covers a scheduler without design-time credentials. The third runs without the
 * property: the scheduler's cipher stays in its row and the entity exposes its clear text.
 */
package oracle.odi.core.persistence.toplink.handlers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.RepositoryCoreTestSupport;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.support.csf.CsfUtils;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiEnterpriseScheduler;
import oracle.odi.domain.util.ObfuscatedString;
import oracle.security.jps.service.ServiceLocator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * With the credential store in use, passwords move from the repository rows into the store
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
    // The property is JVM-wide, so it is cleared for later tests that must run without a store.
    System.clearProperty(ServiceLocator.CREDSTORE_FILE_PROPERTY);
  }

  private char[] decrypt(OdiInstance pInstance, ObfuscatedString pCipher) throws Exception
  {
    // Decrypts a cipher with the instance's default cipher, so the tests can compare clear text.
    return CipherFactory.getCipherFactory(pInstance.getSecurityManager()).getDefaultOdiCipher()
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
    // The server's password is no longer in its row.
    assertEquals("[{PASS=null}]", mMasterJdbc.queryForList("SELECT PASS FROM SNP_DATA_SERVER").toString());
    // Both scheduler credential columns are NULL too.
    assertEquals("[{SEC_CREDENTIALS=null, SEC_RT_CREDENTIALS=null}]",
        mMasterJdbc.queryForList("SELECT SEC_CREDENTIALS, SEC_RT_CREDENTIALS FROM SNP_ENT_SCHEDULER").toString());
    // The same key is used for the later checks, after the change and after the deletion.
    String serverKey = CsfUtils.computeDataServerCredentialKey(server.getDataServerId().longValue(), "scott", mMaster);
    assertArrayEquals("tiger".toCharArray(), CsfUtils.getPassword(mMaster, serverKey));

    // read and committed unchanged twice, then changed: each transaction builds its objects
    // through postBuild, so none is written with a blank password
    for (int i = 0; i < 2; i++)
    {
      inTransaction(em -> {
        em.find(OdiDataServer.class, server.getDataServerId());
        em.find(OdiEnterpriseScheduler.class, scheduler.getEnterpriseSchedulerId());
      });
      // A commit of an object read without its password would show up here or in the store check
      // that follows, on either round.
      assertEquals("[{PASS=null}]", mMasterJdbc.queryForList("SELECT PASS FROM SNP_DATA_SERVER").toString());
      assertArrayEquals("tiger".toCharArray(), CsfUtils.getPassword(mMaster, serverKey));
    }
    inTransaction(em -> {
      try
      {
        em.find(OdiDataServer.class, server.getDataServerId()).setPassword(encrypt("lion"));
        OdiEnterpriseScheduler readScheduler = em.find(OdiEnterpriseScheduler.class, scheduler.getEnterpriseSchedulerId());
        readScheduler.setSecurityCredentials(encrypt("plan"));
        readScheduler.setSecurityRuntimeCredentials(encrypt("exec"));
      }
      catch (Exception e)
      {
        throw new IllegalStateException(e);
      }
    });
    assertEquals("[{PASS=null}]", mMasterJdbc.queryForList("SELECT PASS FROM SNP_DATA_SERVER").toString());
    // The store now holds the new password under the unchanged key, and the row is still NULL.
    assertArrayEquals("lion".toCharArray(), CsfUtils.getPassword(mMaster, serverKey));
    // A second login on the same repositories, closed in the finally block whatever the assertions
    // do.
    OdiInstance other = RepositoryCoreTestSupport.login(mMaster, mWork);
    try
    {
      // a fresh read of this instance and of a new one
      for (OdiInstance instance : Arrays.asList(mInstance, other))
      {
        Object[] read = RepositoryCoreTestSupport.inTransaction(instance, em -> {
          OdiEnterpriseScheduler readScheduler = em.find(OdiEnterpriseScheduler.class, scheduler.getEnterpriseSchedulerId());
          // The three values come back in different forms: the server password and the runtime
          // credentials as ciphers, decrypted below with that instance's cipher, and the design
          // credentials as clear text.
          return new Object[] { em.find(OdiDataServer.class, server.getDataServerId()).getPassword(),
              readScheduler.getSecurityCredentials_cleartext(), readScheduler.getSecurityRuntimeCredentials() };
        });
        assertArrayEquals("lion".toCharArray(), decrypt(instance, (ObfuscatedString) read[0]));
        assertArrayEquals("plan".toCharArray(), (char[]) read[1]);
        assertArrayEquals("exec".toCharArray(), decrypt(instance, (ObfuscatedString) read[2]));
      }
    }
    finally
    {
      other.close();
    }

    inTransaction(em -> {
      em.remove(em.find(OdiDataServer.class, server.getDataServerId()));
      em.remove(em.find(OdiEnterpriseScheduler.class, scheduler.getEnterpriseSchedulerId()));
    });
    // Removing the server removes its store entry.
    assertNull(CsfUtils.getPassword(mMaster, serverKey));
    // Removing the scheduler removes its runtime entry, found by a key computed from its ID.
    assertNull(CsfUtils.getPassword(mMaster, CsfUtils.computeEssRuntimeCredentialKey(
        scheduler.getEnterpriseSchedulerId().longValue())));
  }

  @Test
  void aSchedulerWithoutDesignTimeCredentialsIsReadBack() throws Exception
  {
    System.setProperty(ServiceLocator.CREDSTORE_FILE_PROPERTY, new File(mTempDir.toFile(), "cwallet.properties").getPath());
    // Only runtime credentials are given.
    final OdiEnterpriseScheduler scheduler = new OdiEnterpriseScheduler(null, encrypt("run"));
    inTransaction(em -> em.persist(scheduler));
    Object[] read = RepositoryCoreTestSupport.inTransaction(mInstance, em -> {
      OdiEnterpriseScheduler readScheduler = em.find(OdiEnterpriseScheduler.class, scheduler.getEnterpriseSchedulerId());
      return new Object[] { readScheduler.getSecurityCredentials(), readScheduler.getSecurityRuntimeCredentials_cleartext() };
    });
    // Missing design-time credentials read back as null, while the runtime ones come back as clear
    // text.
    assertNull(read[0]);
    assertArrayEquals("run".toCharArray(), (char[]) read[1]);
  }

  @Test
  void withoutTheStoreTheCiphersStayInTheRow() throws Exception
  {
    // No store property is set here, and @AfterEach has cleared any earlier one.
    final OdiEnterpriseScheduler scheduler = new OdiEnterpriseScheduler(encrypt("design"), null);
    inTransaction(em -> em.persist(scheduler));
    // The row holds the cipher as text, and decrypting it gives the original password.
    assertArrayEquals("design".toCharArray(), decrypt(mInstance, ObfuscatedString.valueOf(mMasterJdbc.queryForObject(
        "SELECT SEC_CREDENTIALS FROM SNP_ENT_SCHEDULER", String.class))));
    // After the persist, the same object has its clear-text field filled, and the absent runtime
    // credentials stay null.
    assertArrayEquals("design".toCharArray(), scheduler.getSecurityCredentials_cleartext());
    assertNull(scheduler.getSecurityRuntimeCredentials_cleartext());
  }
}
