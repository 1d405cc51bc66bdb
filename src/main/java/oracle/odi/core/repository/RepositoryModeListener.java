package oracle.odi.core.repository;

/**
 * Listener told of the mode of a repository when it is registered and whenever the mode changes.
 */
public interface RepositoryModeListener
{
  /**
   * Modes of a repository.
   */
  enum RepositoryMode
  {
    /** IDs are suffixed with the repository ID on three digits. */
    ODI_11G,
    /** IDs are plain sequence values. */
    ODI_12C
  }

  /**
   * Receives the mode when the listener is registered; later changes arrive through
   * repositoryModeChanged.
   */
  void repositoryModeInit(RepositoryMode pMode);

  void repositoryModeChanged(RepositoryMode pOldMode, RepositoryMode pNewMode);
}
