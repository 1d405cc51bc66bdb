/*
 * Holds the user name and supervisor flag of a login. Both are final, set once by the constructor.
 */
package oracle.odi.core.security;

/**
 * A user authenticated against the master repository.
 */
public class Authentication
{
  private final String mUserName;
  /**
   * SecurityManager.login sets this from IND_SUPERVISOR being '1'.
   */
  private final boolean mSupervisor;

  public Authentication(String pUserName, boolean pSupervisor)
  {
    mUserName = pUserName;
    mSupervisor = pSupervisor;
  }

  public String getUserName()
  {
    return mUserName;
  }

  public boolean isSupervisor()
  {
    return mSupervisor;
  }
}
