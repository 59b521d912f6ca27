/*
 * Snapshot search: criteria hold the repository resolved from the selection, the default connected
 * project area registry, an empty string and null. The arguments are built in the constructor,
 * with null for both images.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.search;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.snapshot.SnapshotSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.snapshot.SnapshotSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.snapshot.SnapshotSearchView;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;

public class SearchForSnapshotsAction extends AbstractSearchAction {

	public SearchForSnapshotsAction() {
		super(new AbstractSearchAction.SearchActionArgs(
				SnapshotSearchCriteriaPart.class,
				Messages.SnapshotSearchCriteriaPart_searchForSnapshotsPartName,
				"com.ibm.team.filesystem.ide.ui.dialog_searchsnapshots", //$NON-NLS-1$
				null, null, SnapshotSearchView.class));
	}

	@Override
	protected Object createPartInput(Object firstElement) {
		ITeamRepository repository = getRepository(firstElement);
		
		// getRepository falls back to the default repository for any selection that is neither a
		// repository nor a process area.
		SnapshotSearchCriteria criteria = new SnapshotSearchCriteria(repository, 
				ConnectedProjectAreaRegistry.getDefault(), "", null); //$NON-NLS-1$
		return criteria; 
	}

}
