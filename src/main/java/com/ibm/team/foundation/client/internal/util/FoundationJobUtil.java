/*
 * Helpers for Eclipse jobs: they turn an exception thrown by a job into an IStatus, and they pass
 * a job's final status to a FoundationJobContext. Unexpected statuses are logged before the
 * context handles them. A shared compatibility context is kept in a static field that any caller
 * can read or replace.
 */
package com.ibm.team.foundation.client.internal.util;

import com.ibm.team.foundation.client.util.FoundationJobContext;
import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class FoundationJobUtil {
    
    /**
     * Status Context that indicates that the job is system-initiated
     */
    public static final FoundationJobContext SYSTEM_INITIATED_JOB = new FoundationJobContext() {
        // A system job is normally kept out of the user-facing progress views.
        public void configureJob(Job job) {
            job.setSystem(true);
        }
    };
    
    /**
     * Shared compatibility context.
     */
    private static FoundationJobContext fgCompatibilityContext = new FoundationJobContext();
    
    /**
     * get the shared Compatibility Context.
     * @return the compatibility context
     */
    public static FoundationJobContext getCompatibilityContext() {
        return fgCompatibilityContext;
    }
    
    /**
     * Set the shared Compatibility Context
     * @param compatibilityContext the compatibility context to set
     */
    public static void setCompatibilityContext(FoundationJobContext compatibilityContext) {
        // This replaces the context that every later getCompatibilityContext call returns.
        fgCompatibilityContext = compatibilityContext;
    }
    
    /**
     * OperationCanceledException gives CANCEL severity and any other exception gives ERROR; both
     * messages include the job's name and keep the exception.
     */
    public static IStatus createStatus(Job job, Exception x) {
        if (x instanceof OperationCanceledException) {
            return new Status(IStatus.CANCEL, getPluginId(job), NLS.bind(Messages.FoundationJobUtil_OPERATION_CANCELED, job.getName()), x);
        }
        return new Status(IStatus.ERROR, getPluginId(job), NLS.bind(Messages.FoundationJobUtil_EXCEPTION_RUNNING, job.getName()), x);        
    }
    
	private static String getPluginId(Job job) {
		Bundle bundle = FrameworkUtil.getBundle(job.getClass());
		// The fixed id is used when the job's class is not loaded from a bundle or the bundle has
		// no symbolic name.
		return (bundle != null && bundle.getSymbolicName() != null) ? bundle.getSymbolicName() : "com.ibm.team.foundation.client"; //$NON-NLS-1$
	}
    

    public static IStatus handleStatus(Job job, FoundationJobContext context, IStatus status) {
        // A null result counts as OK, so the context never receives null.
        if (status == null)
                status = Status.OK_STATUS;
        if(!context.isExpectedStatus(job, status)) { 
            FoundationLog.logUnexpected(status);
        }        
        // The context gets every status, expected or not, after any logging.
        context.handleStatus(job, status);
        return Status.OK_STATUS; // always return OK here, the context has handled the status
    }

}
