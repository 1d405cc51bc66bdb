// Stand-in for the Essbase server's data load and dimension build. A rules file is plain text:
//   delimiter comma|tab|space|<character>
//   fields <role>, <role>, ...
//   dimension <name>                      (dimension builds only)
// Data load roles: a dimension name (the field is its member), "data" (the value), "data:<member>"
// (the value of that member's cell), "ignore". Build roles (parent/child rows): parent, child,
// alias, storage, cons, formula, comment, uda, twopass, attr.<attribute dimension>, ignore.
// Without a rules file a data load is free-form: quoted or bare members and values separated by
// white space, where a line of members of one dimension only is the header naming the members of
// the values that follow on each line.
package com.essbase.api.standin;

import com.essbase.api.base.EssException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInLoader
{
  private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

  /** Parses a data load into cells (a null value clears the cell); gives the rejected records. */
  static List<String[]> load(Database db, String rules, String text, Map<String, Double> cells) throws EssException
  {
    Map<String, String> r = rules == null ? null : parseRules(rules);
    String[] roles = r == null ? null : r.get("fields").split("\\s*,\\s*");
    List<String[]> rejects = new ArrayList<String[]>();
    Database.Member[] header = null;
    for (String line : text.replace("\uFEFF", "").split("\r?\n")) {
      if (line.trim().isEmpty()) continue;
      List<String> members = new ArrayList<String>();
      List<String> values = new ArrayList<String>();
      List<String> valueMembers = new ArrayList<String>();
      if (r == null) {
        Matcher m = TOKEN.matcher(line);
        while (m.find()) {
          String t = m.group(1) != null ? m.group(1) : m.group(2);
          (m.group(1) == null && isValue(t) ? values : members).add(t);
        }
      } else {
        String[] fields = line.split(Pattern.quote(r.get("delimiter")), -1);
        for (int i = 0; i < roles.length && i < fields.length; i++) {
          if (roles[i].toLowerCase().startsWith("data")) {
            values.add(fields[i].trim());
            valueMembers.add(roles[i].contains(":") ? roles[i].substring(roles[i].indexOf(':') + 1) : null);
          } else if (!roles[i].equalsIgnoreCase("ignore")) {
            members.add(fields[i].trim());
          }
        }
      }
      if (r == null && values.isEmpty() && header == null) {
        header = header(db, members);
        if (header != null) continue;
      }
      String error = null;
      String code = "3303";
      Database.Member[] perDim = new Database.Member[db.standardDims().size()];
      for (String name : members) {
        Database.Member m = db.find(name);
        int d = m == null ? -1 : db.standardDims().indexOf(db.dim(m.dim));
        if (d < 0) {
          error = "Member " + name + " Not Found In Database";
          break;
        }
        if (perDim[d] != null) {
          code = "3335";
          error = "Members " + perDim[d].name + " and " + name + " are of the same dimension";
          break;
        }
        perDim[d] = m;
      }
      if (error == null && r == null) {
        for (int i = 0; i < values.size(); i++) {
          valueMembers.add(header != null && i < header.length ? header[i].name : null);
        }
        if (values.size() != (header == null ? 1 : header.length)) {
          code = "3336";
          error = "Expected " + (header == null ? 1 : header.length) + " values, got " + values.size();
        }
      }
      Map<String, Double> lineCells = new HashMap<String, Double>();
      for (int i = 0; error == null && i < values.size(); i++) {
        Database.Member[] key = perDim.clone();
        if (valueMembers.get(i) != null) {
          Database.Member vm = db.find(valueMembers.get(i));
          int d = vm == null ? -1 : db.standardDims().indexOf(db.dim(vm.dim));
          if (d < 0 || key[d] != null) {
            code = "3337";
            error = "Data member " + valueMembers.get(i) + " conflicts with the record's members";
            break;
          }
          key[d] = vm;
        }
        for (int d = 0; d < key.length; d++) {
          if (key[d] == null) {
            code = "3336";
            error = "No member of dimension " + db.standardDims().get(d).name;
          }
        }
        if (error == null && !isValue(values.get(i))) {
          code = "3333";
          error = "Bad data value " + values.get(i);
        }
        if (error == null) {
          String v = values.get(i);
          lineCells.put(db.key(key), v.equalsIgnoreCase("#MISSING") || v.isEmpty() ? null : Double.valueOf(v));
        }
      }
      if (error != null) {
        rejects.add(new String[] {code, error, line.trim()});
      } else {
        cells.putAll(lineCells);
      }
    }
    return rejects;
  }

  /** The members of a header line: all of one dimension, or null when the line is not one. */
  private static Database.Member[] header(Database db, List<String> names)
  {
    Database.Member[] header = new Database.Member[names.size()];
    for (int i = 0; i < header.length; i++) {
      header[i] = db.find(names.get(i));
      if (header[i] == null || !header[i].dim.equals(header[0].dim)) return null;
    }
    return header.length == 0 ? null : header;
  }

  private static boolean isValue(String t)
  {
    if (t.equalsIgnoreCase("#MISSING") || t.isEmpty()) return true;
    try {
      Double.parseDouble(t);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /** Stores loaded cells, clearing those loaded as missing. */
  static void store(Map<String, Double> target, Map<String, Double> loaded)
  {
    for (Map.Entry<String, Double> e : loaded.entrySet()) {
      if (e.getValue() == null) {
        target.remove(e.getKey());
      } else {
        target.put(e.getKey(), e.getValue());
      }
    }
  }

  /**
   * Only this plain key-and-value text is read here; it is not the format of the rules files that
   * Essbase itself saves.
   */
  static Map<String, String> parseRules(String rules) throws EssException
  {
    Map<String, String> r = new HashMap<String, String>();
    r.put("delimiter", ",");
    for (String line : rules.split("\r?\n")) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      int space = line.indexOf(' ');
      String key = space < 0 ? line : line.substring(0, space);
      String value = space < 0 ? "" : line.substring(space + 1).trim();
      if (key.equals("delimiter")) {
        value = value.equals("comma") ? "," : value.equals("tab") ? "\t" : value.equals("space") ? " " : value;
      }
      r.put(key, value);
    }
    if (r.get("fields") == null) throw new EssException("The rules file has no fields line");
    return r;
  }

  /** Parent/child dimension build; each rejected row gives two lines in the error file. */
  static void build(Database db, String rules, String data, String errorFile) throws EssException
  {
    Map<String, String> r = parseRules(rules);
    Database.Dim dim = db.dim(r.get("dimension"));
    if (dim == null) throw new EssException("The rules file names no dimension of the outline");
    String[] roles = r.get("fields").split("\\s*,\\s*");
    StringBuilder errors = new StringBuilder();
    int record = 0;
    for (String line : data.replace("\uFEFF", "").split("\r?\n")) {
      record++;
      if (line.trim().isEmpty()) continue;
      String[] fields = line.split(Pattern.quote(r.get("delimiter")), -1);
      Map<String, String> row = new HashMap<String, String>();
      for (int i = 0; i < roles.length && i < fields.length; i++) {
        row.put(roles[i], fields[i].trim());
      }
      String error = buildRow(db, dim, row);
      if (error != null) {
        errors.append("\\\\ Record #").append(record).append(" - ").append(error).append('\n')
            .append(line).append('\n');
      }
    }
    if (errors.length() > 0) Database.write(new File(errorFile), errors.toString());
  }

  private static String buildRow(Database db, Database.Dim dim, Map<String, String> row)
  {
    String child = row.remove("child");
    String parentName = row.remove("parent");
    if (child == null || child.isEmpty()) return "No member name";
    Database.Member parent = db.find(parentName == null || parentName.isEmpty() ? dim.name : parentName);
    if (parent == null || !parent.dim.equals(dim.name)) {
      return "Parent " + parentName + " of " + child + " is not a member of " + dim.name;
    }
    Database.Member m = db.find(child);
    if (m != null && !m.dim.equals(dim.name)) return "Member " + child + " exists in dimension " + m.dim;
    if (m != null && (m.parent == null || db.isDescendantOrSelf(parent, m))) {
      return "Member " + child + " cannot be moved under " + parent.name;
    }
    for (Map.Entry<String, String> e : row.entrySet()) {
      if (e.getKey().startsWith("attr.") && !e.getValue().isEmpty()) {
        Database.Member a = db.find(e.getValue());
        if (a == null || !a.dim.equalsIgnoreCase(e.getKey().substring(5))) {
          return "Attribute " + e.getValue() + " is not a member of " + e.getKey().substring(5);
        }
      }
    }
    if (m == null) {
      m = new Database.Member();
      m.name = child;
      m.dim = dim.name;
      m.parent = parent.name;
      db.add(m);
    } else if (!m.parent.equals(parent.name)) {
      db.find(m.parent).children.remove(m.name);
      m.parent = parent.name;
      parent.children.add(m.name);
    }
    for (Map.Entry<String, String> e : row.entrySet()) {
      if (!e.getValue().isEmpty() && !e.getKey().equalsIgnoreCase("ignore")) m.props.put(e.getKey(), e.getValue());
    }
    return null;
  }
}
