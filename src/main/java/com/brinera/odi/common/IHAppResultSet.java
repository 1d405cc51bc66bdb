/*
 * Declares a cursor over rows built from a subset of java.sql.ResultSet. Callers advance with
 * next, read columns as typed values, check the position and metadata, then close. It declares no
 * update methods.
 */
package com.brinera.odi.common;

import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public interface IHAppResultSet {
  public void close() throws SQLException;

  /**
   * Column names and types for the rows come from the returned ResultSetMetaData, not from this
   * interface.
   */
  public ResultSetMetaData getMetaData() throws SQLException;

  public boolean next() throws SQLException;

  /**
   * Each getter comes in two forms, one taking a column index and one taking a column label; the
   * label forms start further down.
   */
  public Object getObject(int columnIndex) throws SQLException;

  public String getString(int columnIndex) throws SQLException;

  public boolean getBoolean(int columnIndex) throws SQLException;

  public byte getByte(int columnIndex) throws SQLException;

  public short getShort(int columnIndex) throws SQLException;

  public int getInt(int columnIndex) throws SQLException;

  public long getLong(int columnIndex) throws SQLException;

  public float getFloat(int columnIndex) throws SQLException;

  public double getDouble(int columnIndex) throws SQLException;

  public java.sql.Date getDate(int columnIndex) throws SQLException;

  public Object getObject(String columnLabel) throws SQLException;

  public String getString(String columnLabel) throws SQLException;

  public boolean getBoolean(String columnLabel) throws SQLException;

  public byte getByte(String columnLabel) throws SQLException;

  public short getShort(String columnLabel) throws SQLException;

  public int getInt(String columnLabel) throws SQLException;

  public long getLong(String columnLabel) throws SQLException;

  public float getFloat(String columnLabel) throws SQLException;

  public double getDouble(String columnLabel) throws SQLException;

  public java.sql.Date getDate(String columnLabel) throws SQLException;

  /**
   * These only report the position; the interface declares no method to move backwards or jump to
   * a given row.
   */
  public boolean isBeforeFirst() throws java.sql.SQLException;

  public boolean isAfterLast() throws java.sql.SQLException;

  public boolean wasNull() throws SQLException;
}
