package oracle.odi.core.resources;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message keys of the core and their texts (bundle oracle/odi/core/resources/Messages.properties).
 */
public final class Messages
{
   /** {0} type of the object, {1} its name, {2} the objects that refer to it. */
   public static final String ERROR_OBJECT_CANNOT_BE_REMOVED_REFERENCED = "ERROR_OBJECT_CANNOT_BE_REMOVED_REFERENCED";
   public static final String ERR_SECURITY_CANNOT_CREATE_USER = "ERR_SECURITY_CANNOT_CREATE_USER";

   /**
    * Loaded on first use of the class; if the bundle is missing, class initialization fails.
    */
   private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("oracle.odi.core.resources.Messages");

   private Messages()
   {
   }

   /**
    * Returns the text of a key formatted with the given arguments, or the key itself when the
    * bundle has no text for it.
    */
   public static String getMessage(String pKey, Object... pArgs)
   {
      return getMessage(BUNDLE, pKey, pArgs);
   }

   /**
    * Returns the text of a key of the given bundle formatted with the given arguments, or the key
    * itself when the bundle has no text for it.
    */
   public static String getMessage(ResourceBundle pBundle, String pKey, Object... pArgs)
   {
      try
      {
         // MessageFormat rules apply to the bundle text: a single quote starts a quoted section,
         // so a literal apostrophe is written as two quotes.
         return MessageFormat.format(pBundle.getString(pKey), pArgs);
      }
      catch (MissingResourceException e)
      {
         // Only a missing key falls back to the key; a malformed pattern still throws.
         return pKey;
      }
   }
}
