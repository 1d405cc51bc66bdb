package com.torrorix.tools.core;

import java.util.Comparator;

/**
 * Orders pairs by key, the longest key first, so that a key is tried before any shorter key it
 * starts with.
 */
public class SnpsStringPairComparator implements Comparator<SnpsStringPair>
{
	public int compare(SnpsStringPair pPair1, SnpsStringPair pPair2)
	{
		// Lengths are never negative, so the difference cannot overflow. For "ab" against "abc" it
		// gives 1, which puts "abc" first.
		int byLength = pPair2.getKey().length() - pPair1.getKey().length();
		// Keys of equal length fall back to String order, so only equal keys compare as 0.
		return (byLength != 0) ? byLength : pPair1.getKey().compareTo(pPair2.getKey());
	}
}
