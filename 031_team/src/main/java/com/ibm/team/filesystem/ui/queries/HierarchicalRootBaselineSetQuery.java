/*
 * Builds the top level of a component hierarchy viewer from a ComponentHierarchyCompareResult.
 * fetchResult takes the hierarchy nodes from getChildren, which by default are the roots of the
 * left hierarchy. It keeps only nodes in the pruned id set, if one is given, and fetches their
 * components permission-aware. It then wraps each retrieved component with its node. When a
 * compare result is present, each wrapper also gets its move result relative to getCurrentNode's
 * component and any structural-change node for that component. getCurrentNode and getChildren are
 * protected hooks, so a subclass can reuse this fetch for a deeper level.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.common.internal.util.ComponentHierarchyCompareResult;
import com.ibm.team.filesystem.ui.wrapper.BaselineHierarchyWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IBaselineHierarchyNode;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Fetch the root node to populate the hierarchical components viewer.
 */
public class HierarchicalRootBaselineSetQuery extends RepositoryQuery<BaselineHierarchyWrapper> {
	/**
	 * Source of the hierarchy roots, the pruned component ids and the move results. The null
	 * checks below only take effect when a subclass overrides getChildren, because the default
	 * getChildren dereferences this field.
	 */
	private ComponentHierarchyCompareResult compareResult;
	
	/**
	 * Structural-change nodes keyed by component item id. The default empty map makes every lookup
	 * return null when the three-argument constructor is used.
	 */
	private Map<UUID, StructuralChangesComponentNode> structuralChangesMap = new HashMap<UUID, StructuralChangesComponentNode>();

	public HierarchicalRootBaselineSetQuery(
			ITeamRepository repository,
			ComponentHierarchyCompareResult compareResult,
			IOperationRunner runner) {
		super(repository, runner);
		this.compareResult = compareResult;
	}
	
	/**
	 * Replaces the default empty map with the caller's map, so wrappers can be given
	 * structural-change nodes.
	 */
	public HierarchicalRootBaselineSetQuery(
			ITeamRepository repository,
			ComponentHierarchyCompareResult compareResult,
			Map<UUID, StructuralChangesComponentNode> structuralChangesMap,
			IOperationRunner runner) {
		this(repository, compareResult, runner);
		this.structuralChangesMap = structuralChangesMap;
	}

	@Override
	protected void attachListeners() {
		//no-op
	}

	@Override
	protected void detachListeners() {
		//no-op
	}

	@Override
	protected List<BaselineHierarchyWrapper> fetchResult(boolean needsRefresh,
			IProgressMonitor monitor) throws TeamRepositoryException {
		List<BaselineHierarchyWrapper> result = new ArrayList<BaselineHierarchyWrapper>();
		// Maps each included node's component id to the node, so fetched components can be matched
		// back to their nodes.
		Map<UUID, IBaselineHierarchyNode> componentIdToHierarchyNodeMap = new HashMap<UUID, IBaselineHierarchyNode>();
		List<IItemHandle> componentsToFetch = new ArrayList<IItemHandle>();
		Collection<IBaselineHierarchyNode> nodes = getChildren();
		for(IBaselineHierarchyNode node : nodes){
			//When a pruned set is given, only its components are shown
			if(shouldIncludeChild(node)){
				componentIdToHierarchyNodeMap.put(node.getComponentHandle().getItemId(), node);
				componentsToFetch.add(node.getComponentHandle());
			}
		}
		// Flag 0 is always passed, so needsRefresh has no effect here. Components the user may not
		// read are missing from the retrieved items, and their nodes produce no wrapper.
		IFetchResult fetchedResult = getRepository().itemManager().fetchCompleteItemsPermissionAware(componentsToFetch, 0, monitor); 
		for(Object item : fetchedResult.getRetrievedItems()){
			if(item instanceof IComponent){
				IComponent component = (IComponent)item;
				IBaselineHierarchyNode node = componentIdToHierarchyNodeMap.get(component.getItemHandle().getItemId());
				if(node != null){
					BaselineHierarchyWrapper wrapper = new BaselineHierarchyWrapper(getRepository(), component, node);
					if (compareResult!=null) {
						// For the root level getCurrentNode is null, so moves are looked up with a
						// null parent.
						IComponentHandle parent = getCurrentNode()==null?null:getCurrentNode().getComponentHandle();
						IComponentHandle child = component;
						ComponentHierarchyCompareResult.MovedComponentResult moveResult = compareResult.getMoveResult(parent, child);
						wrapper.setMoveResult(moveResult);
						wrapper.setStructuralChangesComponentNode(structuralChangesMap.get(child.getItemId()));
					}
					result.add(wrapper);
				}
			}
		}
		return result;
	}

	/**
	 * The root query has no parent node. A subclass can return the node whose children it lists.
	 */
	protected IBaselineHierarchyNode getCurrentNode() {
		return null;
	}

	/**
	 * Default children are the roots of the left hierarchy, and this requires a non-null
	 * compareResult.
	 */
	protected Collection<IBaselineHierarchyNode> getChildren() {
		return compareResult.getLeftHierarchy().getRoots();
	}

	@Override
	public String getName() {
		return Messages.HierarchicalRootBaselineSetQuery_Name;
	}

	/**
	 * Nodes are included when there is no compare result or no pruned id set. Otherwise only nodes
	 * whose component id is in the pruned set are kept. For example, with pruned ids {A}, roots A
	 * and B yield only A.
	 */
	private boolean shouldIncludeChild(IBaselineHierarchyNode node) {
		if (compareResult == null) {
			return true;
		}
		if (compareResult.getPrunedComponentIds() == null) {
			return true;
		} else {
			return compareResult.getPrunedComponentIds().contains(node.getComponentHandle().getItemId());
		}
	}	
		
}
