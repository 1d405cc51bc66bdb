package com.brinera.odi.common.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The Class CommonMessages.
 */
public class CommonMessages
{

	/** The message bundle. */
	private static ResourceBundle messageBundle = null;

	/**
	 * The bundle is loaded once per class load, using the JVM default locale at that moment; a
	 * missing bundle leaves it null rather than failing class initialization.
	 */
	static
	{
		try
		{
			messageBundle = ResourceBundle.getBundle("com.brinera.odi.common.i18n.Messages", Locale.getDefault());
		}
		catch (MissingResourceException mre)
		{

		}
	}

	/**
	 * Instantiates a new common messages.
	 */
	private CommonMessages(){

	}

	/**
	 * get the internationalized message.
	 * 
	 * @param key String
	 * @return String
	 */
	public static String getMessage(String key)
	{
		// Callers always get a non-null string, even when no bundle was loaded or the key is
		// absent.
		if (messageBundle == null)
		{
			return "Message bundle not found.";
		}
		String message = null;
		try
		{
			message = messageBundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			// do nothing
		}
		if (message == null)
		{
			return "No message could be found for key [" + key + "].";
		}
		return message;
	}
}
