/*
 * Returns localized text for a key from this package's Messages bundle for the default locale,
 * which the static initializer loads once. Lookups never raise MissingResourceException: a missing
 * bundle or a missing key yields fixed English fallback text instead.
 */
package com.brinera.odi.planning.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{

  private static ResourceBundle messageBundle = null;

  static
  {
    try
    {
      messageBundle = ResourceBundle.getBundle(
          "com.brinera.odi.planning.i18n.Messages", Locale.getDefault());
    } catch (MissingResourceException e)
    {
    }
    ;
  }

  private Messages()
  {
  }

  public static String getMessage(String key)
  {
    if (messageBundle == null)
      return "Message bundle not found.";
    String message = null;
    try
    {
      message = messageBundle.getString(key);
    } catch (MissingResourceException e)
    {
    }
    ;
    // A missing key returns text naming that key, for example key FOO gives "No message could be
    // found for key [FOO].".
    if (message == null)
      return new StringBuffer().append("No message could be found for key [")
          .append(key).append("].").toString();
    else
      return message;
  }

}
