package com.ibm.team.process.client.workingcopies;

/**
 * Set on the working copy manager; updates run through execute.
 */
public interface IUpdateContext {
	/**
	 * Executes the supplied runnable.
	 * @param runnable the update to execute
	 */
	public void execute(Runnable runnable);
}
