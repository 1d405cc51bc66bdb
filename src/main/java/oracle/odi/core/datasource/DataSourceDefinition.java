package oracle.odi.core.datasource;

/**
 * How to reach a database: either the JNDI name of a data source, or JDBC settings (driver class,
 * URL, user and password).
 */
public class DataSourceDefinition
{
  /**
   * The public constructors set either the JNDI name or the JDBC fields, never both. The unused
   * form stays null, so a null JNDI name marks a definition by JDBC settings.
   */
  private final String mJndiName;
  private final String mDriverClassName;
  private final String mUrl;
  private final String mUserName;
  private final String mPassword;

  /**
   * A definition by the JNDI name of a data source.
   */
  public DataSourceDefinition(String pJndiName)
  {
    this(pJndiName, null, null, null, null);
  }

  /**
   * A definition by JDBC settings.
   */
  public DataSourceDefinition(String pDriverClassName, String pUrl, String pUserName, String pPassword)
  {
    this(null, pDriverClassName, pUrl, pUserName, pPassword);
  }

  private DataSourceDefinition(String pJndiName, String pDriverClassName, String pUrl, String pUserName, String pPassword)
  {
    mJndiName = pJndiName;
    mDriverClassName = pDriverClassName;
    mUrl = pUrl;
    mUserName = pUserName;
    mPassword = pPassword;
  }

  /**
   * @return the JNDI name, or null for a definition by JDBC settings
   */
  public String getJndiName()
  {
    return mJndiName;
  }

  /**
   * Null for a definition by JNDI name. The same holds for the URL, user name and password.
   */
  public String getDriverClassName()
  {
    return mDriverClassName;
  }

  public String getUrl()
  {
    return mUrl;
  }

  public String getUserName()
  {
    return mUserName;
  }

  public String getPassword()
  {
    return mPassword;
  }
}
