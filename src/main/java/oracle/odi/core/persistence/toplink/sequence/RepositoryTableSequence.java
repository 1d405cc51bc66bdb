package oracle.odi.core.persistence.toplink.sequence;

import org.eclipse.persistence.queries.ValueReadQuery;

/**
 * Repository sequence whose repository ID is the one stored in the master repository table
 * <code>SNP_LOC_REP</code>.
 */
public class RepositoryTableSequence extends RepositorySequence
{
  /** Name of the sequence table of the repositories. */
  public static final String SEQUENCE_TABLE = "SNP_ID";

  /**
   * @param pName name of the sequence: the value of <code>ID_TBL</code> in the sequence table
   */
  public RepositoryTableSequence(String pName)
  {
    super(SEQUENCE_TABLE, pName);
  }

  @Override
  protected ValueReadQuery buildRepositoryIdQuery()
  {
    ValueReadQuery query = new ValueReadQuery();
    // ValueReadQuery returns the first value of the first row; with no WHERE clause, the
    // repository ID comes from whatever row SNP_LOC_REP returns first.
    query.setSQLString("SELECT REP_ID FROM SNP_LOC_REP");
    return query;
  }
}
