package com.torrorix.sql;

/**
 * A nullable INTEGER column value.
 */
public class DbInt
{
	/**
	 * Left at 0 by the null constructor, so getLongValue returns 0 for a null value.
	 */
	private int mValue;
	private boolean mIsNull;

	/**
	 * A null value.
	 */
	public DbInt()
	{
		mIsNull = true;
	}

	public DbInt(int pValue)
	{
		mValue = pValue;
		mIsNull = false;
	}

	/**
	 * Check isIsNull first: a null value also reads as 0 here.
	 */
	public long getLongValue()
	{
		return mValue;
	}

	public boolean isIsNull()
	{
		return mIsNull;
	}

	/**
	 * @return true when pValue is null or holds a null value
	 */
	public static boolean isNull(DbInt pValue)
	{
		return pValue == null || pValue.isIsNull();
	}
}
