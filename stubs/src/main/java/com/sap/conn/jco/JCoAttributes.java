// Attributes of a connection (stand-in for com.sap.conn.jco.JCoAttributes); callers only print it, which no registry serves.
package com.sap.conn.jco;

public interface JCoAttributes
{
}
