package oracle.ogg.domain;

/**
 * A table name of a replication: table OGG_TABLE_NAME of the work repository.
 */
public class OggTableName
{
  /**
   * Key in I_TABLE_NAME; the descriptor factory names this field as a string.
   */
  private Number tableNameId;

  public OggTableName()
  {
  }

  public Number getTableNameId()
  {
    return tableNameId;
  }
}
