// Stand-in for the SAP JCo 3 connection attributes (com.sap.conn.jco.JCoAttributes), which no
// registry serves: callers only print them.
package com.sap.conn.jco;

/**
 * Declares no getters, unlike JCo's, which gives the host, user and client.
 */
public interface JCoAttributes
{
}
