// Stand-in for an Essbase outline opened for editing: changes are written to the database's
// files when it is saved; a restructure keeps or drops cells as its option says.
package com.essbase.api.standin;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.metadata.IEssCubeOutline;
import com.essbase.api.metadata.IEssMember;

public class StandInOutline implements IEssCubeOutline
{
  private final Database db;
  private boolean open = true;

  StandInOutline(Database db)
  {
    this.db = db;
  }

  public IEssMember findMember(String name) throws EssException
  {
    check();
    return new StandInMember(db, db.get(name));
  }

  /**
   * This only checks that every parent exists, whereas Essbase verifies the whole outline.
   */
  public boolean verify() throws EssException
  {
    check();
    for (Database.Member m : db.members.values()) {
      if (m.parent != null && db.find(m.parent) == null) throw new EssException("Parent of " + m.name + " missing");
    }
    return true;
  }

  public void save() throws EssException
  {
    check();
    db.saveOutline();
    db.saveData();
  }

  public void restructureCube(IEssCube.EEssRestructureOption option) throws EssException
  {
    check();
    if (option == IEssCube.EEssRestructureOption.DISCARD_ALL_DATA) {
      db.cells.clear();
    } else if (option == IEssCube.EEssRestructureOption.KEEP_ONLY_LEVEL0_DATA) {
      db.dropUpperLevelCells();
    }
    db.saveData();
  }

  public void close()
  {
    open = false;
  }

  private void check() throws EssException
  {
    if (!open) throw new EssException("The outline is closed");
  }
}
