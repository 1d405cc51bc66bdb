// Stand-in for the Essbase Java API's MDX result member (or dimension header) with its properties.
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

public interface IEssMdMember
{
  String getName() throws EssException;

  int getCountProperties() throws EssException;

  String getPropertyName(int index) throws EssException;

  Object getPropertyValueAny(int index) throws EssException;
}
