/*
 * Collects the non-archived team areas of the logged-in user across all project areas connected to
 * this query's repository. Project areas from other repositories are skipped, and so are project
 * areas with nobody logged in. A set removes team areas that are found more than once. No
 * listeners are attached, so the list changes only when the query is fetched again.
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
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;

public class MyTeamAreasQuery extends RepositoryQuery<ITeamArea> {

	public MyTeamAreasQuery(ITeamRepository repository, IOperationRunner runner) {
		super(repository, runner);
	}

	@Override
	protected void attachListeners() {
	}

	@Override
	protected void detachListeners() {
	}

	@Override
	protected List<ITeamArea> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		List<ITeamArea> result = NewCollection.arrayList();
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		IConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
		// Without the registry the result is empty.
		if (registry != null) {
			List connectedProjectAreas = registry.getConnectedProjectAreas(getRepository());
			Set<ITeamArea> teamAreasToAdd = new HashSet<ITeamArea>();
			// One unit of progress per connected project area. A skipped area does not use its
			// unit, and setWorkRemaining(0) at the end completes the monitor either way.
			progress.setWorkRemaining(connectedProjectAreas.size());
			for (Iterator iterator = connectedProjectAreas.iterator(); iterator.hasNext();) {
				IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle)iterator.next();
				// The project area's origin is compared by identity with this query's repository.
				ITeamRepository teamRepository = (ITeamRepository)projectAreaHandle.getOrigin();
				if (teamRepository != getRepository())
					continue;
				final IProcessItemService service = (IProcessItemService)teamRepository.getClientLibrary(IProcessItemService.class);
				IContributor user = teamRepository.loggedInContributor();
				if (user == null)
					continue;
				// Asks the process item service for this user's team areas in the project area,
				// with all properties loaded.
				List teamAreas = service.findTeamAreas(user,  projectAreaHandle, IProcessClientService.ALL_PROPERTIES, progress.newChild(1));
				for (Iterator teamAreaIter = teamAreas.iterator(); teamAreaIter.hasNext();) {
					ITeamArea teamArea = (ITeamArea)teamAreaIter.next();
					if (teamArea.isArchived())
						continue;
					teamAreasToAdd.add(teamArea);
				}
			}
			// The set keeps no particular order, so the list is unordered.
			result.addAll(teamAreasToAdd);
		} else {
			StatusUtil.log(this, IStatus.WARNING, "Team areas could not be fetched. This is because ConnectedProjectAreaRegistry.getDefault() is null, which can happen if Eclipse is shutting down.");
		}
		progress.setWorkRemaining(0);
		return result;
	}

	@Override
	public String getName() {
		return Messages.MyTeamAreasQuery_0;
	}

}
