// Stand-in for the Essbase server's calc scripts and report scripts.
// Calc: CLEARBLOCK ALL|UPPER|NONINPUT; (every stored cell is input data), CALC ALL; (nothing to do:
// upper levels are computed when they are read, see Database.value), FIX (members) ... ENDFIX,
// SET DATAEXPORTOPTIONS { DataExportLevel "ALL"|"LEVEL0"; DataExportColHeader "<dimension>"; };
// and DATAEXPORT "File" "<delimiter>" "<path>" "<missing text>"; which writes the stored cells:
// a line naming the dimensions (the column header dimension last, by default the last one), a
// line of its members, then per combination of the other dimensions' members the values.
// Report: {TABDELIMIT} (else fields are separated by a space), {SUPMISSINGROWS}, <ROW (dims),
// <COLUMN (dim), <PAGE (dims), members (quoted when they have spaces) or <ICHILDREN, <CHILDREN,
// <IDESCENDANTS, <DESCENDANTS, <LEV0 (level-0 descendants) of a member, and "!" to run. The
// output names the row dimensions and the column members on its first line, then gives one line
// per row: quoted members and values (#Missing when there is none).
package com.essbase.api.standin;

import com.essbase.api.base.EssException;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInScripts
{
  private static final Pattern OPTIONS = Pattern.compile("(?is)SET\\s+DATAEXPORTOPTIONS\\s*\\{(.*?)\\}\\s*;?");
  private static final Pattern FIX = Pattern.compile("(?is)^(FIX\\s*\\((.*?)\\)|ENDFIX)\\s*");
  private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");
  private static final Pattern REPORT_TOKEN =
      Pattern.compile("\\{[^}]*\\}|<\\w+|\\([^)]*\\)|\"[^\"]*\"|!|[^\\s{}<()\"!,]+");

  static void calculate(Database db, String script) throws EssException
  {
    Map<String, String> options = new LinkedHashMap<String, String>();
    Matcher o = OPTIONS.matcher(script);
    while (o.find()) {
      for (String option : o.group(1).split(";")) {
        Matcher q = QUOTED.matcher(option);
        if (q.find()) options.put(option.trim().split("\\s+")[0].toUpperCase(), q.group(1));
      }
    }
    List<Database.Member> fix = new ArrayList<Database.Member>();
    for (String statement : o.replaceAll("").split(";")) {
      String s = statement.trim();
      for (Matcher f = FIX.matcher(s); f.find(); f = FIX.matcher(s)) {
        // Each FIX replaces the members of the one before, and ENDFIX empties the list, so FIX
        // blocks do not nest here as they do in Essbase, where an inner FIX narrows the outer one.
        fix.clear();
        if (f.group(2) != null) {
          for (String m : f.group(2).split(",")) {
            fix.add(db.get(m.trim().replaceAll("^\"|\"$", "")));
          }
        }
        s = s.substring(f.end());
      }
      String upper = s.replaceAll("\\s+", " ").toUpperCase();
      if (upper.isEmpty() || upper.equals("CLEARBLOCK NONINPUT") || upper.equals("CALC ALL")) {
        continue;
      } else if (upper.equals("CLEARBLOCK ALL")) {
        // The current FIX is not applied, so every stored cell is dropped, whereas Essbase clears
        // only the blocks inside the FIX.
        db.cells.clear();
      } else if (upper.equals("CLEARBLOCK UPPER")) {
        db.dropUpperLevelCells();
      } else if (upper.startsWith("DATAEXPORT ")) {
        List<String> args = new ArrayList<String>();
        for (Matcher q = QUOTED.matcher(s); q.find();) {
          args.add(q.group(1));
        }
        // Only the File form with four arguments is accepted here, although Essbase's DATAEXPORT
        // also has binary-file and relational forms.
        if (args.size() != 4 || !args.get(0).equalsIgnoreCase("File")) {
          throw new EssException("DATAEXPORT needs \"File\", a delimiter, a file and the missing text: " + s);
        }
        export(db, fix, options, args.get(1), new File(args.get(2)), args.get(3));
      } else {
        throw new EssException("Unsupported calc statement: " + s);
      }
    }
  }

  private static void export(Database db, List<Database.Member> fix, Map<String, String> options, String delimiter,
    File file, String missing) throws EssException
  {
    List<Database.Dim> dims = db.standardDims();
    String header = options.get("DATAEXPORTCOLHEADER");
    Database.Dim column = header == null ? dims.get(dims.size() - 1) : db.dim(header);
    if (column == null || !dims.contains(column)) throw new EssException("Unknown column header dimension " + header);
    int c = dims.indexOf(column);
    boolean level0 = "LEVEL0".equalsIgnoreCase(options.get("DATAEXPORTLEVEL"));
    List<String> columnMembers = new ArrayList<String>();
    Map<String, Map<String, Double>> rows = new LinkedHashMap<String, Map<String, Double>>();
    for (Map.Entry<String, Double> e : db.cells.entrySet()) {
      String[] key = e.getKey().split("\\|");
      if (!selected(db, key, fix, level0)) continue;
      StringBuilder row = new StringBuilder();
      for (int d = 0; d < key.length; d++) {
        if (d != c) row.append('"').append(key[d]).append('"').append(delimiter);
      }
      if (!columnMembers.contains(key[c])) columnMembers.add(key[c]);
      if (!rows.containsKey(row.toString())) rows.put(row.toString(), new LinkedHashMap<String, Double>());
      rows.get(row.toString()).put(key[c], e.getValue());
    }
    List<String> ordered = new ArrayList<String>();
    for (Database.Member m : db.descendants(db.find(column.name), true)) {
      if (columnMembers.contains(m.name)) ordered.add(m.name);
    }
    StringBuilder out = new StringBuilder();
    for (Database.Dim d : dims) {
      if (d != column) out.append('"').append(d.name).append('"').append(delimiter);
    }
    out.append('"').append(column.name).append("\"\n").append(line(ordered, delimiter, true)).append('\n');
    for (Map.Entry<String, Map<String, Double>> row : rows.entrySet()) {
      List<String> values = new ArrayList<String>();
      for (String m : ordered) {
        Double v = row.getValue().get(m);
        values.add(v == null ? missing : v.toString());
      }
      out.append(row.getKey()).append(line(values, delimiter, false)).append('\n');
    }
    Database.write(file.getAbsoluteFile(), out.toString());
  }

  private static boolean selected(Database db, String[] key, List<Database.Member> fix, boolean level0)
  {
    for (String name : key) {
      Database.Member m = db.find(name);
      if (level0 && !m.children.isEmpty()) return false;
      boolean dimFixed = false;
      boolean inFix = false;
      for (Database.Member f : fix) {
        if (f.dim.equals(m.dim)) {
          dimFixed = true;
          inFix |= db.isDescendantOrSelf(m, f);
        }
      }
      if (dimFixed && !inFix) return false;
    }
    return true;
  }

  private static String line(List<String> fields, String delimiter, boolean quoted)
  {
    StringBuilder s = new StringBuilder();
    for (String f : fields) {
      s.append(s.length() > 0 ? delimiter : "").append(quoted ? "\"" + f + "\"" : f);
    }
    return s.toString();
  }

  static String report(Database db, String script) throws EssException
  {
    String delimiter = " ";
    boolean suppressMissing = false;
    List<Database.Dim> rowDims = new ArrayList<Database.Dim>();
    Database.Dim columnDim = null;
    Map<Database.Dim, List<Database.Member>> selection = new LinkedHashMap<Database.Dim, List<Database.Member>>();
    Matcher t = REPORT_TOKEN.matcher(script);
    String command = null;
    while (t.find()) {
      String token = t.group();
      String upper = token.toUpperCase();
      if (upper.equals("{TABDELIMIT}")) {
        delimiter = "\t";
      } else if (upper.equals("{SUPMISSINGROWS}")) {
        suppressMissing = true;
      } else if (upper.startsWith("{")) {
        // Any other format command is rejected here, although the Essbase Report Writer also
        // accepts commands such as {DECIMAL} and {SUPZEROROWS}.
        throw new EssException("Unsupported report command " + token);
      } else if (upper.startsWith("<")) {
        command = upper.substring(1);
      } else if (token.startsWith("(") && command != null && command.matches("ROW|COLUMN|PAGE")) {
        for (String name : token.substring(1, token.length() - 1).split(",")) {
          Database.Dim d = db.dim(name.trim().replaceAll("^\"|\"$", ""));
          if (d == null) throw new EssException("Unknown dimension " + name.trim() + " in " + token);
          if (command.equals("ROW")) rowDims.add(d);
          if (command.equals("COLUMN")) columnDim = d;
        }
        command = null;
      } else if (token.equals("!")) {
        break;
      } else {
        Database.Member m = db.get(token.replaceAll("^\"|\"$", ""));
        List<Database.Member> members = new ArrayList<Database.Member>();
        if (command == null) {
          members.add(m);
        } else if (command.equals("LEV0")) {
          members = StandInSelection.select(db, "@RELATIVE(\"" + m.name + "\",0)");
        } else {
          members = StandInSelection.select(db, "@" + command + "(\"" + m.name + "\")");
        }
        command = null;
        Database.Dim d = db.dim(m.dim);
        if (!selection.containsKey(d)) selection.put(d, new ArrayList<Database.Member>());
        selection.get(d).addAll(members);
      }
    }
    if (columnDim == null || rowDims.isEmpty()) throw new EssException("The report needs <ROW and <COLUMN");
    List<Database.Dim> dims = db.standardDims();
    List<List<Database.Member>> perDim = new ArrayList<List<Database.Member>>();
    for (Database.Dim d : dims) {
      List<Database.Member> members = selection.get(d);
      if (members == null) {
        members = new ArrayList<Database.Member>();
        members.add(db.find(d.name));
      } else if (!rowDims.contains(d) && d != columnDim) {
        // Only the first of several members selected for a page or unplaced dimension is reported,
        // whereas Essbase gives a separate page for each page member.
        members = members.subList(0, 1);
      }
      perDim.add(members);
    }
    List<String> header = new ArrayList<String>();
    for (Database.Dim d : rowDims) {
      header.add(d.name);
    }
    for (Database.Member m : perDim.get(dims.indexOf(columnDim))) {
      header.add(m.name);
    }
    StringBuilder out = new StringBuilder(line(header, delimiter, true)).append('\n');
    int[] at = new int[rowDims.size()];
    for (boolean more = true; more;) {
      Database.Member[] key = new Database.Member[dims.size()];
      List<String> fields = new ArrayList<String>();
      for (int d = 0; d < dims.size(); d++) {
        int r = rowDims.indexOf(dims.get(d));
        key[d] = perDim.get(d).get(r < 0 ? 0 : at[r]);
      }
      for (int r = 0; r < rowDims.size(); r++) {
        fields.add("\"" + key[dims.indexOf(rowDims.get(r))].name + "\"");
      }
      boolean allMissing = true;
      for (Database.Member m : perDim.get(dims.indexOf(columnDim))) {
        key[dims.indexOf(columnDim)] = m;
        Double v = db.value(key);
        allMissing &= v == null;
        fields.add(v == null ? "#Missing" : v.toString());
      }
      if (!(suppressMissing && allMissing)) out.append(line(fields, delimiter, false)).append('\n');
      more = false;
      for (int r = rowDims.size() - 1; r >= 0 && !more; r--) {
        at[r] = (at[r] + 1) % perDim.get(dims.indexOf(rowDims.get(r))).size();
        more = at[r] != 0;
      }
    }
    return out.toString();
  }
}
