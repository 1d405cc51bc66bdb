/*
 * Holds the keys used to look up localized log and error text through Messages.getMessage, and
 * each value equals its constant's name. The shown readers and writers pass the same text as
 * string literals instead of these constants, so changing a value here also means changing those
 * literals, or the lookups stop matching.
 */
package com.brinera.odi.essbase;

public class EssbaseMessageConstants
{
  /**
   * Logged first by both beginExtract and beginLoad, before any connection is attempted.
   */
  public static final String ADAPTER_VERSION = "ADAPTER_VERSION";

  public static final String UNKNOWN_HOST_EXCEPTION = "UNKNOWN_HOST_EXCEPTION";

  public static final String CONNECT_EXCEPTION = "CONNECT_EXCEPTION";

  public static final String EXCEPTION_OCCURRED = "EXCEPTION_OCCURRED";

  public static final String CIRCULAR_DEPENDENCY_FOUND = "CIRCULAR_DEPENDENCY_FOUND";

  public static final String ERR_COLUMNS_INCOMPATIBLE = "ERR_COLUMNS_INCOMPATIBLE";

  public static final String RECORD_REJECTED = "RECORD_REJECTED";

  public static final String ERROR_CONNECTING_SERVER = "ERROR_CONNECTING_SERVER";

  /**
   * Raised by beginLoad when a rules file is set but RULE_SEPARATOR is missing or blank.
   */
  public static final String MANDATORY_RULES_SEPARATOR = "MANDATORY_RULES_SEPARATOR";

  public static final String INVALID_DATA_COL_TYPE = "INVALID_DATA_COL_TYPE";

  public static final String DATA_COL_MISSING = "DATA_COL_MISSING";

  public static final String MAX_ERROR_THRESHOLD_REACHED = "MAX_ERROR_THRESHOLD_REACHED";

  public static final String INVALID_CLEAR_DATABASE_OPTION_FOR_ASO = "INVALID_CLEAR_DATABASE_OPTION_FOR_ASO";

  public static final String INVALID_DIM_NAME_OR_DATA_COL_NAME = "INVALID_DIM_NAME_OR_DATA_COL_NAME";

  public static final String ERROR_IN_RETRIEVING_TABLES = "ERROR_IN_RETRIEVING_TABLES";

  /**
   * Logged just before the pre-load MaxL script runs; EXECUTING_POST_MAXL is its counterpart in
   * endLoad.
   */
  public static final String EXECUTING_PRE_MAXL = "EXECUTING_PRE_MAXL";

  public static final String EXECUTING_POST_MAXL = "EXECUTING_POST_MAXL";

  /**
   * Logged after a failed pre-load script when ABORT_ON_PRE_MAXL_ERROR is false, so the load goes
   * on.
   */
  public static final String IGNORING_PRE_MAXL_ERROR = "IGNORING_PRE_MAXL_ERROR";

  public static final String EXECUTING_CALC_SCRIPT = "EXECUTING_CALC_SCRIPT";

  public static final String MEMBERS_NOT_FOUND = "MEMBERS_NOT_FOUND";

  /**
   * Formatted with four arguments in this order: application name, server, port as text, and user.
   */
  public static final String CONNECT = "CONNECT";

  /**
   * Logged only after connect returns without an exception.
   */
  public static final String CONNECT_SUCCESS = "CONNECT_SUCCESS";

  /**
   * A separate key from LOAD_OPTION below; the shown writers format only the singular key.
   */
  public static final String LOAD_OPTIONS = "LOAD_OPTIONS";

  public static final String ERROR_DURING_LOAD = "ERROR_DURING_LOAD";

  public static final String BEGIN_LOAD = "BEGIN_LOAD";

  public static final String END_LOAD = "END_LOAD";

  /**
   * Logged by endExtract and endLoad just before the connection is closed.
   */
  public static final String DISCONNECT = "DISCONNECT";

  public static final String METADATA_EXTRACT_OPTION = "METADATA_EXTRACT_OPTION";

  public static final String METADATA_EXTRACT_QUERY = "METADATA_EXTRACT_QUERY";

  public static final String CONSTRUCTING_ITERATOR = "CONSTRUCTING_ITERATOR";

  public static final String EXTRACT_FAILED = "EXTRACT_FAILED";

  public static final String INVALID_MEMBER_FILTER_CRITERIA = "INVALID_MEMBER_FILTER_CRITERIA";

  public static final String INVALID_MEMBER_FILTER_VALUE = "INVALID_MEMBER_FILTER_VALUE";

  public static final String USING_DEFAULT_MEMBER_FILTER_VALUE = "USING_DEFAULT_MEMBER_FILTER_VALUE";

  public static final String INVALID_DIMENSION_NAME = "INVALID_DIMENSION_NAME";

  public static final String TOTAL_METADATA_RECORDS_FETCHED = "TOTAL_METADATA_RECORDS_FETCHED";

  /**
   * Marks the start of copying extracted rows into the staging table.
   */
  public static final String LOADING_STAGING_AREA_BEGIN = "LOADING_STAGING_AREA_BEGIN";

