package oracle.odi.domain.util;

/**
 * A password value as the domain objects hold it: the cipher text of the password, never the
 * password itself.
 */
public final class ObfuscatedString
{
  private final String mCipherText;

  private ObfuscatedString(String pCipherText)
  {
    mCipherText = pCipherText;
  }

  /**
   * @return the value holding the cipher text, or null for null
   */
  public static ObfuscatedString valueOf(String pCipherText)
  {
    // Null maps to null rather than to a wrapper, so entity getters return null for an unset
    // password.
    return pCipherText == null ? null : new ObfuscatedString(pCipherText);
  }

  /**
   * @return the cipher text
   */
  @Override
  public String toString()
  {
    // Gives back exactly the stored text, so entities store and rebuild the value through it.
    return mCipherText;
  }
}
