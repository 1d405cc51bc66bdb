// Stand-in for an Essbase database on the server: its outline and its cells, kept as two plain
// text files in <folder>/<application>/ (folder from -Dessbase.standin.dir):
//   <database>.otl  lines "database BSO|ASO",
//                   "dimension <name> | none|accounts|time|attribute [| <attribute dimension>, ...]",
//                   "member <name> | <parent> [| key=value]..." with the keys alias, alias.<table>,
//                   storage (S N O V X), cons (+ - * / % ~ ^), twopass (T), formula, comment,
//                   uda (comma list), attr.<attribute dimension>, timebalance (F L A), skip
//                   (M Z B), expense (E), currconv (D M), currcat;
//   <database>.dat  one cell a line: one member per standard dimension, in outline order, then
//                   the value, separated by "|".
// Server files (rules, calc scripts) are kept in <folder>/<application>/<database>/.
package com.essbase.api.standin;

import com.essbase.api.base.EssException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

public class Database
{
  /** category codes: 0 none, 1 accounts, 2 time, 6 attribute */
  static final List<String> CATEGORIES = Arrays.asList("none", "accounts", "time");
  static final int ATTRIBUTE = 6;

  public static class Dim
  {
    public String name;
    public int category;
    public List<String> attributeDims = new ArrayList<String>();
  }

  public static class Member
  {
    public String name;
    public String parent;
    public String dim;
    public Map<String, String> props = new LinkedHashMap<String, String>();
    public List<String> children = new ArrayList<String>();

    public String get(String key)
    {
      return props.get(key);
    }

    /** The member's UDAs, in the order of its "uda" list. */
    public List<String> udas()
    {
      String udas = get("uda");
      return udas == null || udas.isEmpty() ? new ArrayList<String>() : Arrays.asList(udas.split("\\s*,\\s*"));
    }
  }

  public final File folder;
  public final String app;
  public final String name;
  public boolean aso;
  public final List<Dim> dims = new ArrayList<Dim>();
  /** upper-cased name -> member; dimension roots are members too */
  public final Map<String, Member> members = new LinkedHashMap<String, Member>();
  /** members of the standard dimensions joined by "|" -> value */
  public final Map<String, Double> cells = new TreeMap<String, Double>();

  private Database(File folder, String app, String name)
  {
    this.folder = folder;
    this.app = app;
    this.name = name;
  }

  public static File root() throws EssException
  {
    String dir = System.getProperty("essbase.standin.dir");
    if (dir == null) {
      throw new EssException("The stand-in server's folder is not set (-Dessbase.standin.dir)");
    }
    return new File(dir);
  }

  public static Database open(String app, String name) throws EssException
  {
    File folder = new File(root(), app);
    Database db = new Database(folder, app, name);
    File otl = db.file(".otl");
    if (!otl.isFile()) {
      throw new EssException("Database " + app + "." + name + " does not exist");
    }
    try {
      for (String line : Files.readAllLines(otl.toPath(), StandardCharsets.UTF_8)) {
        db.readOutlineLine(line.trim());
      }
      File dat = db.file(".dat");
      if (dat.isFile()) {
        for (String line : Files.readAllLines(dat.toPath(), StandardCharsets.UTF_8)) {
          int bar = line.lastIndexOf('|');
          if (bar > 0 && !line.startsWith("#")) {
            db.cells.put(line.substring(0, bar), Double.valueOf(line.substring(bar + 1).trim()));
          }
        }
      }
    } catch (IOException e) {
      throw new EssException(e.toString());
    }
    return db;
  }

  File file(String suffix)
  {
    return new File(folder, name + suffix);
  }

  /** A server file object of the database: type 1 outline, 2 calc script, 8 rules file. */
  File serverFile(int type, String objectName)
  {
    String ext = type == 2 ? ".csc" : type == 8 ? ".rul" : type == 1 ? ".otl" : ".txt";
    return new File(new File(folder, name), objectName + ext);
  }

  private void readOutlineLine(String line)
  {
    if (line.isEmpty() || line.startsWith("#")) {
      return;
    }
    String[] f = line.split("\\|");
    for (int i = 0; i < f.length; i++) {
      f[i] = f[i].trim();
    }
    int space = f[0].indexOf(' ');
    String kind = space < 0 ? f[0] : f[0].substring(0, space);
    String first = space < 0 ? "" : f[0].substring(space + 1).trim();
    if (kind.equals("database")) {
      aso = first.equalsIgnoreCase("ASO");
    } else if (kind.equals("dimension")) {
      Dim d = new Dim();
      d.name = first;
      d.category = f[1].equals("attribute") ? ATTRIBUTE : Math.max(0, CATEGORIES.indexOf(f[1]));
      if (f.length > 2) {
        for (String a : f[2].split(",")) {
          if (!a.trim().isEmpty()) d.attributeDims.add(a.trim());
        }
      }
      dims.add(d);
      Member root = new Member();
      root.name = d.name;
      root.dim = d.name;
      members.put(d.name.toUpperCase(), root);
    } else if (kind.equals("member")) {
      Member m = new Member();
      m.name = first;
      m.parent = find(f[1]).name;
      m.dim = find(f[1]).dim;
      for (int i = 2; i < f.length; i++) {
        int eq = f[i].indexOf('=');
        m.props.put(f[i].substring(0, eq).trim(), f[i].substring(eq + 1).trim());
      }
      add(m);
    }
  }

  public void add(Member m)
  {
    members.put(m.name.toUpperCase(), m);
    find(m.parent).children.add(m.name);
  }

  public Member find(String memberName)
  {
    return memberName == null ? null : members.get(memberName.trim().toUpperCase());
  }

