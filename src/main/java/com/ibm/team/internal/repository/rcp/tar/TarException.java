package com.ibm.team.internal.repository.rcp.tar;

import java.io.IOException;

/**
 * An instance of this class indicates that a Tar exception has occurred of some
 * sort.
 */
public class TarException extends IOException {
    static final long serialVersionUID = -6658814277718102100L;

    /**
     * Constructs a <code>TarException</code> with no detail message.
     */
    public TarException() {
        super();
    }

    /**
     * Constructs a <code>TarException</code> with the specified detail message
     * 
     * @param msg
     *            the detail message.
     */
    public TarException(String msg) {
        super(msg);
    }

    public TarException(String string, Throwable e) {
        // The cause is attached through initCause, so calling initCause again on this exception
        // throws IllegalStateException.
        super(string);
        initCause(e);
    }

    public TarException(Throwable e) {
        // The message is the cause's toString, or null when the cause is null.
        super(e == null ? null : e.toString());
        initCause(e);
    }
}
