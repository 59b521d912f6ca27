package com.ibm.team.reports.rcp.ui.internal.parts;

/**
 * RunnableWithResult represents a runnable that returns a result.
 */
public interface IRunnableWithResult<T> {
	/**
	 * Unlike Runnable, this hands the work's value straight back to the caller.
	 */
	public T run();
}
