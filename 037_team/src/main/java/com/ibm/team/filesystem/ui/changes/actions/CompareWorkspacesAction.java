/*
 * Compares one selected workspace or stream with a second one picked from a
 * WorkspaceAndStreamSelectionDialog. Both are turned into SnapshotIds through WrapperUtil, and
 * ChangesViewConverter performs the comparison. The selected workspace is excluded from the
 * dialog, so it can't be compared with itself.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.internal.filesystem.ui.adapters.WrapperUtil;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CompareWorkspacesAction extends AbstractActionDelegate {

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection sel) {
		// Only a single-element selection is handled.
		if (sel.size() != 1) {
			return;
		}
		Object first = sel.getFirstElement();

		SnapshotId firstWorkspace = WrapperUtil.getSnapshotFromWrapper(first);
		// Stops when the selection cannot be turned into a SnapshotId.
		if (firstWorkspace == null) {
			return;
		}
		
		List<IWorkspaceHandle> toIgnore = new ArrayList<IWorkspaceHandle>();
		// Only a WorkspaceId gives a handle to exclude; other SnapshotId kinds leave the ignore
		// list empty.
		if (firstWorkspace instanceof WorkspaceId) {
			WorkspaceId wid = (WorkspaceId) firstWorkspace;
			toIgnore.add((IWorkspaceHandle) wid.getId().toHandle());
		}
		ITeamRepository repo = null;
		repo = firstWorkspace.getRepository();
		// The dialog searches the first element's repository and is given STREAMS as its
		// workspace-or-stream option; its result is unwrapped the same way as the selection.
		SnapshotId second = WrapperUtil.getSnapshotFromWrapper(WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(
				shell,
				repo,
				null,
				null,
				WORKSPACES_OR_STREAMS.STREAMS,
				true,
				null,
				toIgnore, false
				));
		
		// The comparison runs only when a second SnapshotId was obtained.
		if (second != null) {
			ChangesViewConverter.compare(getContext(), firstWorkspace, second);
		}
	}
}
