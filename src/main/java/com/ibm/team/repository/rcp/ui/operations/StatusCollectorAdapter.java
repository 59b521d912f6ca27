package com.ibm.team.repository.rcp.ui.operations;

import org.eclipse.core.runtime.IStatus;

/**
 * An adapter which implements the IStatusCollector interface but ignores all calls.
 */
public class StatusCollectorAdapter implements IStatusCollector {

	/*
	 * (non-Javadoc)
	 * @see IStatusCollector#reportProblem(IStatus)
	 */
	public void reportProblem(IStatus toReport) {
	}

	/*
	 * (non-Javadoc)
	 * @see IStatusCollector#setProblemSummary(java.lang.String, java.lang.String)
	 */
	public void setProblemSummary(String title, String message) {
	}

	/*
	 * (non-Javadoc)
	 * @see IStatusCollector#reportException(java.lang.Throwable)
	 */
	public void reportException(Throwable exception) {
	}
}
