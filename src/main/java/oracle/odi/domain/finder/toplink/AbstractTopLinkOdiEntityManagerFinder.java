package oracle.odi.domain.finder.toplink;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.jpa.toplink.JpaTopLinkOdiEntityManager;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadObjectQuery;

/**
 * Base of the finders of one entity class, which run EclipseLink queries in the unit of work of
 * the entity manager that gave them out (see {@link IOdiEntityManager#getFinder(Class)}).
 */
public abstract class AbstractTopLinkOdiEntityManagerFinder<T>
{
  private final Class<T> mEntityClass;
  /**
   * Stays null until setOdiEntityManager is called. Queries run before then throw
   * NullPointerException.
   */
  private JpaTopLinkOdiEntityManager mTopLinkOdiEntityManager;

  protected AbstractTopLinkOdiEntityManagerFinder(Class<T> pEntityClass)
  {
    mEntityClass = pEntityClass;
  }

  /**
   * Sets the entity manager whose unit of work runs the queries.
   */
  public void setOdiEntityManager(IOdiEntityManager pOdiEntityManager)
  {
    // Only a JpaTopLinkOdiEntityManager is accepted; any other manager throws ClassCastException.
    mTopLinkOdiEntityManager = (JpaTopLinkOdiEntityManager) pOdiEntityManager;
  }

  protected JpaTopLinkOdiEntityManager getTopLinkOdiEntityManager()
  {
    return mTopLinkOdiEntityManager;
  }

  /**
   * Compares a text attribute with a value: for equality, else as a LIKE pattern (with % and _
   * wildcards); without case sensitivity both sides are upper-cased.
   */
  protected Expression handleCaseSensitiveAndEquality(Expression pAttribute, boolean pCaseSensitive,
      boolean pEquality, String pValue)
  {
    // Upper-casing both sides makes "abc" match "ABC". Wildcards in the value pass through
    // unchanged. A null value throws here unless the comparison is case-sensitive.
    Expression attribute = pCaseSensitive ? pAttribute : pAttribute.toUpperCase();
    String value = pCaseSensitive ? pValue : pValue.toUpperCase();
    return pEquality ? attribute.equal(value) : attribute.like(value);
  }

  /**
   * @return the first entity whose attribute equals the value, or null
   */
  protected T findByAttribute(String pAttribute, Object pValue)
  {
    // A read-object query yields a single match, or null when none matches. Casting null is
    // allowed.
    ReadObjectQuery query = new ReadObjectQuery(mEntityClass, new ExpressionBuilder().get(pAttribute).equal(pValue));
    return mEntityClass.cast(getTopLinkOdiEntityManager().executeQuery(query));
  }

  /**
   * The repository keeps no permissions on single objects: every object found may be seen, and
   * is handed out in a read-only collection.
   */
  protected Collection<T> wrapListForPermissionChecking(List<T> pList)
  {
    // A view, not a copy: later changes to the list show through.
    return Collections.unmodifiableList(pList);
  }
}
