package com.brinera.odi.planning;

import com.brinera.odi.common.ODIHAppException;

/**
 *
 * Thrown whenever this adapter encounters an error
 */
public class ODIPlanningException extends ODIHAppException {
	/**
	 * Message-only form, used where no underlying exception is being wrapped.
	 */
	public ODIPlanningException(String msg) {
		super(msg);
	}

	/**
	 * Keeps the original exception as the cause so its stack trace is preserved.
	 */
	public ODIPlanningException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
