package oracle.odi.domain.project;

/**
 * An interface of a project: table SNP_POP of the work repository.
 */
public class OdiInterface
{
  private Number interfaceId;

  protected OdiInterface()
  {
  }

  /**
   * No setter. The value is null until the interface is stored.
   */
  public Number getInterfaceId()
  {
    return interfaceId;
  }
}
