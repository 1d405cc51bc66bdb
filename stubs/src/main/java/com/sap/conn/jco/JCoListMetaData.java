// Field list of a parameter list (stand-in for com.sap.conn.jco.JCoListMetaData), which no registry serves.
package com.sap.conn.jco;

public interface JCoListMetaData extends JCoMetaData
{
}
