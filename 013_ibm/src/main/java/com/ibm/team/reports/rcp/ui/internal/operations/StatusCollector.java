/*
 * Collects non-OK statuses and an optional exception, then folds them into one IStatus plus a
 * title and message for display. Reporters call reportProblem and reportException; getStatus then
 * reduces that state, and getTitle and getMessage fall back to localized defaults when
 * setProblemSummary left them null.
 */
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

public final class StatusCollector implements IStatusCollector {

    private Collection<IStatus> problems = new ArrayList<IStatus>();
    private String title;
    private String message;
    private Throwable exception;
    
    public void reportProblem(IStatus toReport) {
        // OK statuses are dropped, so a collector fed only OK statuses still reports
        // Status.OK_STATUS.
        if (toReport.getSeverity() != IStatus.OK) {
            problems.add(toReport);
        }
    }

    public IStatus getStatus() {
        if (problems.isEmpty() && exception == null) {
            return Status.OK_STATUS;
        }
        // Checked before the exception, so one problem plus an exception returns the problem and
        // the exception is not reported here.
        if (problems.size() == 1) {
            return problems.iterator().next();
        }
        if (exception != null) {
            return StatusUtil.newStatus(this, exception);
        }
        // otherwise we have a multi status
        int severity = IStatus.OK;
        for (Iterator<IStatus> iter = problems.iterator(); iter.hasNext();) {
            IStatus next = iter.next();
            if (next.getSeverity() > severity) {
                severity = next.getSeverity();
            }
        }
        IStatus[] problemsArray = problems.toArray(new IStatus[problems.size()]);
        // The summary title, when set, becomes the MultiStatus message; otherwise a generic
        // localized text is used.
        String statusMessage = title != null ? title : Messages.StatusCollector_0;
            return new MultiStatus("com.ibm.team.reports.rcp.ui", IStatus.OK, problemsArray, statusMessage, null); //$NON-NLS-1$
    }

    public void setProblemSummary(String title, String message) {
        this.title = title;
        this.message = message;
    }

    @Override
    public boolean isCustomMessageSet() {
        // Only the message counts; a title set alone does not make this true.
        return message != null;
    }

    public String getTitle() {
        if (title == null) {

            // Without a title, the default depends on whether getStatus folds the collected state
            // to OK.
            if (getStatus().isOK()) {
                return Messages.StatusCollector_1;
            }
            return Messages.StatusCollector_2;
        }
        return title;
    }

    public Throwable getException() {
        return exception;
    }
    
    public String getMessage() {
        if (message == null) {
            return NLS.bind(Messages.StatusCollector_3, getGenericErrorMessage());
        }
        return message;
    }

    private String getGenericErrorMessage() {
        // The title, default or custom, is lowercased with a fixed English locale so it fits
        // inside the bound default message.
        return getTitle().toLowerCase(Locale.ENGLISH);
    }

    public void reportException(Throwable exception) {
        // A later call replaces any earlier exception; only one is kept.
        this.exception = exception;
    }

}
