/*
 * Collects property-name constants in groups by role: environment, logging, loader, extractor and
 * DIH settings. Every value is the exact text of its constant's name, so values are as unique as
 * the field names and no two keys share one. A new constant whose value repeated an existing one
 * would make the two constants interchangeable.
 */
package com.brinera.odi.common;

/**
 * Hyperion ODI constants class containing all property names and their values
 */
public class ODIConstants {
  ////////////////////////////////////////////////////////////////////////////
  // Environment properties
  ////////////////////////////////////////////////////////////////////////////
  public static final String SERVER                             = "SERVER";
  /**
   * Values are plain keys, not the settings themselves: a port is found under the key "PORT", and
   * this class sets no type or default for it.
   */
  public static final String PORT                               = "PORT";
  public static final String APPLICATION_NAME                   = "APPLICATION_NAME";
  public static final String DATABASE_NAME                      = "DATABASE_NAME";
  public static final String DIMENSION                          = "DIMENSION";
  
  ////////////////////////////////////////////////////////////////////////////
  // Logging properties
  ////////////////////////////////////////////////////////////////////////////
  public static final String LOG_ENABLED                        = "LOG_ENABLED";
  /**
   * Keys are case-sensitive strings, so "LOG_ENABLED" and "log_enabled" would be different keys in
   * any String-keyed lookup.
   */
  public static final String LOG_FILE_NAME                      = "LOG_FILE_NAME";
  public static final String LOG_ERRORS                         = "LOG_ERRORS";
  public static final String ERROR_LOG_FILENAME                 = "ERROR_LOG_FILENAME";
  /**
   * Only a key name; nothing in this class bounds or checks the number stored under it.
   */
  public static final String MAXIMUM_ERRORS_ALLOWED             = "MAXIMUM_ERRORS_ALLOWED";
  /**
   * The three ERR_ delimiter keys parallel the three EXT_ delimiter keys of the extractor group.
   * They are separate keys, so a value under one group's key leaves the other group's keys unset.
   */
  public static final String ERR_COL_DELIMITER                  = "ERR_COL_DELIMITER";
  public static final String ERR_ROW_DELIMITER                  = "ERR_ROW_DELIMITER";
  public static final String ERR_TEXT_DELIMITER                 = "ERR_TEXT_DELIMITER";
  public static final String ERR_LOG_HEADER_ROW                 = "ERR_LOG_HEADER_ROW";
  
  ////////////////////////////////////////////////////////////////////////////
  // Common loader properties
  ////////////////////////////////////////////////////////////////////////////
  public static final String DATABASE_CONNECTION                = "DATABASE_CONNECTION";
  /**
   * Loader keys carry no prefix, unlike the ERR_ and EXT_ keys, so only their place in this class
   * shows which group they belong to.
   */
  public static final String STAGING_TABLE_NAME                 = "STAGING_TABLE_NAME";
  public static final String MAPPED_COLUMN_NAMES                = "MAPPED_COLUMN_NAMES";
  public static final String ALIAS_TABLE                        = "ALIAS_TABLE";
  public static final String DEBUG_ENABLED                      = "DEBUG_ENABLED";
  public static final String SORT_IN_PARENT_CHILD               = "SORT_IN_PARENT_CHILD";
  public static final String LOAD_ORDER_BY_INPUT                = "LOAD_ORDER_BY_INPUT";
  public static final String REFRESH_DATABASE                   = "REFRESH_DATABASE";
  public static final String CLUSTER_NAME                       = "CLUSTER_NAME";
  public static final String RULES_FILE                         = "RULES_FILE";
  public static final String RULE_SEPARATOR                     = "RULE_SEPARATOR";
  public static final String CLEAR_DATABASE                     = "CLEAR_DATABASE";
  public static final String CALCULATION_SCRIPT                 = "CALCULATION_SCRIPT";
  public static final String PRE_CALCULATION_SCRIPT             = "PRE_CALCULATION_SCRIPT";
  /**
   * Like every constant here, this is a String name and not the interval itself.
   */
  public static final String COMMIT_INTERVAL                    = "COMMIT_INTERVAL";
  /**
   * WRITER_TYPE and READER_TYPE sit beside the separate DATA_ and METADATA_ writer and reader
   * keys; all six are independent keys.
   */
  public static final String WRITER_TYPE                        = "WRITER_TYPE";
  public static final String DATA_WRITER                        = "DATA_WRITER";
  public static final String METADATA_WRITER                    = "METADATA_WRITER";
  public static final String READER_TYPE                        = "READER_TYPE";
  public static final String DATA_READER                        = "DATA_READER";
  public static final String METADATA_READER                    = "METADATA_READER";
  public static final String RUN_CALC_SCRIPT_ONLY               = "RUN_CALC_SCRIPT_ONLY";
  public static final String DATA_COLUMN_DIMENSION              = "DATA_COLUMN_DIMENSION";
  public static final String DATA_COLUMN_MEMBERS                = "DATA_COLUMN_MEMBERS";
  public static final String MULTIPLE_DATA_COLUMNS              = "MULTIPLE_DATA_COLUMNS";
  public static final String EXTRACT_ATTRIBUTE_MEMBERS          = "EXTRACT_ATTRIBUTE_MEMBERS";
  public static final String PRE_LOAD_MAXL_SCRIPT               = "PRE_LOAD_MAXL_SCRIPT";
  public static final String POST_LOAD_MAXL_SCRIPT              = "POST_LOAD_MAXL_SCRIPT";
  public static final String RESTRUCTURE_DATABASE               = "RESTRUCTURE_DATABASE";
  public static final String ABORT_ON_PRE_MAXL_ERROR            = "ABORT_ON_PRE_MAXL_ERROR";
  
