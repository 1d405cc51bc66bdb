/*
 * Holds message-key strings whose values repeat their constant names exactly, so renaming a
 * constant leaves the key text unchanged unless its value is edited as well.
 */
package com.brinera.odi.common;

/**
 * Contains Oracle hierarchical data adapters common resource messages constants
 */
public class CommonMessageConstants {
  public static final String IMPORT_MODELS_FAILED             = "IMPORT_MODELS_FAILED";
  public static final String MAX_ERRORS_REACHED               = "MAX_ERRORS_REACHED";
  public static final String INVALID_COLUMN_DELIMITER         = "INVALID_COLUMN_DELIMITER";
  public static final String INVALID_ROW_DELIMITER            = "INVALID_ROW_DELIMITER";
  public static final String ROW_COLUMN_DELIMITER_SAME        = "ROW_COLUMN_DELIMITER_SAME";
  public static final String STATISTICS_SUMMARY               = "STATISTICS_SUMMARY";
}
