package oracle.odi.domain.model;

/**
 * A data model: table SNP_MODEL of the work repository.
 */
public class OdiModel
{
  /**
   * No setter. The value is null until the model is stored.
   */
  private Number modelId;

  protected OdiModel()
  {
  }

  public Number getModelId()
  {
    return modelId;
  }
}
