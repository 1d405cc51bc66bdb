// Stand-in for the Essbase Java API's MDX result; cells are ordered with axis 0 varying fastest.
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

public interface IEssMdDataSet
{
  IEssMdAxis[] getAllAxes() throws EssException;

  int getCellCount() throws EssException;

  boolean isMissingCell(int index) throws EssException;

  double getCellValue(int index) throws EssException;
}
