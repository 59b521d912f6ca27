/*
 * Opens a workspace search in the default repository by passing type-limited PlaceSearchCriteria
 * with the action's context to PlaceSearchCriteriaPart.promptAndSearch.
 */
package com.ibm.team.internal.filesystem.ui.views.search.workspace;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class SearchForWorkspacesAction extends AbstractActionDelegate {

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		ITeamRepository repository = null;
		
		// The selection is not read, so the default repository is used whatever is selected.
		repository = ClientRepositoryUtil.getDefaultRepository();
		
		PlaceSearchCriteriaPart.promptAndSearch(getContext(), new PlaceSearchCriteria(repository)
				.withType(PlaceSearchCriteria.TYPE_WORKSPACE));
	}
}
