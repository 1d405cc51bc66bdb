// Stand-in for the SAP JCo 3 destination (com.sap.conn.jco.JCoDestination), which no registry
// serves: the logon settings of one SAP system, used by every call made through it.
package com.sap.conn.jco;

public interface JCoDestination
{
  /** Logs on if needed and gives the system's repository. */
  JCoRepository getRepository() throws JCoException;

  /** Logs on if needed and gives the connection's attributes. */
  JCoAttributes getAttributes() throws JCoException;

  /** @return the system ID of the SAP system */
  String getR3Name();
}
