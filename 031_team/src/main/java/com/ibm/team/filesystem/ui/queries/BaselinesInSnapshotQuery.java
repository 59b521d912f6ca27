/*
 * Lists the baselines of one snapshot, each paired with its component, as BaselineWrapper results
 * for a repository-backed viewer. fetchResult makes two permission-aware fetches: first the
 * snapshot's baselines, then the components those baselines name. The two result sets are keyed by
 * item id and joined, and each wrapper is linked back to the snapshot. No listeners are
 * registered, so results change only when the query is fetched again.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("restriction")
public class BaselinesInSnapshotQuery extends RepositoryQuery<BaselineWrapper> {

	/**
	 * The snapshot whose baselines are listed. It is fixed at construction and is also the source
	 * of the repository used for fetching.
	 */
	private final IBaselineSet fSnapshot;

	/**
	 * All three arguments are asserted non-null, so a null argument fails at construction rather
	 * than during a later fetch.
	 */
	public BaselinesInSnapshotQuery(ITeamRepository repo,
			IBaselineSet snapshot,
			IOperationRunner runner) {
		super(repo, runner);
		Assert.isNotNull(repo, "'ITeamRepository repo' cannot be null."); //$NON-NLS-1$
		Assert.isNotNull(snapshot, "'IBaselineSet snapshot' cannot be null."); //$NON-NLS-1$
		Assert.isNotNull(runner, "'IOperationRunner runner' cannot be null."); //$NON-NLS-1$
		fSnapshot = snapshot;
	}


	@Override
	protected void attachListeners() {

	}

	@Override
	protected void detachListeners() {

	}

	@Override
	public String getName() {
		return Messages.BaselinesInSnapshotQuery_JobName;
	}

	@Override
	public List<BaselineWrapper> fetchResult(boolean shouldRefresh,
			IProgressMonitor monitor) throws TeamRepositoryException {
		List<BaselineWrapper> baselineWrapperResult = new ArrayList<BaselineWrapper>();
		// The 100 progress units are split evenly, 50 for the baseline fetch and 50 for the
		// component fetch.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Fetches go to the repository that owns the snapshot, which is not necessarily the repo
		// given to the constructor.
		ITeamRepository repository = ClientRepositoryUtil.getRepository(fSnapshot);
		Map<UUID, IBaseline> baselines = new HashMap<UUID, IBaseline>();
		Map<UUID, IComponent> components = new HashMap<UUID, IComponent>();
		List<IComponentHandle> componentsToFetch = new ArrayList<IComponentHandle>();
		// A refresh request becomes fetch flag 1, which forces fresh items from the server;
		// otherwise flag 0 is passed.
		int refreshFlag = shouldRefresh ? 1 : 0;
		IFetchResult baselineFetchResult = repository.itemManager().fetchCompleteItemsPermissionAware(fSnapshot.getBaselines(), refreshFlag, progress.newChild(50));
		// The fetch is permission-aware, so baselines the user cannot read are left out of the
		// retrieved items and are skipped here. Keying by item id collapses duplicates.
		for (Object o : baselineFetchResult.getRetrievedItems()) {
			if (o instanceof IBaseline) {
				IBaseline baseline = (IBaseline) o;
				baselines.put(baseline.getItemId(), baseline);
				// A component shared by several baselines is added once per baseline, so this list
				// can contain repeated handles.
				componentsToFetch.add(baseline.getComponent());
			}
		}
		IFetchResult componentFetchResult = repository.itemManager().fetchCompleteItemsPermissionAware(componentsToFetch, refreshFlag, progress.newChild(50));
		for (Object o : componentFetchResult.getRetrievedItems()) {
			if (o instanceof IComponent) {
				IComponent component = (IComponent) o;
				components.put(component.getItemId(), component);
			}
		}
		// Results follow HashMap iteration order, not the snapshot's order. A baseline whose
		// component was not retrieved, for example because it is unreadable, gets a null lookup
		// and is dropped.
		for (IBaseline baseline : baselines.values()) {
			IComponent component = components.get(baseline.getComponent().getItemId());
			if (component != null) {
				BaselineWrapper wrapper = new BaselineWrapper(repository, baseline, component);
				// Each wrapper records the snapshot it came from, so its place in the snapshot is
				// known later.
				wrapper.setParentSnapshot(fSnapshot);
				baselineWrapperResult.add(wrapper);
			}
		}
		progress.done();
		return baselineWrapperResult;
	}
}
