package oracle.ogg.domain;

/**
 * A replication path between two solution elements: table OGG_REPLICATION_PATH of the work repository.
 */
public class OggReplicationPath
{
  /**
   * Key in I_REPLICATION_PATH; the descriptor factory names this field as a string.
   */
  private Number replicationPathId;

  public OggReplicationPath()
  {
  }

  public Number getReplicationPathId()
  {
    return replicationPathId;
  }
}
