// Stand-in for the SAP JCo 3 function (com.sap.conn.jco.JCoFunction), which no registry serves: one
// call of a function module with its parameter lists.
package com.sap.conn.jco;

/**
 * Lacks JCo's changing parameter list and getName.
 */
public interface JCoFunction
{
  /** @return the import parameters, or null when the function module has none */
  JCoParameterList getImportParameterList();

  /** @return the export parameters, or null when the function module has none */
  JCoParameterList getExportParameterList();

  /** @return the table parameters, or null when the function module has none */
  JCoParameterList getTableParameterList();

  /** Runs the function module on the SAP system of the destination. */
  void execute(JCoDestination destination) throws JCoException;
}
