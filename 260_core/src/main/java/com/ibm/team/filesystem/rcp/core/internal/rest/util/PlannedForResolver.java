package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.links.ChangeSetLinks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

/**
 * This utility can be used to resolve iteration ids to iteration names efficiently, to avoid multiple fetches of repository data.
 * 'add' can be called with pairs of changesetId and workItem(for the iteration), then when 'getPlannedFor' is called with the changeSetId,
 * the iteration names can be returned without an additional repo fetch.
 */
public class PlannedForResolver {
	/**
	 * Map of changeSet ids to iterations, from the work items.
	 */
	private Map<String, List<IIterationHandle>> changeSetToIterationsMap = new HashMap<>();

	/**
	 * Will contain a map of iteration ids to iteration names, for any iterations where the name is not empty.
	 */
	private Map<UUID, String> iterationNameMap = new HashMap<>();

	/**
	 * Set by add and refetch, and cleared after an attempted fetch. Fetching waits until a name is
	 * requested, so many add calls cost one repository round trip.
	 */
	private boolean needsFetch = false;
	private ITeamRepository repo;

	public PlannedForResolver(ITeamRepository repo) {
		// A repository is required, because every fetch goes through it.
		Assert.isNotNull(repo);
		this.repo = repo;
	}

	/**
	 * @param changeSetItemId the change set item id
	 * @return an ordered list of planned for iteration names, or null if nothing is found in the repo and it wasn't found from work items.
	 */
	public List<String> getPlannedFor(String changeSetItemId) {
		if (changeSetItemId == null || changeSetItemId.isEmpty())
			return null;

		// Each fetch re-requests the handles of every change set added so far, not only the new
		// ones.
		fetchIterations();

		List<IIterationHandle> iterationHandles = changeSetToIterationsMap.get(changeSetItemId);
		List<String> plannedForNames = new ArrayList<>();
		if (iterationHandles != null) {
			for (IIterationHandle iterationHandle : iterationHandles) {
				// A name is null when the iteration's name is empty, the iteration was not
				// retrieved, or the fetch failed. Order follows the order of add calls.
				plannedForNames.add(iterationNameMap.get(iterationHandle.getItemId()));
			}
			return plannedForNames;
		}
		// Null means no work item with an iteration was added for this change set. A returned list
		// is never empty.
		return null;
	}

	/**
	 * After calling this, it will fetch iteration, to refresh names, next time a name is requested.
	 */
	public void refetch() {
		// Change set mappings are kept, so the next lookup fetches fresh names for all of them.
		needsFetch = true;
		iterationNameMap.clear();
	}
	
	public void add(String changeSetItemId, IItem workItem) {
		if (changeSetItemId == null || changeSetItemId.isEmpty() || workItem == null)
			return;

		final IIterationHandle iterationHandle = ChangeSetLinks.getIteration(workItem);
		if (iterationHandle != null) {
			List iterationsList = changeSetToIterationsMap.get(changeSetItemId);
			if (iterationsList == null) {
				iterationsList = new ArrayList<>();
				changeSetToIterationsMap.put(changeSetItemId, iterationsList);
			}

			// Nothing is deduplicated: adding the same work item twice gives its iteration name
			// twice.
			iterationsList.add(iterationHandle);
			needsFetch = true;
		}
	}

	private void fetchIterations() {
		if (!needsFetch || changeSetToIterationsMap.isEmpty())
			return;

		try {
			List<IIterationHandle> iterationHandles = new ArrayList<>();
			for (List<IIterationHandle> iterationHandleList : changeSetToIterationsMap.values()) {
				iterationHandles.addAll(iterationHandleList);
			}
			IFetchResult fetchedIterations = repo.itemManager().fetchCompleteItemsPermissionAware(iterationHandles, 0, null);
			for (Object obj : fetchedIterations.getRetrievedItems()) {
				IIteration iteration = (IIteration) obj;
				if (!iteration.getName().isEmpty()) {
					iterationNameMap.put(iteration.getItemId(), iteration.getName());
				}
			}
		} catch (TeamRepositoryException e) {
			// A failed fetch is logged, not thrown. needsFetch is still cleared, so no retry
			// happens until the next add or refetch, and names stay null.
			StatusUtil.log(FileSystemResourcesPlugin.class, e);
		}

		needsFetch = false;
	}
}
