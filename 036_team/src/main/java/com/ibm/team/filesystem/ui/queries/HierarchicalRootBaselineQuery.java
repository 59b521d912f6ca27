/*
 * Lists the top-level baselines of a snapshot's baseline hierarchy as hierarchical wrappers.
 * fetchResult gets the hierarchy from the workspace manager and takes the nodes chosen by
 * getChildren. It fetches their baselines and components in one permission-aware call, then wraps
 * each node. getChildren and getParentWrapper are hooks that HierarchicalSubBaselineQuery
 * overrides so that it lists the children of one node instead of the roots. Any exception is
 * logged and turned into an empty list.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.IHierarchicalBaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.InaccessibleBaselineWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineHierarchyNode;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHierarchyResult;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class HierarchicalRootBaselineQuery extends RepositoryQuery<IHierarchicalBaselineWrapper> {

	/**
	 * The snapshot whose hierarchy is read. Unlike repo and runner it is not asserted, and when it
	 * is null no hierarchy is requested.
	 */
	private IBaselineSet fSnapshot;

	public HierarchicalRootBaselineQuery(ITeamRepository repo, IBaselineSet snapshot,
			IOperationRunner runner) {
		super(repo, runner);

		Assert.isNotNull(repo, "'ITeamRepository repo' cannot be null."); //$NON-NLS-1$

		Assert.isNotNull(runner, "'IOperationRunner runner' cannot be null."); //$NON-NLS-1$

		fSnapshot = snapshot;
	}

	@Override
	protected void attachListeners() {
		// nothing
	}

	@Override
	protected void detachListeners() {
		// nothing
	}

	@Override
	public String getName() {
		return Messages.HierarchicalRootBaselineQuery_JobName;
	}

	@Override
	public List<IHierarchicalBaselineWrapper> fetchResult(boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repo = getRepository();
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		try {
			int refreshFlag = shouldRefresh ? 1 : 0;

			// Stays null when there is no snapshot, and getChildren then receives null.
			IBaselineSetHierarchyResult hierarchy = null;
			if (fSnapshot != null)
				hierarchy = SCMPlatform.getWorkspaceManager(repo).getBaselineSetHierarchy(fSnapshot, progress.newChild(50));

			// Resets the remaining work to 50 so the second half of the progress is counted
			// correctly, whether or not the hierarchy call ran and used its 50.
			progress.setWorkRemaining(50);

			Collection<IBaselineHierarchyNode> children = getChildren(hierarchy);
			// Both lists line up with children by index: entry i of each comes from the same node.
			List<IBaselineHandle>baselinesToFetch = new ArrayList<IBaselineHandle>(children.size());
			List<IComponentHandle> componentsToFetch = new ArrayList<IComponentHandle>(children.size());
			for (IBaselineHierarchyNode child: children) {
				baselinesToFetch.add(child.getBaselineHandle());
				componentsToFetch.add(child.getComponentHandle());
			}

			Map<UUID, IBaseline> fetchedBaselines = new HashMap<UUID, IBaseline>();
			Map<UUID, IComponent> fetchedComponents = new HashMap<UUID, IComponent>();

			// Fetch the components and baselines in one go
			List<IItemHandle> itemsToFetch = new ArrayList<IItemHandle>(baselinesToFetch.size() + componentsToFetch.size());
			itemsToFetch.addAll(baselinesToFetch);
			itemsToFetch.addAll(componentsToFetch);
			IFetchResult fetchedResult = repo.itemManager().fetchCompleteItemsPermissionAware(itemsToFetch, refreshFlag, progress.newChild(50));
			Collection<?> fetchedItems = fetchedResult.getRetrievedItems();
			for (Object o : fetchedItems) {
				if (o instanceof IBaseline) {
					IBaseline baseline = (IBaseline) o;
					fetchedBaselines.put(baseline.getItemId(), baseline);
				} else if (o instanceof IComponent) {
					IComponent component = (IComponent) o;
					fetchedComponents.put(component.getItemId(), component);
				}
			}

			// The capacity comes from the fetched baselines, but one wrapper is added for every
			// child node, so the list can grow past it.
			List<IHierarchicalBaselineWrapper> wrappersToReturn = NewCollection.arrayList(fetchedBaselines.size());
			for (IBaselineHierarchyNode node : children) {
				IBaseline fetchedBaseline = fetchedBaselines.get(node.getBaselineHandle().getItemId());
				IComponent fetchedComponent = fetchedComponents.get(node.getComponentHandle().getItemId());
				IHierarchicalBaselineWrapper baselineWrapper = null;

				// A node gets a full BaselineWrapper only when both its baseline and its component
				// came back. Otherwise it gets an InaccessibleBaselineWrapper built from the
				// handle. For example, 4 children with 1 missing baseline give 3 BaselineWrappers
				// and 1 inaccessible wrapper, so every node still appears.
				if (fetchedBaseline != null && fetchedComponent != null) {
					BaselineWrapper bw = new BaselineWrapper(repo, fetchedBaseline, fetchedComponent);
					bw.setParentSnapshot(fSnapshot);

					baselineWrapper = bw;
				} else {
					baselineWrapper = new InaccessibleBaselineWrapper(repo, node.getBaselineHandle());
				}

				// Gives the wrapper its hierarchy node and its parent wrapper. The parent is null
				// at the root level and is supplied by the subclass hook otherwise.
				baselineWrapper.createHierarchyData(node, getParentWrapper());

				wrappersToReturn.add(baselineWrapper);
			}

			return wrappersToReturn;
		} catch (Exception e) {
			StatusUtil.log(this, e);
			return Collections.emptyList();
		} finally {
			// Runs on both the normal path and the failure path.
			progress.done();
		}

	}

	/**
	 * Hook that chooses which hierarchy nodes get wrapped; here it is the roots. This version
	 * calls getRoots on the hierarchy it is given.
	 */
	protected Collection<IBaselineHierarchyNode> getChildren(IBaselineSetHierarchyResult hierarchy){
		return hierarchy.getRoots();
	}

	/**
	 * Hook for the node being expanded. The root level has none.
	 */
	protected BaselineWrapper getCurrentNode(){
		return null;
	}

	/**
	 * The parent handed to createHierarchyData. Root nodes have none.
	 */
	protected IHierarchicalBaselineWrapper getParentWrapper(){
		return null;
	}

}
