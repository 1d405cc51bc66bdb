package oracle.odi.runtime.agent;

/**
 * The user name and password the agent signs in with.
 */
public interface IAgentCredential
{
  String getUserName();

  /**
   * Returned as a char array so the caller can clear it after use.
   */
  char[] getPassword();
}
