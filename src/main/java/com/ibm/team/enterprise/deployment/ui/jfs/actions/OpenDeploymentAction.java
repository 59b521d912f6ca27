/*
 * Shows, in an information dialog, the storage presentation of a deployment found by three UUIDs
 * read from a selected binding row. init and aboutToOpen must run before open, which uses the
 * shell and selection they store.
 */
package com.ibm.team.enterprise.deployment.ui.jfs.actions;

import com.ibm.team.enterprise.automation.internal.ui.view.IBindingSelection;
import com.ibm.team.enterprise.automation.internal.ui.view.IDefaultActionHandlerAction;
import com.ibm.team.enterprise.automation.internal.ui.view.Util;
import com.ibm.team.enterprise.build.client.deployment.IDeploymentJFSClient;
import com.ibm.team.enterprise.deployment.common.jfs.IDeployment;
import com.ibm.team.repository.common.UUID;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class OpenDeploymentAction implements IDefaultActionHandlerAction {

	private IBindingSelection bindingSelection;
	private Shell shell;

	public void aboutToOpen(IBindingSelection selection) {
		bindingSelection = selection;
	}

	public void init(Shell shell) {
		this.shell = shell;
	}

	public void open() {
		String packageDefinitionUUID = Util.getBindingValue(bindingSelection.getSelectResult(), "packageDefinitionUUID"); //$NON-NLS-1$
		// The deployment definition UUID is read under whatever binding name the selection
		// carries, not a fixed key.
		String deploymentDefinitionUUID = Util.getBindingValue(bindingSelection.getSelectResult(),
				bindingSelection.getBindingName());
		String buildAgentUUID = Util.getBindingValue(bindingSelection.getSelectResult(), "buildAgentUUID"); //$NON-NLS-1$

		// If any of the three values is empty, nothing is fetched and no dialog appears.
		if (packageDefinitionUUID.equals("") || deploymentDefinitionUUID.equals("") || buildAgentUUID.equals("")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return;

		try {
			IDeploymentJFSClient client = (IDeploymentJFSClient) bindingSelection.getRepository().getClientLibrary(
					IDeploymentJFSClient.class);

			// A malformed UUID string or failed lookup throws here and is caught below.
			IDeployment deployment = client.getDeployment(UUID.valueOf(packageDefinitionUUID),
					UUID.valueOf(deploymentDefinitionUUID), UUID.valueOf(buildAgentUUID));
			MessageDialog.openInformation(shell, Messages.OpenDeploymentAction_TITLE,
					deployment.getStoragePresentation());
		} catch (Exception e) {
			// Failures are only printed, so the user sees no dialog and no error.
			e.printStackTrace();
		}
	}

}
