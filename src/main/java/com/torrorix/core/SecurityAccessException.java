package com.torrorix.core;

/**
 * A failure of a security service (cipher, credential store) met while reading or writing
 * repository objects.
 */
public class SecurityAccessException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * The message is the cause's toString(). Unchecked, so callers need not declare it.
	 */
	public SecurityAccessException(Throwable pCause)
	{
		super(pCause);
	}
}
