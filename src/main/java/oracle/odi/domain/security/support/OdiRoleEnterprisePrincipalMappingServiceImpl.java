/*
 * Links enterprise users and roles from the identity store to ODI roles, and removes those links.
 * Mapping by name resolves the identity through ODIJpsHelper and reuses an existing principal row
 * found by GUID, then by unique name. Otherwise it inserts a new row through the master repository
 * connection, and then adds the principal to the role. Unmapping by name finds the principal by
 * unique name, then by plain name, removes it from the role, and deletes the principal row once no
 * role refers to it. Every write uses PROPAGATION_MANDATORY, so callers must already hold an
 * active transaction, which these methods join rather than commit.
 */
package oracle.odi.domain.security.support;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpEntPrincipal;
import com.torrorix.security.DwgSecurityManager;

import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.EnterprisePrincipalIsNotRoleMemberException;
import oracle.odi.core.security.EnterpriseUserOrRoleDoesNotExistException;
import oracle.odi.core.security.InvalidExternalAuthenticationConfigurationException;
import oracle.odi.core.security.internal.ODIJpsHelper;
import oracle.odi.domain.security.IOdiRoleEnterprisePrincipalMappingService;
import oracle.odi.domain.security.OdiEnterprisePrincipal;
import oracle.odi.domain.security.OdiRole;
import oracle.odi.domain.security.finder.IOdiEnterprisePrincipalFinder;
import oracle.odi.domain.util.Assert;
import oracle.security.idm.IMException;
import oracle.security.idm.Identity;
import oracle.security.idm.Role;
import oracle.security.idm.User;

public class OdiRoleEnterprisePrincipalMappingServiceImpl implements IOdiRoleEnterprisePrincipalMappingService
{

  /**
   * Supplies the transactional entity manager and transaction manager that every method uses.
   */
  private OdiInstance odiInstance;

  public OdiRoleEnterprisePrincipalMappingServiceImpl(OdiInstance odiInstance)
  {
    this.odiInstance = odiInstance;
  }

  public void mapEnterprisePrincipalMember(final OdiRole role, final String principalName,
      final OdiEnterprisePrincipal.PrincipalType principalType) throws EnterpriseUserOrRoleDoesNotExistException,
      InvalidExternalAuthenticationConfigurationException
  {
    Assert.notNull(role, "role");
    Assert.notNull(principalName, "principalName");
    Assert.notNull(principalType, "principalType");
    // ENTERPRISE_ROLE names are searched as roles; any other type is searched as an LDAP user.
    final Identity enterpriseIdentity = principalType == OdiEnterprisePrincipal.PrincipalType.ENTERPRISE_ROLE ? ODIJpsHelper
        .searchRole(principalName) : ODIJpsHelper.searchLdapUser(principalName);

    // A name that matches no identity fails here, before anything is read from or written to the
    // repository.
    if (enterpriseIdentity == null)
    {
      throw new EnterpriseUserOrRoleDoesNotExistException(principalName);
    }

    String guid;
    try
    {
      // A failure reading the GUID from the identity store is reported as a configuration problem
      // for this principal name.
      guid = enterpriseIdentity.getGUID();
    }
    catch (IMException nativeException)
    {
      throw new InvalidExternalAuthenticationConfigurationException(principalName, nativeException);
    }

    IOdiEnterprisePrincipalFinder finder = (IOdiEnterprisePrincipalFinder) odiInstance.getTransactionalEntityManager()
        .getFinder(OdiEnterprisePrincipal.class);
    // The lookup tries the GUID first, then the unique name, and a row is inserted only when both
    // miss. Repeated calls for the same identity therefore reuse one principal row.
    OdiEnterprisePrincipal odiEnterprisePrincipal = finder.findByGuid(guid);
    if (odiEnterprisePrincipal == null)
    {
      String uniqueName;
      try
      {
        uniqueName = enterpriseIdentity.getUniqueName();
      }
      catch (IMException e)
      {
        throw new InvalidExternalAuthenticationConfigurationException(principalName, e);
      }
      odiEnterprisePrincipal = finder.findByUniqueName(uniqueName);
      if (odiEnterprisePrincipal == null)
      {
        // The insert runs in the caller's transaction, which must exist, through the master repository
        // connection; then the new row is read back by the unique id it was given.
        ITransactionDefinition transactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
        TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(odiInstance,
            transactionDefinition);
        final String uniqueId = (String) template.execute(new IMasterRepositoryDwgObjectCallback()
        {
          public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
              throws SQLMasterReposException
          {
            SnpEntPrincipal newPrincipal = new SnpEntPrincipal(pSecurityToken);
            newPrincipal.setSecurityConnection(pMasterRepository);
            newPrincipal.setRepositoryConnection(pMasterRepository);
            // The unique id is the GUID, else the unique name, else the name
            String newUniqueId;
            try
            {
              // The first non-null, non-empty value wins. For example, a null GUID with unique
              // name "admins" gives unique id "admins", and when both are null or empty the plain
              // name is used.
              newUniqueId = enterpriseIdentity.getGUID() != null && !enterpriseIdentity.getGUID().isEmpty() ? enterpriseIdentity
                  .getGUID()
                  : (enterpriseIdentity.getUniqueName() != null && !enterpriseIdentity.getUniqueName().isEmpty() ? enterpriseIdentity
                      .getUniqueName()
                      : enterpriseIdentity.getName());
              // Set the new unique id
              newPrincipal.setUniqueId(newUniqueId);

              // The GUID, unique name and name are stored as the identity returns them, including
              // null or empty values.
              newPrincipal.setGuid(enterpriseIdentity.getGUID());

              newPrincipal.setUniqueName(enterpriseIdentity.getUniqueName());

              newPrincipal.setName(enterpriseIdentity.getName());
            }
            catch (IMException nativeException)
            {
              throw new InvalidExternalAuthenticationConfigurationException(principalName, nativeException);
            }

            // Set Type
            String newPrincipalType = null;

            // The type code is "U" for a User and "R" for a Role; an identity that is neither is
            // stored with a null type.
            if (enterpriseIdentity instanceof User)
            {
              newPrincipalType = "U";
            }
            else if (enterpriseIdentity instanceof Role)
            {
              newPrincipalType = "R";
            }
            newPrincipal.setPrincipalType(newPrincipalType);

            try
            {
              // Insert failures, checked or not, reach the caller as a RuntimeException.
              newPrincipal.insert();
            }
            catch (Exception e)
            {
              throw new RuntimeException(e);
            }

            // The id is returned so the inserted row can be read back as an entity after the
            // callback ends.
            return newUniqueId;
          }
        });
        // Reloads the just-inserted row through the finder, using the same unique id that was
        // written, so the role receives a managed entity.
        odiEnterprisePrincipal = finder.findByUniqueId(uniqueId);
      }
    }
    mapEnterprisePrincipalMember(role, odiEnterprisePrincipal);
  }

