/*
 * Enables a workbench action only when exactly one ILocalChange is selected and its remote content
 * is accessible, then compares that local file with its remote state in an external two-way
 * compare tool. When run, it reads the configured command line, and if none is set it opens the
 * preference dialog instead. Otherwise it queues a background repository operation. That operation
 * builds a configuration change for the single local change, reports any problems gathered, and
 * passes the command line, the shareable and the remote file state to an external compare
 * operation.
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

/**
 * For a particular shareable which is out of sync with the server, this compares the local file with the remote
 * version in the configured external compare tool.
 *
 */
public class OpenShareableInExternalCompareAction extends AbstractActionDelegate {

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		IStructuredSelection ss = getStructuredSelection();
		// Enablement uses the same test that run applies again before acting.
		action.setEnabled(isValidSelection(ss));
	}

	@Override
	public void run(Shell shell, IWorkbenchPage workbenchPage, IStructuredSelection ss) {
		// Checked again so an invalid selection does nothing, and the cast below is reached only
		// for a single ILocalChange.
		if (isValidSelection(ss)) {
			Object element = ss.getFirstElement();
			ILocalChange localChange = (ILocalChange) element;
			openInExternalTool(localChange);
		}
	}

	/**
	 * True only for a selection of size one whose element is an ILocalChange with accessible
	 * remote content; an empty or multi-element selection, or any other element type, yields
	 * false.
	 */
	public boolean isValidSelection(IStructuredSelection ss) {
		boolean isValidSelection = false;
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
		final String commandLine = externalCommandLinePreference.getCommandLine();
		// A null command line means no external tool is configured, so the preference dialog opens
		// with the action's shell and no comparison happens on this run.
		if (commandLine == null) {
			Shell shell = getContext().getShell();
			externalCommandLinePreference.openPreferenceDialog(shell, null);
			return;
		}

		// The comparison is enqueued on the operation runner rather than done inline; commandLine
		// and localChange are final so the anonymous operation can capture them.
		getOperationRunner().enqueue(Messages.OpenShareableInExternalCompareAction_0, new RepositoryOperation() {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException,
					OperationFailedException {

				// Total work is 100 units, of which 10 go to building the configuration change.
				SubMonitor progress = SubMonitor.convert(monitor, 100);

				IShareable shareable = localChange.getShareable();

				List<IStatus> problemsFound = new ArrayList<IStatus>();
				// Builds the change model for just this one local change; problems are gathered
				// into a list rather than thrown, then forwarded to the collector, and the work
				// continues.
				ConfigurationChange configChange = ConfigurationChangeFactory.createChange(Collections.singletonList(localChange), true, problemsFound,
						progress.newChild(10));
				for (IStatus toReport : problemsFound) {
					problems.reportProblem(toReport);
				}

				// Takes the first change and casts it to FileChange, so this relies on the factory
				// returning at least one change and on that change being a file change; otherwise
				// the iterator or the cast throws.
				FileChange diff = (FileChange) configChange.getChanges().iterator().next();
				// The diff's initial state is passed as the remote side of the comparison, while
				// the local side comes from the shareable.
				FileState remoteFileState = diff.getInitial();

				// The warning helper is built from this action's context, reached through the
				// outer instance because this code runs inside the anonymous operation.
				IFileSystemOperation externalCompareOperation = new OpenShareableInExternalCompareOperation(commandLine, shareable, remoteFileState,
						new WarnOpenInExternalCompare(OpenShareableInExternalCompareAction.this.getContext()));
				externalCompareOperation.run(monitor);
			}
		});
	}

}
