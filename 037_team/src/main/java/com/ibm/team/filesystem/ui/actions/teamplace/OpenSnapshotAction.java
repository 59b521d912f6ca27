/*
 * Opens the first selected element, when it adapts to a snapshot wrapper, in the team place part
 * as an editable snapshot. Null or other selections do nothing.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.ui.views.SnapshotEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenSnapshotAction extends AbstractActionDelegate {

	@Override
	public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		if (obj != null && Adapters.hasAdapter(obj, RawSnapshotWrapper.class)) {
			RawSnapshotWrapper snapshot = (RawSnapshotWrapper) Adapters.getAdapter(
					selection.getFirstElement(), RawSnapshotWrapper.class);

			// newForEdit marks the input as editable rather than read-only.
			SnapshotEditorInput input = SnapshotEditorInput.newForEdit(snapshot.getSnapshot());
			TeamPlacePart2.open(page, input);
		}
	}

}
