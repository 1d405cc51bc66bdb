// Stand-in for the SAP JCo 3 provider interface (com.sap.conn.jco.ext.DestinationDataProvider),
// which no registry serves: gives the settings of a destination by name, with the setting keys.
package com.sap.conn.jco.ext;

import java.util.Properties;

public interface DestinationDataProvider
{
  /**
   * Only eight of JCo's setting keys are declared.
   */
  String JCO_ASHOST = "jco.client.ashost";
  String JCO_SYSNR = "jco.client.sysnr";
  String JCO_CLIENT = "jco.client.client";
  String JCO_USER = "jco.client.user";
  String JCO_PASSWD = "jco.client.passwd";
  String JCO_LANG = "jco.client.lang";
  String JCO_POOL_CAPACITY = "jco.destination.pool_capacity";
  String JCO_PEAK_LIMIT = "jco.destination.peak_limit";

  /** @return the settings of the destination, or null when the provider does not know it */
  Properties getDestinationProperties(String destinationName);

  boolean supportsEvents();

  void setDestinationDataEventListener(DestinationDataEventListener listener);
}
