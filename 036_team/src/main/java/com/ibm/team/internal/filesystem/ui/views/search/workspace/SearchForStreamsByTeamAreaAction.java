/*
 * Opens a stream search owned by the selected team area, in that team area's repository, and
 * passes the criteria with the action's context to PlaceSearchCriteriaPart.promptAndSearch.
 */
package com.ibm.team.internal.filesystem.ui.views.search.workspace;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class SearchForStreamsByTeamAreaAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage window, IStructuredSelection selection) {
		// Assumes the first selected element is an ITeamArea; any other type throws
		// ClassCastException at this cast.
		ITeamArea ta = (ITeamArea) selection.getFirstElement();
		ITeamRepository repo = ClientRepositoryUtil.getRepository(ta);
		// The team area is both the repository source and the owner, and the type filter limits
		// results to streams.
		PlaceSearchCriteria workspacesForContributorInput = new PlaceSearchCriteria(repo)
				.withOwnedBy(new ItemId(ta)).withType(PlaceSearchCriteria.TYPE_STREAM);

		PlaceSearchCriteriaPart.promptAndSearch(getContext(), workspacesForContributorInput);
	}

}
