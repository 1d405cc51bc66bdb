/*
 * Holds the two credentials of an enterprise scheduler in two forms: cipher texts kept as strings,
 * which the getters and setters turn to and from the cipher-text wrapper, and clear-text char
 * arrays that are set and read on their own. The constructor routes both wrappers through the
 * setters, so a null argument stores null. The clear-text fields are never derived from the cipher
 * texts here and stay null until their setters are called.
 */
package oracle.odi.domain.topology;

import oracle.odi.domain.util.ObfuscatedString;

/**
 * An enterprise scheduler: table SNP_ENT_SCHEDULER of the master repository. Its design-time and
 * runtime credentials are held as cipher texts, and in clear text (not stored) once read.
 */
public class OdiEnterpriseScheduler
{
  private Number enterpriseSchedulerId;
  private String securityCredentials;
  private String securityRuntimeCredentials;
  private char[] securityCredentials_cleartext;
  private char[] securityRuntimeCredentials_cleartext;

  protected OdiEnterpriseScheduler()
  {
  }

  public OdiEnterpriseScheduler(ObfuscatedString pSecurityCredentials, ObfuscatedString pSecurityRuntimeCredentials)
  {
    setSecurityCredentials(pSecurityCredentials);
    setSecurityRuntimeCredentials(pSecurityRuntimeCredentials);
  }

  public Number getEnterpriseSchedulerId()
  {
    return enterpriseSchedulerId;
  }

  public char[] getSecurityCredentials_cleartext()
  {
    return securityCredentials_cleartext;
  }

  public char[] getSecurityRuntimeCredentials_cleartext()
  {
    return securityRuntimeCredentials_cleartext;
  }

  public ObfuscatedString getSecurityCredentials()
  {
    // Builds a new wrapper on each call; a null field gives null.
    return ObfuscatedString.valueOf(securityCredentials);
  }

  public void setSecurityCredentials(ObfuscatedString pSecurityCredentials)
  {
    securityCredentials = pSecurityCredentials == null ? null : pSecurityCredentials.toString();
  }

  public ObfuscatedString getSecurityRuntimeCredentials()
  {
    return ObfuscatedString.valueOf(securityRuntimeCredentials);
  }

  public void setSecurityRuntimeCredentials(ObfuscatedString pSecurityRuntimeCredentials)
  {
    securityRuntimeCredentials = pSecurityRuntimeCredentials == null ? null : pSecurityRuntimeCredentials.toString();
  }

  public void setSecurityCredentials_cleartext(char[] pSecurityCredentials)
  {
    // Keeps the caller's array itself, not a copy, so later changes to that array show here.
    securityCredentials_cleartext = pSecurityCredentials;
  }

  public void setSecurityRuntimeCredentials_cleartext(char[] pSecurityRuntimeCredentials)
  {
    securityRuntimeCredentials_cleartext = pSecurityRuntimeCredentials;
  }
}
