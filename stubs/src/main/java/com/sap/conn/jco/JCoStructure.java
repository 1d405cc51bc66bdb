// A structure (stand-in for com.sap.conn.jco.JCoStructure), which no registry serves.
package com.sap.conn.jco;

public interface JCoStructure extends JCoRecord
{
}
