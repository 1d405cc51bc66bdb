// Stand-in for an Essbase outline member: its properties as stored in the outline file.
package com.essbase.api.standin;

import com.essbase.api.base.EssCode;
import com.essbase.api.base.EssException;
import com.essbase.api.metadata.IEssDimension;
import com.essbase.api.metadata.IEssMember;

public class StandInMember implements IEssMember
{
  private final Database db;
  final Database.Member m;

  StandInMember(Database db, Database.Member m)
  {
    this.db = db;
    this.m = m;
  }

  public String getName()
  {
    return m.name;
  }

  public String getDimensionName()
  {
    return m.dim;
  }

  public IEssDimension.EEssDimensionCategory getDimensionCategory()
  {
    int category = db.dim(m.dim).category;
    return new IEssDimension.EEssDimensionCategory(category, String.valueOf(category));
  }

  public String getParentMemberName()
  {
    return m.parent;
  }

  public String getAlias(String aliasTable)
  {
    return m.get(aliasTable == null || aliasTable.equalsIgnoreCase("Default") ? "alias" : "alias." + aliasTable);
  }

  public boolean isTwoPassCalculationMember()
  {
    return "T".equals(m.get("twopass"));
  }

  public String getFormula()
  {
    return m.get("formula");
  }

  public String getDescription()
  {
    return m.get("comment");
  }

  public boolean isExpenseMember()
  {
    return "E".equals(m.get("expense"));
  }

  public String getCurrencyCategoryOrName()
  {
    return m.get("currcat");
  }

  public String[] getUDAs()
  {
    return m.udas().toArray(new String[0]);
  }

  public EssCode getTimeBalanceOption()
  {
    return code("timebalance", " FLA");
  }

  public EssCode getTimeBalanceSkipOption()
  {
    return code("skip", " MZB");
  }

  public EssCode getShareOption()
  {
    return code("storage", "SNO VX");
  }

  public EssCode getConsolidationType()
  {
    return code("cons", "+-*/%~^");
  }

  public EEssCurrencyConversionType getCurrencyConversionType()
  {
    EssCode c = code("currconv", " DM");
    return new EEssCurrencyConversionType(c.intValue(), c.stringValue());
  }

  /** The code of a one-letter property: its place among the letters (the first when unset). */
  private EssCode code(String key, String letters)
  {
    String value = m.get(key);
    int code = value == null || value.isEmpty() ? 0 : Math.max(0, letters.indexOf(value.charAt(0)));
    return new EssCode(code, letters.substring(code, code + 1).trim());
  }

  public void delete()
  {
    db.delete(m);
  }

  public void rename(String newName) throws EssException
  {
    db.rename(m, newName);
  }
}
