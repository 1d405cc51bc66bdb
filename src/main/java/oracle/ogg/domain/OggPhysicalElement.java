package oracle.ogg.domain;

/**
 * A deployed element of a replication solution: table OGG_PHYSICAL_ELEMENT of the work repository.
 */
public class OggPhysicalElement
{
  /**
   * Key in I_PHYSICAL_ELEMENT; the descriptor factory names this field as a string.
   */
  private Number internalId;

  public OggPhysicalElement()
  {
  }

  public Number getInternalId()
  {
    return internalId;
  }
}
