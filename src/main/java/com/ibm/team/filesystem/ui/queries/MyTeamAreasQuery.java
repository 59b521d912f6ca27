/*
 * Collects the non-archived team areas that the logged-in user belongs to, across the project
 * areas the navigator registry lists as connected for this query's repository. fetchResult asks
 * the process item service about each connected area and gathers the answers in a set before
 * returning them as a list. The listener hooks do nothing.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class MyTeamAreasQuery extends RepositoryQuery<ITeamArea> {

	public MyTeamAreasQuery(ITeamRepository repository, IOperationRunner runner) {
		super(repository, runner);
	}

	protected void attachListeners() {
		
	}

	protected void detachListeners() {
		
	}

	/**
	 * Returns an empty list when no registry is available. Element order follows HashSet
	 * iteration, not registry order.
	 */
	protected List<ITeamArea> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		// Look for team areas we are a member of in all the connected IProcessAreas
		List<ITeamArea> result = NewCollection.arrayList();

		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		IConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
		if (registry != null) {
			List connectedProjectAreas = registry.getConnectedProjectAreas(getRepository());		
			// A set, so a team area returned more than once is added only once.
			Set<ITeamArea> teamAreasToAdd = new HashSet<ITeamArea>();

			// One unit of work for each connected area. Each findTeamAreas call consumes one unit;
			// skipped areas leave their unit unreported.
			progress.setWorkRemaining(connectedProjectAreas.size());
			Iterator iterator = connectedProjectAreas.iterator();
			while (iterator.hasNext()) {
				IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) iterator.next();
				ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
				// The registry may hold areas from other repositories. Identity comparison keeps
				// only this query's repository.
				if (teamRepository != getRepository()) continue;
				IProcessItemService service = (IProcessItemService) teamRepository.getClientLibrary(IProcessItemService.class);
				IContributor user = teamRepository.loggedInContributor();
				// Without a logged-in contributor there is no membership to look up, so the area
				// is skipped.
				if (user == null) continue;
				List teamAreas = service.findTeamAreas(user, projectAreaHandle, IProcessClientService.ALL_PROPERTIES, progress.newChild(1));
				Iterator teamAreaIter = teamAreas.iterator();
				while (teamAreaIter.hasNext()) {
					ITeamArea teamArea = (ITeamArea) teamAreaIter.next();
					if (teamArea.isArchived()) continue;
					teamAreasToAdd.add(teamArea);
				}
		
			}
			result.addAll(teamAreasToAdd);
		}

		// Reports the remaining work as done, including when the registry was null or areas were
		// skipped.
		progress.setWorkRemaining(0);

		return result;
	}

	public String getName() {
		return Messages.MyTeamAreasQuery_0;
	}

}
