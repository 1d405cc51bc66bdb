// Stand-in for an Essbase member selection over the outline file's members.
package com.essbase.api.standin;

import com.essbase.api.base.EssException;
import com.essbase.api.base.IEssIterator;
import com.essbase.api.metadata.IEssMemberSelection;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInSelection implements IEssMemberSelection
{
  private static final Pattern SPEC = Pattern.compile("@(\\w+)\\((.*)\\)");

  private final Database db;
  private List<Database.Member> selected;

  StandInSelection(Database db)
  {
    this.db = db;
  }

  /**
   * Ignores all its arguments and selects the member named after each dimension, unlike Essbase,
   * which runs the given query.
   */
  public void executeQuery(String member, int operation, int option, String dimension, String filter,
    String property) throws EssException
  {
    selected = new ArrayList<Database.Member>();
    for (Database.Dim d : db.dims) {
      selected.add(db.find(d.name));
    }
  }

  public void executeQuery(String fieldSelection, String memberSpec) throws EssException
  {
    selected = select(db, memberSpec);
  }

  /** The members of a selection spec, in outline order. */
  static List<Database.Member> select(Database db, String spec) throws EssException
  {
    Matcher m = SPEC.matcher(spec.trim());
    if (!m.matches()) throw new EssException("Invalid member selection " + spec);
    String[] args = m.group(2).split(",");
    for (int i = 0; i < args.length; i++) {
      args[i] = args[i].trim().replaceAll("^\"|\"$", "");
    }
    String fn = m.group(1).toUpperCase();
    Database.Member base = db.get(args[0]);
    List<Database.Member> result = new ArrayList<Database.Member>();
    if (fn.equals("IDESCENDANTS") || fn.equals("DESCENDANTS")) {
      result = db.descendants(base, fn.startsWith("I"));
    } else if (fn.equals("ICHILDREN") || fn.equals("CHILDREN")) {
      if (fn.startsWith("I")) result.add(base);
      for (String c : base.children) {
        result.add(db.find(c));
      }
    } else if (fn.equals("RELATIVE") && args.length == 2 && args[1].equals("0")) {
      for (Database.Member d : db.descendants(base, true)) {
        if (d.children.isEmpty()) result.add(d);
      }
    } else if (fn.equals("MEMBER")) {
      result.add(base);
    } else if (fn.equals("UDA") && args.length == 2) {
      for (Database.Member d : db.descendants(db.get(base.dim), true)) {
        if (d.udas().stream().anyMatch(args[1]::equalsIgnoreCase)) result.add(d);
      }
    } else {
      throw new EssException("Unsupported member selection " + spec);
    }
    return result;
  }

  public IEssIterator getMembers()
  {
    if (selected == null) return null;
    final List<Database.Member> list = selected;
    return new IEssIterator() {
      public int getCount()
      {
        return list.size();
      }

      public Object getAt(int index)
      {
        return new StandInMember(db, list.get(index));
      }
    };
  }

  public String[] getDimensionUDAs(String dimension) throws EssException
  {
    Set<String> result = new LinkedHashSet<String>();
    for (Database.Member d : db.descendants(db.get(dimension), true)) {
      result.addAll(d.udas());
    }
    return result.toArray(new String[result.size()]);
  }

  public void close()
  {
    selected = null;
  }
}
