/*
 * Reads an agent's password credential from the JPS credential store under a fixed map name and
 * key. getCredential looks up the store and reads the entry inside AccessController.doPrivileged,
 * so permission checks stop at this code's own protection domain. It then wraps the entry as a
 * JPSCredential. A missing entry raises OdiAgentException naming the map and key, and JPS or
 * privileged-action failures are rethrown as OdiRuntimeException.
 */
package oracle.odi.runtime.agent.support;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.JPSCredential;
import oracle.security.jps.JpsException;
import oracle.security.jps.service.JpsServiceLocator;
import oracle.security.jps.service.ServiceLocator;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.service.credstore.PasswordCredential;

public final class JPSCredentialProvider implements IAgentCredentialProvider
{
  /**
   * Set once by the constructor and used as the map name and key for every lookup.
   */
  String mapName;
  String key;
 
  public JPSCredentialProvider(String mapName, String key)
  {
    this.mapName = mapName;
    this.key = key;
  }
  
  @Override
  public IAgentCredential getCredential()
  {
    ServiceLocator locator = JpsServiceLocator.getServiceLocator();
    try
    {
      final CredentialStore cs = locator.lookup(CredentialStore.class);
      PasswordCredential cred = 
          AccessController.doPrivileged(new PrivilegedExceptionAction<PasswordCredential>() {
            @Override
            public PasswordCredential run() throws Exception
            {
              // The stored entry is cast to PasswordCredential; any checked exception raised here
              // reaches the caller wrapped in PrivilegedActionException.
              return (PasswordCredential) cs.getCredential(mapName, key);
            }
          });
      if (cred == null)
        throw new OdiAgentException(AgentExceptionKey.AGENT_START_MISSING_CREDENTIALS, mapName, key);
      return new JPSCredential(cred);
    }
    catch (JpsException e)
    {
      throw new OdiRuntimeException(e);
    }
    catch (PrivilegedActionException e)
    {
      throw new OdiRuntimeException(e);
    }
  }
}
