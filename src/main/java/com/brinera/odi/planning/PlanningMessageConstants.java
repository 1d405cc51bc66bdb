/*
 * Holds the message keys that PlanningWrapper passes to Messages.getMessage, whose bundle text is
 * then filled in by MessageFormat. Each constant's value is identical to its field name, so a key
 * in the bundle file matches the constant directly, and changing a field's value without changing
 * the bundle entry makes the lookup return the fallback text.
 */
package com.brinera.odi.planning;

public class PlanningMessageConstants
{
  
  public static final String ADAPTER_VERSION = "ADAPTER_VERSION";

  /**
   * Formatted in PlanningWrapper.init with the server name as argument {0}.
   */
  public static final String UNKNOWN_HOST_EXCEPTION = "UNKNOWN_HOST_EXCEPTION";
  
  /**
   * Formatted with the server name as {0} and the port as {1} when the RMI lookup or bean creation
   * fails for any reason other than an unknown host.
   */
  public static final String CONNECT_EXCEPTION = "CONNECT_EXCEPTION";
  
  public static final String ALREADY_LOGGED_IN = "ALREADY_LOGGED_IN";
  
  public static final String CANNOT_LOGIN_USING_SSO_TOKEN = "CANNOT_LOGIN_USING_SSO_TOKEN";

  /**
   * Used with no arguments whenever an operation that needs a session is called before login.
   */
  public static final String NOT_LOGGED_IN = "NOT_LOGGED_IN";
  
  public static final String CANNOT_GET_DIMENSION_NAMES = "CANNOT_GET_DIMENSION_NAMES";
  
  public static final String CANNOT_GET_PORT_NAMES = "CANNOT_GET_PORT_NAMES";
  
  public static final String CANNOT_GET_ATTRIBUTE_NAMES = "CANNOT_GET_ATTRIBUTE_NAMES";
  
  /**
   * Formatted with the dimension name when loadDimensionMember is called while no dimension load
   * is open.
   */
  public static final String DIMENSION_LOAD_IS_NOT_STARTED = "DIMENSION_LOAD_IS_NOT_STARTED";
  
  public static final String CANNOT_LOAD_DIMENSION_MEMBER = "CANNOT_LOAD_DIMENSION_MEMBER";
  
  public static final String CANNOT_GET_SSO_TOKEN = "CANNOT_GET_SSO_TOKEN";
  
  public static final String UDA_LOAD_IS_NOT_SUPPORTED = "UDA_LOAD_IS_NOT_SUPPORTED";

  /**
   * Shared by UDA loads and dimension loads, each of which raises it when a load of its own kind
   * is already open.
   */
  public static final String CANNOT_START_LOAD_ANOTHER_ACTIVE = "CANNOT_START_LOAD_ANOTHER_ACTIVE";
  
  public static final String CANNOT_GET_BEAN = "CANNOT_GET_BEAN";
  
  /**
   * Used when querying the HAL interface version fails; the cause goes on the exception rather
   * than into the text.
   */
  public static final String EXCEPTION_OCCURRED = "EXCEPTION_OCCURRED";
  
  public static final String CUBE_REFRESH_STARTED = "CUBE_REFRESH_STARTED";
  
  public static final String CUBE_REFRESH_SUCCESS = "CUBE_REFRESH_SUCCESS";
  
  public static final String CUBE_REFRESH_FAILED = "CUBE_REFRESH_FAILED";
  
  public static final String CUBE_REFRESH_IS_NOT_SUPPORTED = "CUBE_REFRESH_IS_NOT_SUPPORTED";
  
  public static final String CIRCULAR_DEPENDENCY_FOUND = "CIRCULAR_DEPENDENCY_FOUND";
  
  public static final String ERR_COLUMNS_INCOMPATIBLE = "ERR_COLUMNS_INCOMPATIBLE";
  
  public static final String RECORD_REJECTED = "RECORD_REJECTED";
  
  public static final String CONNECT = "CONNECT";
  
  public static final String CONNECT_SUCCESS = "CONNECT_SUCCESS";
  
  public static final String LOAD_OPTIONS = "LOAD_OPTIONS";
  
  public static final String ERROR_DURING_LOAD = "ERROR_DURING_LOAD";
  
  public static final String LOAD_TYPE_UDA = "LOAD_TYPE_UDA";
  
  public static final String LOAD_TYPE_DIMENSION = "LOAD_TYPE_DIMENSION";
  
  public static final String BEGIN_LOAD = "BEGIN_LOAD";
  
  public static final String END_LOAD = "END_LOAD";

  public static final String DISCONNECT = "DISCONNECT";
  
}
