/*
 * Before each test, writes an identity-store file into a temporary folder, points the store
 * property at it, creates a fresh master and work repository and logs in as the supervisor; after
 * each test it closes that instance and clears the property. The tests create users through the
 * creation service: one with a password, and one taken from the store after the master is switched
 * to external authentication. Each refusal case checks the exception type and exact message, and
 * then the user count in SNP_USER.
 */
package oracle.odi.domain.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.RepositoryCoreTestSupport;
import oracle.odi.core.security.OdiSecurityException;
import oracle.odi.core.security.PermissionDeniedException;
import oracle.security.jps.JpsContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Users created by a supervisor through the service, with a password or from the identity
 * store, and the refusals.
 */
class DomainServicesUserCreationTest
{
  private DataSource mMaster;
  private DataSource mWork;
  private OdiInstance mInstance;

  @BeforeEach
  void start(@TempDir Path pDir) throws IOException
  {
    Path store = pDir.resolve("idstore.properties");
    // Each entry puts type and name before '=', then the GUID and the distinguished name; the
    // directory test expects the GUID part to be stored.
    Files.write(store, Arrays.asList("user/carol=9A0C-77/cn=carol,ou=people", "role/Operators=R-1/cn=Operators,ou=groups"));
    // A JVM-wide property, so stop clears it to keep it from reaching later tests.
    System.setProperty(JpsContext.IDSTORE_FILE_PROPERTY, store.toString());
    mMaster = RepositoryCoreTestSupport.createMaster(1);
    mWork = RepositoryCoreTestSupport.createRepository("schema/work.sql");
    // The supervisor instance every service call in these tests runs under.
    mInstance = login("SUPERVISOR", RepositoryCoreTestSupport.PASSWORD);
  }

  @AfterEach
  void stop()
  {
    mInstance.close();
    System.clearProperty(JpsContext.IDSTORE_FILE_PROPERTY);
  }

  private OdiInstance login(String pUser, String pPassword)
  {
    // Each call opens a new instance on the same data sources; callers close what they open.
    return new OdiInstance(mMaster, mWork, pUser, pPassword.toCharArray());
  }

  @Test
  void createdUserLogsIn()
  {
    OdiUser user = new OdiUserCreationServiceImpl(mInstance).createOdiUser("DAVE", "d4ve!".toCharArray(), false, null);
    assertEquals("DAVE", user.getName());
    OdiInstance dave = login("DAVE", "d4ve!");
    try
    {
      assertFalse(dave.getSecurityManager().getCurrentAuthentication().isSupervisor());
      // Read straight from the master table to check the stored row, not the service's view of it.
      assertEquals("ODI", new JdbcTemplate(mMaster).queryForObject("SELECT USER_COMMUNITY FROM SNP_USER WHERE WUSER_NAME = 'DAVE'",
          String.class));
    }
    finally
    {
      dave.close();
    }
    // A wrong password fails while the instance is being built, so there is nothing to close.
    assertThrows(OdiSecurityException.class, () -> login("DAVE", "wrong"));
  }

  @Test
  void directoryUserIsCreatedWithItsGuid()
  {
    // External authentication must be on before creating a user without a password; the refusal
    // case shows the message when it is off.
    new JdbcTemplate(mMaster).update("UPDATE SNP_LOC_REP SET IND_EXT_AUTH = '1'");
    new OdiUserCreationServiceImpl(mInstance).createOdiUser("carol", true, null);
    Map<String, Object> row = new JdbcTemplate(mMaster).queryForMap(
        "SELECT GUID_EXTERNAL, IND_SUPERVISOR, PASS FROM SNP_USER WHERE WUSER_NAME = 'carol'");
    assertEquals("9A0C-77", row.get("GUID_EXTERNAL"));
    // The true passed to createOdiUser shows up as supervisor flag '1', and no password is stored
    // for a store user.
    assertEquals("1", row.get("IND_SUPERVISOR"));
    assertEquals(null, row.get("PASS"));
  }

  static Stream<Arguments> refusals()
  {
    // Each case gives a display name, the expected exception type, its exact message and the
    // action run on this test.
    return Stream.of(
        Arguments.of("non-supervisor", PermissionDeniedException.class, "Only a supervisor can create users.",
            (Consumer<DomainServicesUserCreationTest>) t -> {
              // A user is created first so that a non-supervisor can log in, which leaves two
              // users when the refusal comes.
              new OdiUserCreationServiceImpl(t.mInstance).createOdiUser("ERIN", "x".toCharArray(), false, null);
              OdiInstance erin = t.login("ERIN", "x");
              try
              {
                new OdiUserCreationServiceImpl(erin).createOdiUser("FRANK", "y".toCharArray(), false, null);
              }
              finally
              {
                erin.close();
              }
            }),
        Arguments.of("replication user outside the replication view", IllegalArgumentException.class,
            "The expression must be false",
            (Consumer<DomainServicesUserCreationTest>) t -> new OdiUserCreationServiceImpl(t.mInstance)
                .createOggUser("GG", "x".toCharArray(), false, null)),
        Arguments.of("directory user, internal authentication", RuntimeException.class,
            "The repository must be in external Ldap authentication mode to invoke this API. But it is in internal authentication mode.",
            (Consumer<DomainServicesUserCreationTest>) t -> new OdiUserCreationServiceImpl(t.mInstance)
                .createOdiUser("carol", false, null)),
        Arguments.of("unknown directory user", IllegalArgumentException.class, "ldapUser must not be null",
            (Consumer<DomainServicesUserCreationTest>) t -> {
              // External mode is switched on so the call gets as far as the store lookup, where
              // the name is missing from the file.
              new JdbcTemplate(t.mMaster).update("UPDATE SNP_LOC_REP SET IND_EXT_AUTH = '1'");
              new OdiUserCreationServiceImpl(t.mInstance).createOdiUser("mallory", false, null);
            }));
  }

  @ParameterizedTest(name = "{0}")
  @MethodSource("refusals")
  void refused(String pName, Class<? extends RuntimeException> pException, String pMessage,
      Consumer<DomainServicesUserCreationTest> pCreation)
  {
    assertEquals(pMessage, assertThrows(pException, () -> pCreation.accept(this)).getMessage());
    // A fresh master holds only the supervisor, so one user remains after a refusal, or two in the
    // non-supervisor case because of the user created before it.
    assertEquals(Integer.valueOf(pName.equals("non-supervisor") ? 2 : 1),
        new JdbcTemplate(mMaster).queryForObject("SELECT COUNT(*) FROM SNP_USER", Integer.class));
  }
}
