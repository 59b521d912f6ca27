package com.ibm.team.repository.common.serialize;

/**
 * Intended only as a placeholder for an exception message whose stack is not available.  When
 * {@link StackUtil#shouldAvoidSerializingExceptions()} is true, all stack entries are ignored by this object.
 * 
 */
public final class MessagePlaceholder extends Exception {

    /**
     * Generated serial UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param reason the message
     */
    public MessagePlaceholder(String reason) {
        super(reason);
    }
    
    public StackTraceElement[] getStackTrace() { 
        // The system property is read on every call, so changing it at runtime also changes the
        // behaviour of instances that already exist.
        if (StackUtil.shouldAvoidSerializingExceptions()) {
            return new StackTraceElement[0];
        }
        return super.getStackTrace();
    }
    
    public Throwable fillInStackTrace() {
        // The Throwable constructor calls fillInStackTrace. Returning early means no stack is
        // captured when the object is created.
        if (StackUtil.shouldAvoidSerializingExceptions()) {
            return this;
        }
        return super.fillInStackTrace();
    }
    
    public void setStackTrace(StackTraceElement[] trace) {
        // While the property is true, a trace passed in is silently dropped.
        if (!StackUtil.shouldAvoidSerializingExceptions()) {
          super.setStackTrace(trace);
        }
    }
}
