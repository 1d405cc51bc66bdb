// Stand-in for the Essbase Java API's application.
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;

public interface IEssOlapApplication
{
  IEssCube getCube(String dbName) throws EssException;

  /** "utf8" for a Unicode application, "native" otherwise. */
  String getType() throws EssException;
}
