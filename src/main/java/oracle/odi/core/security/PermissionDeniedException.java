package oracle.odi.core.security;

import oracle.odi.core.resources.Messages;

/**
 * The current user may not perform the operation.
 */
public class PermissionDeniedException extends OdiSecurityException
{
  private static final long serialVersionUID = 1L;

  /**
   * @param pMessageKey key of the message in {@link Messages}
   */
  public PermissionDeniedException(String pMessageKey)
  {
    // The key is resolved now; an unknown key becomes the message itself.
    super(Messages.getMessage(pMessageKey));
  }
}
