// Stand-in for the SAP JCo 3 listener (com.sap.conn.jco.ext.DestinationDataEventListener), which no
// registry serves: told by a destination data provider when a destination's settings change.
package com.sap.conn.jco.ext;

/**
 * Lacks JCo's deleted callback.
 */
public interface DestinationDataEventListener
{
  void updated(String destinationName);
}
