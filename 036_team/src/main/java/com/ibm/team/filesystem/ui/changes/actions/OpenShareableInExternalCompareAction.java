/*
 * Opens an external two-way compare between one selected local change and the remote version it
 * started from. The selection listener and run both use isValidSelection, so the action is enabled
 * and runs only for exactly one ILocalChange whose remote content is accessible.
 * openInExternalTool reads the configured command line. When none is set it opens the preference
 * dialog instead; otherwise it queues a repository operation that builds a configuration change
 * for the change, forwards any problems found, and hands the command line, the local shareable and
 * the initial remote file state to the external compare operation.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ConfigurationChangeFactory;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenShareableInExternalCompareOperation;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnOpenInExternalCompare;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenShareableInExternalCompareAction extends AbstractActionDelegate {
    
    @Override
    public void selectionChanged(final IAction action, final ISelection selection) {
        super.selectionChanged(action, selection);
        final IStructuredSelection ss = getStructuredSelection();
        // Enablement uses the same check that run() repeats, so the enabled state and the run path
        // agree on what counts as a valid selection.
        action.setEnabled(isValidSelection(ss));
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate#run(org.eclipse.swt.widgets.Shell, org.eclipse.ui.IWorkbenchPage, org.eclipse.jface.viewers.IStructuredSelection)
     */
    @Override
    public void run(final Shell shell, final IWorkbenchPage workbenchPage, final IStructuredSelection ss) {
        // Checks again before the cast below, since run receives its own selection argument.
        if (isValidSelection(ss)) {
            Object element = ss.getFirstElement();
            ILocalChange localChange = (ILocalChange) element;
            openInExternalTool(localChange);
        }
    }
    
    public boolean isValidSelection(IStructuredSelection ss) {
        boolean isValidSelection = false;
        // Empty or multi-element selections stay invalid. A single element must be a local change
        // whose remote content ComponentSyncUtil reports as accessible.
        if (ss.size() == 1) {
            Object element = ss.getFirstElement();
            if (element instanceof ILocalChange) {
                ILocalChange localChange = (ILocalChange) element;
                isValidSelection = ComponentSyncUtil.isRemoteContentAccessible(localChange);
            }
        }
        return isValidSelection;
    }
    
    public void openInExternalTool(final ILocalChange localChange) {
        OpenInExternalCompareAction.ExternalCommandLinePreference externalCommandLinePreference = OpenInExternalCompareAction.get2WayLocalCompareCommandLine();
        String commandLine = externalCommandLinePreference.getCommandLine();
        // A null command line means no external tool is configured, so the user is sent to the
        // preference dialog and nothing is compared on this run; the action has to be run again
        // after setting it.
        if (commandLine == null) {
            Shell shell = getContext().getShell();
            externalCommandLinePreference.openPreferenceDialog(shell, null);
        } else {
            getOperationRunner().enqueue(Messages.OpenShareableInExternalCompareAction_0, new RepositoryOperation() {
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                    // Ten of the 100 units go to building the change; the compare operation itself
                    // is given the incoming monitor.
                    SubMonitor progress = SubMonitor.convert(monitor, 100);
                    IShareable shareable = localChange.getShareable();
                    List<IStatus> problemsFound= new ArrayList<IStatus>();
                    // Whether version ids are fetched follows the same setting used by the in-app
                    // compare.
                    boolean getVersionIds = OpenInCompareAction.showVersionIdForCompare();
                    ConfigurationChange configChange =
                        ConfigurationChangeFactory.createChange(Collections.singletonList(localChange),
                            true, problemsFound, getVersionIds, progress.newChild(10));
                    // Problems collected while building the change are reported but do not stop
                    // the compare.
                    for (IStatus toReport : problemsFound) {
                        problems.reportProblem(toReport);
                    }
                    // The change was built from a single local change, so its first entry is taken
                    // as that file's change. Its initial state is the remote side compared against
                    // the local shareable.
                    FileChange diff = (FileChange) configChange.getChanges().iterator().next();
                    FileState remoteFileState = diff.getInitial();
                    IFileSystemOperation externalCompareOperation = new OpenShareableInExternalCompareOperation(commandLine, shareable, remoteFileState, new WarnOpenInExternalCompare(OpenShareableInExternalCompareAction.this.getContext()) );
                    externalCompareOperation.run(monitor);
                }
            });
        }
    }
}
