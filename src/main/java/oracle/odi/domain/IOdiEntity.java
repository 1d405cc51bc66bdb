package oracle.odi.domain;

/**
 * An entity stored in a repository.
 */
public interface IOdiEntity
{
  /**
   * @return the identifier of the entity that stays the same across repositories
   */
  String getGlobalId();
}
