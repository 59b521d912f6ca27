/*
 * A checked exception with four constructors: no detail, a message, a message with a cause, and a
 * cause alone. Each one passes its arguments straight to Exception.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

public class OutOfDiskSpaceException extends Exception {

    private static final long serialVersionUID = 8978968720562772170L;

    public OutOfDiskSpaceException() {
        super();
    }

    /**
     * @param message
     * @param cause
     */
    public OutOfDiskSpaceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param message
     */
    public OutOfDiskSpaceException(String message) {
        super(message);
    }

    /**
     * @param cause
     */
    public OutOfDiskSpaceException(Throwable cause) {
        super(cause);
    }

}
