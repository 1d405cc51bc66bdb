// Stand-in for the platform security API's JpsContext (oracle.security.jps), which no registry
// serves. It serves only the identity store: the file named by the system property
// oracle.security.jps.idstore.file (see oracle.security.idm.IdentityStore).
package oracle.security.jps;

import java.io.File;

import oracle.security.jps.service.idstore.IdentityStoreService;

public class JpsContext
{
  public static final String IDSTORE_FILE_PROPERTY = "oracle.security.jps.idstore.file";

  JpsContext()
  {
  }

  /**
   * @throws JpsException for another service than the identity store, or when no identity store
   *           file is set
   */
  public <T> T getServiceInstance(Class<T> serviceClass) throws JpsException
  {
    if (serviceClass != IdentityStoreService.class)
    {
      throw new JpsException("No such service: " + serviceClass.getName());
    }
    String file = System.getProperty(IDSTORE_FILE_PROPERTY);
    if (file == null || file.isEmpty())
    {
      throw new JpsException("No identity store: the system property " + IDSTORE_FILE_PROPERTY + " is not set");
    }
    return serviceClass.cast(new IdentityStoreService(new File(file)));
  }
}
