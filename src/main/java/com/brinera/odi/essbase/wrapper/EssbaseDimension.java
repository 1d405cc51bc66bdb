/*
 * Holds one dimension's name, numeric category, attribute-dimension names and column info, set
 * through the constructor and setters.
 */
package com.brinera.odi.essbase.wrapper;

public class EssbaseDimension {
	private String dimensionName;
	private int dimensionCategory;
	/**
	 * Null until setAttributeDimensions is called; EssbaseCalcDataIterator loops over it without a
	 * null check, so set it, even to an empty array.
	 */
	private String [] attrDims;
	private EssbaseColumnInfo [] columns;
	
	
	public EssbaseDimension (String dimensionName, int dimensionCategory) {
		this.dimensionName = dimensionName;
		this.dimensionCategory = dimensionCategory;
	}

	public void setAttributeDimensions (String [] attrDims) {
		this.attrDims = attrDims;
	}

	public String [] getAttributeDimensions () {
		return this.attrDims;
	}

	public void setColumns (EssbaseColumnInfo [] columns) {
		this.columns = columns;
	}

	public EssbaseColumnInfo[] getColumns () {
		return this.columns;
	}
	
	/**
	 * Category code 1 is treated as the accounts dimension.
	 */
	public boolean isAccountDimension (){
		return dimensionCategory == 1 ? true : false; 
	}
	
	public String getDimensionName (){
		return dimensionName;
	}
	
	public int getDimensionCategory(){
		return dimensionCategory;
	}
}
