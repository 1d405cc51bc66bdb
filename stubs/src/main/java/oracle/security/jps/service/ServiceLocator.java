// Stand-in for the platform security API's ServiceLocator (oracle.security.jps.service), which no
// registry serves. It serves only the credential store: the file named by the system property
// oracle.security.jps.credstore.file (see CredentialStore).
package oracle.security.jps.service;

import java.io.File;

import oracle.security.jps.JpsException;
import oracle.security.jps.service.credstore.CredentialStore;

public class ServiceLocator
{
  public static final String CREDSTORE_FILE_PROPERTY = "oracle.security.jps.credstore.file";

  ServiceLocator()
  {
  }

  /**
   * @throws JpsException for another service than the credential store, or when no credential
   *           store file is set
   */
  public <T> T lookup(Class<T> serviceClass) throws JpsException
  {
    if (serviceClass != CredentialStore.class)
    {
      throw new JpsException("No such service: " + serviceClass.getName());
    }
    String file = System.getProperty(CREDSTORE_FILE_PROPERTY);
    if (file == null || file.isEmpty())
    {
      throw new JpsException("No credential store: the system property " + CREDSTORE_FILE_PROPERTY + " is not set");
    }
    return serviceClass.cast(new CredentialStore(new File(file)));
  }
}
