// Stand-in for the Essbase Java API's MDX query operation.
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

public interface IEssOpMdxQuery
{
  enum EEssMemberIdentifierType { NAME }

  void setQuery(boolean dataless, boolean hideData, String mdx, boolean needCellAttributes,
    EEssMemberIdentifierType memberIdentifier) throws EssException;
}
