/*
 * Describes where one source column sits in an MDX result: its axis, dimension index, property
 * index, and whether it holds data.
 */
package com.brinera.odi.essbase.wrapper;

public class EssbaseMdxExtractionColIndex {

	public int axis;

	public int index;

	public boolean isProperty;

	public int propertyIndex;

	public boolean isData;

	public String colName;

	public String toString() {
		return "ColName:" + colName + "Axis:" + axis + " Index:" + index
				+ " IsProperty:" + isProperty + " PropertyIndex:"
				+ propertyIndex + " isData:" + isData;
	}
}
