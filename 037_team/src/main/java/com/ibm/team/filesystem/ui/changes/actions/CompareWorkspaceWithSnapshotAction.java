/*
 * Compares a single selected workspace with a snapshot picked in CompareWithSnapshotWizard. The
 * workspace and its repository are read from the selection, and the wizard's callback gives
 * ChangesViewConverter the workspace and the chosen snapshot.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.snapshot.BaselineSetId;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CompareWorkspaceWithSnapshotAction extends AbstractActionDelegate {
	

	public void run(Shell shell, final IWorkbenchPage page, IStructuredSelection sel) {
		// Only a single-element selection is handled.
		if (sel.size() != 1) {
			return;
		}
		Object element = sel.getFirstElement();
		final ITeamRepository repo = WorkspaceUtil.getRepository(element);
		final IWorkspace workspace = WorkspaceUtil.getWorkspace(element);
		// Called by the wizard on finish; the workspace side was fixed when the action ran.
		CompareWithSnapshotWizard.ICallback callback = new CompareWithSnapshotWizard.ICallback() {
			public void compareWithSnapshot(SnapshotWrapper snapshot) {
				ChangesViewConverter.compare(page, WorkspaceId.create(repo, workspace), BaselineSetId.create(snapshot.getRepository(), snapshot.getSnapshot()));
			}
		};
		// Uses the constructor without an ignore list, so no snapshot is hidden from the picker.
		CompareWithSnapshotWizard wizard = new CompareWithSnapshotWizard(repo, callback);
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.open();
	}
}
