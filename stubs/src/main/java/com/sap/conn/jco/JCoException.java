// Stand-in for the SAP JCo 3 client library's checked exception (com.sap.conn.jco.JCoException),
// which no registry serves: an error group, a key and a message, printed as JCo prints them.
package com.sap.conn.jco;

/**
 * Lacks JCo's getGroup and getKey accessors.
 */
public class JCoException extends Exception
{
  private static final long serialVersionUID = 1L;

  public static final int JCO_ERROR_COMMUNICATION = 102;

  public static final int JCO_ERROR_LOGON_FAILURE = 103;

  public static final int JCO_ERROR_CONFIGURATION = 121;

  private final int group;

  private final String key;

  public JCoException(int group, String key, String message)
  {
    super(message);
    this.group = group;
    this.key = key;
  }

  @Override
  public String toString()
  {
    return getClass().getName() + ": (" + group + ") " + key + ": " + getMessage();
  }
}
