// Stand-in for the SAP JCo 3 parameter list (com.sap.conn.jco.JCoParameterList), which no registry
// serves: the import, export or table parameters of a function.
package com.sap.conn.jco;

public interface JCoParameterList extends JCoRecord
{
  JCoListMetaData getListMetaData();
}
