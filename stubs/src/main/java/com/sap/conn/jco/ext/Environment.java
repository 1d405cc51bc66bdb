// Stand-in for the SAP JCo 3 environment (com.sap.conn.jco.ext.Environment), which no registry
// serves: holds the one destination data provider the program registers, and hands it the listener
// that makes JCoDestinationManager drop a destination whose settings changed.
package com.sap.conn.jco.ext;

import com.sap.conn.jco.JCoDestinationManager;

/**
 * Lacks JCo's unregisterDestinationDataProvider, so a registered provider stays until the JVM
 * ends.
 */
public final class Environment
{
  private static DestinationDataProvider provider;

  private Environment()
  {
  }

  /**
   * @throws IllegalStateException when a provider is already registered, as JCo does
   */
  public static synchronized void registerDestinationDataProvider(DestinationDataProvider pProvider)
  {
    if (provider != null)
    {
      throw new IllegalStateException("DestinationDataProvider already registered [" + provider.getClass().getName() + "]");
    }
    provider = pProvider;
    if (pProvider.supportsEvents())
    {
      pProvider.setDestinationDataEventListener(JCoDestinationManager.EVENT_LISTENER);
    }
  }

  public static synchronized boolean isDestinationDataProviderRegistered()
  {
    return provider != null;
  }

  /** @return the registered provider, or null (used by the stand-in's JCoDestinationManager) */
  public static synchronized DestinationDataProvider getDestinationDataProvider()
  {
    return provider;
  }
}
