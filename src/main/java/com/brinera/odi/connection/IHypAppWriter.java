/*
 * Declares the load contract that mirrors the reader: beginLoad takes an options map, loadData
 * pushes a JDBC ResultSet into the target and returns row statistics, then endLoad finishes.
 */
package com.brinera.odi.connection;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;

import java.sql.ResultSet;
import java.util.Map;

public abstract interface IHypAppWriter
{
  public abstract void beginLoad(Map options) throws ODIHAppException;

  public abstract ODIStatistics loadData(ResultSet resultset)
    throws ODIHAppException;

  public abstract void endLoad() throws ODIHAppException;
}
