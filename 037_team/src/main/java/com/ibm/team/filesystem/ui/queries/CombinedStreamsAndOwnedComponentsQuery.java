/*
 * Runs the place search limited to streams owned by one project area, and puts a
 * ComponentsDomainNode for that area in front of the results. On refresh it first loads the
 * project area and then its team areas, permission-aware and one level deep, before running the
 * search. Owners are always computed without refresh.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchQuery;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Query for the streams owned by a project area. The result also starts with
 * a ComponentsDomainNode for that project area.
 * 
 * @see ComponentsDomainNode
 * @see PlaceSearchQuery
 */
public class CombinedStreamsAndOwnedComponentsQuery extends PlaceSearchQuery {

	private final IProjectAreaHandle projectHandle;

	public CombinedStreamsAndOwnedComponentsQuery(ITeamRepository repository,
			IProjectAreaHandle projectHandle,
			IConnectedProjectAreaRegistry registry, IOperationRunner runner) {
		super(repository, runner, new PlaceSearchCriteria(ClientRepositoryUtil
				.getRepository(projectHandle), registry).withOwnedBy(
				new ItemId(projectHandle)).withType(
				PlaceSearchCriteria.TYPE_STREAM), registry);
		this.projectHandle = projectHandle;
	}

	protected List fetchResult(boolean needsRefresh, IProgressMonitor monitor)
			throws TeamRepositoryException {

		// Since we have to do the refresh/slow portion first, then attach the
		// components domain node, it is necessary to save the monitor work until
		// later
		int work = needsRefresh ? 100 : 25;

		// With refresh the budget is 100 ticks: 15 for the project area, 60 for its team areas and
		// 25 for the search. Without refresh only the 25 ticks for the search are used.
		SubMonitor progress = SubMonitor.convert(monitor, work);

		if (needsRefresh) {
			IFetchResult fetchResult = getRepository().itemManager()
					.fetchCompleteItemsPermissionAware(
							Arrays.asList(new IProjectAreaHandle[] { projectHandle }), 1,
							progress.newChild(15));
			// The team areas are fetched only when exactly one item comes back and it is a project
			// area; otherwise the search runs without them.
			if (fetchResult.getRetrievedItems().size() == 1) {
				Object o = fetchResult.getRetrievedItems().get(0);
				if (o instanceof IProjectArea) {
					IProjectArea projectArea = (IProjectArea) o;
					getRepository().itemManager()
					.fetchCompleteItemsPermissionAware(
							projectArea.getTeamAreas(), 1, progress.newChild(60));
				}
			}
		}

		// Set the monitor to the remaining amount of work
		progress.setWorkRemaining(25);
		// The domain node is always first in the list, followed by the search results in their own
		// order.
		List list = new ArrayList();
		list.add(new ComponentsDomainNode(
				Messages.CombinedWorkspacesAndOwnedComponentsQuery_0,
				projectHandle));
		list.addAll(super.fetchResult(needsRefresh, progress.newChild(25)));
		return list;
	}

	@Override
	protected Set<ItemId<? extends IAuditable>> computeOwners(boolean refresh,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Passes false whatever refresh was requested, so owners are never recomputed with a
		// refresh. When needsRefresh is set, the project area has already been refetched in
		// fetchResult.
		return super.computeOwners(false, monitor);
	}

}
