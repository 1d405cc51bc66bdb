package oracle.odi.domain.topology;

/**
 * A physical schema: table SNP_PSCHEMA of the master repository.
 */
public class OdiPhysicalSchema
{
  private Number physicalSchemaId;

  protected OdiPhysicalSchema()
  {
  }

  /**
   * The class has no public constructor and no setter for this id.
   */
  public Number getPhysicalSchemaId()
  {
    return physicalSchemaId;
  }
}
