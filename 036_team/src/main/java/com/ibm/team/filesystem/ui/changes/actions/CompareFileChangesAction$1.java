/*
 * Opens a two-way compare of the file states behind two remote change summaries, run as a
 * repository operation. repositoryRun fetches both file changes in one request and decides which
 * state is the before side and which the after side. It then does one of three things: launches a
 * configured external compare tool, shows a preference dialog when no external command line is
 * set, or schedules the Eclipse compare editor on the UI thread.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.ide.ui.internal.util.ExternalCompareToolUtils;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.FileChangeFactory;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenFileItemInExternalCompareOperation;
import com.ibm.team.filesystem.ui.changes.configuration.ChangesSorter;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnOpenInExternalCompare;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

class CompareFileChangesAction$1 extends RepositoryOperation {
    /**
     * The two summaries, the flag that turns on ordering by ChangesSorter, and the UI context used
     * for the shell, warnings and UI-thread work; all are fixed at construction.
     */
    private final IRemoteChangeSummary firstSummary;
    private final IRemoteChangeSummary secondSummary;
    private final boolean aggregate;
    private final UIContext context;

    CompareFileChangesAction$1(IRemoteChangeSummary firstSummary, IRemoteChangeSummary secondSummary, boolean aggregate, UIContext context) {
        this.firstSummary = firstSummary;
        this.secondSummary = secondSummary;
        this.aggregate = aggregate;
        this.context = context;
    }

    public void repositoryRun(final IProgressMonitor monitor, IStatusCollector collector) throws TeamRepositoryException, FileSystemException, OperationFailedException {
        final FileState afterState;
        final FileState beforeState;
        // Both summaries go into one set so a single createFromRemoteSummaries call fetches them;
        // the returned map is looked up by the same summary objects.
        final Set<IRemoteChangeSummary> tofetch = new HashSet<IRemoteChangeSummary>();
        tofetch.add(this.firstSummary);
        tofetch.add(this.secondSummary);
        boolean getVersionIds = OpenInCompareAction.showVersionIdForCompare();
        Map<IRemoteChangeSummary, FileChange> fcmap = FileChangeFactory.createFromRemoteSummaries(tofetch, true, getVersionIds, monitor);
        final FileChange fc1 = fcmap.get(this.firstSummary);
        final FileChange fc2 = fcmap.get(this.secondSummary);
        // When aggregating, order the states so that the later change is the "after" state
        int compare = this.aggregate ? ChangesSorter.compare(this.firstSummary, this.secondSummary) : 0;
        // Only a result of 1 swaps the sides: with aggregate true and ChangesSorter returning 1,
        // fc2 gives the before state and fc1 the after state. Without aggregation compare is 0, so
        // firstSummary is the before side.
        if (compare == 1) {
            beforeState = fc2.getNonDeleted(false);
            afterState = fc1.getNonDeleted(false);
        } else {
            beforeState = fc1.getNonDeleted(false);
            afterState = fc2.getNonDeleted(false);
        }
        // The after state's file name alone decides whether the external tool path is taken.
        if (ExternalCompareToolUtils.shouldUseExternalCompareTool(afterState.getPath().getName())) {
            final OpenInExternalCompareAction.ExternalCommandLinePreference pref = OpenInExternalCompareAction.get2WayRemoteCompareCommandLine();
            String commandLine = pref.getCommandLine();
            if (commandLine != null) {
                monitor.setTaskName(Messages.OpenInExternalCompareAction_2);
                IFileSystemOperation op = new OpenFileItemInExternalCompareOperation(commandLine, afterState, beforeState, new WarnOpenInExternalCompare(this.context));
                // Runs in the operation's own thread with the after state passed ahead of the
                // before state, then returns so the Eclipse compare is not opened as well.
                op.run(monitor);
                return;
            }
            // No command line is configured, so the user gets the preference dialog on the display
            // thread instead of a compare, and the operation ends.
            final Shell shell = this.context.getShell();
            SWTUtil.greedyExec(shell.getDisplay(), new Runnable() {
                public void run() {
                    new RemoteExternalComparePrefDialog(shell, pref).open();
                }
            });
            return;
        }
        // Opened asynchronously on the UI thread, so repositoryRun may return before the editor
        // appears.
        this.context.asyncExec(new Runnable() {
            public void run() {
                FileCompareUtils.openInEclipseCompare(afterState, beforeState, context);
            }
        });
    }
}
