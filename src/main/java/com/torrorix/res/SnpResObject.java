package com.torrorix.res;

import java.util.ResourceBundle;

import oracle.odi.core.resources.Messages;

/**
 * Displayable texts of the repository objects (bundle com/torrorix/res/SnpResObject.properties).
 */
public class SnpResObject
{
	/**
	 * Loaded once, when the class is first used. A missing bundle fails that first use with
	 * MissingResourceException.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.torrorix.res.SnpResObject");

	/**
	 * @return the text of the key, or the key itself when the bundle has none
	 */
	public static String getString(String pKey)
	{
		return Messages.getMessage(BUNDLE, pKey);
	}
}
