package oracle.ogg.domain;

/**
 * A detail of a replication mapping: table OGG_MAPPING_DETAIL of the work repository.
 */
public class OggMappingDetail
{
  /**
   * Key in I_MAPPING_DETAIL; the descriptor factory names this field as a string.
   */
  private Number mappingDetailId;

  public OggMappingDetail()
  {
  }

  public Number getMappingDetailId()
  {
    return mappingDetailId;
  }
}
