// Stand-in for the platform security API's JpsContextFactory (oracle.security.jps), which no
// registry serves: hands out the security context of this process.
package oracle.security.jps;

public final class JpsContextFactory
{
  private static final JpsContextFactory FACTORY = new JpsContextFactory();

  private JpsContextFactory()
  {
  }

  public static JpsContextFactory getContextFactory() throws JpsException
  {
    return FACTORY;
  }

  public JpsContext getContext() throws JpsException
  {
    return new JpsContext();
  }
}
