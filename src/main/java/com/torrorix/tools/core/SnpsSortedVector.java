package com.torrorix.tools.core;

import java.util.Comparator;
import java.util.Vector;

/**
 * A Vector whose add keeps the elements in the order of its comparator; equal elements stay in the
 * order they were added.
 */
public class SnpsSortedVector<E> extends Vector<E>
{
	private static final long serialVersionUID = 1L;

	private final Comparator<? super E> mComparator;

	public SnpsSortedVector(Comparator<? super E> pComparator)
	{
		super();
		mComparator = pComparator;
	}

	@Override
	public synchronized boolean add(E pElement)
	{
		int low = 0;
		int high = size();
		while (low < high)
		{
			// The unsigned shift keeps the midpoint right even if low + high passes
			// Integer.MAX_VALUE.
			int mid = (low + high) >>> 1;
			// The <= moves past equal elements, so a new element goes after them. For example,
			// adding 3 to [1, 3, 3, 5] inserts at index 3.
			if (mComparator.compare(elementAt(mid), pElement) <= 0)
				low = mid + 1;
			else
				high = mid;
		}
		// Only add places elements by the comparator. insertElementAt, set and addElement put them
		// where told.
		insertElementAt(pElement, low);
		return true;
	}
}
