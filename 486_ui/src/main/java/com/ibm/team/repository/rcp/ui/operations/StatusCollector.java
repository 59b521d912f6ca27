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
 * Collects statuses for a given action; can be used for multi-status and
 * checked exceptions. The collector provides a summarized status as well as
 * text and descriptions that can be used to describe the set of events.
 * 
 *
 */
public final class StatusCollector implements IStatusCollector {
    private Collection<IStatus> problems; 
    private String title;
    private String message;
    private Throwable exception;

    
    public StatusCollector() {
       this.problems = new ArrayList<IStatus>();
    }
    
    public void reportProblem(IStatus toReport) {
        // OK statuses are dropped, so reporting only OK statuses still yields OK_STATUS from
        // getStatus.
        if (toReport.getSeverity() != IStatus.OK) {
            this.problems.add(toReport);
        }
    }

    /**
     * @return the status summarizing the reported problems. If there is only one status, that status is
     *         returned. If there are no reported statuses, {@link Status#OK_STATUS} is returned. If
     *         there are multiple statuses, a {@link MultiStatus} is used.
     */
    public IStatus getStatus() {
        // The checks run in this order: no problems and no exception, then exactly one problem,
        // then an exception. A single problem is returned as it is, even if an exception was also
        // reported.
        if (problems.isEmpty() && this.exception == null) {
            return Status.OK_STATUS;
        }    

        if (problems.size() == 1) {
            return problems.iterator().next();
        }
        
        if (this.exception != null) {
            return StatusUtil.newStatus(this, this.exception);
        }
        
        // Determine the most severe status
        int severity = IStatus.OK;
        for (Iterator iter = problems.iterator(); iter.hasNext();) {
            IStatus next = (IStatus) iter.next();
            if (next.getSeverity() > severity) {
                severity = next.getSeverity(); 
            }
        }
        
        IStatus[] problemsArray = problems.toArray(new IStatus[problems.size()]);
        String statusMessage = title != null ? title : Messages.StatusCollector_0; 
        // The title, or a default message, becomes the summary text. A MultiStatus built with
        // children takes the highest severity among them.
        MultiStatus multiStatus = new MultiStatus(RepositoryUiPlugin.PLUGIN_ID, 
                IStatus.OK, problemsArray, statusMessage, null);
        return multiStatus;
    }

    /**
     * @see com.ibm.team.repository.rcp.ui.operations.IStatusCollector#setProblemSummary(java.lang.String, java.lang.String)
     */
    public void setProblemSummary(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public boolean isCustomMessageSet() {
        // Only the message counts here; setting a title alone leaves this false.
        if (this.message != null) {
            return true;
        } else {
            return false;
        }
    }
    
    public String getTitle() {
        // The default title depends on the current summarized status, so it is recomputed on every
        // call.
        if(this.title == null) {
            if (getStatus().isOK()) {
                return Messages.StatusCollector_1; 
            } else {
                return Messages.StatusCollector_2;
            }
        }
        return this.title;
    }

    public Throwable getException() {
        return this.exception;
    }

    public String getMessage() {
        if (this.message == null) {
            // The default message embeds the title, whether that title was set or is the default.
            return NLS.bind(Messages.StatusCollector_3, getTitle()); 
        } else {
            return this.message;
        }
    }

    public void reportException(Throwable exception) {
        // Only the most recent exception is kept.
        this.exception = exception;       
    }
}
