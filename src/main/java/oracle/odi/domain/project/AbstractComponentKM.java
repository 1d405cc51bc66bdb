package oracle.odi.domain.project;

/**
 * A component knowledge module: table SNP_KM of the work repository, each built on a template
 * (column I_TEMPLATE).
 */
public class AbstractComponentKM
{
  private Number kmId;
  private String name;

  protected AbstractComponentKM()
  {
  }

  /**
   * @return the name of the knowledge module
   */
  public String getQualifiedName()
  {
    // Returns the bare name, with nothing added to qualify it.
    return name;
  }
}
