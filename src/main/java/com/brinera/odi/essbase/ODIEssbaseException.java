/*
 * Essbase-specific ODIHAppException, built from a message alone or from a message plus a cause.
 */
package com.brinera.odi.essbase;

import com.brinera.odi.common.ODIHAppException;

public class ODIEssbaseException extends ODIHAppException {

    public ODIEssbaseException(String msg) {
        super(msg);
    }

    public ODIEssbaseException(String msg, Throwable t) {
        super(msg, t);
    }
}
