/*
 * Opens a stream search whose repository and owner come from a selected team navigator
 * DomainSubtreeRoot when one is selected. The root's category element supplies the repository, and
 * also the owner when it is a process area handle. The resulting PlaceSearchCriteria is limited to
 * streams and passed with the action's context to PlaceSearchCriteriaPart.promptAndSearch.
 */
package com.ibm.team.internal.filesystem.ui.views.search.workspace;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class SearchForStreamsAction extends AbstractActionDelegate {

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		ITeamRepository repository = null;

		// The owner starts as the null contributor item ID and keeps that value unless a process
		// area handle is found below.
		ItemId<? extends IAuditable> owner = ItemId.getNullItem(IContributor.ITEM_TYPE);


		if (selection.getFirstElement() instanceof DomainSubtreeRoot) {
			DomainSubtreeRoot dsr = (DomainSubtreeRoot) selection.getFirstElement();
			// Category elements that are not auditable handles are skipped, which leaves both the
			// repository and the owner unset.
			if (dsr.getCategoryElement() instanceof IAuditableHandle) {
				IAuditableHandle handle = (IAuditableHandle) dsr.getCategoryElement();
				repository = ClientRepositoryUtil.getRepository(handle);
				// Other auditable handles still set the repository, but the owner stays the null
				// item.
				if (handle instanceof IProcessAreaHandle) {
					owner = new ItemId(handle);
				}
			}
		}
		// Reached when nothing usable was selected or getRepository returned null for the handle.
		if (repository == null) {
		  repository = ClientRepositoryUtil.getDefaultRepository();
		}
		PlaceSearchCriteriaPart.promptAndSearch(getContext(), new PlaceSearchCriteria(repository).withOwnedBy(owner)
		        .withType(PlaceSearchCriteria.TYPE_STREAM));
	}
}
