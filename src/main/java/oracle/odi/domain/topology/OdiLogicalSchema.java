package oracle.odi.domain.topology;

/**
 * A logical schema: table SNP_LSCHEMA of the work repository.
 */
public class OdiLogicalSchema
{
  private Number logicalSchemaId;

  protected OdiLogicalSchema()
  {
  }

  /**
   * The class has no public constructor and no setter for this id.
   */
  public Number getLogicalSchemaId()
  {
    return logicalSchemaId;
  }
}
