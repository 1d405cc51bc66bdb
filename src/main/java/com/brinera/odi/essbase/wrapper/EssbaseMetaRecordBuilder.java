/*
 * Turns one outline member into one output row. buildRecordMap reads the member's settings into a
 * map keyed by upper-cased property names, encoding numeric options as short letter or symbol
 * codes, and getNextRecord reads that map in source column order. Account-only settings are added
 * only when isAccountDimension is set. Attribute values come from the MemberAttributeMap for each
 * attribute dimension it lists. Aliases are read from the alias table passed to the constructor.
 */
package com.brinera.odi.essbase.wrapper;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.metadata.IEssMember;

import java.util.HashMap;

public class EssbaseMetaRecordBuilder {

	/**
	 * Output column names in record order; every array returned by getNextRecord has this length.
	 */
	private String[] sourceColumns;

	private static final String PARENT_NAME = "ParentName";

	private static final String MEMBER_NAME = "MemberName";

	private static final String ALIAS = "Alias";

	private static final String DATA_STORAGE = "DataStorage";

	private static final String TWO_PASS_CALC = "TwoPassCalc";

	private static final String CONSOLIDATION = "Consolidation";

	private static final String UDA = "UDA";

	private static final String FORMULA = "Formula";

	private static final String COMMENT = "Comment";

	private static final String TIME_BALANCE = "TimeBalance";

	private static final String TIME_BALANCE_SKIP = "TimeBalanceSkip";

	private static final String VAR_REPORTING = "VarReporting";

	private static final String CURR_CONV = "CurrConv";

	private static final String CURR_CONV_CATEGORY = "CurrConvCategory";

	/* Following fields define some parameters related to this extraction */
	private boolean isAccountDimension = false;

	private IEssCube cube = null;

	private MemberAttributeMap mbrAttMap = null;

	private String aliasTable;

	public EssbaseMetaRecordBuilder(String aliasTable, String[] sourceColumns,
			boolean isAccountDimension, IEssCube cube,
			MemberAttributeMap mbrAttMap) {
		this.sourceColumns = sourceColumns;
		this.isAccountDimension = isAccountDimension;
		this.cube = cube;
		this.mbrAttMap = mbrAttMap;
		this.aliasTable = aliasTable;
	}

	/**
	 * A new map is built on each call, so nothing carries over between members; columns with no
	 * matching key are left null.
	 */
	public Object[] getNextRecord(IEssMember member) throws EssException {
		{
			Object[] record = new Object[sourceColumns.length];
			HashMap recordMap = buildRecordMap(member);
			for (int i = 0; i < record.length; i++) {
				// Columns are looked up by upper-cased name, so matching ignores case, then in the
				// form with "_" for spaces and a trailing "_". A column with no matching key gets null.
				String column = sourceColumns[i].toUpperCase();
				// Example: column Pkg_Type_ becomes PKG_TYPE_, which is not found, then PKG TYPE,
				// which matches an attribute dimension named Pkg Type. Only one trailing
				// underscore is stripped, and the rewritten key is used even if it is also
				// missing.
				if (!recordMap.containsKey(column)) column = column.replaceAll("_$", "").replace('_', ' ');
				record[i] = recordMap.get(column);
			}
			return record;
		}
	}

