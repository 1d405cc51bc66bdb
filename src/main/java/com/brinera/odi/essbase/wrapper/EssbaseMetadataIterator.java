/*
 * Walks a member list by index and hands each member to a record builder, which turns it into one
 * record. An EssException from counting or fetching members is rewrapped as the unchecked fetch
 * exception, because Iterator methods cannot throw it.
 */
package com.brinera.odi.essbase.wrapper;

import com.essbase.api.base.EssException;
import com.essbase.api.base.IEssIterator;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.metadata.IEssMember;

import java.util.Iterator;

/**
 * Gives one Object[] record per selected member, with the source columns filled by
 * EssbaseMetaRecordBuilder. No members (a null list) give no records; remove() does nothing.
 */
public class EssbaseMetadataIterator implements Iterator {

	private IEssIterator members;
	private EssbaseMetaRecordBuilder builder;
	/**
	 * Index of the next member to return; only next() advances it.
	 */
	private int position = 0;

	public EssbaseMetadataIterator(IEssMember member, String aliasTable, IEssIterator members, String[] sourceColumnNames,
			boolean isAccountDim, IEssCube cube, MemberAttributeMap map) {
		this.members = members;
		this.builder = new EssbaseMetaRecordBuilder(aliasTable, sourceColumnNames, isAccountDim, cube, map);
	}

	public boolean hasNext() {
		try {
			return members != null && position < members.getCount();
		} catch (EssException e) {
			throw new EssbaseRecordFetchException(e.getLocalizedMessage(), e);
		}
	}

	public Object next() {
		try {
			if (!hasNext()) {
				throw new EssbaseRecordFetchException(com.brinera.odi.essbase.i18n.Messages.getMessage("END_OF_RECORDS"));
			}
			// The post-increment runs before getAt is called, so the position has already moved on
			// if the fetch or the build fails.
			return builder.getNextRecord((IEssMember) members.getAt(position++));
		} catch (EssException e) {
			throw new EssbaseRecordFetchException(e.getLocalizedMessage(), e);
		}
	}

	public void remove() {
	}
}
