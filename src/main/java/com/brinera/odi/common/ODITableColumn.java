/*
 * Holds one column's metadata as a mutable bean paired with ODITable, and every setter stores its
 * argument unchecked. The defaults describe a non-mandatory string column of length 80 and scale
 * 0, with flow and static checks enabled.
 */
package com.brinera.odi.common;

/**
 *
 * Columns of a database table.
 *
 * @see ODITable
 *
 */
public class ODITableColumn
{
    private String columnName;
    private String columnHeading;
    private String columnDescription;
    private String columnDataType="String";
    /**
     * Left at 0 unless set; nothing here assigns positions, so callers must number columns
     * themselves.
     */
    private int columnPosition;
    private int columnLength = 80;
    private int columnScale = 0;
    private boolean mandatory= false;
    private boolean flowCheckEnabled = true;
    private boolean staticCheckEnabled = true;

    public void setColumnName (String columnName)
    {
        this.columnName = columnName;
    }

    public String getColumnName ()
    {
        return columnName;
    }

    public void setColumnHeading (String columnHeading)
    {
        this.columnHeading = columnHeading;
    }

    public String getColumnHeading ()
    {
        return columnHeading;
    }

    public void setColumnPosition (int columnPosition)
    {
        this.columnPosition = columnPosition;
    }

    public int getColumnPosition ()
    {
        return columnPosition;
    }

    /**
     * Any int is accepted, including zero or negatives; the default of 80 applies only while this
     * is never called.
     */
    public void setColumnLength (int columnLength)
    {
        this.columnLength = columnLength;
    }

    public int getColumnLength ()
    {
        return columnLength;
    }

    public void setColumnScale (int columnScale)
    {
        this.columnScale = columnScale;
    }

    public int getColumnScale ()
    {
        return columnScale;
    }

    public void setMandatory (boolean mandatory)
    {
        this.mandatory = mandatory;
    }

    public boolean isMandatory ()
    {
        return mandatory;
    }

    public void setFlowCheckEnabled (boolean flowCheckEnabled)
    {
        this.flowCheckEnabled = flowCheckEnabled;
    }

    public boolean isFlowCheckEnabled ()
    {
        return flowCheckEnabled;
    }

    public void setStaticCheckEnabled (boolean staticCheckEnabled)
    {
        this.staticCheckEnabled = staticCheckEnabled;
    }

    public boolean isStaticCheckEnabled ()
    {
        return staticCheckEnabled;
    }

    public void setColumnDataType (String columnDataType)
    {
        this.columnDataType = columnDataType;
    }

    public String getColumnDataType ()
    {
        return columnDataType;
    }

    public void setColumnDescription (String columnDescription)
    {
        this.columnDescription = columnDescription;
    }

    /**
     * Falls back to the column name when no description is set or it is empty: with name "AMOUNT"
     * and description "", the result is "AMOUNT". It can still be null when both are unset.
     */
    public String getColumnDescription ()
    {
        if (columnDescription == null || columnDescription.equals (""))
            return columnName;

        return columnDescription;
    }
}
