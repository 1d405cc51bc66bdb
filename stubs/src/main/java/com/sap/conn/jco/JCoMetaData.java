// Field list of a record (stand-in for com.sap.conn.jco.JCoMetaData), which no registry serves.
package com.sap.conn.jco;

public interface JCoMetaData
{
  boolean hasField(String name);
}
