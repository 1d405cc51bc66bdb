package com.torrorix.tools.core;

/**
 * String helpers.
 */
public class SnpsStringTools
{
	/**
	 * Replaces each key of the pairs found in the text by its value, in one pass from left to right:
	 * at each position the first pair (in the vector's order) whose key matches wins, and replaced
	 * text is not scanned again.
	 */
	public static String replace(SnpsSortedVector<SnpsStringPair> pPairs, String pText)
	{
		// A null text gives null; an empty text gives the empty string.
		if (pText == null)
			return null;
		StringBuilder result = new StringBuilder(pText.length());
		int pos = 0;
		while (pos < pText.length())
		{
			SnpsStringPair match = null;
			for (SnpsStringPair pair : pPairs)
			{
				// Empty keys are skipped: matching one would not move pos and would loop forever.
				if (pair.getKey().length() > 0 && pText.startsWith(pair.getKey(), pos))
				{
					match = pair;
					break;
				}
			}
			if (match != null)
			{
				result.append(match.getValue());
				// Skips the whole key, so the replaced text is never matched again. With "ab"->"x"
				// sorted before "a"->"y", the text "aab" gives "yx".
				pos += match.getKey().length();
			}
			else
			{
				result.append(pText.charAt(pos++));
			}
		}
		return result.toString();
	}

	/**
	 * @return true for null or the empty string
	 */
	public static boolean isEmpty(String pText)
	{
		return pText == null || pText.length() == 0;
	}

	/**
	 * Decoding of the legacy password encoding. Its format is not part of this project, so every
	 * value is rejected as not being in that format.
	 *
	 * @throws IllegalArgumentException always
	 */
	public static char[] snpsDecode_backward_support(char[] pEncoded, String pKey)
	{
		throw new IllegalArgumentException("Not in the legacy password encoding");
	}
}
