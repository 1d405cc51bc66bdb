package oracle.odi.domain.project;

/**
 * A line of a procedure or knowledge module.
 */
public class OdiProcedureLine
{
  private Number lineId;
  private String name;

  protected OdiProcedureLine()
  {
  }

  /**
   * Returns the line id under a generic name.
   */
  public Number getInternalId()
  {
    return lineId;
  }

  /**
   * @return the name of the line
   */
  public String getQualifiedName()
  {
    return name;
  }
}