  /**
   * Adds the principal to the role's enterprise members and merges the role inside the caller's
   * mandatory transaction; the change is saved only when that transaction commits.
   */
  public void mapEnterprisePrincipalMember(final OdiRole role, final OdiEnterprisePrincipal principal)
  {
    Assert.notNull(role, "role");
    Assert.notNull(principal, "principal");

    ITransactionDefinition transactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
    TransactionTemplate template = new TransactionTemplate(this.odiInstance.getTransactionManager(),
        transactionDefinition);
    template.execute(new ITransactionCallback()
    {
      public Object doInTransaction(ITransactionStatus pStatus)
      {
        role.addEnterprisePrincipalMember(principal);
        odiInstance.getTransactionalEntityManager().merge(role);
        return null;
      }
    });

  }

  public void unmapEnterprisePrincipalMember(final OdiRole role, final String principalName)
      throws EnterprisePrincipalIsNotRoleMemberException
  {
    Assert.notNull(role, "role");
    Assert.notNull(principalName, "principalName");
    IOdiEnterprisePrincipalFinder finder = (IOdiEnterprisePrincipalFinder) odiInstance.getTransactionalEntityManager()
        .getFinder(OdiEnterprisePrincipal.class);
    // Only the unique name and then the plain name are tried here, not the GUID. A name found by
    // neither is reported as not being a member of the role.
    OdiEnterprisePrincipal odiEnterprisePrincipal = finder.findByUniqueName(principalName);
    if (odiEnterprisePrincipal == null)
    {
      odiEnterprisePrincipal = finder.findByName(principalName);
      if (odiEnterprisePrincipal == null)
      {
        throw new EnterprisePrincipalIsNotRoleMemberException(principalName, role.getName());
      }
    }
    unmapEnterprisePrincipalMember(role, odiEnterprisePrincipal);
  }

  public void unmapEnterprisePrincipalMember(final OdiRole role, final OdiEnterprisePrincipal principal)
      throws EnterprisePrincipalIsNotRoleMemberException
  {
    Assert.notNull(role, "role");
    Assert.notNull(principal, "principal");
    // A principal that is not currently a member is rejected before any transaction work starts.
    if (!role.getEnterprisePrincipalMembers().contains(principal))
    {
      throw new EnterprisePrincipalIsNotRoleMemberException(principal.getName(), role.getName());
    }

    ITransactionDefinition transactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
    TransactionTemplate template = new TransactionTemplate(this.odiInstance.getTransactionManager(),
        transactionDefinition);
    template.execute(new ITransactionCallback()
    {
      public Object doInTransaction(ITransactionStatus pStatus)
      {
        role.removeEnterprisePrincipalMember(principal);
        odiInstance.getTransactionalEntityManager().merge(role);
        // Need to flush the current session to delete entries from entprincipalmaprole before delete the principal
        odiInstance.getTransactionalEntityManager().flush();
        // The refresh reloads the principal after the flush, so its assigned roles no longer
        // include the role just removed.
        odiInstance.getTransactionalEntityManager().refresh(principal);
        List<OdiRole> assignedOdiRoles = principal.getAssignedOdiRoles();
        // The principal row is deleted only when no role refers to it any more. For example, a
        // principal mapped to two roles and unmapped from one keeps its row.
        if (assignedOdiRoles.size() == 0)
        {
          odiInstance.getTransactionalEntityManager().remove(principal);
        }
        return null;
      }
    });

  }

}
