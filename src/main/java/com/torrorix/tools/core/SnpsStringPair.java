package com.torrorix.tools.core;

/**
 * A string and the string that replaces it.
 */
public class SnpsStringPair
{
	private String mKey = null;
	private String mValue = null;

	public SnpsStringPair(String pKey, String pValue)
	{
		// The comparator and replace both read the key, so it must not be null.
		mKey = pKey;
		mValue = pValue;
	}

	public String getKey()
	{
		return mKey;
	}

	public String getValue()
	{
		return mValue;
	}
}
