package oracle.odi.domain.project.interfaces;

/**
 * The expression that loads one target column from one data set of a mapping.
 */
public class TargetMapping implements IOptionnallyPersistedObject
{
  private final TargetColumn mTargetColumn;
  private final DataSet mParentDataSet;
  private final boolean mPersisted;

  /**
   * @param pPersisted true if the target mapping is stored in the repository
   */
  public TargetMapping(TargetColumn pTargetColumn, DataSet pParentDataSet, boolean pPersisted)
  {
    // The persisted flag is independent of the column's own flag. Nothing here stops a stored
    // mapping from pointing at a column that is not stored.
    mTargetColumn = pTargetColumn;
    mParentDataSet = pParentDataSet;
    mPersisted = pPersisted;
  }

  public TargetColumn getTargetColumn()
  {
    return mTargetColumn;
  }

  public DataSet getParentDataSet()
  {
    return mParentDataSet;
  }

  public boolean isPersisted()
  {
    return mPersisted;
  }
}
