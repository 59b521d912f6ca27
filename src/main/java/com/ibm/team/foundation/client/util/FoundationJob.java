package com.ibm.team.foundation.client.util;

import com.ibm.team.foundation.client.internal.util.FoundationJobUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Better Job class implementation. It's main difference to the regular Job class is that it
 * allows to centrally apply pre-conditions before running the job and specific handling
 * around the job's result status.
 * 
 * As opposed to the regular {@link Job} class, subclasses of this class will override the
 * {@link #runProtected(IProgressMonitor)} method instead of the {@link #run(IProgressMonitor)} method.
 * For exception handling and checking preconditions, a {@link FoundationJobContext} object
 * can be provided which can be used to specify how exceptions are converted into status objects
 * and how status objects are handled after running the job.
 * 
 * This job can be extended by client plug-ins to deal with plug-in specific logging and reporting.
 *
 */
public abstract class FoundationJob extends Job {

    /**
     * Fixed at construction and never null once construction completes, since configureJob is
     * called on it.
     */
    private FoundationJobContext fContext;
    
    /**
     * Creates a new User Job with the given name and the compatibility context
     * specified via {@link FoundationJobUtil#getCompatibilityContext()}.
     * @param name the name of the Job
     */
    public FoundationJob(String name) {
        this(name, FoundationJobUtil.getCompatibilityContext());
    }

    /**
     * Creates a new User Job with the given name and the given context.
     * @param name the name of the Job
     * @param context the context.
     */
    public FoundationJob(String name, FoundationJobContext context) {
        super(name);
        fContext = context;
        // This runs before any subclass constructor body, so subclass fields are still unset when
        // the context configures the job.
        fContext.configureJob(this);
    }

    /**
     * This is the main method running the job. It is invoked by the {@link #run(IProgressMonitor)}
     * method after {@link FoundationJobContext#checkPreconditions(Job, IProgressMonitor)} has been 
     * called on this job's {@link FoundationJobContext}.
     * The returned status will be handled by {@link FoundationJobContext#handleStatus(Job, IStatus)}
     * on this job's {@link FoundationJobContext}.
     * @param monitor a progress monitor
     * @return a status object describing the outcome. Returning {@link Status#OK_STATUS} or <code>null</code>
     * will indicate success.
     * @throws Exception if anything goes wrong
     */
    protected abstract IStatus runProtected(IProgressMonitor monitor) throws Exception;

    /**
     * Final so subclasses cannot skip the precondition check or the status handling. Exceptions
     * from either step become a status through createStatus, and the caller always receives OK.
     */
    protected final IStatus run(IProgressMonitor monitor) {
        IStatus status;
        try {
            status = fContext.checkPreconditions(this, monitor);
            // && binds before ||. Only a CANCEL or ERROR precondition status stops the run and
            // becomes the result. A null, WARNING or INFO status is discarded and replaced by
            // runProtected's result.
            if (status == null || status.getSeverity() != IStatus.CANCEL && status.getSeverity() != IStatus.ERROR) {
                status = runProtected(monitor);
            }
        } catch (Exception x) {
            status = fContext.createStatus(this, x);
        } 
        return FoundationJobUtil.handleStatus(this, fContext, status);
    }



}
