/*
 * A checked exception that can carry an origin object and a small map of named extra data besides
 * its message and cause. setData and getData use that map under the EXCEPTION_DATA key, and the
 * int code constructor stores its code there as an Integer.
 */
package com.ibm.team.process.internal.authoring.common.utils;

import java.util.HashMap;
import java.util.Map;

public class ProcessAuthoringException extends Exception {
    private static final long serialVersionUID = 8952958200534530787L;
    
    public static final String EXCEPTION_DATA = "exceptionData"; //$NON-NLS-1$

    /**
     * Gives null for a null cause, and Internal error when the cause has no message of its own.
     */
    private static String getMessage(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        String m = throwable.getMessage();
        return m != null ? m : "Internal error"; //$NON-NLS-1$
    }

    /**
     * Transient, so unlike extraData the origin is not written when the exception is serialized.
     */
    private transient Object origin = null;
    private Map<String, Object> extraData = null;

    protected ProcessAuthoringException() {
        super();
    }

    public ProcessAuthoringException(String message) {
        super(message);
    }

    public ProcessAuthoringException(String message, int code) {
        super(message);
        setData(code);
    }

    public ProcessAuthoringException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProcessAuthoringException(Object origin, String message) {
        super(message);
        setOrigin(origin);
    }

    public ProcessAuthoringException(Throwable cause) {
        this(getMessage(cause), cause);
    }

    public ProcessAuthoringException(Object origin, String message, Throwable cause) {
        this(message, cause);
        setOrigin(origin);
    }

    public Object getOrigin() {
        return origin;
    }

    public void setOrigin(Object origin) {
        this.origin = origin;
    }

    public Object getData() {
        return getExtraData(EXCEPTION_DATA);
    }

    public void setData(Object data) {
        setExtraData(EXCEPTION_DATA, data);
    }

    protected void setExtraData(String name, Object data) {
        // Created lazily, so an exception without extra data never allocates a map and
        // getExtraData returns null for any name.
        if (extraData == null)
            extraData = new HashMap<String, Object>(3);
        extraData.put(name, data);
    }

    protected Object getExtraData(String name) {
        if (extraData == null)
            return null;
        return extraData.get(name);
    }
}
