package com.brinera.odi.essbase.wrapper;

public class EssbaseDimension {
	private String dimensionName;
	private int dimensionType;
	private String [] attrDims;
	private EssbaseColumnInfo [] columns;
	
	
	public EssbaseDimension (String dimensionName, int dimensionType) {
		this.dimensionName = dimensionName;
		this.dimensionType = dimensionType;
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
	 * Type code 1 is treated as the accounts dimension.
	 */
	public boolean isAccountDimension (){
		return dimensionType == 1 ? true : false; 
	}
	
	public String getDimensionName (){
		return dimensionName;
	}
	
	public int getDimensionCategory(){
		return dimensionType;
	}
}
