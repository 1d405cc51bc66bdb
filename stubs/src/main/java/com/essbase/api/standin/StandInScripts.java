// Stand-in for the Essbase server's calc scripts and report scripts.
package com.essbase.api.standin;

import com.essbase.api.base.EssException;

import java.util.ArrayList;

public class StandInScripts
{
  /** Calc statements: CLEARBLOCK ALL|UPPER|NONINPUT; (every stored cell is input data). */
  static void calculate(Database db, String script) throws EssException
  {
    for (String statement : script.split(";")) {
      String s = statement.trim().replaceAll("\\s+", " ").toUpperCase();
      if (s.isEmpty() || s.equals("CLEARBLOCK NONINPUT")) {
        continue;
      } else if (s.equals("CLEARBLOCK ALL")) {
        db.cells.clear();
      } else if (s.equals("CLEARBLOCK UPPER")) {
        db.dropUpperLevelCells();
      } else {
        throw new EssException("Unsupported calc statement: " + statement.trim());
      }
    }
  }

  static String report(Database db, String script) throws EssException
  {
    throw new EssException("Report scripts are not supported");
  }
}
