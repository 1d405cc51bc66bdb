// Stand-in for the SAP JCo 3 destination manager (com.sap.conn.jco.JCoDestinationManager), which no
// registry serves. A destination's settings come from the registered destination data provider,
// else from the file <name>.jcoDestination in the working directory; the destination is kept until
// the provider reports that its settings changed. Its calls go to the stand-in SAP system
// (stubs.sap.SapSystem), reached only on this machine.
package com.sap.conn.jco;

import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import stubs.sap.SapSystem;

public final class JCoDestinationManager
{
  private static final Map<String, JCoDestination> DESTINATIONS = new HashMap<String, JCoDestination>();

  /** Told by the provider when a destination's settings change: the destination is dropped. */
  public static final DestinationDataEventListener EVENT_LISTENER = new DestinationDataEventListener()
  {
    public void updated(String destinationName)
    {
      synchronized (DESTINATIONS)
      {
        DESTINATIONS.remove(destinationName);
      }
    }
  };

  private JCoDestinationManager()
  {
  }

  public static JCoDestination getDestination(String destinationName) throws JCoException
  {
    synchronized (DESTINATIONS)
    {
      JCoDestination destination = DESTINATIONS.get(destinationName);
      if (destination == null)
      {
        DestinationDataProvider provider = Environment.getDestinationDataProvider();
        Properties settings = provider == null ? null : provider.getDestinationProperties(destinationName);
        if (settings == null)
        {
          settings = readFile(new File(destinationName + ".jcoDestination"));
        }
        if (settings == null)
        {
          throw new JCoException(106, "JCO_ERROR_RESOURCE", "Destination " + destinationName + " does not exist");
        }
        destination = SapSystem.destination(destinationName, settings);
        DESTINATIONS.put(destinationName, destination);
      }
      return destination;
    }
  }

  private static Properties readFile(File file) throws JCoException
  {
    try
    {
      return SapSystem.Store.load(file);
    }
    catch (IOException e)
    {
      throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "JCO_ERROR_CONFIGURATION",
                             "Cannot read " + file + ": " + e.getMessage());
    }
  }
}
