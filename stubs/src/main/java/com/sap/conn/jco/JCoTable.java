// Stand-in for the SAP JCo 3 table (com.sap.conn.jco.JCoTable), which no registry serves: rows of
// fields, read and written through the current row.
package com.sap.conn.jco;

public interface JCoTable extends JCoRecord
{
  /** Adds an empty row at the end and makes it the current row. */
  void appendRow();

  void setRow(int row);

  int getNumRows();

  void clear();
}
