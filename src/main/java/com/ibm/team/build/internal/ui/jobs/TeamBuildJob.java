/*
 * Base for build UI background jobs that hand status creation, expected-status checks and the
 * final status to a TeamBuildJobContext, which is also given to the FoundationJob superclass. The
 * context reads the user-initiated flag, the repository and the warn-on-error flag while checking
 * preconditions and handling the result. It then calls jobFinished before storing the status that
 * getStatus returns.
 */
package com.ibm.team.build.internal.ui.jobs;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IStatus;

public abstract class TeamBuildJob extends FoundationJob {
	
	/**
	 * When false, the context skips precondition checks and shows no error dialog for the result.
	 */
	private boolean fIsUserInitiated;

	/**
	 * Once set, the context turns error results into warnings before display.
	 */
	private boolean fWarnOnError;
	
	/**
	 * Null unless given, and with null the context validates no repository.
	 */
	private ITeamRepository fTeamRepository;
	
	private TeamBuildJobContext fJobContext;

	public TeamBuildJob(String name, boolean isUserInitiated) {
		this(name, isUserInitiated, null, new TeamBuildJobContext());
	}

	public TeamBuildJob(String name, boolean isUserInitiated, TeamBuildJobContext jobContext) {
		this(name, isUserInitiated, null, jobContext);
	}
	
	public TeamBuildJob(String name, boolean isUserInitiated,ITeamRepository repository) {
		this(name, isUserInitiated, repository, new TeamBuildJobContext());
		
	}
	
	public TeamBuildJob(String name, boolean isUserInitiated, ITeamRepository repository, TeamBuildJobContext jobContext) {
		super(name, jobContext);
		fIsUserInitiated = isUserInitiated;
		fTeamRepository = repository;
		fJobContext = jobContext;
	}
	
	public boolean isUserInitiated(){
		return fIsUserInitiated;
	}
	
	public ITeamRepository getJobTeamRepository(){
		return fTeamRepository;
	}
	
	public void setWarnOnError() {
		fWarnOnError = true;
	}
	
	public boolean isWarnOnError() {
		return fWarnOnError;
	}
	
	protected String getShortName(){
		return getName();
	}
	
	protected IStatus createStatus(Exception e) {
		return fJobContext.createStatus(this, null, e);
	}

	protected IStatus createStatus(String message, Exception e) {
		return fJobContext.createStatus(this, message, e);
	}
	
	protected boolean isExpectedStatus(IStatus status) {
		return fJobContext.isExpectedStatus(this, status);
	}
	
	public IStatus getStatus() {
		return fJobContext.getStatus();
	}
	
	/**
	 * Called by the job context once the job's status has been handled and the
	 * status to display has been determined.
	 * @param statusToDisplay the status resulting from the job
	 */
	protected void jobFinished(IStatus statusToDisplay){
		// override by concrete class for any additional work when job finished
	}

	/**
	 * Any TeamBuildJobFamily object matches, so family queries using
	 * TeamBuildJobFamily.getInstance() find these jobs.
	 */
	public boolean belongsTo(Object family) {
		return family instanceof TeamBuildJobFamily;
	}

}
