/*
 * Opens the compare-with-snapshot wizard for a single selected element that adapts to
 * RawSnapshotWrapper, using that snapshot as the fixed side of the comparison.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CompareSnapshotWithSnapshotAction extends AbstractActionDelegate {

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection sel) {
		// Requires exactly one non-null element that has a RawSnapshotWrapper adapter; in any
		// other case nothing happens.
		if (sel.size() == 1 && sel.getFirstElement() != null && 
				Adapters.hasAdapter(sel.getFirstElement(), RawSnapshotWrapper.class)) {
			RawSnapshotWrapper selected = (RawSnapshotWrapper) Adapters.getAdapter(sel.getFirstElement(), RawSnapshotWrapper.class);
			CompareWithSnapshotWizard.open(shell, page, selected.getSnapshot());
		}
	}
}
