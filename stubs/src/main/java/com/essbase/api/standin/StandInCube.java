// Stand-in for an Essbase database as the Java API shows it. Each call reads the database's
// files afresh and each change writes them back, so every connection sees the latest state; ASO
// load buffers are kept in memory until committed or dropped.
package com.essbase.api.standin;

import com.essbase.api.base.EssException;
import com.essbase.api.dataquery.IEssCubeView;
import com.essbase.api.datasource.EssLOADBUFFER;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.datasource.IEssOlapApplication;
import com.essbase.api.metadata.IEssCubeOutline;
import com.essbase.api.metadata.IEssDimension;
import com.essbase.api.metadata.IEssMember;
import com.essbase.api.metadata.IEssMemberSelection;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StandInCube implements IEssCube
{
  /** "<folder>/<app>/<db>#<buffer id>" -> cells waiting in that ASO load buffer */
  private static final Map<String, Map<String, Double>> BUFFERS = new HashMap<String, Map<String, Double>>();

  private final IEssOlapApplication application;
  private final String app;
  private final String name;
  private StringBuilder load;
  private String loadRules;
  private boolean loadAbortOnError;
  private int loadBuffer;

  StandInCube(IEssOlapApplication application, String app, String name)
  {
    this.application = application;
    this.app = app;
    this.name = name;
  }

  public Database db() throws EssException
  {
    return Database.open(app, name);
  }

  public EEssCubeType getCubeType() throws EssException
  {
    return db().aso ? EEssCubeType.ASO : EEssCubeType.BSO;
  }

  public IEssOlapApplication getApplication()
  {
    return application;
  }

  public String getName()
  {
    return name;
  }

  public IEssMemberSelection openMemberSelection(String selectionName) throws EssException
  {
    return new StandInSelection(db());
  }

  public IEssMember getMember(String memberName) throws EssException
  {
    Database db = db();
    return new StandInMember(db, db.get(memberName));
  }

  public String[][] getAssociatedAttributes(String memberName, String attributeDimension) throws EssException
  {
    Database db = db();
    Database.Member m = db.get(memberName);
    List<String[]> rows = new ArrayList<String[]>();
    for (String a : db.dim(m.dim).attributeDims) {
      if (attributeDimension == null || a.equalsIgnoreCase(attributeDimension)) {
        rows.add(new String[] {m.get("attr." + a), a});
      }
    }
    return rows.toArray(new String[rows.size()][]);
  }

  public IEssDimension getDimension(String memberName) throws EssException
  {
    final String dim = db().get(memberName).dim;
    return new IEssDimension() {
      public String getName()
      {
        return dim;
      }
    };
  }

  public IEssCubeOutline openOutline() throws EssException
  {
    return new StandInOutline(db());
  }

  public IEssCubeOutline openOutline(boolean readOnly, boolean lock, boolean keepLock) throws EssException
  {
    // The readOnly, lock and keepLock flags are ignored in this stub, unlike Essbase, which locks
    // the outline on the server when lock is set.
    return openOutline();
  }

  public void unlockOlapFileObject(int objectType, String objectName) throws EssException
  {
    // Nothing is unlocked here; only a missing outline for type 1 raises an error, unlike Essbase,
    // which releases the object's lock.
    if (objectType == 1 && !db().file(".otl").isFile()) throw new EssException("No outline " + objectName);
  }

  public void calculate(String script, boolean syntaxCheckOnly) throws EssException
  {
    // syntaxCheckOnly is ignored: the script always runs and the cells are saved, unlike Essbase,
    // which only checks the syntax when it is true.
    Database db = db();
    StandInScripts.calculate(db, script);
    db.saveData();
  }

  public void calculate(boolean syntaxCheckOnly, String serverScriptName) throws EssException
  {
    calculate(read(db().serverFile(2, serverScriptName)), syntaxCheckOnly);
  }

  public void deleteOlapFileObject(int objectType, String objectName) throws EssException
  {
    if (!db().serverFile(objectType, objectName).delete()) {
      throw new EssException("No server file " + objectName + " to delete");
    }
  }

  public void copyOlapFileObjectToServer(int objectType, String objectName, String localPath, boolean unlock)
    throws EssException
  {
    File target = db().serverFile(objectType, objectName);
    try {
      target.getParentFile().mkdirs();
      Files.copy(new File(localPath).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      throw new EssException("Cannot copy " + localPath + " to the server: " + e);
    }
  }

  public void buildDimension(String rulesFile, int rulesType, String dataFile, int dataType, String errorFile)
    throws EssException
  {
    Database db = db();
    StandInLoader.build(db, read(rules(db, rulesFile)), read(new File(dataFile)), errorFile);
    db.saveOutline();
  }

  public void clearAllData() throws EssException
  {
    Database db = db();
    db.cells.clear();
    db.saveData();
  }

  public void beginDataload(boolean store, boolean unlock, boolean abortOnError, String rulesName, int rulesType)
    throws EssException
  {
    beginDataload(store, unlock, abortOnError, rulesName, rulesType, 0);
  }

  public void beginDataload(boolean store, boolean unlock, boolean abortOnError, String rulesName, int rulesType,
    int bufferId) throws EssException
  {
    if (bufferId != 0 && !BUFFERS.containsKey(bufferKey(bufferId))) {
      throw new EssException("Load buffer " + bufferId + " does not exist");
    }
    // The store, unlock and rulesType arguments are ignored in this stub.
    loadRules = rulesName == null ? null : read(rules(db(), rulesName));
    loadAbortOnError = abortOnError;
    loadBuffer = bufferId;
    load = new StringBuilder();
  }

  public void sendString(String text) throws EssException
  {
    if (load == null) throw new EssException("No data load in progress");
    load.append(text);
  }

  public String[][] endDataload() throws EssException
  {
    if (load == null) throw new EssException("No data load in progress");
    Database db = db();
    String text = load.toString();
    load = null;
    Map<String, Double> cells = new TreeMap<String, Double>();
    List<String[]> rejects = StandInLoader.load(db, loadRules, text, cells);
    if (loadAbortOnError && !rejects.isEmpty()) {
      throw new EssException(rejects.get(0)[0] + ": " + rejects.get(0)[1]);
    }
    synchronized (BUFFERS) {
      if (loadBuffer != 0) {
        BUFFERS.get(bufferKey(loadBuffer)).putAll(cells);
      } else {
        StandInLoader.store(db.cells, cells);
        db.saveData();
      }
    }
    return rejects.isEmpty() ? null : rejects.toArray(new String[rejects.size()][]);
  }

  public void loadBufferInit(int bufferId, int duplicates, int missing, int size) throws EssException
  {
    synchronized (BUFFERS) {
      // duplicates, missing and size are ignored, unlike Essbase, which uses the first two to
      // decide how duplicate and missing cells in the buffer are handled.
      if (BUFFERS.containsKey(bufferKey(bufferId))) throw new EssException("Load buffer " + bufferId + " exists");
      BUFFERS.put(bufferKey(bufferId), new TreeMap<String, Double>());
    }
  }

  public void loadBufferTerm(long[] bufferIds, int commitType, long action, int options) throws EssException
  {
    synchronized (BUFFERS) {
      Database db = db();
      // commitType and options are ignored: action 1 stores the cells and any other value drops
      // them, unlike Essbase, where commitType picks how the cells combine with existing data.
      for (long id : bufferIds) {
        Map<String, Double> cells = BUFFERS.remove(bufferKey(id));
        if (cells != null && action == 1) StandInLoader.store(db.cells, cells);
      }
      db.saveData();
    }
  }

  public EssLOADBUFFER[] listExistingLoadBuffers() throws EssException
  {
    List<EssLOADBUFFER> result = new ArrayList<EssLOADBUFFER>();
    synchronized (BUFFERS) {
      for (String key : BUFFERS.keySet()) {
        if (key.substring(0, key.lastIndexOf('#')).equals(db().file("").getAbsolutePath())) {
          result.add(new EssLOADBUFFER());
        }
      }
    }
    return result.toArray(new EssLOADBUFFER[result.size()]);
  }

  public String report(String reportScript) throws EssException
  {
    return StandInScripts.report(db(), reportScript);
  }

  public IEssCubeView openCubeView(String viewName) throws EssException
  {
    return new StandInMdx(db());
  }

  private String bufferKey(long bufferId) throws EssException
  {
    return db().file("").getAbsolutePath() + "#" + bufferId;
  }

  /** A rules file named by a path on this machine, or by its name among the server files. */
  private static File rules(Database db, String rulesName)
  {
    File local = new File(rulesName);
    return local.isFile() ? local : db.serverFile(8, rulesName);
  }

  static String read(File f) throws EssException
  {
    try {
      return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new EssException("Cannot read " + f + ": " + e);
    }
  }
}
