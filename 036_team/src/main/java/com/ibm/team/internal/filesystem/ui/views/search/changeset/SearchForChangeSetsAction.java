/*
 * Opens the change set search prompt with empty criteria whose repository is preset to the default
 * repository; the current selection is ignored.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class SearchForChangeSetsAction extends AbstractActionDelegate {

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		ChangeSetSearchCriteriaPart.Input input = new ChangeSetSearchCriteriaPart.Input();
		// Only the repository is preset; every other criterion keeps the Input's defaults.
		input.setRepository(ClientRepositoryUtil.getDefaultRepository());
		ChangeSetSearchCriteriaPart.promptAndSearch(getContext(), input);		
	}

}
