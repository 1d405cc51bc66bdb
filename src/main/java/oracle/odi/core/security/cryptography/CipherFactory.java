package oracle.odi.core.security.cryptography;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import oracle.odi.core.security.SecurityManager;

/**
 * Gives the ciphers of the passwords kept in the repository, keyed by the secret key of the
 * instance the security manager belongs to.
 */
public class CipherFactory
{
  /**
   * Passwords are encrypted from this charset, and cipher texts are decoded back to it.
   */
  private static final Charset UTF8 = Charset.forName("UTF-8");

  private final OdiCipher mDefaultOdiCipher;

  private CipherFactory(SecretKey pKey)
  {
    // One cipher per factory. getCipherFactory builds a new factory on every call, so each caller
    // gets its own cipher and random source.
    mDefaultOdiCipher = new OdiCipher(pKey);
  }

  /**
   * @return the factory of the instance of the security manager
   */
  public static CipherFactory getCipherFactory(SecurityManager pSecurityManager)
  {
    return new CipherFactory(pSecurityManager.InternalGetOdiInstance().getCipherKey());
  }

  public OdiCipher getDefaultOdiCipher()
  {
    return mDefaultOdiCipher;
  }

  /**
   * AES in CBC mode with a random IV per value; the cipher text is the Base64 form of the IV
   * followed by the encrypted UTF-8 bytes of the password.
   */
  public static class OdiCipher
  {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SecretKey mKey;
    /**
     * Kept for the life of the cipher. A new Cipher object is made on each call, so calls share no
     * cipher state.
     */
    private final SecureRandom mRandom = new SecureRandom();

    OdiCipher(SecretKey pKey)
    {
      mKey = pKey;
    }

    /**
     * @throws java.nio.charset.CharacterCodingException if the password is not valid text
     */
    public char[] encryptPassword(char[] pPassword) throws GeneralSecurityException, IOException
    {
      byte[] iv = new byte[IV_LENGTH];
      // A fresh IV on every call means the same password encrypts to a different text each time.
      // Equal passwords cannot be found by comparing cipher texts.
      mRandom.nextBytes(iv);
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
      // A strict encoder, so text that cannot be encoded, such as an unpaired surrogate, throws
      // CharacterCodingException and is not replaced.
      ByteBuffer clear = UTF8.newEncoder().encode(CharBuffer.wrap(pPassword));
      // The encoder's array may be longer than the encoded bytes, so only the bytes up to the
      // limit are encrypted.
      byte[] encrypted = cipher.doFinal(Arrays.copyOf(clear.array(), clear.limit()));
      // Layout is the 16 IV bytes, then the encrypted bytes. With padding, a 5-byte password gives
      // 16 encrypted bytes, 32 in all, and 44 Base64 characters.
      byte[] all = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
      System.arraycopy(encrypted, 0, all, IV_LENGTH, encrypted.length);
      return Base64.getEncoder().encodeToString(all).toCharArray();
    }

    /**
     * @throws GeneralSecurityException if the text is not a cipher text of this key
     */
    public char[] decryptPassword(char[] pCipherText) throws GeneralSecurityException
    {
      byte[] all;
      try
      {
        all = Base64.getDecoder().decode(new String(pCipherText));
      }
      catch (IllegalArgumentException e)
      {
        throw new GeneralSecurityException("Not a password cipher text", e);
      }
      // A text of 16 bytes or fewer cannot hold an IV and a block, so it is rejected before the
      // cipher is set up.
      if (all.length <= IV_LENGTH)
      {
        throw new GeneralSecurityException("Not a password cipher text");
      }
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(all, 0, IV_LENGTH));
      // Charset.decode replaces malformed bytes instead of throwing, so only the cipher itself
      // reports a bad text.
      CharBuffer clear = UTF8.decode(ByteBuffer.wrap(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH)));
      // The decoded buffer may be larger than its content, so it is cut at the limit.
      return Arrays.copyOf(clear.array(), clear.limit());
    }
  }
}
