/*
 * Opens a place search in the default repository by passing PlaceSearchCriteria with the action's
 * context to PlaceSearchCriteriaPart.promptAndSearch.
 */
package com.ibm.team.internal.filesystem.ui.views.search.workspace;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class SearchForWorkspacesOrStreamsAction extends AbstractActionDelegate {

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		ITeamRepository repository = null;
		
		repository = ClientRepositoryUtil.getDefaultRepository();
		
		// No withType or withOwnedBy call is made, so the criteria keep their constructor
		// defaults.
		PlaceSearchCriteriaPart.promptAndSearch(getContext(), new PlaceSearchCriteria(repository));
	}
}
