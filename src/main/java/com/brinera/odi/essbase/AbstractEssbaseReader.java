/*
 * Base for readers that pull data out of an Essbase application and copy it into a relational
 * staging table. beginExtract connects, fetches the application handle and reads the staging
 * options into shared fields. extract asks the subclass for its rows through getAppData, streams
 * them through an ODIStagingLoader into the staging table, and then tears the session down via
 * endExtract whether or not the load worked. extract relies on the column map, source column
 * order, staging table name and JDBC connection set during beginExtract, so beginExtract must
 * succeed first.
 */
package com.brinera.odi.essbase;

import com.brinera.odi.common.IHAppResultSet;
import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.connection.AbstractHypAppReader;
import com.brinera.odi.essbase.i18n.Messages;
import com.brinera.odi.essbase.wrapper.EssbaseApplication;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractEssbaseReader extends AbstractHypAppReader
{
  protected ODIEssbaseConnection essbaseConnection;
  protected EssbaseApplication essbaseApplication;
  protected Connection stagingConnection = null;

  /**
   * Keys are source column names and values are the staging columns they feed; filled by
   * parseStagingSourceColumnMap.
   */
  protected HashMap sourceStagingColMap = null;

  protected String stagingTableName = null;

  /**
   * Source columns in the order they appear in MAPPED_COLUMN_NAMES; also returned as the error
   * file header.
   */
  protected String[] sourceColumnNames = null;

  public AbstractEssbaseReader(ODIEssbaseConnection connection) throws ODIHAppException
  {
    this.essbaseConnection = connection;
  }

  public void beginExtract(Map optionMap)
    throws ODIHAppException
  {
    super.beginExtract(optionMap);

    logInfo(Messages.getMessage("ADAPTER_VERSION"));

    logInfo(MessageFormat.format(Messages.getMessage("CONNECT"), new Object[] { this.essbaseConnection.getApplicationName(), 
      this.essbaseConnection.getServer(), this.essbaseConnection.getPort() + "", 
      this.essbaseConnection.getUser() }));
    // Connecting, the handle lookup and the option checks share one handler, so an
    // ODIHAppException from any of them leaves no session open.
    try {
      this.essbaseConnection.connect();

      logInfo(Messages.getMessage("CONNECT_SUCCESS"));

      this.essbaseApplication = this.essbaseConnection.getEssbaseApplication();

      validateExtractOptions(optionMap);
    }
    catch (ODIHAppException e) {
      logError(e.getMessage());
      this.essbaseConnection.disconnect();
      super.endExtract();
      throw e;
    }
  }

  public ODIStatistics extract()
    throws ODIHAppException
  {
    ODIStatistics odiStats;
    try
    {
      // getAppData is the subclass hook and runs against the session opened in beginExtract.
      IHAppResultSet appResultSet = getAppData();
      logInfo(Messages.getMessage("LOADING_STAGING_AREA_BEGIN"));
      ODIStagingLoader dataLoader = new ODIStagingLoader(this.stagingConnection, this.stagingTableName, this.sourceStagingColMap, this.sourceColumnNames, this);

      // successCount comes from the loader's return value; errorCount is the inherited counter and
      // is not set in this method.
      this.successCount = dataLoader.loadData(appResultSet);
      logInfo(MessageFormat.format(Messages.getMessage("LOADING_STAGING_AREA_END"), new Object[] { this.successCount + "", this.errorCount + "" }));

      odiStats = new ODIStatistics();
      odiStats.successRows = this.successCount;
      odiStats.errorRows = this.errorCount;
    }
    finally {
      try {
        endExtract();
      }
      catch (Exception e)
      {
        logError(e.getMessage(), e);
      }
    }
    return odiStats;
  }

  public void endExtract()
    throws ODIHAppException
  {
    logInfo(Messages.getMessage("DISCONNECT"));
    this.essbaseConnection.disconnect();
    super.endExtract();
  }

  protected abstract IHAppResultSet getAppData()
    throws ODIHAppException;

  /**
   * Order matters: the column map is parsed first, then the staging table name, then the JDBC
   * connection, so the first missing option is the one reported. Overrides must keep these fields
   * set because extract passes them to the staging loader.
   */
  protected void validateExtractOptions(Map odiParameters)
    throws ODIHAppException
  {
    this.sourceStagingColMap = parseStagingSourceColumnMap((String)odiParameters.get("MAPPED_COLUMN_NAMES"));

    this.stagingTableName = ((String)odiParameters.get("STAGING_TABLE_NAME"));

    validateMandatoryOption("STAGING_TABLE_NAME", this.stagingTableName);

    this.stagingConnection = ((Connection)odiParameters.get("DATABASE_CONNECTION"));

    if (this.stagingConnection == null)
      throw new ODIEssbaseException("Connection cannot be null");
  }

  /**
   * Null until validateExtractOptions has parsed the column map.
   */
  protected String[] getErrorFileHeader()
  {
    return this.sourceColumnNames;
  }

  /**
   * Whitespace-only values count as missing, the same as null.
   */
  private void validateMandatoryOption(String name, String option) throws ODIHAppException
  {
    if ((option == null) || (option.trim().equals(""))) {
      throw new ODIEssbaseException("Mandatory option:" + name + "cannot be null");
    }
  }

  // Parses comma separated "staging=source" pairs into a source -> staging column map.
  private HashMap parseStagingSourceColumnMap(String columnMapInfo) throws ODIHAppException
  {
    if ((columnMapInfo == null) || (columnMapInfo.trim().equals(""))) {
      throw new ODIEssbaseException("Invalid column mapping");
    }
    String mappingSeparator = "=";

    // split drops trailing empty strings, so "A=x," is accepted as one pair, while a leading comma
    // yields an empty entry without "=" and is rejected.
    String[] columnMaps = columnMapInfo.split(",");
    String[] columnPair = null;

    ArrayList sourceColumns = new ArrayList();
    HashMap columnMap = new HashMap();

    for (int i = 0; i < columnMaps.length; i++) {
      // The limit of 2 splits only at the first "=", so "A=x=y" maps staging column A to source
      // "x=y".
      columnPair = columnMaps[i].split(mappingSeparator, 2);
      if (columnPair.length != 2)
        throw new ODIEssbaseException("Invalid column mapping");
      String stagingColumn = columnPair[0].trim();
      // Example: ' STG_YEAR = "Year" ' gives staging STG_YEAR and source Year; quotes are stripped
      // from the source part only, wherever they occur in it.
      String sourceColumn = columnPair[1].replaceAll("\"", "").trim();
      // A source named twice keeps only its last staging column in the map but appears twice in
      // sourceColumns.
      columnMap.put(sourceColumn, stagingColumn);
      sourceColumns.add(sourceColumn);
    }
    // Kept as a side effect so the input column order survives, since the HashMap itself is
    // unordered.
    this.sourceColumnNames = ((String[])sourceColumns.toArray(new String[sourceColumns.size()]));
    return columnMap;
  }
}
