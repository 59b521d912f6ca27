/*
 * Builds one BaselineWrapper for each retrieved baseline of a snapshot and pairs it with its
 * component. fetchResult makes two permission-aware fetches in sequence, baselines first and then
 * the components they reference, each taking half of the progress. It then joins the two by
 * component item id. No listeners are attached, so results change only when the query is fetched
 * again.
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

/**
 * Fetches all of the baselines for the given snapshot, along with the components
 */
public class AllBaselinesInSnapshotQuery extends RepositoryQuery<BaselineWrapper> {

	/**
	 * The snapshot whose baselines are listed. It is asserted non-null and is final, so every
	 * fetch reads the same snapshot.
	 */
	private final IBaselineSet fSnapshot;

	public AllBaselinesInSnapshotQuery(ITeamRepository repo, IBaselineSet snapshot,
			IOperationRunner runner) {
		super(repo, runner);

		Assert.isNotNull(repo, "'ITeamRepository repo' cannot be null."); //$NON-NLS-1$

		Assert.isNotNull(snapshot, "'IBaselineSet snapshot' cannot be null."); //$NON-NLS-1$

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
		return Messages.BaselinesInSnapshotQuery_JobName;
	}

	@Override
	public List<BaselineWrapper> fetchResult(boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		List<BaselineWrapper> baselineWrapperResult = new ArrayList<BaselineWrapper>();
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		// The repository used for fetching is looked up from the snapshot, not taken from the repo
		// given to the constructor.
		ITeamRepository repository = ClientRepositoryUtil.getRepository(fSnapshot);

		Map<UUID, IBaseline> baselines = new HashMap<UUID, IBaseline>();
		Map<UUID, IComponent> components = new HashMap<UUID, IComponent>();

		// load the baselines for specified snapshot
		List<IComponentHandle> componentsToFetch = new ArrayList<IComponentHandle>();
		// The item manager takes the refresh choice as an int flag: 1 when shouldRefresh is true,
		// 0 otherwise.
		int refreshFlag = shouldRefresh ? 1 : 0;
		IFetchResult baselineFetchResult = repository.itemManager().fetchCompleteItemsPermissionAware(fSnapshot.getBaselines(), refreshFlag, progress.newChild(50));
		// Only IBaseline results are used. A baseline that is not among the retrieved items gets
		// no wrapper.
		for (Object o : baselineFetchResult.getRetrievedItems()) {
			if (o instanceof IBaseline) {
				IBaseline baseline = (IBaseline) o;
				baselines.put(baseline.getItemId(), baseline);
				// Component handles are collected in the same order as the baselines. A handle can
				// repeat when several baselines share one component.
				componentsToFetch.add(baseline.getComponent());
			}
		}

		// load the components for baselines for specified snapshot
		IFetchResult  componentFetchResult = repository.itemManager().fetchCompleteItemsPermissionAware(componentsToFetch, refreshFlag, progress.newChild(50));
		for (Object o : componentFetchResult.getRetrievedItems()) {
			if (o instanceof IComponent) {
				IComponent component = (IComponent) o;
				// Keyed by item id so that each baseline can find its component through the id of
				// its component handle.
				components.put(component.getItemId(), component);
			}
		}

		// Create the wrapper objects
		for (IBaseline baseline : baselines.values()) {
			IComponent component = components.get(baseline.getComponent().getItemId());
			// A baseline whose component was not retrieved is dropped. For example, 3 baselines
			// where one component is missing give 2 wrappers.
			if (component == null)
				continue;
			BaselineWrapper wrapper = new BaselineWrapper(repository, baseline, component);
			// getParentSnapshot on this wrapper then returns this snapshot.
			wrapper.setParentSnapshot(fSnapshot);
			baselineWrapperResult.add(wrapper);
		}

		progress.done();

		return baselineWrapperResult;
	}
}
