package com.brinera.odi.essbase.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up localized message text for the default locale.
 */
public class Messages {

    private static ResourceBundle messageBundle = null;
    
    static {
        try {            
                Locale locale = Locale.getDefault();
                messageBundle = ResourceBundle.getBundle( "com.brinera.odi.essbase.i18n.Messages",locale );

        } catch (MissingResourceException e) {
            // If we are unable to lookup the message bundle, then there is
            // nothing we can do about it.
            messageBundle = null;
        }
    }

    private Messages() {
        // no need to ever create an instance of this
    }
    

    public static String getMessage(String key) {
        if (messageBundle == null) {
            // This text is returned for every key whenever the bundle could not be loaded at class
            // initialization.
            return "Message bundle not found.";
        }
        String message = null;
        try {
            message = messageBundle.getString(key);
        } catch (MissingResourceException e) {
            // get a generic string, which is better than a null.
        }
        // A key that is missing from the bundle gives a readable placeholder that names the key,
        // and never null.
        if (message == null) {
        	StringBuffer defaultMessage = new StringBuffer();
			defaultMessage.append("No message could be found for key [");
			defaultMessage.append(key);
			defaultMessage.append("].");
            message = defaultMessage.toString();
        }
        return message;
    }

}
