/*
 * Opens the Change Summary view for the change sets in a selection. The selection is adapted to
 * ChangeSetWrapper items, and each element that adapts to IActivitySource adds the change sets
 * converted from its activities. If the combined list is not empty, a snapshot is chosen from the
 * wrappers and the list of change set handles is opened against it; an empty result opens nothing.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.actions;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.adapters.RemoteActivityAdapter;
import com.ibm.team.internal.filesystem.ui.views.ce.ChangeSummaryView;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.actions.OpenChangeSetAction;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ShowChangeSetsAction extends AbstractActionDelegate {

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
			// The snapshot comes from the action context and all gathered wrappers, before they
			// are reduced to handles.
			SnapshotId snapshot = OpenChangeSetAction.getSnapshot(getContext(), changeSetWrappers);
			
			List<IChangeSetHandle> changeSets = new ArrayList<IChangeSetHandle>();
			for (Iterator<ChangeSetWrapper> iterator = changeSetWrappers.iterator(); iterator.hasNext();) {
				ChangeSetWrapper changeSetWrapper = iterator.next();
				changeSets.add(changeSetWrapper.getChangeSet());
			}
			ChangeSummaryView.open(snapshot, changeSets);
		}
	}
}
