/*
 * Reads every member of a standard dimension once, at construction. For each member it asks the
 * cube for the associated attribute in each attribute dimension and keeps the first one found.
 * Lookups afterwards only read the map. With a null or empty list of attribute dimensions the map
 * stays empty, and every lookup gives null.
 */
package com.brinera.odi.essbase.wrapper;

import com.essbase.api.base.EssException;
import com.essbase.api.base.IEssIterator;
import com.essbase.api.metadata.IEssMember;
import com.essbase.api.metadata.IEssMemberSelection;

import java.util.HashMap;

/**
 * For each member of a standard dimension, the attribute member it carries in each of the given
 * attribute dimensions; everything is read in the constructor, and names match ignoring case.
 */
public class MemberAttributeMap {

	private String[] attributeDimensions;
	private HashMap attributes = new HashMap();

	public MemberAttributeMap(EssbaseApplication app, String stdDimensionName) throws EssException {
		this(app, stdDimensionName, app.getAttributeDimensionNames(stdDimensionName));
	}

	public MemberAttributeMap(EssbaseApplication app, String stdDimensionName, String[] attributeDimensionNames)
	throws EssException {
		this.attributeDimensions = attributeDimensionNames;
		if (attributeDimensionNames == null || attributeDimensionNames.length == 0) {
			return;
		}
		IEssMemberSelection sel = app.getCube().openMemberSelection("ODI Essbase Attribute Read" + System.currentTimeMillis());
		try {
			// @IDESCENDANTS selects the dimension member itself and all of its descendants; the
			// name is wrapped in double quotes so names containing spaces work.
			sel.executeQuery("<OutputType Text <SelectMbrInfo (MemberName)", "@IDESCENDANTS(\"" + stdDimensionName + "\")");
			IEssIterator members = sel.getMembers();
			for (int i = 0; members != null && i < members.getCount(); i++) {
				String member = ((IEssMember) members.getAt(i)).getName();
				for (int j = 0; j < attributeDimensionNames.length; j++) {
					String[][] rows = app.getCube().getAssociatedAttributes(member, attributeDimensionNames[j]);
					// Only the first cell of the first row is kept. A member with no attribute in
					// that dimension gets no entry, so getAttribute returns null for it.
					if (rows.length > 0 && rows[0][0] != null) {
						attributes.put(key(member, attributeDimensionNames[j]), rows[0][0]);
					}
				}
			}
		} finally {
			// Closing in finally releases the selection even when the query or an attribute read
			// throws.
			sel.close();
		}
	}

	public String[] getAttributeDimensions() {
		return attributeDimensions;
	}

	public String getAttribute(String memberName, String attributeDimensionName) {
		return (String) attributes.get(key(memberName, attributeDimensionName));
	}

	/**
	 * Upper-cases both names and joins them with a newline, e.g. "Cola" and "Caffeinated" give
	 * "COLA\nCAFFEINATED", which makes lookups ignore case. String.valueOf turns a null name into
	 * "null" instead of throwing.
	 */
	private String key(String memberName, String attributeDimensionName) {
		return String.valueOf(memberName).toUpperCase() + "\n" + String.valueOf(attributeDimensionName).toUpperCase();
	}
}
