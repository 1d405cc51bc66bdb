package com.torrorix.security;

/**
 * The security token of the user on whose behalf the repository objects are read and written.
 */
public class DwgSecurityManager
{
	private final String mUserName;

	public DwgSecurityManager(String pUserName)
	{
		// Fixed for the life of the object; a null name is kept as given.
		mUserName = pUserName;
	}

	/**
	 * @return the name of the user
	 */
	public String getUserName()
	{
		return mUserName;
	}
}
