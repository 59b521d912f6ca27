/*
 * Supplies the child query for each kind of node in a streams and components tree, choosing by the
 * parent's type. Repository services give the known repositories, a team or project area category
 * gives its streams and owned components, a components node gives the components owned by its
 * process area, and a team place gives its workspace components. The category branch saves the
 * subtree root, and the components node branch later reads that saved root, so a category node
 * must be expanded first.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.ui.queries.CombinedStreamsAndOwnedComponentsQuery;
import com.ibm.team.filesystem.ui.queries.ComponentsDomainNode;
import com.ibm.team.filesystem.ui.queries.KnownTeamRepositoryQuery;
import com.ibm.team.filesystem.ui.queries.WorkspaceComponentsQuery;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchCriteria;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.internal.util.ItemId;

public class StreamsDomainTreeProvider extends AbstractRepositoryTreeProvider {
	
	private IOperationRunner runner;
	private DomainSubtreeRoot root;
	private IProjectAreaHandle projectHandle;

	public StreamsDomainTreeProvider(IOperationRunner runner) {
		this.runner = runner;
	}

	@Override
	public ISetWithListeners getChildren(Object parent) {
		if (parent instanceof ITeamRepositoryService) {
			return new KnownTeamRepositoryQuery();
		}

		// handle category nodes
		if (parent instanceof DomainSubtreeRoot) {
			// Kept in a field because the components node branch reads this root's connected
			// project area registry.
			root = (DomainSubtreeRoot)parent;
			Object categoryElement = root.getCategoryElement();
			// A team area is swapped for its project area, so a team category lists the same
			// streams as its project.
			if (categoryElement instanceof ITeamArea) {
				ITeamArea teamArea = (ITeamArea)categoryElement;
				categoryElement = teamArea.getProjectArea();
			}
			if (categoryElement instanceof IProjectAreaHandle) {
				projectHandle = (IProjectAreaHandle)categoryElement;
				// The repository is taken from the handle's origin, which is cast to a team
				// repository.
				ITeamRepository repo = (ITeamRepository)projectHandle.getOrigin();
				CombinedStreamsAndOwnedComponentsQuery query = new CombinedStreamsAndOwnedComponentsQuery(repo, projectHandle, root.getDomain().getConnectedProjectAreaRegistry(), runner);
				return query;
			}
		}

		// handle owned components nodes
		if (parent instanceof ComponentsDomainNode && ((ComponentsDomainNode)parent).getProcessArea() != null) {
			ComponentsDomainNode domain = (ComponentsDomainNode) parent;
			// Searches the process area's repository for components owned by that area's item id.
			return new ComponentSearchCriteria(ClientRepositoryUtil.getRepository(domain.getProcessArea()), root.getDomain().getConnectedProjectAreaRegistry()).withOwnedBy(new ItemId(domain.getProcessArea())).getQuery(runner, false);
		}
		
		// handle team place nodes
		if (parent instanceof TeamPlaceWrapper) {
			TeamPlaceWrapper node = (TeamPlaceWrapper)parent;
			return new WorkspaceComponentsQuery(node.getRepository(), node.getWorkspace(), runner);
		}

		// Parents of any other type get null.
		return null;
	}
}
