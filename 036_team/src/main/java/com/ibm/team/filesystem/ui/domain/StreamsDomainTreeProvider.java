/*
 * Supplies child elements for a team navigator tree that lists streams, components and SCM queries
 * under a project area. getChildren picks a query by the parent's type. A project or team area
 * gets a container holding three fixed category nodes from getRootContent, and each category node
 * gets an uncapped search limited to its process area. Workspaces, components, query items,
 * snapshots and baselines get hierarchical or item-specific queries. The DomainSubtreeRoot branch
 * stores the root in a field, and the category branches later read that field for the connected
 * project area registry, so a root has to pass through this provider before its categories do.
 */
package com.ibm.team.filesystem.ui.domain;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.ui.queries.ComponentsDomainNode;
import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.filesystem.ui.queries.HierarchicalRootBaselineQuery;
import com.ibm.team.filesystem.ui.queries.HierarchicalRootComponentQuery;
import com.ibm.team.filesystem.ui.queries.HierarchicalSubBaselineQuery;
import com.ibm.team.filesystem.ui.queries.HierarchicalSubComponentQuery;
import com.ibm.team.filesystem.ui.queries.ItemContainerQuery;
import com.ibm.team.filesystem.ui.queries.KnownTeamRepositoryQuery;
import com.ibm.team.filesystem.ui.queries.ScmQueryItemsNode;
import com.ibm.team.filesystem.ui.queries.StreamsDomainNode;
import com.ibm.team.filesystem.ui.views.AbstractRepositoryTreeProvider;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineHierarchyData;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentHierarchyData;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.query.ScmQueryItemSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchQuery;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StreamsDomainTreeProvider extends AbstractRepositoryTreeProvider {

    /**
     * Passed to each query built here except the repository list.
     */
    private IOperationRunner runner;
	/**
	 * Set to the last DomainSubtreeRoot handled by getChildren and null before that; the three
	 * category-node branches dereference it.
	 */
	private DomainSubtreeRoot root;

	public StreamsDomainTreeProvider(IOperationRunner runner) {
		this.runner= runner;
	}

	@Override
	public ISetWithListeners getChildren(Object parent) {
		// The repository service itself lists the known repositories.
		if (parent instanceof ITeamRepositoryService) {
			return new KnownTeamRepositoryQuery();
		} else if (parent instanceof DomainSubtreeRoot) {
			root= (DomainSubtreeRoot) parent;
			Object categoryElement= root.getCategoryElement();
			// A team area is replaced by its project area, so team and project areas show the same
			// children.
			if (categoryElement instanceof ITeamArea) {
				ITeamArea teamArea= (ITeamArea) categoryElement;
				categoryElement= teamArea.getProjectArea();
			}
			if (categoryElement instanceof IProjectAreaHandle) {
				IProjectAreaHandle projectHandle= (IProjectAreaHandle) categoryElement;
				// The handle's origin is cast to the repository that the container query reads
				// from.
				ITeamRepository repo= (ITeamRepository) projectHandle.getOrigin();
					
				// Passes null as the container item together with the three category nodes, unlike
				// the FolderNode branch, which passes a real item and no preset content.
				ItemContainerQuery query= new ItemContainerQuery(repo, projectHandle, null, runner, getRootContent(repo, projectHandle), false);
				
				return query;
			}
		} else if (parent instanceof ComponentsDomainNode && (((ComponentsDomainNode)parent).getProcessArea() != null)) {
			ComponentsDomainNode node= (ComponentsDomainNode) parent;
			
			// Lists components owned by the node's process area, with the registry taken from the
			// stored root.
			ComponentSearchCriteria criteria= new ComponentSearchCriteria(ClientRepositoryUtil.getRepository(node.getProcessArea()), root.getDomain().getConnectedProjectAreaRegistry()).withOwnedBy(new ItemId(node.getProcessArea()));
			// Integer.MAX_VALUE lifts the result cap, so the category is not cut off at a page
			// size.
			criteria.setMaxResults(Integer.MAX_VALUE);

			return criteria.getQuery(runner, false);
		} else if (parent instanceof ScmQueryItemsNode && (((ScmQueryItemsNode)parent).getProcessArea() != null)) {
			ScmQueryItemsNode node= (ScmQueryItemsNode) parent;
			
			ScmQueryItemSearchCriteria criteria= new ScmQueryItemSearchCriteria(ClientRepositoryUtil.getRepository(node.getProcessArea()), root.getDomain().getConnectedProjectAreaRegistry()).withOwner(new ItemId(node.getProcessArea()));
			criteria.setMaxResults(Integer.MAX_VALUE);

			return criteria.getQuery(runner);
		} else if (parent instanceof StreamsDomainNode && (((StreamsDomainNode)parent).getProjectArea() != null)) {
			StreamsDomainNode node= (StreamsDomainNode) parent;
			
			ITeamRepository repository = ClientRepositoryUtil.getRepository(node.getProjectArea());
			IConnectedProjectAreaRegistry registry = root.getDomain().getConnectedProjectAreaRegistry();
			PlaceSearchCriteria searchCriteria= new PlaceSearchCriteria(repository, registry);
			// withOwnedBy and withType return the criteria to use, so each result is kept;
			// together they narrow the search to streams owned by the project area.
			searchCriteria= searchCriteria.withOwnedBy(new ItemId(node.getProjectArea()));
			searchCriteria= searchCriteria.withType(PlaceSearchCriteria.TYPE_STREAM);

			searchCriteria.setMaxResults(Integer.MAX_VALUE);
			PlaceSearchQuery query = new PlaceSearchQuery(repository, runner, searchCriteria, registry);
			// Dynamic update and folder actions are set only on this search; the component and
			// query searches above do not set them.
			query.setSupportDynamicUpdate(true);
			query.setAllowFolderActions(true);
			return query;
		} else if (parent instanceof FolderNode) {
			FolderNode node= (FolderNode) parent;
			// A folder's contents start with an empty preset list.
			return new ItemContainerQuery(node.getRepo(), node.getOwner(), node.getItem(), runner, Collections.emptyList(), false);
		} else if (parent instanceof AbstractPlaceWrapper) {
			AbstractPlaceWrapper workspaceNode= (AbstractPlaceWrapper) parent;
			
			ITeamRepository repo= workspaceNode.getRepository();
			
			// A workspace or stream shows its root components.
			return new HierarchicalRootComponentQuery(repo, workspaceNode.getWorkspace(), runner);
		} else if (parent instanceof WorkspaceComponentWrapper) {
			WorkspaceComponentWrapper componentNode= (WorkspaceComponentWrapper) parent;
			
			ComponentHierarchyData data= componentNode.getHierarchyData();
			// A component without hierarchy data gets null, so it shows no children.
			if (data != null) {
				return new HierarchicalSubComponentQuery(componentNode, runner);
			}
		} else if (parent instanceof QueryItemWrapper) {
			// A query item builds its own query; null is passed as the first argument.
			return ((QueryItemWrapper) parent).getQuery(null, runner);
		} else if (parent instanceof RawSnapshotWrapper) {
			RawSnapshotWrapper wrapper= (RawSnapshotWrapper) parent;
			return new HierarchicalRootBaselineQuery(wrapper.getRepository(), wrapper.getSnapshot(), runner);
		} else if (parent instanceof BaselineWrapper) {
			BaselineWrapper baselineWrapper= (BaselineWrapper) parent;
			BaselineHierarchyData data= baselineWrapper.getHierarchyData();
			// Only a baseline that has hierarchy data and at least one child node gets a
			// sub-baseline query; all other baselines get null.
			if (data != null && !data.getHierarchyNode().getChildren().isEmpty()) {
				return new HierarchicalSubBaselineQuery(baselineWrapper, runner);
			}
		}
		// Null means no children for any parent not matched above, or matched but without
		// hierarchy content.
		return null;
	}

	/**
	 * Builds the three category nodes shown under a project area, in the order streams,
	 * components, queries; the components node is the only one built without the repository.
	 */
	private List<Object> getRootContent(ITeamRepository repo, IProjectAreaHandle projectArea) {
		List<Object> result= new ArrayList<Object>();

		result.add(new StreamsDomainNode(Messages.CombinedWorkspacesAndOwnedComponentsQuery_ALL_STREAMS, repo, projectArea));
		result.add(new ComponentsDomainNode(Messages.CombinedWorkspacesAndOwnedComponentsQuery_0, projectArea));
		result.add(new ScmQueryItemsNode(Messages.CombinedWorkspacesAndOwnedComponentsQuery_ALL_QUERIES, repo, projectArea));
		
		return result; 
	}
}
