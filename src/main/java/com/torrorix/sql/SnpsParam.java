package com.torrorix.sql;

/**
 * A statement parameter described like a result column (name, SQL type, column name, precision,
 * scale, display size), and the value to bind. Only the SQL type matters for binding: it types a
 * null value.
 */
public class SnpsParam
{
	private int mSqlType;
	private Object mRawValue = null;

	public SnpsParam(String pName, int pSqlType, String pColName, int pPrecision, int pScale, int pDisplaySize)
	{
		mSqlType = pSqlType;
	}

	public void setRawValue(Object pRawValue)
	{
		mRawValue = pRawValue;
	}

	Object getRawValue()
	{
		return mRawValue;
	}

	int getSqlType()
	{
		return mSqlType;
	}
}
