/*
 * Builds the column descriptions of a dimension table from two fixed tables of name, length and
 * description triples. A single shared instance serves both lists, and the accounts list is the
 * common list followed by the accounts-only columns.
 */
package com.brinera.odi.essbase.wrapper;

/**
 * The fixed columns of a dimension table: the common set, and the accounts set that adds the
 * time balance, variance reporting and currency columns.
 */
public class EssbaseMetadata {

	private static EssbaseMetadata instance = new EssbaseMetadata();

	private static final String[][] COMMON = {
		{ "ParentName", "80", "Parent member name" },
		{ "MemberName", "80", "Member name" },
		{ "Alias", "80", "Alias in the alias table" },
		{ "DataStorage", "1", "Data storage: S store, N never share, O label only, V dynamic calc and store, X dynamic calc" },
		{ "TwoPassCalc", "1", "T for two-pass calculation" },
		{ "Consolidation", "1", "Consolidation operator: + - * / % ~ ^" },
		{ "UDA", "255", "User-defined attributes, comma separated" },
		{ "Formula", "255", "Member formula" },
		{ "Comment", "255", "Member comment" } };

	private static final String[][] ACCOUNTS = {
		{ "TimeBalance", "1", "Time balance: F first, L last, A average" },
		{ "TimeBalanceSkip", "1", "Time balance skip: M missing, Z zeros, B both" },
		{ "VarReporting", "1", "E for expense reporting" },
		{ "CurrConv", "1", "Currency conversion type" },
		{ "CurrConvCategory", "80", "Currency category" } };

	private EssbaseMetadata() {
	}

	public static EssbaseMetadata getInstance() {
		return instance;
	}

	public EssbaseColumnInfo[] getCommonColumns() {
		return columns(new String[][][] { COMMON });
	}

	public EssbaseColumnInfo[] getAccountColumns() {
		return columns(new String[][][] { COMMON, ACCOUNTS });
	}

	/**
	 * Flattens the given sets in order into one array. It first sums the set sizes to size the
	 * result, then copies each triple and parses the length text to an int. For COMMON plus
	 * ACCOUNTS that gives 9 + 5 = 14 columns, with TimeBalance at index 9. Each call creates new
	 * EssbaseColumnInfo objects, so one caller's changes never reach another caller's array.
	 */
	private EssbaseColumnInfo[] columns(String[][][] sets) {
		int count = 0;
		for (int i = 0; i < sets.length; i++) {
			count += sets[i].length;
		}
		EssbaseColumnInfo[] result = new EssbaseColumnInfo[count];
		int k = 0;
		for (int i = 0; i < sets.length; i++) {
			for (int j = 0; j < sets[i].length; j++) {
				result[k] = new EssbaseColumnInfo();
				result[k].colName = sets[i][j][0];
				result[k].colLength = Integer.parseInt(sets[i][j][1]);
				result[k].colDescription = sets[i][j][2];
				k++;
			}
		}
		return result;
	}
}
