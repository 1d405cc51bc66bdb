/*
 * Maps identity-store users and roles to the repository roles DESIGNER and OPERATOR, which are
 * inserted directly into a fresh master, and later unmaps them. inTransaction runs each step in
 * its own transaction with both roles loaded; when the step fails it marks the transaction
 * rollback-only and rethrows the exception after the transaction ends. The checks read two tables
 * through JDBC: one row per principal in SNP_ENT_PRINCIPAL and one row per role mapping in
 * SNP_ENT_PRINCIPAL_MAP_ROLE. A principal's row goes away only when its last mapping is removed.
 */
package oracle.odi.domain.security.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.RepositoryCoreTestSupport;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.EnterprisePrincipalIsNotRoleMemberException;
import oracle.odi.core.security.EnterpriseUserOrRoleDoesNotExistException;
import oracle.odi.domain.security.OdiEnterprisePrincipal.PrincipalType;
import oracle.odi.domain.security.OdiRole;
import oracle.security.jps.JpsContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Users and roles of the identity store mapped to the roles DESIGNER and OPERATOR, and
 * unmapped, each step in a transaction of the caller.
 */
class DomainServicesRoleMappingTest
{
  private OdiInstance mInstance;
  private JdbcTemplate mJdbc;
  private OdiRoleEnterprisePrincipalMappingServiceImpl mService;

  /** A step of the test on the roles DESIGNER and OPERATOR, loaded in its transaction. */
  private interface Step
  {
    /**
     * Declares Exception so that step lambdas can call service methods that throw checked
     * exceptions.
     */
    void run(OdiRole pDesigner, OdiRole pOperator) throws Exception;
  }

  @BeforeEach
  void start(@TempDir Path pDir) throws IOException
  {
    Path store = pDir.resolve("idstore.properties");
    // One user and one role have a GUID and one of each has an empty GUID; the tables show the
    // latter stored under their distinguished name as unique id.
    Files.write(store, Arrays.asList("user/carol=9A0C-77/cn=carol,ou=people", "user/dan=/cn=dan,ou=people",
        "role/Operators=R-1/cn=Operators,ou=groups", "role/Plain=/cn=Plain,ou=groups"));
    System.setProperty(JpsContext.IDSTORE_FILE_PROPERTY, store.toString());
    DataSource master = RepositoryCoreTestSupport.createMaster(1);
    mJdbc = new JdbcTemplate(master);
    // Ids 1 and 2 are the ones inTransaction loads as DESIGNER and OPERATOR.
    mJdbc.update("INSERT INTO SNP_ROLE (I_ROLE, ROLE_NAME) VALUES (1, 'DESIGNER')");
    mJdbc.update("INSERT INTO SNP_ROLE (I_ROLE, ROLE_NAME) VALUES (2, 'OPERATOR')");
    mInstance = RepositoryCoreTestSupport.login(master, RepositoryCoreTestSupport.createRepository("schema/work.sql"));
    mService = new OdiRoleEnterprisePrincipalMappingServiceImpl(mInstance);
  }

  @AfterEach
  void stop()
  {
    mInstance.close();
    System.clearProperty(JpsContext.IDSTORE_FILE_PROPERTY);
  }

  private void inTransaction(final Step pStep) throws Exception
  {
    // execute returns whatever the callback returns, here null on success or the caught exception,
    // so the cast holds in both cases.
    Exception failure = (Exception) new TransactionTemplate(mInstance.getTransactionManager(),
        new DefaultTransactionDefinition(DefaultTransactionDefinition.PROPAGATION_REQUIRED)).execute(new ITransactionCallback()
    {
      public Object doInTransaction(ITransactionStatus pStatus)
      {
        try
        {
          pStep.run(mInstance.getTransactionalEntityManager().find(OdiRole.class, 1L),
              mInstance.getTransactionalEntityManager().find(OdiRole.class, 2L));
          return null;
        }
        catch (Exception e)
        {
          // doInTransaction declares no checked exceptions, so a failure is returned instead of
          // thrown, and its writes are rolled back.
          pStatus.setRollbackOnly();
          return e;
        }
      }
    });
    if (failure != null)
    {
      // Rethrown only after the template has finished, so assertThrows sees the service's own
      // exception.
      throw failure;
    }
  }

  private List<String> rows(String pSql)
  {
    return mJdbc.queryForList(pSql, String.class);
  }