  /**
   * Takes two arguments, the success count and then the error count, both passed as strings.
   */
  public static final String LOADING_STAGING_AREA_END = "LOADING_STAGING_AREA_END";

  public static final String INVALID_SOURCE_COLUMN = "INVALID_SOURCE_COLUMN";

  public static final String STAGING_LOAD_FAILED = "STAGING_LOAD_FAILED";

  public static final String BATCH_UPDATE_FAILED = "BATCH_UPDATE_FAILED";

  public static final String ERROR_READING_DATA_FILE = "ERROR_READING_DATA_FILE";

  public static final String CALC_DIM_HEADER_MISSING = "CALC_DIM_HEADER_MISSING";

  public static final String CALC_COL_HEADER_MISSING = "CALC_COL_HEADER_MISSING";

  public static final String SRC_COL_MISSING_IN_CALC_DATA_FILE = "SRC_COL_MISSING_IN_CALC_DATA_FILE";

  public static final String EXTRACT_OPTION = "EXTRACT_OPTION";

  public static final String SOURCE_STAGING_COL_MISMATCH = "SOURCE_STAGING_COL_MISMATCH";

  public static final String INVALID_CHAR_AFTER_TEXT_DELIM = "INVALID_CHAR_AFTER_TEXT_DELIM";

  public static final String MISSING_MATCHING_TEXT_DELIM = "MISSING_MATCHING_TEXT_DELIM";

  public static final String END_OF_RECORDS = "END_OF_RECORDS";

  public static final String COLUMN_NAME_DIMENSION_MISMATCH = "COLUMN_NAME_DIMENSION_MISMATCH";

  public static final String INSUFFICIENT_COL_COUNT_IN_SCRIPT = "INSUFFICIENT_COL_COUNT_IN_SCRIPT";

  public static final String INVALID_EXTRACT_OPTION = "INVALID_EXTRACT_OPTION";

  public static final String MATCHING_DELIMITERS = "MATCHING_DELIMITERS";

  public static final String EXECUTING_CALC_SCRIPT_FOR_EXTRACT = "EXECUTING_CALC_SCRIPT_FOR_EXTRACT";

  public static final String EXECUTING_CALC_SCRIPT_FOR_EXTRACT_FINISHED = "EXECUTING_CALC_SCRIPT_FOR_EXTRACT_FINISHED";

  public static final String INVALID_DATA_COL_NAME = "INVALID_DATA_COL_NAME";

  public static final String DATA_DIMENSION_MISMATCH = "DATA_DIMENSION_MISMATCH";

  public static final String MULTIPLE_DATA_COL_FOR_TYPE2 = "MULTIPLE_DATA_COL_FOR_TYPE2";

  public static final String NO_DATA_COL_DEFINED = "NO_DATA_COL_DEFINED";

  public static final String CALC_EXTRACT_NOT_SUPPORTED_FOR_ASO = "CALC_EXTRACT_NOT_SUPPORTED_FOR_ASO";

  public static final String CALC_EXTRACT_NOT_SUPPORTED_FOR_PRIOR_93 = "CALC_EXTRACT_NOT_SUPPORTED_FOR_PRIOR_93";

  public static final String SRC_COLUMN_NOT_FOUND_IN_MDX_DATASET = "SRC_COLUMN_NOT_FOUND_IN_MDX_DATASET";

  public static final String INVALID_RESTRUCTURE_OPTION = "INVALID_RESTRUCTURE_OPTION";

  /**
   * Formatted with the absolute path of a rules file that does not exist.
   */
  public static final String RULES_FILE_NOT_FOUND = "RULES_FILE_NOT_FOUND";

  public static final String METADATA_LOAD_ERRORS = "METADATA_LOAD_ERRORS";

  /**
   * Takes the option name and then its value; MessageFormat prints a null value, such as an unset
   * MaxL script, as "null".
   */
  public static final String LOAD_OPTION = "LOAD_OPTION";

  public static final String INVALID_LOAD_OPTION = "INVALID_LOAD_OPTION";

  public static final String USING_DEFAULT_LOAD_OPTION = "USING_DEFAULT_LOAD_OPTION";

  public static final String INVALID_CALC_SCRIPT_WHEN_CALC_ONLY = "INVALID_CALC_SCRIPT_WHEN_CALC_ONLY";

  public static final String INVALID_UDA_VALUE = "INVALID_UDA_VALUE";

  public static final String CANNOT_FETCH_ATTR_DIM = "CANNOT_FETCH_ATTR_DIM";

  public static final String RESTRUCTURE_OPTION_NOT_SUPPORTED = "RESTRUCTURE_OPTION_NOT_SUPPORTED";

  public static final String ERROR_DURING_DATA_LOAD = "ERROR_DURING_DATA_LOAD";

  public static final String MAXL_COMMAND_FORMAT = "MAXL_COMMAND_FORMAT";

  public static final String MAXL_FILE_NOT_FOUND = "MAXL_FILE_NOT_FOUND";

  public static final String ERROR_IN_MAXL_EXECUTION = "ERROR_IN_MAXL_EXECUTION";
}
