/*
 * Compares the namespace of one selected component with a stream that the user picks in a
 * selection dialog. getNamespace is inherited from SingleComponentAction, and the dialog is opened
 * on the component's repository.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.internal.filesystem.ui.adapters.WrapperUtil;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CompareComponentWithWorkspaceAction extends SingleComponentAction {
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		ItemNamespace component = getNamespace(selection);
		// Without a namespace for the selection there is nothing to compare.
		if (component == null)
			return;
		
		ITeamRepository repo = null;
		repo = component.getRepository();
		// The dialog call offers only streams, and its result is converted to a snapshot id.
		SnapshotId other = WrapperUtil.getSnapshotFromWrapper(WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(shell, repo, null, null
				, WORKSPACES_OR_STREAMS.STREAMS, true, null, null , false
		));
		// A null snapshot skips the compare.
		if (other == null)
			return;
		ChangesViewConverter.compare(getContext(), component, other);
	}

}
