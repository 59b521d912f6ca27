/*
 * Supplies tree children for the streams of a process area and for components. Expanding the
 * domain root records it in a field and lists the streams and owned components of the category's
 * project area; a team area is first replaced by its project area. A components folder node then
 * reads that recorded root's connected project area registry, so the root must be expanded before
 * such a node. Streams and components expand through hierarchical component queries, and each call
 * builds a new query.
 */
package com.ibm.team.filesystem.ui.domain;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.ui.queries.CombinedStreamsAndOwnedComponentsQuery;
import com.ibm.team.filesystem.ui.queries.ComponentsDomainNode;
import com.ibm.team.filesystem.ui.queries.HierarchicalRootComponentQuery;
import com.ibm.team.filesystem.ui.queries.HierarchicalSubComponentQuery;
import com.ibm.team.filesystem.ui.queries.KnownTeamRepositoryQuery;
import com.ibm.team.filesystem.ui.views.AbstractRepositoryTreeProvider;
import com.ibm.team.filesystem.ui.wrapper.ComponentHierarchyData;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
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
	/**
	 * Overwritten on each DomainSubtreeRoot expansion, so the most recent root supplies the
	 * registry for component queries.
	 */
	private DomainSubtreeRoot root;
	
	public StreamsDomainTreeProvider(IOperationRunner runner) {
		this.runner = runner;
	}

	@Override
	public ISetWithListeners getChildren(Object parent) {
		if (parent instanceof ITeamRepositoryService) {
			return new KnownTeamRepositoryQuery();
		}
		else if (parent instanceof DomainSubtreeRoot) {
			root = (DomainSubtreeRoot) parent;
			Object categoryElement = root.getCategoryElement();
            if (categoryElement instanceof ITeamArea) {
                ITeamArea teamArea = (ITeamArea)categoryElement;
                // Replacing a team area with its project area makes both kinds of category show
                // the streams of the whole project.
                categoryElement = teamArea.getProjectArea();
            }
            if (categoryElement instanceof IProjectAreaHandle) {
                IProjectAreaHandle projectHandle = (IProjectAreaHandle)categoryElement;
                // The repository comes from the handle's origin, which is cast to ITeamRepository.
                ITeamRepository repo = (ITeamRepository)projectHandle.getOrigin();
                CombinedStreamsAndOwnedComponentsQuery query = new CombinedStreamsAndOwnedComponentsQuery(repo, projectHandle, root.getDomain().getConnectedProjectAreaRegistry(), runner);
                return query;
            }
		}
		else if (parent instanceof ComponentsDomainNode && ((ComponentsDomainNode)parent).getProcessArea() != null) {
			ComponentsDomainNode node = (ComponentsDomainNode) parent;
			// Lists components owned by the process area itself, matched by its item id and
			// filtered through the root domain's connected project area registry.
			return new ComponentSearchCriteria(ClientRepositoryUtil.getRepository(node.getProcessArea()), root.getDomain().getConnectedProjectAreaRegistry()).withOwnedBy(new ItemId(node.getProcessArea())).getQuery(runner, false);
		}
		else if (parent instanceof TeamPlaceWrapper) {
			TeamPlaceWrapper streamNode = (TeamPlaceWrapper) parent;
			ITeamRepository repo = streamNode.getRepository();
			return new HierarchicalRootComponentQuery(repo, streamNode.getWorkspace(), runner);
		}
		else if (parent instanceof WorkspaceComponentWrapper) {
			WorkspaceComponentWrapper componentNode = (WorkspaceComponentWrapper) parent;
            ComponentHierarchyData data = componentNode.getHierarchyData();
            // A component without hierarchy data has no children, so null is returned.
            if (data != null)
                return new HierarchicalSubComponentQuery(componentNode, runner);
		}
		// Also reached when the root's category element is neither a team area nor a project area
		// handle.
		return null;
	}
}
