package com.brinera.odi.common;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Read-only, string-typed metadata; the arrays are stored without copying, so callers must not
 * change them afterwards.
 */
public final class HAppResultSetMetaData implements java.sql.ResultSetMetaData {
  /**
   * Every column reports this fixed display width.
   */
  private final int DEFAULT_DISPLAY_SIZE = 50;
  private final String tableName;
  private final String[] columnNames;
  private final int[] columnTypes;
  private final String[] columnTypeNames;
  private int[] columnPrecision;
  private final int[] columnScale;

  /**
   * Stores information about the table definitions in the result set
   * 
   * @param inTableName
   *          - name of the table that member columns are part of
   * @param inColumnNames
   *          - array of the column names
   * @param inColumnTypes
   *          - array of the column types
   * @param inColumnTypeNames
   *          - array of the column type names
   */
  public HAppResultSetMetaData(String inTableName, String[] inColumnNames,
      int[] inColumnTypes, String[] inColumnTypeNames) {
    tableName = inTableName;
    columnNames = inColumnNames;
    columnTypes = inColumnTypes;
    columnTypeNames = inColumnTypeNames;
    columnPrecision = null;
    columnScale = null;
  }

  /**
   * Stores information about the table definitions in the result set with data
   * column precision and scale
   * 
   * @param inTableName
   *          - name of the table that member columns are part of
   * @param inColumnNames
   *          - array of the column names
   * @param inColumnTypes
   *          - array of the column types
   * @param inColumnTypeNames
   *          - array of the column type names
   * @param inColumnPrecision
   *          array of the column precision values
   * @param inColumnScale
   *          - array of the column scale values
   */
  public HAppResultSetMetaData(String inTableName, String[] inColumnNames,
      int[] inColumnTypes, String[] inColumnTypeNames, int[] inColumnPrecision,
      int[] inColumnScale) {
    tableName = inTableName;
    columnNames = inColumnNames;
    columnTypes = inColumnTypes;
    columnTypeNames = inColumnTypeNames;
    columnPrecision = inColumnPrecision;
    columnScale = inColumnScale;
  }

  public int getColumnCount() throws SQLException {
    return columnNames.length;
  }

  public String getColumnName(int column) throws SQLException {
    // Column indexes are 1-based as in JDBC, so column 1 reads element 0.
    return columnNames[column - 1];
  }

  public String getColumnLabel(int column) throws SQLException {
    return columnNames[column - 1];
  }

  public int getPrecision(int column) throws SQLException {
    // With no array given, precision and scale are 0.
    return columnPrecision == null ? 0 : columnPrecision[column - 1];
  }

  public int getScale(int column) throws SQLException {
    return columnScale == null ? 0 : columnScale[column - 1];
  }

  public String getTableName(int column) throws SQLException {
    return tableName;
  }

  public int getColumnType(int column) throws SQLException {
    return columnTypes[column - 1];
  }

  public String getColumnTypeName(int column) throws SQLException {
    return columnTypeNames[column - 1];
  }

  public String getColumnClassName(int column) throws SQLException {
    // Every column reports java.lang.String as its Java class, whatever its SQL type.
    return String.class.getName();
  }

  /**
   * Catalog names are not supported; always returns an empty string.
   * 
   * @param column
   *          column index (starts from 1).
   */
  public String getCatalogName(int column) throws SQLException {
    return "";
  }

  public int getColumnDisplaySize(int column) throws SQLException {
    return DEFAULT_DISPLAY_SIZE;
  }

  public boolean isAutoIncrement(int column) throws SQLException {
    return false;
  }

  public boolean isCaseSensitive(int column) throws SQLException {
    return false;
  }

  public boolean isSearchable(int column) throws SQLException {
    return false;
  }

  public boolean isCurrency(int column) throws SQLException {
    return false;
  }

  public int isNullable(int column) throws SQLException {
    // Nullability is never known here.
    return ResultSetMetaData.columnNullableUnknown;
  }

  public boolean isSigned(int column) throws SQLException {
    return false;
  }

  /**
   * Schema names are not supported; always returns an empty string.
   * 
   * @param inColumn
   *          column index (starts from 1).
   */
  public String getSchemaName(int inColumn) throws SQLException {
    return "";
  }

  public boolean isReadOnly(int column) throws SQLException {
    return true;
  }

  public boolean isWritable(int column) throws SQLException {
    return false;
  }

  public boolean isDefinitelyWritable(int column) throws SQLException {
    return false;
  }

  // ///////////////////////////////////////////
  // JDBC 4.0 methods
  // ///////////////////////////////////////////

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return false;
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    return null;
  }
}
