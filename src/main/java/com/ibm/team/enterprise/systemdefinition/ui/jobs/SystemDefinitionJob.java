package com.ibm.team.enterprise.systemdefinition.ui.jobs;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IStatus;

/**
 * The superclass for all jobs in the system definition UI plug-in that want to
 * share a common family such that they can be cancelled all at once.
 * 
 */
public abstract class SystemDefinitionJob extends FoundationJob {

	private final boolean fIsUserInitiated;
	/**
	 * Not final because it is set after construction. Once set it cannot be cleared. It must be
	 * set before the context handles the job's status, because internalHandleStatus reads it
	 * there.
	 */
	private boolean fWarnOnError;
	private final ITeamRepository fTeamRepository;
	private final SystemDefinitionJobContext fJobContext;

	/**
	 * Constructs an SystemDefinitionJob instance.
	 * 
	 * @param name
	 *            the name of the job
	 * @param isUserInitiated
	 *            <code>true</code> if the user kicked off this job
	 * @see Job#Job(String)
	 */
	public SystemDefinitionJob(String name, boolean isUserInitiated) {
		// No repository is given, so checkPreconditions skips the connection check. Each job built
		// this way gets its own context.
		this(name, isUserInitiated, null, new SystemDefinitionJobContext());
	}

	/**
	 * Constructor that lets the {@link SystemDefinitionJobContext} be specified
	 * to this job. This is used if the job requires, or will cause, special
	 * error handling.
	 * 
	 * @param name
	 * @param isUserInitiated
	 * @param fSystemDefinitionJobContext
	 */
	public SystemDefinitionJob(String name, boolean isUserInitiated,
			SystemDefinitionJobContext fSystemDefinitionJobContext) {
		this(name, isUserInitiated, null, fSystemDefinitionJobContext);
	}

	/**
	 * Constructs an SystemDefinitionJob instance.
	 * 
	 * @param name
	 *            the name of the job
	 * @param isUserInitiated
	 *            <code>true</code> if the user kicked off this job
	 * @param repository
	 *            the team repository
	 * @see Job#Job(String)
	 */
	public SystemDefinitionJob(String name, boolean isUserInitiated,
			ITeamRepository repository) {
		this(name, isUserInitiated, repository, new SystemDefinitionJobContext());
	}

	/**
	 * Constructor that lets the {@link SystemDefinitionJobContext} be specified
	 * to this job. This is used if the job requires, or will cause, special
	 * error handling.
	 * 
	 * @param name
	 * @param isUserInitiated
	 * @param repository
	 * @param fSystemDefinitionJobContext
	 */
	public SystemDefinitionJob(String name, boolean isUserInitiated,
			ITeamRepository repository, SystemDefinitionJobContext fSystemDefinitionJobContext) {
		// The context also goes to FoundationJob, and it keeps the last status it handled. A
		// context shared by several jobs therefore reports only the most recently handled status
		// through getStatus.
		super(name, fSystemDefinitionJobContext);
		fIsUserInitiated = isUserInitiated;
		fTeamRepository = repository;
		fJobContext = fSystemDefinitionJobContext;
	}

	/**
	 * Returns <code>true</code> if the user kicked off this job, or
	 * <code>false</code> if this job is running automatically in the
	 * background.
	 * 
	 * @return a boolean
	 */
	public boolean isUserInitiated() {
		return fIsUserInitiated;
	}

	/**
	 * Returns the team repository for the job or <code>null</code> if no
	 * particular repository was set for the job.
	 * 
	 * @return the team repository for the job; may be <code>null</code>
	 */
	public ITeamRepository getJobTeamRepository() {
		return fTeamRepository;
	}

	/**
	 * If an error occurs while running the job, the handleStatus() method will
	 * normally create an error status and show a modal error dialog to the
	 * user. However, you can call this method to have the handleStatus() method
	 * just warn the user of the failure instead.
	 */
	public void setWarnOnError() {
		fWarnOnError = true;
	}

	/**
	 * @see #setWarnOnError()
	 * @return <code>true</code> if warnings were set for handling errors
	 */
	public boolean isWarnOnError() {
		return fWarnOnError;
	}

	/**
	 * Gets the name of the job without detailed information. This is intended to
	 * provide the minimum information needed in an error prompt. For example,
	 * if a query job was unable to run, the result description should describe
	 * in detail the query it was trying to run, while this short name should
	 * simply say 'query'.
	 * <p>
	 * The default implementation just passes through the full job name.
	 * 
	 * @return the name of the job
	 */
	protected String getShortName() {
		return getName();
	}

	/**
	 * Utility method to create a {@link IStatus} object for the given Exception.
	 * 
	 * @param exception
	 * @return a status
	 */
	protected IStatus createStatus(Exception exception) {
		// A null message makes the context derive the message from the exception.
		return fJobContext.createStatus(this, null, exception);

	}

	/**
	 * Utility method to create a {@link IStatus} object for the given String
	 * and Exception.
	 * 
	 * @param statusMessage
	 * @param exception
	 * @return a status
	 */
	protected IStatus createStatus(String statusMessage, Exception exception) {
		return fJobContext.createStatus(this, statusMessage, exception);
	}

	/**
	 * <p>
	 * Check the severity of the given IStatus to determine if it is an expected
	 * status that should be treated only as a warning.
	 * </p>
	 * 
	 * @param status
	 *            the status that we are testing
	 * @return <code>true</code> if we don't need to notify the user of this
	 *         status.
	 */
	protected boolean isExpectedStatus(IStatus status) {
		return fJobContext.isExpectedStatus(this, status);
	}
	
	/**
	 * Called by the job context with the final status once the job's status
	 * has been handled.
	 * 
	 * @param status
	 */
	protected void jobFinished(IStatus status) {
	}
	
	/**
	 * @return the status last handled by the job context
	 */
	public IStatus getStatus() {
		// This is null until the context has handled a status for this job.
		return fJobContext.getStatus();
	}
	
	/**
	 * Any SystemDefinitionJobFamily instance matches, so cancelling or joining that family reaches
	 * every subclass of this job.
	 */
	public boolean belongsTo(Object family) {
		return family instanceof SystemDefinitionJobFamily;
	}
}
