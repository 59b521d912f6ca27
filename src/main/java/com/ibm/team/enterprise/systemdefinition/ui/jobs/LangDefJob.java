package com.ibm.team.enterprise.systemdefinition.ui.jobs;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IStatus;

/**
 * Base class for language definition jobs. The job context handles statuses and preconditions, and
 * every subclass belongs to LangDefJobFamily.
 */
public abstract class LangDefJob extends FoundationJob {
    
    private final boolean fIsUserInitiated;
   
    /**
     * Once set, this flag never goes back to false.
     */
    private boolean fWarnOnError;
    
    private final ITeamRepository fTeamRepository;

    private final LangDefJobContext fJobContext;
    
    /**
     * Create a {@link LangDefJob} instance.
     * 
     * @param name - the display name of the job
     * @param isUserInitiated - <code>false</code> if the user did not initiate the job. This flag is used
     *     mainly to defer prompting for credentials when the job is scheduled for execution at a later time.
     */
    public LangDefJob(String name, boolean isUserInitiated) {
        // With no repository given, LangDefJobContext.checkPreconditions has nothing to validate
        // and returns OK for user-initiated jobs.
        this(name, isUserInitiated, null, new LangDefJobContext());
    }
    /**
     * Create a {@link LangDefJob} instance.
     * 
     * @param name - the display name of the job
     * @param isUserInitiated - <code>false</code> if the user did not initiate the job. This flag is used
     *     mainly to defer prompting for credentials when the job is scheduled for execution at a later time.
     */
    public LangDefJob(String name, boolean isUserInitiated, LangDefJobContext jobContext) {
        this(name, isUserInitiated, null, jobContext);
    }

    /**
     * Create a {@link LangDefJob} instance for a given repository.
     * 
     * @param name - the display name of the job
     * @param isUserInitiated - <code>false</code> if the user did not initiate the job. This flag is used
     *     mainly to defer prompting for credentials when the job is scheduled for execution at a later time.
     * @param teamRepository - the {@link ITeamRepository} to use by the job
     */
    public LangDefJob(String name, boolean isUserInitiated, ITeamRepository teamRepository) {
        this(name, isUserInitiated, teamRepository, new LangDefJobContext());
    }
    /**
     * Create a {@link LangDefJob} instance for a given repository.
     * 
     * @param name - the display name of the job
     * @param isUserInitiated - <code>false</code> if the user did not initiate the job. This flag is used
     *     mainly to defer prompting for credentials when the job is scheduled for execution at a later time.
     * @param teamRepository - the {@link ITeamRepository} to use by the job
     */
    public LangDefJob(String name, boolean isUserInitiated, ITeamRepository teamRepository, LangDefJobContext jobContext) {
        // The same context object is handed to FoundationJob and kept here, so statuses created
        // and handled through either path share its state.
        super(name, jobContext);
        this.fIsUserInitiated = isUserInitiated;
        this.fTeamRepository = teamRepository;
        this.fJobContext = jobContext;
    }

    /**
     * Check to see if this job is user initiated.
     * 
     * @return <code>true</code> if the job is user initiated and
     * <code>false</code> otherwise.
     */
    public boolean isUserInitiated() {
        return fIsUserInitiated;
    }
    
    /**
     * Return teamRepository the job was initialized for.
     */
    public ITeamRepository getJobTeamRepository() {
        return fTeamRepository;
    }
    /**
     * Instruct the job to warn the user when it fails. The
     * {@link #isWarnOnError()} method returns <code>true</code>
     * if this is the case.
     */
    public void setWarnOnError() {
        fWarnOnError = true;
    }
    /**
     * Return whether this job should warn the user when it fails.
     * @return whether the job should warn on error.
     */
    public boolean isWarnOnError() {
        return fWarnOnError;
    }
    /**
     * Return a short name for the job. By default, this method
     * return <code>getName()</code> but subclasses may override
     * in order to return a shorter version of the name. Short
     * name may be used in places such as status messages were
     * space is limitted.
     * @return a short name for the job
     */
    protected String getShortName() {
        return getName();
    }
    /**
     * Convenience method for creating a status object through
     * the job context.
     * @param exception the exception that is the root cause of the status
     * @return the created status
     */
    protected IStatus createStatus(Exception exception) {
        // A null message makes the context fall back to getStatusMessage for the text.
        return fJobContext.createStatus(this, null, exception);
    }
    /**
     * Convenience method for creating a status object through
     * the job context.
     * @param statusMessage a specific status message
     * @param exception the exception that is the root cause of the status
     * @return the created status
     */
    protected IStatus createStatus(String statusMessage, Exception exception) {
        return fJobContext.createStatus(this, statusMessage, exception);
    }
    /**
     * Convenience method for determining if a job status is an expected status,
     * as decided by the job context.
     * @param result the status
     * @return whether the status is an expected status or not
     */
    protected boolean isExpectedStatus(IStatus result) { 
        return fJobContext.isExpectedStatus(this, result);
    }
    /**
     * Return the status of this job.
     * This method will return <code>null</code> if no status has
     * been handled yet.
     * @return the status of the last job run
     */
    public IStatus getStatus() {
        // Read from the context, so it is null until the context has handled a status.
        return fJobContext.getStatus();
    }
    /**
     * Callback that allows jobs that generate their own error
     * status to do something with it.
     * @param status
     */
    protected void jobFinished(IStatus status) {
        // Default is to do nothing
    }
    public boolean belongsTo(Object family) {
        // Matches any LangDefJobFamily instance. Since the family is a singleton,
        // LangDefJobFamily.getInstance() can be used to find, join or cancel all of these jobs at
        // once.
        return family instanceof LangDefJobFamily;
    }
}
