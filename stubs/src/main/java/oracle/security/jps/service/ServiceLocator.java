// Stand-in for the platform security API's ServiceLocator (oracle.security.jps.service), which no
// registry serves. It serves the credential store: the file named by the system property
// oracle.security.jps.credstore.file (see CredentialStore), through the JpsContext.
package oracle.security.jps.service;

import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;

public class ServiceLocator
{
  public static final String CREDSTORE_FILE_PROPERTY = "oracle.security.jps.credstore.file";

  ServiceLocator()
  {
  }

  /**
   * @throws JpsException for another service than the credential (or identity) store, or when the
   *           store's file is not set
   */
  public <T> T lookup(Class<T> serviceClass) throws JpsException
  {
    return JpsContextFactory.getContextFactory().getContext().getServiceInstance(serviceClass);
  }
}
