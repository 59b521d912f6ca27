package com.ibm.team.repotools.commands.upgrade;

/**
 * Base class of the upgrade steps. It keeps the id, display name and description that the plan
 * step descriptor gives the step, and reports the step to the context's progress monitor around
 * the work that a subclass does in {@link #doExecute(IUpgradeExecutionContext)}.
 */
public abstract class AbstractUpgradeStep implements IUpgradeStep {

	private String id;
	private String displayName;
	private String description;

	/**
	 * Reports the step as started, does its work, and reports it as complete. A step that throws
	 * is not reported as complete, so a later run resumes from it.
	 */
	public int execute(IUpgradeExecutionContext context) throws UpgradeException {
		IUpgradeProgressMonitor monitor = context.getProgressMonitor();
		monitor.stepStarted(this);
		int rc = doExecute(context);
		monitor.stepComplete(this);
		return rc;
	}

	/**
	 * Does the work of this step.
	 * 
	 * @param context
	 *            the context to work in, both input and output of the step
	 * @return the return code
	 * @throws UpgradeException
	 */
	protected abstract int doExecute(IUpgradeExecutionContext context) throws UpgradeException;

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

}
