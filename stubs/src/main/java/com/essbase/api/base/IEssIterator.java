// Stand-in for the Essbase Java API's indexed result list.
package com.essbase.api.base;

public interface IEssIterator
{
  int getCount() throws EssException;

  Object getAt(int index) throws EssException;
}
