package oracle.odi.domain.project;

/**
 * An interface of a project: table SNP_POP of the work repository.
 */
public class OdiInterface
{
  private Number interfaceId;
  private String name;

  protected OdiInterface()
  {
  }

  public OdiInterface(String pName)
  {
    name = pName;
  }

  public Number getInterfaceId()
  {
    return interfaceId;
  }

  public String getName()
  {
    return name;
  }
}
