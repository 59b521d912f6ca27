/*
 * Validators return an IStatus for an object; the shared error status is built once, with a
 * localized message.
 */
package com.ibm.team.enterprise.metadata.query.common;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public interface IValidator {
    
    public static final IStatus VALIDATION_ERROR_OBJECT_NOT_APPLICABLE =
        new Status(IStatus.ERROR, "com.ibm.team.enterprise.metadata.query.common", Messages.getString("QUERY_VALIDATION_FAILED_0")); //$NON-NLS-1$
    
    public IStatus validate(Object obj);
    
}
