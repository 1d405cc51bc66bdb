// Stand-in for the platform security API's JpsContext (oracle.security.jps), which no registry
// serves. It serves the identity store, from the file named by the system property
// oracle.security.jps.idstore.file (see oracle.security.idm.IdentityStore), and the credential
// store, from the file named by oracle.security.jps.credstore.file (see CredentialStore).
package oracle.security.jps;

import java.io.File;

import oracle.security.jps.service.ServiceLocator;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.service.idstore.IdentityStoreService;

public class JpsContext
{
  public static final String IDSTORE_FILE_PROPERTY = "oracle.security.jps.idstore.file";

  JpsContext()
  {
  }

  /**
   * @throws JpsException for another service than the identity or credential store, or when the
   *           store's file is not set
   */
  public <T> T getServiceInstance(Class<T> serviceClass) throws JpsException
  {
    boolean credentials = serviceClass == CredentialStore.class;
    if (!credentials && serviceClass != IdentityStoreService.class)
    {
      throw new JpsException("No such service: " + serviceClass.getName());
    }
    String property = credentials ? ServiceLocator.CREDSTORE_FILE_PROPERTY : IDSTORE_FILE_PROPERTY;
    String file = System.getProperty(property);
    if (file == null || file.isEmpty())
    {
      throw new JpsException("No " + (credentials ? "credential" : "identity") + " store: the system property "
                             + property + " is not set");
    }
    File store = new File(file);
    return serviceClass.cast(credentials ? new CredentialStore(store) : new IdentityStoreService(store));
  }
}
