package oracle.odi.domain.model;

/**
 * A folder of data models: table SNP_MOD_FOLDER of the work repository.
 */
public class OdiModelFolder
{
  /**
   * No setter. The value is null until the folder is stored.
   */
  private Number modelFolderId;

  protected OdiModelFolder()
  {
  }

  public Number getModelFolderId()
  {
    return modelFolderId;
  }
}
