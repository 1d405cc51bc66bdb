// Stand-in for the SAP JCo 3 repository (com.sap.conn.jco.JCoRepository), which no registry serves:
// the function modules of an SAP system, their templates cached by name.
package com.sap.conn.jco;

public interface JCoRepository
{
  /** @return a new call of the function module, or null when the system has no such module */
  JCoFunction getFunction(String name) throws JCoException;

  void removeFunctionTemplateFromCache(String name);
}
