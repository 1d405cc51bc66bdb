package oracle.odi.core.security.support.csf;

import com.torrorix.core.SecurityAccessException;

import javax.sql.DataSource;

import oracle.security.jps.JpsException;
import oracle.security.jps.service.JpsServiceLocator;
import oracle.security.jps.service.ServiceLocator;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.service.credstore.PasswordCredential;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Access to the credential store (CSF) that keeps the passwords of the repository objects in
 * place of their cipher texts. The store is in use when it is configured, that is when the system
 * property <code>oracle.security.jps.credstore.file</code> names its file. Every entry is in the
 * map {@link #CREDENTIAL_MAP}.
 */
public final class CsfUtils
{
  public static final String CREDENTIAL_MAP = "oracle.odi.credmap";

  private CsfUtils()
  {
  }

  /**
   * @param pMasterDataSource the master repository
   * @return true if the passwords of the repository are kept in the credential store
   */
  public static boolean isUsingCsf(DataSource pMasterDataSource)
  {
    // Only the system property decides. The data source is not read, and an empty value counts as
    // not configured.
    String file = System.getProperty(ServiceLocator.CREDSTORE_FILE_PROPERTY);
    return file != null && file.length() > 0;
  }

  /**
   * @return the password stored under the key, or null when there is none
   */
  public static char[] getPassword(DataSource pMasterDataSource, String pKey)
  {
    try
    {
      // Every key lives in the one map. Any entry there that is not a PasswordCredential raises
      // ClassCastException.
      PasswordCredential credential = (PasswordCredential) getStore().getCredential(CREDENTIAL_MAP, pKey);
      return credential == null ? null : credential.getPassword();
    }
    catch (JpsException e)
    {
      // Store failures reach callers unchecked, as SecurityAccessException.
      throw new SecurityAccessException(e);
    }
  }

  /**
   * Stores the password under the key; a null password removes the entry.
   */
  public static void setPassword(DataSource pMasterDataSource, String pKey, char[] pPassword)
  {
    if (pPassword == null)
    {
      // A null password removes the entry; no empty password is stored.
      deletePassword(pMasterDataSource, pKey);
      return;
    }
    try
    {
      // The credential's name is the key itself.
      getStore().setCredential(CREDENTIAL_MAP, pKey, new PasswordCredential(pKey, pPassword));
    }
    catch (JpsException e)
    {
      throw new SecurityAccessException(e);
    }
  }

  public static void deletePassword(DataSource pMasterDataSource, String pKey)
  {
    try
    {
      // Runs on every call to the store, including through setPassword with a null password.
      getStore().deleteCredential(CREDENTIAL_MAP, pKey);
    }
    catch (JpsException e)
    {
      throw new SecurityAccessException(e);
    }
  }

  /**
   * @return the key of the password of a data server: the repository ID of the master
   *         repository, the data server's id and its user
   */
  public static String computeDataServerCredentialKey(long pDataServerId, String pUserName,
      DataSource pMasterDataSource)
  {
    // SNP_LOC_REP must hold exactly one row, or queryForObject throws. With REP_ID 1, data server
    // 5 and user U1, the key is "DATASERVER.1.5.U1".
    Long repositoryId = new JdbcTemplate(pMasterDataSource).queryForObject("SELECT REP_ID FROM SNP_LOC_REP", Long.class);
    return "DATASERVER." + repositoryId + "." + pDataServerId + "." + pUserName;
  }

  /**
   * @return the key of the design-time credentials of an enterprise scheduler
   */
  public static String computeEssDesigntimeCredentialKey(long pSchedulerId)
  {
    // The prefixes differ, so both credentials of one scheduler coexist. Scheduler 7 gives
    // "ESS.DESIGNTIME.7".
    return "ESS.DESIGNTIME." + pSchedulerId;
  }

  /**
   * @return the key of the runtime credentials of an enterprise scheduler
   */
  public static String computeEssRuntimeCredentialKey(long pSchedulerId)
  {
    return "ESS.RUNTIME." + pSchedulerId;
  }

  private static CredentialStore getStore() throws JpsException
  {
    // The store is looked up again on every access.
    return JpsServiceLocator.getServiceLocator().lookup(CredentialStore.class);
  }
}
