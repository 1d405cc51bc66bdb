package oracle.odi.domain.project.interfaces;

/**
 * A column of the target of a mapping.
 */
public class TargetColumn implements IOptionnallyPersistedObject
{
  private final String mName;
  private final boolean mPersisted;

  /**
   * @param pPersisted true if the column is stored in the repository
   */
  public TargetColumn(String pName, boolean pPersisted)
  {
    mName = pName;
    // Fixed at construction. Storing the column later does not change what isPersisted returns.
    mPersisted = pPersisted;
  }

  public String getName()
  {
    return mName;
  }

  public boolean isPersisted()
  {
    return mPersisted;
  }
}
