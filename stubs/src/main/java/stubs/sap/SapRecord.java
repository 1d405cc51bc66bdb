/*
 * Stand-in for the data containers of the SAP JCo 3 client library (parameter lists, structures,
 * tables and their field lists; no registry serves the library). One class plays all of them: a
 * record has named fields, each a value, a structure or a table; a table has rows and a current row.
 * Fields are declared in the form "NAME NAME2 TAB(F1,F2) STRUCT{F1,F2}".
 */
package stubs.sap;

import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SapRecord implements JCoParameterList, JCoStructure, JCoTable, JCoListMetaData
{
  private static final Pattern FIELD = Pattern.compile("([\\w/]+)(?:([({])([^)}]*)[)}])?");

  private final String name;

  /** Field name to its declaration: null for a value, "(F1,F2)" for a table, "{F1,F2}" for a structure. */
  private final Map<String, String> fields = new LinkedHashMap<String, String>();

  private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

  private int row;

  /**
   * @param declaration  the fields, e.g. "IV_ACTION IT_ODIVAR(FIELD,VAL) IV_TRAN_LAYER{LAYER_SET,LAYER}"
   */
  public SapRecord(String name, String declaration, boolean table)
  {
    this.name = name;
    Matcher m = FIELD.matcher(declaration);
    while (m.find())
    {
      fields.put(m.group(1).toUpperCase(), m.group(2) == null ? null : m.group(2) + m.group(3));
    }
    if (!table)
    {
      rows.add(new LinkedHashMap<String, Object>());
    }
  }

  /** @return the values set in the current row, by field name */
  public Map<String, Object> values()
  {
    return current();
  }

  /** Appends a row holding the given values, in field order. */
  public void addRow(Object... values)
  {
    appendRow();
    List<String> names = new ArrayList<String>(fields.keySet());
    for (int i = 0; i < values.length; i++)
    {
      setValue(names.get(i), values[i]);
    }
  }

  private Map<String, Object> current()
  {
    if (row < 0 || row >= rows.size())
    {
      // These failures are plain IllegalStateException or IllegalArgumentException with the JCo
      // error code in the message. JCo itself throws its JCoRuntimeException.
      throw new IllegalStateException("(111) JCO_ERROR_ILLEGAL_ARGUMENT: Row " + row + " of " + name
                                      + " does not exist (" + rows.size() + " rows)");
    }
    return rows.get(row);
  }

  private String declaration(String field)
  {
    if (!fields.containsKey(field))
    {
      throw new IllegalArgumentException("(127) JCO_ERROR_FIELD_NOT_FOUND: Field " + field + " not a member of " + name);
    }
    return fields.get(field);
  }

  public void setValue(String field, Object value)
  {
    declaration(field);
    if (value == null)
    {
      current().remove(field);
    }
    else
    {
      current().put(field, value);
    }
  }

  public String getString(String field)
  {
    return String.valueOf(getValue(field));
  }

  public Object getValue(String field)
  {
    String declaration = declaration(field);
    Object value = current().get(field);
    if (value == null && declaration != null)
    {
      value = new SapRecord(field, declaration.substring(1), declaration.startsWith("("));
      current().put(field, value);
    }
    // An unset plain field reads as the empty string whatever its type. JCo gives the type's
    // initial value instead, such as 0 for a number.
    return value == null ? "" : value;
  }

  public JCoTable getTable(String field)
  {
    return subRecord(field, "(");
  }

  public JCoStructure getStructure(String field)
  {
    return subRecord(field, "{");
  }

  private SapRecord subRecord(String field, String kind)
  {
    String declaration = declaration(field);
    if (declaration == null || !declaration.startsWith(kind))
    {
      throw new IllegalArgumentException("(122) JCO_ERROR_CONVERSION: Field " + field + " of " + name + " is not a "
                                         + (kind.equals("(") ? "table" : "structure"));
    }
    return (SapRecord) getValue(field);
  }

  public JCoMetaData getMetaData()
  {
    return this;
  }

  public JCoListMetaData getListMetaData()
  {
    return this;
  }

  public boolean hasField(String field)
  {
    return fields.containsKey(field);
  }

  public void appendRow()
  {
    rows.add(new LinkedHashMap<String, Object>());
    row = rows.size() - 1;
  }

  public void setRow(int pRow)
  {
    row = pRow;
  }

  public int getNumRows()
  {
    return rows.size();
  }

  public void clear()
  {
    rows.clear();
    row = 0;
  }

  /** A header line with the record's name, then one line per row with its values joined by "|". */
  @Override
  public String toString()
  {
    StringBuilder text = new StringBuilder(name).append(" ").append(fields.keySet()).append('\n');
    for (Map<String, Object> r : rows)
    {
      StringBuilder line = new StringBuilder();
      for (String field : fields.keySet())
      {
        Object value = r.get(field);
        line.append(line.length() == 0 ? "" : "|").append(value == null ? "" : value);
      }
      text.append(line).append('\n');
    }
    return text.toString();
  }
}
