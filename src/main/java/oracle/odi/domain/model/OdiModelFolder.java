package oracle.odi.domain.model;

/**
 * A folder of data models: table SNP_MOD_FOLDER of the work repository.
 */
public class OdiModelFolder
{
  private Number modelFolderId;
  private String name;

  protected OdiModelFolder()
  {
  }

  public Number getModelFolderId()
  {
    return modelFolderId;
  }

  public String getName()
  {
    return name;
  }
}
