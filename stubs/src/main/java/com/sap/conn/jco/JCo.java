// Stand-in for the SAP JCo 3 client library's JCo class (com.sap.conn.jco), which no registry serves.
package com.sap.conn.jco;

public final class JCo
{
  private JCo()
  {
  }

  /**
   * @return the library's version text
   */
  public static String getVersion()
  {
    return "3.0 (stand-in, in-process SAP system stubs.sap.SapSystem)";
  }
}
