/*
 * Hands persist, merge, remove, refresh and flush straight to the wrapped JPA entity manager. find
 * and findByGlobalId instead read through EclipseLink's native query API, reached by unwrapping
 * that manager. getFinder builds a finder from a naming convention by reflection and binds it to
 * this entity manager, so the finder's queries run in the same unit of work. Each instance also
 * owns a list of pending change notifications, created empty at construction and handed out as an
 * opaque handle, while the session comes from the factory.
 */
package oracle.odi.core.persistence.jpa;

import java.util.List;

import javax.persistence.EntityManager;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.OdiChangeNotificationManager;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.jpa.JpaEntityManager;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Repository entity manager over a JPA entity manager of a {@link JpaOdiEntityManagerFactory}.
 */
public class JpaOdiEntityManager implements IOdiEntityManager
{
  private final EntityManager mJpaEntityManager;
  private final JpaOdiEntityManagerFactory mFactory;
  /**
   * The field is final, so every caller of getChangeNotificationManagerHandle gets the same list
   * for the life of this entity manager.
   */
  private final List<Object> mChangeNotificationManagerHandle = OdiChangeNotificationManager.createHandle();

  public JpaOdiEntityManager(EntityManager pJpaEntityManager, JpaOdiEntityManagerFactory pFactory)
  {
    mJpaEntityManager = pJpaEntityManager;
    mFactory = pFactory;
  }

  public EntityManager getJpaEntityManager()
  {
    return mJpaEntityManager;
  }

  /**
   * @return the session of the factory
   */
  public Session getSession()
  {
    return mFactory.getSession();
  }

  /**
   * @return the handle of the pending change notifications of this entity manager
   */
  public Object getChangeNotificationManagerHandle()
  {
    return mChangeNotificationManagerHandle;
  }

  public void persist(Object pEntity)
  {
    mJpaEntityManager.persist(pEntity);
  }

  public <T> T merge(T pEntity)
  {
    return mJpaEntityManager.merge(pEntity);
  }

  public void remove(Object pEntity)
  {
    mJpaEntityManager.remove(pEntity);
  }

  public void refresh(Object pEntity)
  {
    mJpaEntityManager.refresh(pEntity);
  }

  public void flush()
  {
    mJpaEntityManager.flush();
  }

  public <T> T find(Class<T> pEntityClass, Object pId)
  {
    // a query on the unit of work: the descriptors are native ones, without the JPA key policy
    ReadObjectQuery query = new ReadObjectQuery(pEntityClass);
    query.setSelectionId(pId);
    // The query runs on the unit of work behind the JPA entity manager, so it sees objects
    // registered in the current transaction. When no row has the id, the query yields null and
    // cast passes the null through.
    return pEntityClass.cast(mJpaEntityManager.unwrap(UnitOfWork.class).executeQuery(query));
  }

  public IOdiEntity findByGlobalId(Class<? extends IOdiEntity> pEntityClass, String pGlobalId)
  {
    JpaEntityManager em = mJpaEntityManager.unwrap(JpaEntityManager.class);
    // The EclipseLink expression compares the entity's globalId attribute with the given string,
    // and createQuery taking an Expression is an extension of JpaEntityManager.
    List<?> result = em.createQuery(new ExpressionBuilder().get("globalId").equal(pGlobalId), pEntityClass)
        .getResultList();
    // If several rows share the global ID, only the first is returned; an empty result gives null.
    return result.isEmpty() ? null : (IOdiEntity) result.get(0);
  }

  public Object getFinder(Class<?> pEntityClass)
  {
    // For example, an entity class a.b.Foo gives the finder class name
    // a.b.finder.toplink.FooFinderImpl.
    String finderClassName = pEntityClass.getPackage().getName() + ".finder.toplink." + pEntityClass.getSimpleName()
        + "FinderImpl";
    try
    {
      // newInstance needs a public no-argument constructor. A class that is found but is not an
      // AbstractTopLinkOdiEntityManagerFinder raises a ClassCastException, which is not converted
      // below.
      AbstractTopLinkOdiEntityManagerFinder<?> finder = (AbstractTopLinkOdiEntityManagerFinder<?>) Class
          .forName(finderClassName).newInstance();
      // Binding the finder to this instance makes its queries run in this entity manager's unit of
      // work.
      finder.setOdiEntityManager(this);
      return finder;
    }
    catch (ReflectiveOperationException e)
    {
      // A missing class, an abstract class and an inaccessible constructor all end up here.
      throw new IllegalArgumentException("No finder for " + pEntityClass.getName(), e);
    }
  }
}
