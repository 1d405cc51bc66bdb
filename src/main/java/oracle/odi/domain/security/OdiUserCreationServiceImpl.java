/*
 * Creates ODI user entities for a supervisor session, either with a repository password or linked
 * to an LDAP user by GUID. Both password-based entry points pass a fixed community flag into
 * internalCreateOdiUser. That method checks the flag against OdiInstance.useOGGView() and persists
 * the user in its own new transaction. It then sets the password through the security manager and,
 * if that throws, deletes the user in a second new transaction and rethrows. The LDAP variant
 * requires LDAP authentication mode, reads the user's GUID and persists the user without setting a
 * password.
 */
package oracle.odi.domain.security;

import java.util.Date;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.PermissionDeniedException;
import oracle.odi.core.security.internal.ODIJpsHelper;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.util.Assert;
import oracle.odi.internal.util.OdiLogger;
import oracle.security.idm.User;

/**
 *
 * Internal implementation of the IOdiUserCreationService interface.
 *
 */
public class OdiUserCreationServiceImpl implements IOdiUserCreationService
{
  /**
   * Current ODI instance
   */
  private OdiInstance odiInstance;

  private static final OdiLogger LOGGER = OdiLogger.getLogger(OdiUserCreationServiceImpl.class);

  /**
   * Creates a new instance of OdiUserCreationServiceImpl that uses the provided ODI instance internally.
   *
   * @param odiInstance The current ODI instance.
   */
  public OdiUserCreationServiceImpl(OdiInstance odiInstance)
  {
    this.odiInstance = odiInstance;
  }

  /**
   * {@inheritDoc}
   */
  public OdiUser createOdiUser(final String userName, final char[] password, final boolean isSupervisor,
      final Date accountExpirationDate)
  {
    // Fixed to false, so the mode check in internalCreateOdiUser rejects this call whenever
    // useOGGView() is true.
    boolean isOggUser = false;
    return internalCreateOdiUser(userName,  password,  isSupervisor,
        accountExpirationDate,  isOggUser);
  }

