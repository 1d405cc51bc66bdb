// Stand-in for the Essbase Java API's dimension.
package com.essbase.api.metadata;

import com.essbase.api.base.EssCode;
import com.essbase.api.base.EssException;

public interface IEssDimension
{
  /** 0 none, 1 accounts, 2 time, 6 attribute. */
  class EEssDimensionCategory extends EssCode
  {
    public EEssDimensionCategory(int code, String text)
    {
      super(code, text);
    }
  }

  String getName() throws EssException;
}
