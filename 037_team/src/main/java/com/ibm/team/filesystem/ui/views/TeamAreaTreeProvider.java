/*
 * Supplies the children of a process tree: a repository yields the project areas connected to it,
 * a project area yields its team areas, and a team area yields the team areas below it. Each child
 * set is a query run through the operation runner given at construction. Any other element returns
 * null instead of a set.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.ui.queries.ConnectedProjectAreaQuery;
import com.ibm.team.filesystem.ui.queries.TeamAreasQuery;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.internal.util.ItemId;

public class TeamAreaTreeProvider extends AbstractRepositoryTreeProvider implements ITreeProvider {

	private IOperationRunner runner;

	public TeamAreaTreeProvider(IOperationRunner operationRunner) {
		this.runner = operationRunner;
	}


	/*
	 * @see com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider#getChildren(java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	public ISetWithListeners getChildren(Object element) {
		if (element instanceof ITeamRepository) {
			final ITeamRepository repo = (ITeamRepository)element;
			return new ConnectedProjectAreaQuery(repo, runner);
			
		} else if (element instanceof IProjectArea) {
			IProjectArea pa = (IProjectArea)element;
			// A null parent team area asks for the areas directly under the project area.
			return new TeamAreasQuery(ClientRepositoryUtil.getRepository(pa), ItemId.forItem(pa),
					null, runner);

		} else if (element instanceof ITeamArea) {
			ITeamArea ta = (ITeamArea)element;
			// The team area's own project area id is passed with the team area, so the query
			// searches within that project area.
			return new TeamAreasQuery(ClientRepositoryUtil.getRepository(ta),
					new ItemId(ta.getProjectArea()), ta, runner);
		}
		return null;
	}
	/**
	 * Returns the operation runner
	 * @return the operation runner
	 */
	public IOperationRunner getOperationRunner() {
		return runner;
	}
}
