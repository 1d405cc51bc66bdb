// Stand-in for the Essbase Java API's editable outline.
package com.essbase.api.metadata;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssCube;

public interface IEssCubeOutline
{
  IEssMember findMember(String name) throws EssException;

  boolean verify() throws EssException;

  void save() throws EssException;

  void restructureCube(IEssCube.EEssRestructureOption option) throws EssException;

  void close() throws EssException;
}
