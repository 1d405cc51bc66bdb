package oracle.odi.domain.root;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message of the domain objects, named by its key in the bundle
 * oracle/odi/domain/root/RootMessages.properties.
 */
public class RootMessageHandle
{
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("oracle.odi.domain.root.RootMessages");

  private final String mKey;

  public RootMessageHandle(String pKey)
  {
    mKey = pKey;
  }

  public String getKey()
  {
    return mKey;
  }

  /**
   * @return the text of the key, or the key itself when the bundle has none
   */
  public String getMessage()
  {
    try
    {
      return BUNDLE.getString(mKey);
    }
    catch (MissingResourceException e)
    {
      return mKey;
    }
  }
}
