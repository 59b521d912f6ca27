package com.ibm.team.reports.rcp.ui.internal.operations;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Thrown by an implementor of the {@link Operation} interface to signal that the performed operation failed for some reason.
 */
public class OperationFailedException extends CoreException {

    /** serial */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param reason the progress status reason for the operation
     */
    public OperationFailedException(IStatus reason) {
        // The reason is stored as the CoreException status, and getReason returns that same
        // object.
        super(reason);
    }
    
    /**
     * @return the reason the operation failed
     */
    public IStatus getReason() {
        return getStatus();
    }
}
