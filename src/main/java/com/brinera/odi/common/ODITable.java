/*
 * Models one table's metadata as a mutable bean: callers set its name, resource name, alias,
 * description, visibility and type, then add columns in order. The getters hand these values back,
 * with the resource name falling back to the table name and unknown type codes ignored.
 */
package com.brinera.odi.common;

import java.util.ArrayList;

/**
 * Database table.
 *
 * @see ODITableColumn
 */
public class ODITable
{
    private String tableName;
    /**
     * The resource name of the table; the table name while none is set.
     */
    private String resourceName = tableName;

    private String tableAlias = "";
    private String tableDescription = "";
    private boolean isVisible = true;
    /**
     * Types of tables.
     */
    public static final String TABLE_TYPE_TABLE_OR_FILE = "T";
    public static final String TABLE_TYPE_VIEW = "V";
    public static final String TABLE_TYPE_QUEUE_OR_TOPIC ="Q";
    public static final String TABLE_TYPE_SYSTEM_TABLE = "ST";
    public static final String TABLE_TYPE_TABLE_ALIAS = "AT";
    public static final String TABLE_TYPE_SYNONYM = "SY";

    /**
     * Defaults to the table-or-file code and keeps the last accepted code, because setTableType
     * drops anything not listed above.
     */
    private String tableType=TABLE_TYPE_TABLE_OR_FILE;

    public void setTableName (String tableName)
    {
        this.tableName = tableName;
    }

    public String getTableName ()
    {
        return tableName;
    }
    public void setResourceName(String resourceName ) {
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName != null ? resourceName : tableName;
    }
    public void setVisible (boolean visible)
    {
        isVisible = visible;
    }

    public boolean isVisible ()
    {
        return isVisible;
    }

    /**
     * An unlisted code is ignored without error, leaving the previous type in place; a null code
     * throws NullPointerException inside isValidTableType.
     */
    public void setTableType (String tableType)
    {
        if (isValidTableType (tableType))
        {
            this.tableType = tableType;
        }
    }

    public String getTableType ()
    {
        return tableType;
    }

    public void setTableDescription (String tableDescription)
    {
        this.tableDescription = tableDescription;
    }

    public String getTableDescription ()
    {
        return tableDescription;
    }

    public void setTableAlias (String tableAlias)
    {
        this.tableAlias = tableAlias;
    }

    public String getTableAlias ()
    {
        return tableAlias;
    }

    public void addColumn (ODITableColumn column)
    {
        odiTableColumns.add (column);
    }

    /**
     * Builds a fresh array on each call, in the order addColumn received the columns; duplicates
     * are kept, and a table with no columns yields a zero-length array.
     */
    public ODITableColumn [] getColumns ()
    {
        return (ODITableColumn []) odiTableColumns.toArray (new ODITableColumn [odiTableColumns.size ()]);
    }


    private ArrayList odiTableColumns = new ArrayList ();

    private boolean isValidTableType (String tableType)
    {
        return tableType.equals (TABLE_TYPE_TABLE_OR_FILE)
            || tableType.equals (TABLE_TYPE_VIEW)
            || tableType.equals (TABLE_TYPE_QUEUE_OR_TOPIC)
            || tableType.equals (TABLE_TYPE_SYSTEM_TABLE)
            || tableType.equals (TABLE_TYPE_TABLE_ALIAS)
            || tableType.equals (TABLE_TYPE_SYNONYM);
    }

}
