package oracle.ogg.domain;

/**
 * A column mapping of a replication: table OGG_MAPPING of the work repository.
 */
public class OggMapping
{
  /**
   * Key in I_MAPPING; the descriptor factory names this field as a string.
   */
  private Number mappingId;

  public OggMapping()
  {
  }

  public Number getMappingId()
  {
    return mappingId;
  }
}
