package oracle.odi.core.persistence;

import oracle.odi.domain.IOdiEntity;

/**
 * Entity manager of the repository entities: the unit of work of a transaction over the master
 * and work repositories.
 */
public interface IOdiEntityManager
{
  /**
   * The entity becomes managed and is inserted at the next flush or commit.
   */
  void persist(Object pEntity);

  <T> T merge(T pEntity);

  /**
   * The entity is deleted at the next flush or commit.
   */
  void remove(Object pEntity);

  /**
   * Overwrites the entity's state with the repository's, discarding changes not yet flushed.
   */
  void refresh(Object pEntity);

  /**
   * Writes the pending changes to the repositories, within the current transaction.
   */
  void flush();

  <T> T find(Class<T> pEntityClass, Object pId);

  /**
   * @return the entity of the class with this global ID, or null
   */
  IOdiEntity findByGlobalId(Class<? extends IOdiEntity> pEntityClass, String pGlobalId);

  /**
   * @return the finder of the entity class, whose queries run in this entity manager: the class
   *         <code>&lt;package&gt;.finder.toplink.&lt;entity&gt;FinderImpl</code>, which implements the
   *         finder interface of the package <code>&lt;package&gt;.finder</code>
   * @throws IllegalArgumentException if the entity class has no finder
   */
  Object getFinder(Class<?> pEntityClass);
}
