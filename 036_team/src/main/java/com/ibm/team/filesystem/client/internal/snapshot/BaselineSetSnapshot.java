/*
 * Exposes a baseline set as a snapshot, giving one per-component view for each baseline in the
 * set. create fetches the set once and holds it with its repository. getContexts opens a baseline
 * connection per baseline and wraps it in a context, while getNamespaceFor and getNamespaces build
 * namespaces from the same baseline list. Comparison and resolution come from AbstractSnapshot,
 * which drives both through getContexts.
 */
package com.ibm.team.filesystem.client.internal.snapshot;

import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.EmptyNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemFetcher;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.internal.filesystem.ui.configuration.BaselineContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * An ISnapshot implementation that represents the contents of a baseline set, and permits traversal (finding
 * differences), etc. between the state of its baselines and that of another snapshot.
 * 
 */
public class BaselineSetSnapshot extends AbstractSnapshot {

	/**
	 * The set fetched in create is held here. Later calls read its baseline list from this copy
	 * without fetching the set again.
	 */
	private IBaselineSet baselines;
	private ITeamRepository repository;
	
	/**
	 * The constructor is private, so instances come only from create, which fetches the set first.
	 */
	private BaselineSetSnapshot(ITeamRepository repo, IBaselineSet baselines) {
		this.baselines = baselines;
		this.repository = repo;
	}
	
	public ITeamRepository getRepository() {
		return repository;
	}

	/**
	 * Create a new snapshot from an IBaselineSet
	 * @return a new snapshot
	 */
	public static BaselineSetSnapshot create(ItemLocator<IBaselineSet> baselines, IProgressMonitor monitor) throws TeamRepositoryException {
		// The current state of the set is fetched before construction, and the repository is taken
		// from the same locator.
		IBaselineSet baselineSet = ItemFetcher.fetchCurrent(baselines, monitor);
		return new BaselineSetSnapshot(baselines.getRepository(), baselineSet);
	}

	public String getName() {
		return baselines.getName();
	}

	/**
	 * Return a map keyed by component IDs, the values of the map being an IItemContext for the 
	 * corresponding baseline.
	 * @return a Map of component IDs to the browsable changesets.
	 */
	public Map<ItemId<IComponent>, IItemContext> getContexts(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		List<IBaselineHandle> baselineList = baselines.getBaselines();
		IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(repository);
		Map<ItemId<IComponent>, IItemContext> result = NewCollection.hashMap();
		// The 100 units from convert are replaced by one unit per baseline.
		progress.setWorkRemaining(baselineList.size());
		for (IBaselineHandle next : baselineList) {
			SubMonitor iterationProgress = progress.newChild(1);
			// Each baseline gets its own connection and its own progress unit.
			IBaselineConnection nextConnection = mgr.getBaselineConnection(next, iterationProgress);
			// Entries are keyed by the connection's component. If two baselines share a component,
			// the later one in the list replaces the earlier.
			result.put(ConnectionUtil.getComponent(nextConnection), new BaselineContext(nextConnection));
		}
		return result;
	}

	public ItemNamespace getNamespaceFor(ItemId<IComponent> component, IProgressMonitor monitor) throws TeamRepositoryException {
		List<ItemId<IBaseline>> baselineHandles = ItemLists.handlesToIds(this.baselines.getBaselines());
		// The current baseline items are fetched so that ItemUtil can read each one's component.
		Collection<IBaseline> baselines = RepoFetcher.fetchCurrents(repository, baselineHandles, false, monitor).values();
		for (IBaseline next : baselines) {
			ItemId<IComponent> nextComponent = ItemUtil.getComponent(next);
			// This is a linear scan that returns the first baseline whose component matches.
			if (nextComponent.equals(component)) {
				return BaselineNamespace.create(repository, next);
			}
		}
		// A component with no baseline in the set gets an empty namespace instead of null.
		return EmptyNamespace.create(repository, component);
	}

	public Set<ItemNamespace> getNamespaces(IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Namespaces are built straight from the handles with no fetch, and no progress is
		// reported.
		List<IBaselineHandle> baselineHandles = baselines.getBaselines();
		Set<ItemNamespace> result = NewCollection.hashSet();
		for (IBaselineHandle next : baselineHandles) {
			// The Set collapses namespaces that compare equal.
			result.add(BaselineNamespace.create(repository, next));
		}
		return result;
	}
	
	
}