  private OdiUser internalCreateOdiUser(final String userName, final char[] password, final boolean isSupervisor,
           final Date accountExpirationDate,final boolean isOggUser)
  {
    // The flag must match the global view mode: OGG users are accepted only when useOGGView() is
    // true and ODI users only when it is false.
    if (OdiInstance.useOGGView())
    {
      Assert.isTrue(isOggUser);
    }
    else
    {
      Assert.isFalse(isOggUser);
    }
    // Check preconditions
    Assert.notNull(userName, "userName");
    Assert.notNull(password, "password");
    // The community defaults to ODI_USER and is switched to OGG_USER for OGG callers.
    OdiPrincipal.UserCommunity community = OdiPrincipal.UserCommunity.ODI_USER;
    if (isOggUser)
    {
      community = OdiPrincipal.UserCommunity.OGG_USER;
    }
    // community is reassigned above, so this final copy is what the anonymous callback captures.
    final OdiPrincipal.UserCommunity userCommunity = community;
    // Check the current session is SUPERVISOR, else we cannot create a user
    Authentication auth =  this.odiInstance.getSecurityManager().getCurrentAuthentication();
    // A null authentication is handled like a non-supervisor session and ends in
    // PermissionDeniedException.
    if (auth != null && auth.isSupervisor())
    {
      // Create a new user in a transaction
      LOGGER.debug("Create new user {0}", userName);
      // With REQUIRES_NEW the user row is committed when execute returns, independently of any
      // caller transaction. The password step can therefore find it by name, and a later failure
      // cannot roll it back, which is why the catch below removes it explicitly.
      ITransactionDefinition transactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW);
      TransactionTemplate template = new TransactionTemplate(this.odiInstance.getTransactionManager(),
                                                             transactionDefinition);
      OdiUser result = (OdiUser)template.execute(new ITransactionCallback()
      {
        public Object doInTransaction(ITransactionStatus pStatus)
        {
          // Create the new user
          OdiUser newUser = new OdiUser(userName, isSupervisor, accountExpirationDate);
          newUser.setUserCommunity(userCommunity);
          IOdiEntityManager entityManager = OdiUserCreationServiceImpl.this.odiInstance.getTransactionalEntityManager();
          entityManager.persist(newUser);
          return newUser;
        }
      });
      try
      {
        // Sets the password for the created user
        LOGGER.debug("Set new password for user {0}", userName);
        // The password is set by user name through the security manager, after the user row
        // exists, and not on the entity itself.
        this.odiInstance.getSecurityManager().setPassword(userName, password);
        return result;
      }
      catch(RuntimeException ex)
      {
        LOGGER.debug("Exception during password set");
        // Removes the user created without a password
        TransactionTemplate removeTemplate = new TransactionTemplate(this.odiInstance.getTransactionManager(),
                                                                     transactionDefinition);
        removeTemplate.execute(new TransactionCallbackWithoutResult()
        {
          protected void doInTransactionWithoutResult(ITransactionStatus pStatus)
          {
            IOdiEntityManager entityManager = OdiUserCreationServiceImpl.this.odiInstance.getTransactionalEntityManager();
            // The user is looked up again by global id inside the new transaction instead of
            // removing the instance returned earlier; a null result means the row is already gone,
            // and nothing is removed.
            IOdiEntity entity = entityManager.findByGlobalId(OdiUser.class, result.getGlobalId());
            if (entity != null)
            {
              // Remove the created entity
              LOGGER.debug("Remove user without password");
              entityManager.remove(entity);
            }
          }
        });
        // The original exception is rethrown so the caller sees the password failure; an exception
        // thrown during removal would propagate in its place.
        throw ex;
      }
    }
    else
    {
      throw new PermissionDeniedException(Messages.ERR_SECURITY_CANNOT_CREATE_USER);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public OdiUser createOdiUser(final String userName, final boolean isSupervisor, final Date accountExpirationDate){
    
    // Check preconditions
    Assert.notNull(userName, "userName");
    
    // Check the current user is SUPERVISOR, else we cannot create a user
    Authentication auth =  this.odiInstance.getSecurityManager().getCurrentAuthentication();
    if (auth != null && auth.isSupervisor())
    {
      // Internal authentication mode is rejected before any LDAP lookup or database write.
      if (!this.odiInstance.getSecurityManager().isUsingLdapAuthentication())
      {
        throw new RuntimeException("The repository must be in external Ldap authentication mode to invoke this API. But it is in internal authentication mode.");
      }
      // search user from LDAP
      User ldapUser = ODIJpsHelper.searchLdapUser(userName);
      // searchLdapUser returns null when the name matches nobody, which fails here as a
      // precondition.
      Assert.notNull(ldapUser, "ldapUser");
      // retrive user's GUID
      String guid = null;
      try
      {
         // A checked failure reading the GUID is wrapped in a RuntimeException, so this method
         // declares no checked exceptions.
         guid = ldapUser.getGUID();
      }
      catch(Exception e)
      {
        throw new RuntimeException(e);
      }
      // A final copy for capture by the callback below.
      final String externalGuid = guid;
      
      // Create a new user in a transaction
      LOGGER.debug("Create new user {0}", userName);
      ITransactionDefinition transactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW);
      TransactionTemplate template = new TransactionTemplate(this.odiInstance.getTransactionManager(),
                                                             transactionDefinition);
      // Same REQUIRES_NEW pattern as the password path, but the user carries the external GUID and
      // no password is set, so no compensating removal is needed.
      OdiUser result = (OdiUser)template.execute(new ITransactionCallback()
      {
        public Object doInTransaction(ITransactionStatus pStatus)
        {
          // Create the new user
          OdiUser newUser = new OdiUser(userName, externalGuid, isSupervisor, accountExpirationDate);
          IOdiEntityManager entityManager = OdiUserCreationServiceImpl.this.odiInstance.getTransactionalEntityManager();
          entityManager.persist(newUser);
          return newUser;
        }
      });

      return result;
    }
    else
    {
      throw new PermissionDeniedException(Messages.ERR_SECURITY_CANNOT_CREATE_USER);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public OdiUser createOggUser(String userName,
                               char[] password,
                               boolean isSupervisor,
                               Date expirationDate)
  {
    // Fixed to true, so the mode check in internalCreateOdiUser accepts this call only when
    // useOGGView() is true.
    boolean isOggUser = true;
    return internalCreateOdiUser( userName, password, isSupervisor,expirationDate,isOggUser);    
  }

}
