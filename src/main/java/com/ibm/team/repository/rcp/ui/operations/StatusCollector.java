package com.ibm.team.repository.rcp.ui.operations;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * The status collector collects all reported problems into a single status object.
 */
public final class StatusCollector implements IStatusCollector {

	private Collection<IStatus> problems = new ArrayList<IStatus>();
	private String title;
	private String message;
	private Throwable exception;

	// ########################################################################
	// # IStatusCollector implementation
	// ########################################################################

	/*
	 * (non-Javadoc)
	 * @see IStatusCollector#reportProblem(IStatus)
	 */
	public void reportProblem(IStatus toReport) {
		// Severity 0 is IStatus.OK. OK statuses are dropped, so only real problems are counted.
		if (toReport.getSeverity() != 0) {
			problems.add(toReport);
		}
	}

	// ########################################################################
	// # Public API
	// ########################################################################

	/**
	 * Returns the status object representing all reported problems.
	 * 
	 * @return the status object representing all reported problems.
	 */
	public IStatus getStatus() {
		// The checks run in this order. A single problem wins over a reported exception, so the
		// exception is used only with zero or two or more problems. For example, one problem plus
		// an exception returns just that problem.
		if (problems.isEmpty() && exception == null) {
			// OK status when the problems is empty
			return Status.OK_STATUS;
		} else if (problems.size() == 1) {
			// return the only problem
			return (IStatus)problems.iterator().next();
		} else if (exception != null) {
			return StatusUtil.newStatus(this, exception);
		} else {
			// compute the max severity level
			int severity = IStatus.OK;
			Iterator iter = problems.iterator();
			while (iter.hasNext()) {
				IStatus next = (IStatus)iter.next();
				if (next.getSeverity() > severity) {
					severity = next.getSeverity();
				}
			}
			// return the multi-status
			IStatus[] problemsArray = problems.toArray(new IStatus[problems.size()]);
			final String statusMessage;
			// A custom title replaces the default multi-status message.
			if (title != null) {
				statusMessage = title;
			} else {
				statusMessage = Messages.StatusCollector_0;
			}
			// The second argument is the status code. MultiStatus takes its severity from the
			// children.
			return new MultiStatus(RepositoryUiPlugin.PLUGIN_ID, IStatus.OK, problemsArray, statusMessage, null);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see IStatusCollector#reportException(Throwable)
	 */
	public void reportException(Throwable exception) {
// Only the most recently reported exception is kept.
this.exception = exception;
	}
	
	/**
	 * Rewrites the summary to be given to the user for this problem.
	 * 
	 * @param title the new title for the problem(s).
	 * @param message the new message for the problem(s).
	 */
	public void setProblemSummary(String title, String message) {
		this.title = title;
		this.message = message;
	}

	/**
	 * Used to determine if the custom message is set.
	 * 
	 * @return true if the custom message is set, false otherwise.
	 */
	public boolean isCustomMessageSet() {
		// Only the message counts here. A title set on its own does not.
		if (message != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the title of the dialog, should one be displayed.
	 * 
	 * @return the title of the dialog, should one be displayed.
	 */
	public String getTitle() {
		if (title == null) {
			// The default title depends on whether any problem was reported.
			if (getStatus().isOK()) {
				return Messages.StatusCollector_1;
			}
			return Messages.StatusCollector_2;
		}
		return title;
	}

	/**
	 * Gets the exception reported by this status collector.
	 * 
	 * @return the exception reported by this status collector.
	 */
	public Throwable getException() {
		return exception;
	}

	/**
	 * Returns the message to be presented to the user for this status.
	 * 
	 * @return the message to be presented to the user for this status.
	 */
	public String getMessage() {
		if (message == null) {
			// The default message embeds the lower-cased title.
			return NLS.bind(Messages.StatusCollector_3, getGenericErrorMessage());
		}
		return message;
	}

	// ########################################################################
	// # Private helpers
	// ########################################################################

	/**
	 * Returns the generic error message to be displayed to the user.
	 * 
	 * @return the generic error message to be displayed to the user.
	 */
	private String getGenericErrorMessage() {
		return getTitle().toLowerCase();
	}
}
