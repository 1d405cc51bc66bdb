// Stand-in for the Essbase Java API's outline member.
package com.essbase.api.metadata;

import com.essbase.api.base.EssCode;
import com.essbase.api.base.EssException;

public interface IEssMember
{
  /** 0 none, 1 "D" (divide by the rate), 2 "M" (multiply). */
  class EEssCurrencyConversionType extends EssCode
  {
    public EEssCurrencyConversionType(int code, String text)
    {
      super(code, text);
    }
  }

  String getName() throws EssException;

  String getDimensionName() throws EssException;

  IEssDimension.EEssDimensionCategory getDimensionCategory() throws EssException;

  String getParentMemberName() throws EssException;

  String getAlias(String aliasTable) throws EssException;

  boolean isTwoPassCalculationMember() throws EssException;

  String getFormula() throws EssException;

  String getDescription() throws EssException;

  boolean isExpenseMember() throws EssException;

  String getCurrencyCategoryOrName() throws EssException;

  String[] getUDAs() throws EssException;

  /** 0 none, 1 first, 2 last, 3 average. */
  EssCode getTimeBalanceOption() throws EssException;

  /** 0 none, 1 missing, 2 zeros, 3 both. */
  EssCode getTimeBalanceSkipOption() throws EssException;

  /** 0 store (S), 1 never share (N), 2 label only (O), 4 dynamic calc and store (V), 5 dynamic calc (X). */
  EssCode getShareOption() throws EssException;

  /** 0..6 for + - * / % ~ ^. */
  EssCode getConsolidationType() throws EssException;

  EEssCurrencyConversionType getCurrencyConversionType() throws EssException;

  void delete() throws EssException;

  void rename(String newName) throws EssException;
}
