// Stand-in for the Essbase Java API's cube view (MDX queries).
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

public interface IEssCubeView
{
  IEssOpMdxQuery createIEssOpMdxQuery() throws EssException;

  void performOperation(IEssOpMdxQuery operation) throws EssException;

  IEssMdDataSet getMdDataSet() throws EssException;
}
