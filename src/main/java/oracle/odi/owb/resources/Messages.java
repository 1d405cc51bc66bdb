package oracle.odi.owb.resources;

import java.util.ResourceBundle;

/**
 * Message keys of the runtime repository explorer and their texts
 * (bundle oracle/odi/owb/resources/Messages.properties).
 */
public final class Messages
{
   /**
    * Each constant's value is its own key in the bundle.
    */
   public static final String OWB_UNEXPECTED_ERROR = "OWB_UNEXPECTED_ERROR";
   public static final String OWB_CANNOT_SET_OWB_USER_ROLE = "OWB_CANNOT_SET_OWB_USER_ROLE";
   public static final String OWB_CANNOT_SET_OWB_WORKSPACE = "OWB_CANNOT_SET_OWB_WORKSPACE";
   public static final String OWB_UNEXPECTED_OBJECT_ERROR = "OWB_UNEXPECTED_OBJECT_ERROR";

   /**
    * The bundle is loaded once with the class. A missing bundle throws MissingResourceException
    * and the class fails to initialize.
    */
   private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("oracle.odi.owb.resources.Messages");

   private Messages()
   {
   }

   /**
    * Returns the text of a key formatted with the given arguments, or the key itself when the
    * bundle has no text for it.
    */
   public static String getMessage(String pKey, Object... pArgs)
   {
      return oracle.odi.core.resources.Messages.getMessage(BUNDLE, pKey, pArgs);
   }
}
