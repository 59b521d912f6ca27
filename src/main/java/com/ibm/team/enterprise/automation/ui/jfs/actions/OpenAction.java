/*
 * Opens the selected query result through the view that owns this action, and does nothing unless
 * the first selected element is a SelectResult.
 */
package com.ibm.team.enterprise.automation.ui.jfs.actions;

import com.ibm.team.enterprise.automation.internal.ui.view.SelectResultView;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenAction extends AbstractActionDelegate {

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		if (selection.isEmpty()) {
			return;
		}
		if (!(selection.getFirstElement() instanceof SelectResult)) {
			return;
		}
		// The cast assumes this action is contributed to a SelectResultView; in any other part it
		// would throw ClassCastException.
		SelectResultView view = (SelectResultView) getPart();
		view.open();
	}
}
