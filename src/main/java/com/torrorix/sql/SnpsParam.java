package com.torrorix.sql;

import java.sql.Types;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;

import org.hsqldb.types.BinaryData;
import org.hsqldb.types.TimeData;
import org.hsqldb.types.TimestampData;

/**
 * A statement parameter described like a result column (name, SQL type, column name, precision,
 * scale, display size), and the value to bind. The SQL type types a null value and tells how to bind
 * the values HSQLDB hands a trigger in its own types (dates, times, binaries).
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

	/**
	 * The value to bind: HSQLDB's own dates and times (local time counted as UTC) become java.time
	 * values, its binaries byte arrays; other values are bound as they are.
	 */
	Object getRawValue()
	{
		// Both the HSQLDB class and the declared SQL type must match. A TimestampData declared as
		// another type is bound unchanged.
		if (mRawValue instanceof TimestampData && (mSqlType == Types.DATE || mSqlType == Types.TIMESTAMP))
		{
			TimestampData value = (TimestampData) mRawValue;
			// The seconds count from the epoch in UTC. For example, 86400 seconds with 0 nanos
			// gives 1970-01-02T00:00, and as DATE 1970-01-02.
			LocalDateTime local = LocalDateTime.ofEpochSecond(value.getSeconds(), value.getNanos(), ZoneOffset.UTC);
			return mSqlType == Types.DATE ? local.toLocalDate() : local;
		}
		if (mRawValue instanceof TimeData && mSqlType == Types.TIME)
		{
			TimeData value = (TimeData) mRawValue;
			// Seconds of the day, for example 3661 gives 01:01:01. A value outside 0 to 86399
			// makes ofSecondOfDay throw DateTimeException.
			return LocalTime.ofSecondOfDay(value.getSeconds()).withNano(value.getNanos());
		}
		if (mRawValue instanceof BinaryData && (mSqlType == Types.BINARY || mSqlType == Types.VARBINARY))
		{
			return ((BinaryData) mRawValue).getBytes();
		}
		return mRawValue;
	}

	int getSqlType()
	{
		return mSqlType;
	}
}