  ////////////////////////////////////////////////////////////////////////////
  // Common extractor properties
  ////////////////////////////////////////////////////////////////////////////  
  public static final String MEMBER_FILTER_CRITERIA             = "MEMBER_FILTER_CRITERIA";
  public static final String MEMBER_FILTER_VALUE                = "MEMBER_FILTER_VALUE";
  public static final String PRE_EXTRACT_MAXL                   = "PRE_EXTRACT_MAXL";
  public static final String POST_EXTRACT_MAXL                  = "POST_EXTRACT_MAXL";
  public static final String EXTRACTION_QUERY_TYPE              = "EXTRACTION_QUERY_TYPE";  
  public static final String EXTRACTION_QUERY_FILE              = "EXTRACTION_QUERY_FILE";  
  /**
   * This is a name only; the count stored under it is neither typed nor range-checked here.
   */
  public static final String EXT_HEADER_ROW_COUNT               = "EXT_HEADER_ROW_COUNT";  
  public static final String EXT_COL_DELIMITER                  = "EXT_COL_DELIMITER";  
  public static final String EXT_ROW_DELIMITER                  = "EXT_ROW_DELIMITER";  
  public static final String EXT_TEXT_DELIMITER                 = "EXT_TEXT_DELIMITER";  
  public static final String EXTRACT_DATA_FILE_IN_CALC_SCRIPT   = "EXTRACT_DATA_FILE_IN_CALC_SCRIPT";  
  /**
   * The values keep the exact spelling of these constant names, so any lookup must spell the key
   * the same way.
   */
  public static final String SUPRESS_DATA                       = "SUPRESS_DATA";  
  public static final String SUPRESS_SHARED_MEMBERS             = "SUPRESS_SHARED_MEMBERS";  
  
  /**
   * These three keys follow the extractor keys without a heading of their own, so their position
   * gives no hint of their group.
   */
  public static final String INVALID_LOAD_OPTION                = "INVALID_LOAD_OPTION";  
  public static final String USING_DEFAULT_LOAD_OPTION          = "USING_DEFAULT_LOAD_OPTION";
  public static final String UNICODE_IN_DATA                    = "UNICODE_IN_DATA";  

  ////////////////////////////////////////////////////////////////////////////
  // DIH properties
  ////////////////////////////////////////////////////////////////////////////
  public static final String BUFFER_ID                          = "BUFFER_ID";  
  /**
   * DATABASE_CONNECTION in the loader group and USER, URL, DRIVER and CATALOG here are all
   * separate keys; this group reuses none of the loader keys.
   */
  public static final String GROUP_ID                           = "GROUP_ID";
  public static final String BUFFER_SIZE                        = "BUFFER_SIZE";
  public static final String USER                               = "USER";  
  /**
   * Holds the key name only; the constant contains no credential.
   */
  public static final String PASSWORD                           = "PASSWORD";  
  public static final String DRIVER                             = "DRIVER";  
  public static final String URL                                = "URL";  
  public static final String CATALOG                            = "CATALOG";
}
