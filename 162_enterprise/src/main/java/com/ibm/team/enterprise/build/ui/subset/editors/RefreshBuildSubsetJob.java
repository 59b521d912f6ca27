/*
 * Runs a subset refresh for the editor as a background TeamBuildJob. It first marks the editor
 * busy on the UI thread, then lets the editor reload the subset off that thread, and finally
 * reports the outcome back on the UI thread. When a user started the run, an error or warning
 * status is placed in the editor's header form; expected failures other than item-not-found are
 * first downgraded to warnings. The editor is then told the refresh has finished, and its busy
 * flag is cleared in a finally block.
 */
package com.ibm.team.enterprise.build.ui.subset.editors;

import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJobHelper;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetEditorInput;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.repository.common.ItemNotFoundException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Display;

public class RefreshBuildSubsetJob  extends TeamBuildJob {

    private BuildableSubsetEditor editor;

    public RefreshBuildSubsetJob(BuildableSubsetEditor editor) {
        // The job name is bound to the subset's label, or to null when the editor input holds no
        // subset yet.
        super(NLS.bind(Messages.BuildSubsetNode_JOB_REFRESH, ((BuildSubsetEditorInput)editor.getEditorInput()).getSubset() == null ? null : ((BuildSubsetEditorInput)editor.getEditorInput()).getSubset().getLabel()), true, editor.getTeamRepository());
        this.editor = editor;
    }

    protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
        // syncExec blocks until the busy flag is set, so the editor is marked busy before the
        // refresh starts; a disposed editor is left alone.
        Display.getDefault().syncExec(new Runnable() {

            public void run() {
                if (!editor.isDisposed()) {
                    editor.setBusy(true);
                }
            }
        } );
        editor.refreshSubset(monitor);
        return Status.OK_STATUS;
    }

    protected String getHeaderMessageTitle(IStatus status) {
        return NLS.bind(com.ibm.team.build.internal.ui.editors.Messages.BuildItemEditorJob_JOB_FAILED, getShortName());
    }

    protected void setHeaderMessage(IStatus status) {
        String title = getHeaderMessageTitle(status);
        // A WARNING status is shown as a warning, and every other severity is shown as an error.
        int messageType = status.getSeverity() == IStatus.WARNING ? IMessageProvider.WARNING : IMessageProvider.ERROR;
        editor.getHeaderForm().getMessageManager()
        .addMessage(title, title, status, messageType);
    }

    protected void jobFinished(final IStatus status) {
        // Runs later on the UI thread. If the editor is disposed by then, nothing runs, including
        // the reset of the busy flag.
        Display.getDefault().asyncExec(new Runnable() {

            public void run() {
                if (!editor.isDisposed()) {
                    try {
                        // Check if this was a user initiated job
                        if (isUserInitiated()) {
                            if ((status.getSeverity() == IStatus.ERROR) || (status.getSeverity() == IStatus.WARNING)) {
                                IStatus headerStatus = status;
                                if (isExpectedStatus(status)) {
                                    // An expected ItemNotFoundException keeps its original
                                    // severity instead of being converted to a warning.
                                    if (!(status.getException() instanceof ItemNotFoundException)) {
                                        headerStatus = TeamBuildJobHelper.convertToWarningStatus(status);
                                    }
                                }
                                headerStatus = TeamBuildJobHelper.createDisplayableStatus(headerStatus);
                                setHeaderMessage(headerStatus);
                            }
                        }
                        editor.handleRefreshComplete();
                    } finally {
                        editor.setBusy(false);
                    }
                }
            }
        } );
    }

}