  @Test
  void mapAndUnmapDirectoryPrincipals() throws Exception
  {
    // Three mappings in one transaction: a user and a role to DESIGNER, and a user with an empty
    // GUID to OPERATOR.
    inTransaction((designer, operator) -> {
      mService.mapEnterprisePrincipalMember(designer, "carol", PrincipalType.ENTERPRISE_USER);
      mService.mapEnterprisePrincipalMember(designer, "Operators", PrincipalType.ENTERPRISE_ROLE);
      mService.mapEnterprisePrincipalMember(operator, "dan", PrincipalType.ENTERPRISE_USER);
    });
    // a second mapping of carol finds her principal by GUID; an empty GUID (dan's) finds no other principal
    inTransaction((designer, operator) -> mService.mapEnterprisePrincipalMember(operator, "carol", PrincipalType.ENTERPRISE_USER));
    inTransaction((designer, operator) -> mService.mapEnterprisePrincipalMember(operator, "Plain", PrincipalType.ENTERPRISE_ROLE));
    // Five mappings leave four principals, because the user mapped to both roles has a single row
    // keyed by its GUID.
    assertEquals(Arrays.asList("9A0C-77 U carol", "R-1 R Operators", "cn=Plain,ou=groups R Plain", "cn=dan,ou=people U dan"),
        rows("SELECT UNIQUE_ID || ' ' || PRINCIPAL_TYPE || ' ' || PRINCIPAL_NAME FROM SNP_ENT_PRINCIPAL ORDER BY UNIQUE_ID"));
    assertEquals(Arrays.asList("1 9A0C-77", "1 R-1", "2 9A0C-77", "2 cn=Plain,ou=groups", "2 cn=dan,ou=people"),
        rows("SELECT I_ROLE || ' ' || UNIQUE_ID FROM SNP_ENT_PRINCIPAL_MAP_ROLE ORDER BY I_ROLE, UNIQUE_ID"));

    // carol loses one role and keeps her principal, then the last one and loses it
    inTransaction((designer, operator) -> mService.unmapEnterprisePrincipalMember(designer, "cn=carol,ou=people"));
    // Unmapping by distinguished name reaches the principal stored under its GUID, whose row stays
    // because it is still mapped to OPERATOR.
    assertEquals(Arrays.asList("9A0C-77", "R-1", "cn=Plain,ou=groups", "cn=dan,ou=people"), rows("SELECT UNIQUE_ID FROM SNP_ENT_PRINCIPAL ORDER BY UNIQUE_ID"));
    // Unmapping by name removes its last mapping, and with it the principal row.
    inTransaction((designer, operator) -> mService.unmapEnterprisePrincipalMember(operator, "carol"));
    assertEquals(Arrays.asList("R-1", "cn=Plain,ou=groups", "cn=dan,ou=people"), rows("SELECT UNIQUE_ID FROM SNP_ENT_PRINCIPAL ORDER BY UNIQUE_ID"));
    // The mappings of the other principals are left untouched.
    assertEquals(Arrays.asList("1 R-1", "2 cn=Plain,ou=groups", "2 cn=dan,ou=people"),
        rows("SELECT I_ROLE || ' ' || UNIQUE_ID FROM SNP_ENT_PRINCIPAL_MAP_ROLE ORDER BY I_ROLE, UNIQUE_ID"));
  }

  @Test
  void refusals() throws Exception
  {
    // The only mapping that should remain at the end of this test.
    inTransaction((designer, operator) -> mService.mapEnterprisePrincipalMember(designer, "Operators", PrincipalType.ENTERPRISE_ROLE));
    // The name is missing from the store file, and the message quotes it.
    assertEquals("No user or role mallory in the identity store", assertThrows(EnterpriseUserOrRoleDoesNotExistException.class,
        () -> inTransaction((designer, operator) -> mService.mapEnterprisePrincipalMember(designer, "mallory",
            PrincipalType.ENTERPRISE_USER))).getMessage());
    // a role of the store is not found as a user
    assertThrows(EnterpriseUserOrRoleDoesNotExistException.class, () -> inTransaction((designer, operator) -> mService
        .mapEnterprisePrincipalMember(designer, "Operators", PrincipalType.ENTERPRISE_USER)));
    // The user exists in the store but was never mapped to OPERATOR in this test.
    assertEquals("carol is not a member of the role OPERATOR", assertThrows(EnterprisePrincipalIsNotRoleMemberException.class,
        () -> inTransaction((designer, operator) -> mService.unmapEnterprisePrincipalMember(operator, "carol"))).getMessage());
    // A principal of another role is not unmapped, nor removed
    assertEquals("Operators is not a member of the role OPERATOR", assertThrows(EnterprisePrincipalIsNotRoleMemberException.class,
        () -> inTransaction((designer, operator) -> mService.unmapEnterprisePrincipalMember(operator, "Operators"))).getMessage());
    // No refused step added or removed a mapping.
    assertEquals(Arrays.asList("1 R-1"), rows("SELECT I_ROLE || ' ' || UNIQUE_ID FROM SNP_ENT_PRINCIPAL_MAP_ROLE"));
  }
}
