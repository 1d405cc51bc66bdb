package oracle.odi.runtime.agent;

/**
 * Gives the agent its credential.
 */
public interface IAgentCredentialProvider
{
  IAgentCredential getCredential();
}
