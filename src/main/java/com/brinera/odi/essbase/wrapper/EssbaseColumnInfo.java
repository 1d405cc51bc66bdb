/*
 * Public-field holder for one column's name, type name, length and description.
 */
package com.brinera.odi.essbase.wrapper;

public class EssbaseColumnInfo {
	public String colName;
	public String colDataType;
	public int colLength;
	public String colDescription;
}
