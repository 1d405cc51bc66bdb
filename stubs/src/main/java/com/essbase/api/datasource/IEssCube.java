// Stand-in for the Essbase Java API's database (cube): outline reads, member selection, calcs,
// server files, data loads, ASO load buffers, dimension builds, report runs and MDX views.
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;
import com.essbase.api.dataquery.IEssCubeView;
import com.essbase.api.metadata.IEssCubeOutline;
import com.essbase.api.metadata.IEssDimension;
import com.essbase.api.metadata.IEssMember;
import com.essbase.api.metadata.IEssMemberSelection;

public interface IEssCube
{
  enum EEssCubeType { BSO, ASO }

  enum EEssRestructureOption { KEEP_ALL_DATA, KEEP_ONLY_LEVEL0_DATA, KEEP_ONLY_INPUT_DATA, DISCARD_ALL_DATA }

  EEssCubeType getCubeType() throws EssException;

  IEssOlapApplication getApplication() throws EssException;

  String getName() throws EssException;

  IEssMemberSelection openMemberSelection(String name) throws EssException;

  IEssMember getMember(String memberName) throws EssException;

  /**
   * One row per attribute dimension associated with the dimension of the named member (only
   * attributeDimension when it is not null): [attribute member of that member or null, attribute
   * dimension].
   */
  String[][] getAssociatedAttributes(String memberName, String attributeDimension) throws EssException;

  /** The dimension of the named member (a dimension name names its own dimension). */
  IEssDimension getDimension(String memberName) throws EssException;

  IEssCubeOutline openOutline() throws EssException;

  IEssCubeOutline openOutline(boolean readOnly, boolean lock, boolean keepLock) throws EssException;

  void unlockOlapFileObject(int objectType, String name) throws EssException;

  void calculate(String script, boolean syntaxCheckOnly) throws EssException;

  void calculate(boolean syntaxCheckOnly, String serverScriptName) throws EssException;

  void deleteOlapFileObject(int objectType, String name) throws EssException;

  void copyOlapFileObjectToServer(int objectType, String name, String localPath, boolean unlock) throws EssException;

  void buildDimension(String rulesFile, int rulesType, String dataFile, int dataType, String errorFile)
    throws EssException;

  void clearAllData() throws EssException;

  void beginDataload(boolean store, boolean unlock, boolean abortOnError, String rulesName, int rulesType)
    throws EssException;

  void beginDataload(boolean store, boolean unlock, boolean abortOnError, String rulesName, int rulesType,
    int bufferId) throws EssException;

  void sendString(String text) throws EssException;

  /** Rejected records: [error code, text, the record trimmed]; null when none. */
  String[][] endDataload() throws EssException;

  void loadBufferInit(int bufferId, int duplicates, int missing, int size) throws EssException;

  /** action 1 commits the buffers' cells, 2 drops them. */
  void loadBufferTerm(long[] bufferIds, int commitType, long action, int options) throws EssException;

  EssLOADBUFFER[] listExistingLoadBuffers() throws EssException;

  /** Runs a report script and gives its output. */
  String report(String reportScript) throws EssException;

  IEssCubeView openCubeView(String name) throws EssException;
}
