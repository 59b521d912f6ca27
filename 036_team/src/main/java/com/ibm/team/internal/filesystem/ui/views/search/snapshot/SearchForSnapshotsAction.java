/*
 * Opens a snapshot search as a menu action, using the first selected element as the repository if
 * it is an ITeamRepository. A new SnapshotSearchCriteria for that repository goes to
 * SnapshotSearchCriteriaPart.promptAndSearch together with the action's context.
 */
package com.ibm.team.internal.filesystem.ui.views.search.snapshot;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class SearchForSnapshotsAction extends AbstractActionDelegate {

	public void run(Shell shell, IWorkbenchPage window, IStructuredSelection sel) {
		ITeamRepository repo = null;
		if (sel.getFirstElement() instanceof ITeamRepository) {
			repo = (ITeamRepository) sel.getFirstElement();
		}
		// An empty selection or a first element that is not a repository leaves repo null, so the
		// search falls back to the default repository.
		if (repo == null) {
		  repo = ClientRepositoryUtil.getDefaultRepository();
		}
		SnapshotSearchCriteriaPart.promptAndSearch(getContext(), new SnapshotSearchCriteria(repo));
	}
}
