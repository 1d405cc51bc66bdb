package oracle.odi.domain.project.interfaces;

/**
 * An object of a mapping that may exist only in memory until it is stored in the repository.
 */
public interface IOptionnallyPersistedObject
{
  /**
   * @return true if the object is stored in the repository
   */
  public boolean isPersisted();
}
