package oracle.ogg.domain;

/**
 * A schema name of a replication: table OGG_SCHEMA_NAME of the work repository.
 */
public class OggSchemaName
{
  /**
   * Key in I_SCHEMA_NAME; the descriptor factory names this field as a string.
   */
  private Number schemaNameId;

  public OggSchemaName()
  {
  }

  public Number getSchemaNameId()
  {
    return schemaNameId;
  }
}
