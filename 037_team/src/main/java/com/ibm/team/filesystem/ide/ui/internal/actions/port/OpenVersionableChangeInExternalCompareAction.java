/*
 * Opens a port's versionable change in an external compare tool instead of the built-in editor,
 * and supplies the job name and message texts for the shared open flow. The 3-way flag selects
 * either the 3-way command-line preference or the 2-way local one. When the selected preference
 * has no command line, the user is sent to that preference's dialog and no compare runs. Otherwise
 * an external compare operation runs on the calling thread with the given monitor.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenVersionableChangeInExternalCompareOperation;
import com.ibm.team.filesystem.ui.changes.actions.OpenInExternalCompareAction;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnOpenInExternalCompare;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableChange;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

public class OpenVersionableChangeInExternalCompareAction extends AbstractOpenVersionableChangeInCompareAction {

	@Override
	protected String getJobName() {
		return Messages.OpenVersionableChangeInExternalCompareAction_JOB_NAME;
	}

	@Override
	protected String getUnloadedComponentMessage(VersionableChangeNode versionableChangeNode) {
		// Binds the versionable type and the node name into the external-compare wording of the
		// unloaded-component message.
		return NLS.bind(Messages.OpenVersionableChangeInExternalCompareAction_UNLOADED_COMPONENT_DIALOG_MESSAGE, versionableChangeNode.getVersionableType(false), versionableChangeNode.getName());
	}

	@Override
	protected String getMissingFileMessage(VersionableChangeNode versionableChangeNode) {
		return NLS.bind(Messages.OpenVersionableChangeInExternalCompareAction_MISSING_LOCAL_FILE_MESSAGE, versionableChangeNode.getVersionableType(false), versionableChangeNode.getName());
	}
	
	@Override
	protected void openInCompare(UIContext context, VersionableChangeNode versionableChangeNode, boolean useThreeWayCompare, IProgressMonitor monitor) throws TeamRepositoryException {
		final IWorkspaceConnection workspace = versionableChangeNode.getWorkspaceConnection();
		final IComponentHandle component = versionableChangeNode.getComponent();
		final IVersionableChange versionableChange = versionableChangeNode.getVersionableChange();
		final OpenInExternalCompareAction.ExternalCommandLinePreference externalCommandLinePreference;
		// The chosen preference decides both the command line used and the preference dialog shown
		// when that command line is unset.
		if (useThreeWayCompare) {
			externalCommandLinePreference = OpenInExternalCompareAction.get3WayCommandLine();
		} else {
			externalCommandLinePreference = OpenInExternalCompareAction.get2WayLocalCompareCommandLine();
		}
		String commandLine = externalCommandLinePreference.getCommandLine();
		// A null command line means no tool is configured. This call then only opens the dialog
		// and does not retry the compare afterwards.
		if (commandLine == null) {
			// no external compare tool configured; open its preference dialog
			final Shell shell = context.getShell();
			if (shell != null) {
				// The shell can be closed between scheduling and running, so disposal is checked
				// again on the display thread before the dialog opens.
				SWTUtil.greedyExec(shell.getDisplay(), new Runnable() {
					public void run() {
						if (!shell.isDisposed()) {
							externalCommandLinePreference.openPreferenceDialog(shell, null);
						}
					}
				});
			}
		} else {
			// The operation gets the resolved command line, the same change coordinates and the
			// 3-way flag, plus a warning helper bound to this UI context; it runs with the
			// caller's monitor.
			OpenVersionableChangeInExternalCompareOperation externalCompareOperation = new OpenVersionableChangeInExternalCompareOperation(commandLine, workspace, component, versionableChange, useThreeWayCompare, new WarnOpenInExternalCompare(context));
			externalCompareOperation.run(monitor);
		}
	}

}
