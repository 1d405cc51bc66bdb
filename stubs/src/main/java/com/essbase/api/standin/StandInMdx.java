// Stand-in for an Essbase cube view running MDX queries of the form
//   SELECT <set> [DIMENSION PROPERTIES <property>, ...] ON COLUMNS [, <set> ... ON ROWS]
//   FROM <app>.<db> [WHERE (<member>, ...)]
// where a set is one member, {member, ...}, or <member>.Children / <member-or-dimension>.Members,
// all of one dimension; properties are MEMBER_ALIAS, PARENT_UNIQUE_NAME, GEN_NUMBER and
// LEVEL_NUMBER. Dimensions on no axis and not in the slicer take their top member. Cells are
// computed from the stored cells (Database.value), axis 0 varying fastest.
package com.essbase.api.standin;

import com.essbase.api.base.EssException;
import com.essbase.api.dataquery.IEssCubeView;
import com.essbase.api.dataquery.IEssMdAxis;
import com.essbase.api.dataquery.IEssMdDataSet;
import com.essbase.api.dataquery.IEssMdMember;
import com.essbase.api.dataquery.IEssOpMdxQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInMdx implements IEssCubeView
{
  private static final Pattern QUERY = Pattern.compile("(?is)^\\s*SELECT\\s*(.*?)\\s*FROM\\s*(.*?)(?:\\s*WHERE\\s*(.*?))?\\s*;?\\s*$");
  private static final Pattern ON = Pattern.compile("(?i)\\bON\\s*(COLUMNS|ROWS|AXIS\\s*\\(\\s*\\d\\s*\\)|\\d)");
  private static final Pattern PROPERTIES = Pattern.compile("(?is)\\s*(?:DIMENSION\\s+)?PROPERTIES\\s+(.*)$");
  private static final List<String> PROPERTY_NAMES =
      Arrays.asList("MEMBER_ALIAS", "PARENT_UNIQUE_NAME", "GEN_NUMBER", "LEVEL_NUMBER");

  private final Database db;
  private IEssMdDataSet result;

  StandInMdx(Database db)
  {
    this.db = db;
  }

  public IEssOpMdxQuery createIEssOpMdxQuery()
  {
    return new Query();
  }

  public void performOperation(IEssOpMdxQuery operation) throws EssException
  {
    Matcher q = QUERY.matcher(((Query) operation).mdx);
    if (!q.matches()) throw new EssException("Unsupported MDX query: " + ((Query) operation).mdx);
    String from = q.group(2).replaceAll("[\\[\\]\\s]", "");
    if (!from.equalsIgnoreCase(db.app + "." + db.name)) throw new EssException("Unknown cube " + q.group(2));
    List<Axis> axes = new ArrayList<Axis>();
    Matcher on = ON.matcher(q.group(1));
    int start = 0;
    while (on.find()) {
      if (depth(q.group(1).substring(0, on.start())) != 0) continue;
      axes.add(axis(q.group(1).substring(start, on.start()).trim().replaceAll("^,", "").trim()));
      start = on.end();
    }
    if (axes.isEmpty() || !q.group(1).substring(start).trim().isEmpty()) {
      throw new EssException("Unsupported MDX axes: " + q.group(1));
    }
    List<Database.Dim> dims = db.standardDims();
    Database.Member[] fixed = new Database.Member[dims.size()];
    for (int d = 0; d < fixed.length; d++) {
      fixed[d] = db.find(dims.get(d).name);
    }
    if (q.group(3) != null) {
      for (String name : split(q.group(3).trim().replaceAll("^\\(|\\)$", ""))) {
        Database.Member m = member(name);
        fixed[dims.indexOf(db.dim(m.dim))] = m;
      }
    }
    result = new DataSet(axes, dims, fixed);
  }

  public IEssMdDataSet getMdDataSet()
  {
    return result;
  }

  private Axis axis(String text) throws EssException
  {
    List<String> properties = new ArrayList<String>();
    Matcher p = PROPERTIES.matcher(text);
    if (p.find()) {
      for (String name : p.group(1).split(",")) {
        String property = name.trim().replaceAll(".*\\[|\\]", "").toUpperCase();
        if (!PROPERTY_NAMES.contains(property)) throw new EssException("Unsupported property " + name.trim());
        properties.add(property);
      }
      text = text.substring(0, p.start()).trim();
    }
    Axis axis = new Axis();
    axis.properties = properties;
    for (String item : split(text.replaceAll("^\\{|\\}$", ""))) {
      String lower = item.toLowerCase();
      if (lower.endsWith(".children")) {
        for (String c : member(item.substring(0, item.length() - 9)).children) {
          axis.members.add(db.find(c));
        }
      } else if (lower.endsWith(".members")) {
        Database.Member m = member(item.substring(0, item.length() - 8));
        axis.members.addAll(db.descendants(db.find(m.dim), true));
      } else {
        axis.members.add(member(item));
      }
    }
    for (Database.Member m : axis.members) {
      if (!m.dim.equals(axis.members.get(0).dim) || db.dim(m.dim).category == Database.ATTRIBUTE) {
        throw new EssException("An axis holds members of one standard dimension: " + text);
      }
    }
    if (axis.members.isEmpty()) throw new EssException("Empty axis " + text);
    return axis;
  }

  /** A member reference: name, [name] or [dimension].[name]. */
  private Database.Member member(String ref) throws EssException
  {
    String[] parts = ref.trim().split("\\]\\s*\\.\\s*\\[");
    return db.get(parts[parts.length - 1].replaceAll("^\\[|\\]$", "").trim());
  }

  private static int depth(String text)
  {
    int depth = 0;
    for (char c : text.toCharArray()) {
      depth += c == '{' || c == '[' || c == '(' ? 1 : c == '}' || c == ']' || c == ')' ? -1 : 0;
    }
    return depth;
  }

  /** Splits on the commas outside brackets. */
  private static List<String> split(String text)
  {
    List<String> result = new ArrayList<String>();
    int start = 0;
    for (int i = 0; i <= text.length(); i++) {
      if (i == text.length() || text.charAt(i) == ',' && depth(text.substring(0, i)) == 0) {
        if (!text.substring(start, i).trim().isEmpty()) result.add(text.substring(start, i).trim());
        start = i + 1;
      }
    }
    return result;
  }

  private static class Query implements IEssOpMdxQuery
  {
    String mdx;

    /**
     * Only the query text is kept and the four flags are ignored, so cells are always computed,
     * whereas Essbase leaves cell data out of the result when dataless is true.
     */
    public void setQuery(boolean dataless, boolean hideData, String mdx, boolean needCellAttributes,
      EEssMemberIdentifierType memberIdentifier)
    {
      this.mdx = mdx;
    }
  }

  private class Axis implements IEssMdAxis
  {
    final List<Database.Member> members = new ArrayList<Database.Member>();
    List<String> properties;

    public IEssMdMember[] getAllDimensions()
    {
      return new IEssMdMember[] {new MdMember(members.get(0).dim, null, properties)};
    }

    public int getTupleCount()
    {
      return members.size();
    }

    public IEssMdMember[] getAllTupleMembers(int tuple)
    {
      return new IEssMdMember[] {new MdMember(members.get(tuple).name, members.get(tuple), properties)};
    }
  }

  private class MdMember implements IEssMdMember
  {
    private final String name;
    private final Database.Member member;
    private final List<String> properties;

    MdMember(String name, Database.Member member, List<String> properties)
    {
      this.name = name;
      this.member = member;
      this.properties = properties;
    }

    public String getName()
    {
      return name;
    }

    public int getCountProperties()
    {
      return properties.size();
    }

    public String getPropertyName(int index)
    {
      return properties.get(index);
    }

    public Object getPropertyValueAny(int index)
    {
      String p = properties.get(index);
      int gen = 1;
      for (Database.Member x = member; x.parent != null; x = db.find(x.parent)) {
        gen++;
      }
      Object value = p.equals("MEMBER_ALIAS") ? member.get("alias") : p.equals("PARENT_UNIQUE_NAME") ? member.parent
          : p.equals("GEN_NUMBER") ? Integer.valueOf(gen) : Integer.valueOf(level(member));
      return value == null ? "" : value;
    }
  }

  private int level(Database.Member m)
  {
    int level = 0;
    for (String c : m.children) {
      level = Math.max(level, 1 + level(db.find(c)));
    }
    return level;
  }

  private class DataSet implements IEssMdDataSet
  {
    private final List<Axis> axes;
    private final Double[] cells;

    DataSet(List<Axis> axes, List<Database.Dim> dims, Database.Member[] fixed) throws EssException
    {
      this.axes = axes;
      int count = 1;
      for (Axis a : axes) {
        count *= a.members.size();
      }
      cells = new Double[count];
      for (int i = 0; i < count; i++) {
        Database.Member[] key = fixed.clone();
        int rest = i;
        for (Axis a : axes) {
          Database.Member m = a.members.get(rest % a.members.size());
          rest /= a.members.size();
          key[dims.indexOf(db.dim(m.dim))] = m;
        }
        cells[i] = db.value(key);
      }
    }

    public IEssMdAxis[] getAllAxes()
    {
      return axes.toArray(new IEssMdAxis[axes.size()]);
    }

    public int getCellCount()
    {
      return cells.length;
    }

    public boolean isMissingCell(int index)
    {
      return cells[index] == null;
    }

    public double getCellValue(int index)
    {
      return cells[index] == null ? 0 : cells[index].doubleValue();
    }
  }
}
