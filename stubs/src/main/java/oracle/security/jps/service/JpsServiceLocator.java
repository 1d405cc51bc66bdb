// Stand-in for the platform security API's JpsServiceLocator (oracle.security.jps.service), which
// no registry serves: hands out the one service locator of this process.
package oracle.security.jps.service;

public final class JpsServiceLocator
{
  private static final ServiceLocator LOCATOR = new ServiceLocator();

  private JpsServiceLocator()
  {
  }

  public static ServiceLocator getServiceLocator()
  {
    return LOCATOR;
  }
}
