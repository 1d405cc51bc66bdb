// Stand-in for the SAP JCo 3 record interface (com.sap.conn.jco.JCoRecord), which no registry
// serves: the fields of a parameter list, structure or table row, read and written by name.
package com.sap.conn.jco;

public interface JCoRecord
{
  /**
   * @param value  a text, or a JCoStructure / JCoTable for a field of that kind
   */
  void setValue(String name, Object value);

  String getString(String name);

  Object getValue(String name);

  JCoTable getTable(String name);

  JCoStructure getStructure(String name);

  JCoMetaData getMetaData();
}
