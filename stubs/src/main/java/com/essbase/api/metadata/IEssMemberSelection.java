// Stand-in for the Essbase Java API's member selection.
package com.essbase.api.metadata;

import com.essbase.api.base.EssException;
import com.essbase.api.base.IEssIterator;

public interface IEssMemberSelection
{
  /** With a null member: the top member of each dimension, in outline order. */
  void executeQuery(String member, int operation, int option, String dimension, String filter, String property)
    throws EssException;

  /** memberSpec: @IDESCENDANTS, @DESCENDANTS, @ICHILDREN, @CHILDREN, @RELATIVE(m,0), @MEMBER, @UDA(dim,uda). */
  void executeQuery(String fieldSelection, String memberSpec) throws EssException;

  IEssIterator getMembers() throws EssException;

  String[] getDimensionUDAs(String dimension) throws EssException;

  void close() throws EssException;
}
