/*
 * Lists the components one level below a point in a baseline hierarchy, each wrapped with its
 * hierarchy node. Child nodes come from getChildren, which here are the roots of the compare
 * result's left hierarchy. They are filtered by the pruned component ids, and their components are
 * fetched in one permission-aware call. When a compare result is present, each wrapper also gets
 * its move result and the structural-changes node for its component. Subclasses change the
 * starting point by overriding getChildren and getCurrentNode.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries;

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
 * This query fetches the first level of hierarchical information under the given selected baseline. i.e. It fetches the sub components and its associated
 * baselines
 */
public class HierarchicalRootBaselineSetQuery extends RepositoryQuery<BaselineHierarchyWrapper> {

    private ComponentHierarchyCompareResult compareResult;
    /**
     * Keyed by component item id; a component with no entry gets a null structural-changes node.
     */
    private Map<UUID, StructuralChangesComponentNode> structuralChangesMap;

    public HierarchicalRootBaselineSetQuery(ITeamRepository repo, ComponentHierarchyCompareResult hierarchyResult, IOperationRunner runner) {
        super(repo, runner);
        this.structuralChangesMap = new HashMap<UUID, StructuralChangesComponentNode>();
        this.compareResult = hierarchyResult;
    }
    
    /**
     * The delegated constructor first installs an empty map, which is then replaced by the
     * caller's map.
     */
    public HierarchicalRootBaselineSetQuery(ITeamRepository repo, ComponentHierarchyCompareResult hierarchyResult, Map<UUID, StructuralChangesComponentNode> structuralChangesMap, IOperationRunner runner) {
        this(repo, hierarchyResult, runner);
        this.structuralChangesMap = structuralChangesMap;
    }

    @Override
    protected void attachListeners() {
    }

    @Override
    protected void detachListeners() {
    }

	@Override
    protected List<BaselineHierarchyWrapper> fetchResult(boolean incremental, IProgressMonitor monitor) throws TeamRepositoryException {
        List<BaselineHierarchyWrapper> result = new ArrayList<BaselineHierarchyWrapper>();
        // If two children share a component id, the later node wins here, though both handles are
        // still queued for fetching.
        Map<UUID, IBaselineHierarchyNode> componentIdToHierarchyNodeMap = new HashMap<UUID, IBaselineHierarchyNode>();

        List<IItemHandle> componentsToFetch = new ArrayList<IItemHandle>();

        Collection<IBaselineHierarchyNode> nodes = getChildren();
        
        for (IBaselineHierarchyNode node : nodes) {
        	if (shouldIncludeChild(node)) {
                componentIdToHierarchyNodeMap.put(node.getComponentHandle().getItemId(), node);
        		componentsToFetch.add(node.getComponentHandle());
        	}
        }
        
        
        // Only items the fetch actually retrieves become wrappers, so a component that comes back
        // unretrieved is silently left out of the result.
        IFetchResult fetchedResult = getRepository().itemManager().fetchCompleteItemsPermissionAware(componentsToFetch, 0, monitor);

        for (Object item : fetchedResult.getRetrievedItems()) {
            if (item instanceof IComponent) {
                IComponent component = (IComponent) item;
                // Matching by item id links each fetched component back to the hierarchy node that
                // requested it; the result follows the fetch result's order.
                IBaselineHierarchyNode node = componentIdToHierarchyNodeMap.get(component.getItemHandle().getItemId());
                if (node != null) {
                    BaselineHierarchyWrapper wrapper = new BaselineHierarchyWrapper(getRepository(), component, node);
                    if (compareResult != null) {
                    	// A null parent, as at the root level, asks the compare result for moves
                    	// of top-level components.
                    	IComponentHandle parent = getCurrentNode() == null ? null : getCurrentNode().getComponentHandle();
                    	IComponentHandle child = component;
                    	ComponentHierarchyCompareResult.MovedComponentResult moveResult = compareResult.getMoveResult(parent, child);
						wrapper.setMoveResult(moveResult );
						wrapper.setStructuralChangesComponentNode(structuralChangesMap.get(child.getItemId()));
					}
                    result.add(wrapper);
                }
            }
        }

        return result;
    }
    
    /**
     * Null marks the root level; subclasses return the hierarchy node whose children are listed.
     */
    protected IBaselineHierarchyNode getCurrentNode() {
    	return null;
    }
    
    

	protected Collection<IBaselineHierarchyNode> getChildren() {
		return compareResult.getLeftHierarchy().getRoots();
	}

    @Override
    public String getName() {
        return Messages.HierarchicalRootBaselineSetQuery_Name;
    }

	private boolean shouldIncludeChild(IBaselineHierarchyNode node) {
		// Without a compare result every child is included.
		if (compareResult == null) {
			return true;
		}
		// Without pruned ids there is no reduction in the set of components, so every child is included.
		if (compareResult.getPrunedComponentIds() == null) {
			return true;
		}
		// Only components whose ids are in the pruned set are kept; an empty pruned set excludes
		// every child.
		return compareResult.getPrunedComponentIds().contains(node.getComponentHandle().getItemId());
	}
}
