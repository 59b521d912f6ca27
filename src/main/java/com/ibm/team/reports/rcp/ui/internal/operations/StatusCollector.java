package com.ibm.team.reports.rcp.ui.internal.operations;

import com.ibm.team.reports.rcp.ui.internal.Messages;
import com.ibm.team.reports.rcp.ui.utils.StatusUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Collects IStatus objects forwarded to it by the source of an operation.
 * 
 * It collects all IStatus objects added to it and computes a result of the combination of
 * all the IStatus instances added to it. Unless the operation results in a single IStatus it creates
 * a MultiStatus that it returns.
 * It also allows a title and summary message to be set which, if and when an error is reported
 * are displayed to the user in a dialog.
 * 
 * It also provides exception reporting.
 * 
 */

public final class StatusCollector implements IStatusCollector {

    private Collection /* of IStatus */ problems = new ArrayList();
    private String title;
    private String message;
	private Throwable exception;
    
    /**
     * Reports a problem if it is not OK.
     * 
     * @param toReport the problem to report
     */
    public void reportProblem(IStatus toReport) {
        // OK statuses are dropped, so problems holds only non-OK entries. A null status throws
        // here.
        if (toReport.getSeverity() != IStatus.OK) {
            problems.add(toReport);
        }
    }
    
    /**
     * Returns a status object for all the problems to report.
     * 
     * @return the problem or multi-status for all the reported problems
     */
    public IStatus getStatus() {
        if (problems.isEmpty() && exception == null) {
            return Status.OK_STATUS;
        }
        // A single problem is returned as it is, even when an exception was also reported.
        if (problems.size() == 1) {
            return (IStatus) problems.iterator().next();
        }
        // The exception is used only with zero problems or with two or more. With two or more it
        // replaces the combined multi-status.
        if (exception != null) {
        	return StatusUtil.newStatus(this,exception);
        }
        int severity = IStatus.OK;
        for (Iterator iter = problems.iterator(); iter.hasNext();) {
            IStatus next = (IStatus) iter.next();
            if (next.getSeverity() > severity) {
                severity = next.getSeverity();
            }
        }
        IStatus[] problemsArray = (IStatus[]) problems.toArray(new IStatus[problems.size()]);
        // The multi-status message is the title, or a default text when no title was set.
        String statusMessage = (title != null) ? title : Messages.StatusCollector_0;
        return new MultiStatus("com.ibm.team.reports.rcp.ui", 0, problemsArray, statusMessage, null); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    public void setProblemSummary(String title, String message) {
        this.title = title;
        this.message = message;
    }
    
    /**
     * @return <code>true</code> if a custom summary message was set to display to the user
     */
    public boolean isCustomMessageSet() {
    	// True only when setProblemSummary was given a non-null message.
    	if (message != null) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * @return the problem title to show to the user.
     */
    public String getTitle() {
        if (title == null) {
            // The untitled fallback depends on whether any problem or exception was reported.
            if (getStatus().isOK()) {
                return Messages.StatusCollector_1;
            }
            return Messages.StatusCollector_2;
        }
        return title;
    }

    /**
     * @return an exception to report if available
     */
    public Throwable getException() {
        return exception;
    }
    
    /**
     * @return the message to show to the user if a problem occurred.
     */
    public String getMessage() {
        if (message == null) {
            // The default message embeds the lower-cased title. Lower-casing uses the English
            // locale whatever the user's locale is.
            return NLS.bind(Messages.StatusCollector_3, getGenericErrorMessage());
        }
        return message;
    }

    /**
     * 
     * @return the generic error message
     */
    private String getGenericErrorMessage() {
        return getTitle().toLowerCase(Locale.ENGLISH);
    }

	/**
	 * Only the last reported exception is kept.
	 */
	public void reportException(Throwable exception) {
		this.exception = exception;
	}
	
}
