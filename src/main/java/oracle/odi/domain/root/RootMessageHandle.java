package oracle.odi.domain.root;

import java.util.ResourceBundle;

import oracle.odi.core.resources.Messages;

/**
 * A message of the domain objects, named by its key in the bundle
 * oracle/odi/domain/root/RootMessages.properties.
 */
public class RootMessageHandle
{
  /**
   * Loaded once, at class load, for the default locale. A missing bundle fails class
   * initialization.
   */
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("oracle.odi.domain.root.RootMessages");

  private final String mKey;

  public RootMessageHandle(String pKey)
  {
    mKey = pKey;
  }

  /**
   * @return the text of the key, or the key itself when the bundle has none
   */
  public String getMessage()
  {
    return Messages.getMessage(BUNDLE, mKey);
  }
}
