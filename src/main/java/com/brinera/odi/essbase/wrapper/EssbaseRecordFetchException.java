package com.brinera.odi.essbase.wrapper;

/**
 * Unchecked failure of one record fetch inside the data and metadata iterators.
 */
public class EssbaseRecordFetchException extends RuntimeException {

	public EssbaseRecordFetchException(String msg) {
		super(msg);
	}

	public EssbaseRecordFetchException(String msg, Throwable t) {
		super(msg, t);
	}

	/**
	 * The cause's localized message becomes this message, so the message may be null.
	 */
	public EssbaseRecordFetchException(Throwable t) {
		super(t.getLocalizedMessage(), t);
	}
}
