// Stand-in for an Essbase cube view running MDX queries.
package com.essbase.api.standin;

import com.essbase.api.base.EssException;
import com.essbase.api.dataquery.IEssCubeView;
import com.essbase.api.dataquery.IEssMdDataSet;
import com.essbase.api.dataquery.IEssOpMdxQuery;

public class StandInMdx implements IEssCubeView
{
  private final Database db;

  StandInMdx(Database db)
  {
    this.db = db;
  }

  public IEssOpMdxQuery createIEssOpMdxQuery()
  {
    return null;
  }

  public void performOperation(IEssOpMdxQuery operation) throws EssException
  {
    throw new EssException("MDX is not supported");
  }

  public IEssMdDataSet getMdDataSet()
  {
    return null;
  }
}
