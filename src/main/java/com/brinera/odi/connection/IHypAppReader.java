/*
 * Declares the three-step extraction contract: beginExtract takes an options map, extract returns
 * row statistics, and endExtract releases resources, each able to raise ODIHAppException.
 */
package com.brinera.odi.connection;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;

import java.util.Map;

public abstract interface IHypAppReader
{
  public abstract void beginExtract(Map options) throws ODIHAppException;

  public abstract ODIStatistics extract() throws ODIHAppException;

  public abstract void endExtract() throws ODIHAppException;
}
