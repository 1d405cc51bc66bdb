package oracle.ogg.domain;

/**
 * An element of a replication solution: table OGG_SOLUTION_ELEMENT of the work repository.
 */
public class OggSolutionElement
{
  /**
   * Key in I_SOLUTION_ELEMENT; the descriptor factory names this field as a string.
   */
  private Number solutionElementId;

  public OggSolutionElement()
  {
  }

  public Number getSolutionElementId()
  {
    return solutionElementId;
  }
}
