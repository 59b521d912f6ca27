/*
 * Opens a workspace search for the selected contributor, taking both the repository and the owner
 * ID from its wrapper.
 */
package com.ibm.team.internal.filesystem.ui.views.search.workspace;

import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class WorkspacesForContributorAction extends AbstractActionDelegate {

	public void run(Shell shell, IWorkbenchPage window, IStructuredSelection sel) {
		// Assumes the first selected element is a ContributorWrapper; any other type throws
		// ClassCastException here.
		ContributorWrapper w = (ContributorWrapper) sel.getFirstElement();
		PlaceSearchCriteriaPart.promptAndSearch(getContext(), new PlaceSearchCriteria(
				w.getRepository()).withOwnedBy(w.getContributorId()).withType(
				PlaceSearchCriteria.TYPE_WORKSPACE));
	}
	
}
