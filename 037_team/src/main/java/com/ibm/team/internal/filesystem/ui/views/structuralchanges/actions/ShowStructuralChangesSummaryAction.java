/*
 * Opens the change sets found in a selection in the change summary through
 * OpenChangeSetAction.openChangeSetsInChangeSummary. Wrappers adapted from the selection come
 * first, followed by those converted from the activities of each selected IActivitySource. Unlike
 * ShowChangeSetsAction, it passes the wrappers and context to that helper instead of resolving a
 * snapshot and handles itself. It opens nothing when no change set is found.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.actions;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.adapters.RemoteActivityAdapter;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.actions.OpenChangeSetAction;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ShowStructuralChangesSummaryAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage activePage,
			IStructuredSelection selection) {

		List<ChangeSetWrapper> changeSetWrappers = AdapterUtil.adaptList(selection.toList(), ChangeSetWrapper.class);
		List<IActivitySource> sources = AdapterUtil.adaptList(selection.toList(), IActivitySource.class);
		for (final IActivitySource next : sources) {
			List<IRemoteActivity> activities = next.getActivities();
			changeSetWrappers.addAll(RemoteActivityAdapter.convertToChangeSetWrappers(activities));
		}
		
		if (!changeSetWrappers.isEmpty()) {
			OpenChangeSetAction.openChangeSetsInChangeSummary(getContext(), changeSetWrappers);
		}
	}

}
