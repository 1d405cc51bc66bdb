// Stand-in for the Essbase Java API's MDX result axis.
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

public interface IEssMdAxis
{
  /** One header per dimension on the axis, named after the dimension. */
  IEssMdMember[] getAllDimensions() throws EssException;

  int getTupleCount() throws EssException;

  IEssMdMember[] getAllTupleMembers(int tuple) throws EssException;
}