	/**
	 * Keys are the constants upper-cased, matching the upper-casing in getNextRecord. Attribute
	 * entries are put last, so an attribute dimension whose upper-cased name equals a property key
	 * overwrites that property.
	 */
	private HashMap buildRecordMap(IEssMember member) throws EssException {
		HashMap map = new HashMap();
		map.put(PARENT_NAME.toUpperCase(), member.getParentMemberName());
		map.put(MEMBER_NAME.toUpperCase(), member.getName());
		map.put(ALIAS.toUpperCase(), member.getAlias(aliasTable));
		map.put(DATA_STORAGE.toUpperCase(), getShareOption(member));
		// Two-pass members give "T"; all other members give an empty string rather than null.
		String val = member.isTwoPassCalculationMember() ? "T" : "";
		map.put(TWO_PASS_CALC.toUpperCase(), val);
		map.put(CONSOLIDATION.toUpperCase(), getConsolidationType(member));
		map.put(UDA.toUpperCase(), getUDA(member));
		map.put(FORMULA.toUpperCase(), member.getFormula());
		map.put(COMMENT.toUpperCase(), member.getDescription());

		String[] attributeDimensions;

		if (isAccountDimension) {
			map.put(TIME_BALANCE.toUpperCase(), getTimeBalanceOption(member));
			map.put(TIME_BALANCE_SKIP.toUpperCase(),
					getTimeBalanceSkipOption(member));
			// Expense members give "E"; all others give an empty string.
			val = member.isExpenseMember() ? "E" : "";
			map.put(VAR_REPORTING.toUpperCase(), val);
			map.put(CURR_CONV.toUpperCase(), getCurrencyConversionType(member));
			map.put(CURR_CONV_CATEGORY.toUpperCase(), member
					.getCurrencyCategoryOrName());
		}

		attributeDimensions = mbrAttMap.getAttributeDimensions();
		String attribute = null;
		// When the map returns a null dimension list, no attribute entries are added.
		for (int i = 0; attributeDimensions != null
				&& i < attributeDimensions.length; i++) {
			attribute = mbrAttMap.getAttribute(member.getName(),
					attributeDimensions[i]);
			map.put(attributeDimensions[i].toUpperCase(), attribute);
		}
		return map;
	}

	/**
	 * Codes 1, 2 and 3 give F, L and A; code 0 or any unlisted code gives an empty string.
	 */
	private String getTimeBalanceOption(IEssMember member) throws EssException {
		String value = "";
		switch (member.getTimeBalanceOption().intValue()) {
		case 0:
			value = "";
			break;
		case 1:
			value = "F";
			break;
		case 2:
			value = "L";
			break;
		case 3:
			value = "A";
			break;
		}
		return value;
	}

	/**
	 * Codes 1, 2 and 3 give M, Z and B; any other code gives an empty string.
	 */
	private String getTimeBalanceSkipOption(IEssMember member)
			throws EssException {
		String value = "";
		switch (member.getTimeBalanceSkipOption().intValue()) {
		case 0:
			value = "";
			break;
		case 1:
			value = "M";
			break;
		case 2:
			value = "Z";
			break;
		case 3:
			value = "B";
			break;
		}
		return value;
	}

	/**
	 * Codes 0, 1, 2, 4 and 5 give S, N, O, V and X; codes 3, 6 and unlisted codes give an empty
	 * string.
	 */
	private String getShareOption(IEssMember member) throws EssException {
		String value = "";
		switch (member.getShareOption().intValue()) {
		case 0:
			value = "S";
			break;
		case 1:
			value = "N";
			break;
		case 2:
			value = "O";
			break;
		case 3:
			value = "";
			break;
		case 4:
			value = "V";
			break;
		case 5:
			value = "X";
			break;
		case 6:
			value = "";
			break;
		}
		return value;
	}

	/**
	 * Codes 1 and 2 use the enum's own stringValue; any other code gives an empty string.
	 */
	private String getCurrencyConversionType(IEssMember member)
			throws EssException {
		IEssMember.EEssCurrencyConversionType type = member
				.getCurrencyConversionType();
		String value = "";
		switch (type.intValue()) {
		case 0:
			value = "";
			break;
		case 1:
			value = type.stringValue();
			break;
		case 2:
			value = type.stringValue();
			break;
		}
		return value;
	}

	/**
	 * Codes 0 to 6 map to the operators + - * / % ~ ^; an unlisted code gives an empty string.
	 */
	private String getConsolidationType(IEssMember member) throws EssException {
		String value = "";
		switch (member.getConsolidationType().intValue()) {
		case 0:
			value = "+";
			break;
		case 1:
			value = "-";
			break;
		case 2:
			value = "*";
			break;
		case 3:
			value = "/";
			break;
		case 4:
			value = "%";
			break;
		case 5:
			value = "~";
			break;
		case 6:
			value = "^";
			break;
		}
		return value;
	}

	/**
	 * Returns null when the member has no UDA array, an empty string for an empty array, and a
	 * comma-joined list otherwise, such as {"A","B"} becoming "A,B".
	 */
	private String getUDA(IEssMember member) throws EssException {
		String[] udas = member.getUDAs();
		if (udas == null) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < udas.length; i++) {
			buf.append(udas[i]);
			if (i < udas.length - 1) {
				buf.append(",");
			}
		}
		return buf.toString();
	}
}
