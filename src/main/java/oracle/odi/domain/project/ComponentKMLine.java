package oracle.odi.domain.project;

/**
 * A line of a component knowledge module: table SNP_KM_LINE of the work repository. A line
 * may include another line.
 */
public class ComponentKMLine
  extends OdiProcedureLine
{
  /**
   * No accessor. Null for a line that includes no other line.
   */
  private ComponentKMLine mIncludedKMLine;

  protected ComponentKMLine()
  {
  }
}
