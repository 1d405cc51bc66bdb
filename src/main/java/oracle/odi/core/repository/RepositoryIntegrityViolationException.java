package oracle.odi.core.repository;

import oracle.odi.core.resources.Messages;
import oracle.odi.domain.root.RootMessageHandle;

/**
 * Thrown when a change would break the integrity of the repository, e.g. removing an object that
 * others still refer to.
 */
public class RepositoryIntegrityViolationException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public RepositoryIntegrityViolationException(RootMessageHandle pMessage)
  {
    super(pMessage.getMessage());
  }

  /**
   * @param pKey key of the message in {@link Messages}
   * @param pArgs arguments of the message
   */
  public RepositoryIntegrityViolationException(String pKey, Object... pArgs)
  {
    // The message is resolved now from the core bundle; an unknown key becomes the message itself.
    super(Messages.getMessage(pKey, pArgs));
  }
}
