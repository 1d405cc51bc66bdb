package oracle.odi.domain.topology;

/**
 * A logical schema: table SNP_LSCHEMA of the work repository.
 */
public class OdiLogicalSchema
{
  private Number logicalSchemaId;
  private String name;

  protected OdiLogicalSchema()
  {
  }

  public Number getLogicalSchemaId()
  {
    return logicalSchemaId;
  }

  public String getName()
  {
    return name;
  }
}
