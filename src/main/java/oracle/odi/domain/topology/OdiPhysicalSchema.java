package oracle.odi.domain.topology;

/**
 * A physical schema: table SNP_PSCHEMA of the master repository.
 */
public class OdiPhysicalSchema
{
  private Number physicalSchemaId;
  private String name;

  protected OdiPhysicalSchema()
  {
  }

  public Number getPhysicalSchemaId()
  {
    return physicalSchemaId;
  }

  public String getName()
  {
    return name;
  }
}