  public Member get(String memberName) throws EssException
  {
    Member m = find(memberName);
    if (m == null) {
      throw new EssException("Member " + memberName + " does not exist");
    }
    return m;
  }

  public Dim dim(String dimName)
  {
    for (Dim d : dims) {
      if (d.name.equalsIgnoreCase(dimName)) return d;
    }
    return null;
  }

  /** Standard (non-attribute) dimensions in outline order. */
  public List<Dim> standardDims()
  {
    List<Dim> result = new ArrayList<Dim>();
    for (Dim d : dims) {
      if (d.category != ATTRIBUTE) result.add(d);
    }
    return result;
  }

  /** The descendants of a member in outline order, after the member itself when self is set. */
  public List<Member> descendants(Member m, boolean self)
  {
    List<Member> result = new ArrayList<Member>();
    if (self) result.add(m);
    for (String c : m.children) {
      result.addAll(descendants(find(c), true));
    }
    return result;
  }

  public boolean isDescendantOrSelf(Member m, Member ancestor)
  {
    for (Member x = m; x != null; x = find(x.parent)) {
      if (x == ancestor) return true;
    }
    return false;
  }

  /** Removes a member, its descendants and the cells that name any of them. */
  public void delete(Member m)
  {
    find(m.parent).children.remove(m.name);
    for (Member d : descendants(m, true)) {
      members.remove(d.name.toUpperCase());
    }
    dropCells(x -> x == null);
  }

  /** Drops the cells that name a member with children. */
  public void dropUpperLevelCells()
  {
    dropCells(x -> !x.children.isEmpty());
  }

  /** Drops the cells that name a member the test holds for (null for a member no longer known). */
  private void dropCells(Predicate<Member> test)
  {
    cells.keySet().removeIf(key -> Arrays.stream(key.split("\\|")).map(this::find).anyMatch(test));
  }

  public void rename(Member m, String newName) throws EssException
  {
    if (find(newName) != null) {
      throw new EssException("Member " + newName + " already exists");
    }
    String old = m.name;
    members.remove(old.toUpperCase());
    m.name = newName;
    members.put(newName.toUpperCase(), m);
    List<String> siblings = find(m.parent).children;
    siblings.set(siblings.indexOf(old), newName);
    for (String c : m.children) {
      find(c).parent = newName;
    }
    Map<String, Double> renamed = new TreeMap<String, Double>();
    for (Map.Entry<String, Double> e : cells.entrySet()) {
      String[] key = e.getKey().split("\\|");
      for (int i = 0; i < key.length; i++) {
        if (key[i].equalsIgnoreCase(old)) key[i] = newName;
      }
      renamed.put(String.join("|", key), e.getValue());
    }
    cells.clear();
    cells.putAll(renamed);
  }

  /** Cell key of one member per standard dimension, in outline order; null members are refused. */
  public String key(Member[] perDim)
  {
    StringBuilder key = new StringBuilder();
    for (Member m : perDim) {
      key.append(key.length() > 0 ? "|" : "").append(m.name);
    }
    return key.toString();
  }

  /**
   * The value of a cell given one member per standard dimension: the stored value, or else the sum
   * of the stored cells below it (a member consolidated with "-" counts negated, one with "~" not
   * at all, other operators as "+"); null when there is none.
   */
  public Double value(Member[] perDim)
  {
    Double stored = cells.get(key(perDim));
    if (stored != null) return stored;
    double sum = 0;
    boolean found = false;
    for (Map.Entry<String, Double> e : cells.entrySet()) {
      String[] key = e.getKey().split("\\|");
      double sign = 1;
      for (int d = 0; d < key.length && sign != 0; d++) {
        Member m = find(key[d]);
        if (m == null || !isDescendantOrSelf(m, perDim[d])) {
          sign = 0;
        }
        for (Member x = m; sign != 0 && x != perDim[d]; x = find(x.parent)) {
          String op = x.get("cons");
          sign *= "-".equals(op) ? -1 : "~".equals(op) ? 0 : 1;
        }
      }
      if (sign != 0) {
        sum += sign * e.getValue();
        found = true;
      }
    }
    return found ? Double.valueOf(sum) : null;
  }

  public void saveOutline() throws EssException
  {
    StringBuilder out = new StringBuilder("database " + (aso ? "ASO" : "BSO") + "\n");
    for (Dim d : dims) {
      out.append("dimension ").append(d.name).append(" | ")
          .append(d.category == ATTRIBUTE ? "attribute" : CATEGORIES.get(Math.min(d.category, 2)));
      if (!d.attributeDims.isEmpty()) out.append(" | ").append(String.join(", ", d.attributeDims));
      out.append('\n');
    }
    for (Dim d : dims) {
      for (Member m : descendants(find(d.name), false)) {
        out.append("member ").append(m.name).append(" | ").append(m.parent);
        for (Map.Entry<String, String> p : m.props.entrySet()) {
          out.append(" | ").append(p.getKey()).append('=').append(p.getValue());
        }
        out.append('\n');
      }
    }
    write(file(".otl"), out.toString());
  }

  public void saveData() throws EssException
  {
    StringBuilder out = new StringBuilder("#");
    for (Dim d : standardDims()) {
      out.append(d.name).append('|');
    }
    out.append("value\n");
    for (Map.Entry<String, Double> e : cells.entrySet()) {
      out.append(e.getKey()).append('|').append(e.getValue()).append('\n');
    }
    write(file(".dat"), out.toString());
  }

  static void write(File f, String text) throws EssException
  {
    try {
      f.getAbsoluteFile().getParentFile().mkdirs();
      Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new EssException(e.toString());
    }
  }
}
