/*
 * Turns a build result handle into an ILcsChangeSetProvider or an ILcsSearchTargetProvider, and
 * the provider does its server work only when its method is called with a progress monitor. Both
 * providers start by asking the build client of the handle's own repository for the result's
 * "buildSnapshot" contribution. The change set provider then uses getPreviousSnapshot to find the
 * snapshot of the newest earlier result of the same build definition. It compares the two
 * snapshots and uses mergeChangeSets to group the compared change sets by repository and item id.
 * The search target provider returns just the snapshot.
 */
package com.ibm.team.build.internal.ui.scm;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultContributionsQueryModel;
import com.ibm.team.filesystem.rcp.ui.workitems.lcs.input.ILcsChangeSetProvider;
import com.ibm.team.filesystem.rcp.ui.workitems.lcs.input.ILcsSearchTargetProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Adapter from a build result to the change sets and search targets of its
 * build snapshot.
 */
public class BuildResultToLcsProviderAdapterFactory implements IAdapterFactory {

	/**
	 * The two adapter types getAdapter can produce; getAdapterList returns this same array.
	 */
	private static final Class[] fSupportedTypes = new Class[] {
			ILcsChangeSetProvider.class, ILcsSearchTargetProvider.class };

	public Class[] getAdapterList() {
		return fSupportedTypes;
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(final Object adaptableObject, Class adapterType) {
		// Any other adaptable, any other adapter type, or a handle whose origin is not an
		// ITeamRepository falls through to the null at the end.
		if (adaptableObject instanceof IBuildResultHandle
				&& adapterType == ILcsChangeSetProvider.class) {
			final IBuildResultHandle buildResultHandle = (IBuildResultHandle) adaptableObject;
			Object origin = buildResultHandle.getOrigin();
			if (origin instanceof ITeamRepository) {
				final ITeamRepository buildResultRepo = (ITeamRepository) origin;
				return new ILcsChangeSetProvider() {
					public Map<ITeamRepository, Map<UUID, IChangeSetHandle>> getChangeSets(
							IProgressMonitor monitor)
							throws IllegalArgumentException,
							TeamRepositoryException {
						// The 100 ticks are split into four 25-tick children: contributions, item
						// fetch, previous snapshot query and comparison; a step that is skipped
						// leaves its share unused.
						SubMonitor progress = SubMonitor.convert(monitor, 100);
						Map<ITeamRepository, Map<UUID, IChangeSetHandle>> changeSets = new HashMap<ITeamRepository, Map<UUID,IChangeSetHandle>>();
						IBaselineSetHandle buildSnapshotHandle = null;
						
						// Get the build snapshot
						ITeamBuildClient client = (ITeamBuildClient) buildResultRepo
								.getClientLibrary(ITeamBuildClient.class);
						IBuildResultContribution[] contribution = client
								.getBuildResultContributions(buildResultHandle,
										new String[] { "buildSnapshot" },
										progress.newChild(25));
						// Only the first buildSnapshot contribution is used; with none, the empty
						// map is returned.
						if (contribution.length > 0) {
							buildSnapshotHandle = (IBaselineSetHandle) contribution[0]
									.getExtendedContribution();
						}
						if (buildSnapshotHandle != null) {
							// The complete item is fetched because getPreviousSnapshot reads the
							// build definition and start time from it, which a bare handle does
							// not carry.
							Object fetchedObject = buildResultRepo
									.itemManager().fetchCompleteItem(
											buildResultHandle, 0,
											progress.newChild(25));
							if (fetchedObject instanceof IBuildResult) {
								IBuildResult buildResult = (IBuildResult) fetchedObject;
								// Get the previous snapshot
								IBaselineSetHandle previousBuildSnapshotHandle = getPreviousSnapshot(
										buildResult, progress.newChild(25));
								// The first build of a definition has no earlier snapshot, so it
								// yields an empty map rather than every change set in the
								// snapshot.
								if (previousBuildSnapshotHandle != null) {
									// Compare the two snapshots
									IWorkspaceManager wm = SCMPlatform
											.getWorkspaceManager(buildResultRepo);
									try {
										// Both outgoing and incoming lists are merged, so the
										// order of the two snapshots in this call does not change
										// the result; a change set in both lists ends up as one
										// entry.
										IChangeHistorySyncReport snapshotComparison = wm
												.compareBaselineSets(
														buildSnapshotHandle,
														previousBuildSnapshotHandle,
														null,
														progress.newChild(25));
										mergeChangeSets(changeSets,
												snapshotComparison
														.outgoingChangeSets());
										mergeChangeSets(changeSets,
												snapshotComparison
														.incomingChangeSets());
									} catch (ItemNotFoundException e) {
										// snapshot was deleted, no change sets
									} catch (PermissionDeniedException e) {
										// snapshot permission denied, no change sets
									}
								}
							}
						}
						// Never null; empty when there is no snapshot, no earlier snapshot, or the
						// comparison fails on a missing or forbidden item.
						return changeSets;
					}
				};
			}
		} else if (adaptableObject instanceof IBuildResultHandle
				&& adapterType == ILcsSearchTargetProvider.class) {
			final IBuildResultHandle buildResultHandle = (IBuildResultHandle) adaptableObject;
			Object origin = buildResultHandle.getOrigin();
			if (origin instanceof ITeamRepository) {
				final ITeamRepository repo = (ITeamRepository) origin;
				return new ILcsSearchTargetProvider() {
					public Map<ITeamRepository, Map<UUID, IItemHandle>> getSearchTargets(
							IProgressMonitor monitor)
							throws IllegalArgumentException,
							TeamRepositoryException {
						// Only 50 of the 100 ticks are given out, since only the contribution
						// lookup reports progress.
						SubMonitor progress = SubMonitor.convert(monitor, 100);

						IBaselineSetHandle snapshotHandle = null;
						// Get the build snapshot
						ITeamBuildClient client = (ITeamBuildClient) repo
								.getClientLibrary(ITeamBuildClient.class);
						IBuildResultContribution[] contribution = client
								.getBuildResultContributions(buildResultHandle,
										new String[] { "buildSnapshot" },
										progress.newChild(50));
						if (contribution.length > 0) {
							snapshotHandle = (IBaselineSetHandle) contribution[0].getExtendedContribution();
						}
						// The key is the snapshot handle's own origin repository, not the build
						// result's; a snapshot without a repository origin gives the empty map.
						if(snapshotHandle != null && snapshotHandle.getOrigin() instanceof ITeamRepository) {
							Map<UUID, IItemHandle> snapshotEntry = Collections.singletonMap(snapshotHandle.getItemId(), (IItemHandle)snapshotHandle);
							return Collections.singletonMap((ITeamRepository)snapshotHandle.getOrigin(), snapshotEntry);
						}
						
						// The raw EMPTY_MAP is one reason the method carries the unchecked
						// suppression.
						return Collections.EMPTY_MAP;
					}
				};
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void mergeChangeSets(
			Map<ITeamRepository, Map<UUID, IChangeSetHandle>> allChangeSets,
			List toMerge) {
		// Entries that are not change set handles, or lack a repository origin, are skipped
		// without error.
		for (Object object : toMerge) {
			if (object instanceof IChangeSetHandle) {
				IChangeSetHandle changeSet = (IChangeSetHandle) object;
				if (changeSet.getOrigin() instanceof ITeamRepository) {
					ITeamRepository repo = (ITeamRepository) changeSet
							.getOrigin();
					// Get-or-create of the per-repository map; a repeated item id replaces the
					// earlier handle. Example: ids 1 and 2 from repository A and id 3 from B give
					// {A:{1,2}, B:{3}}.
					Map<UUID, IChangeSetHandle> currentChangeSets = null;
					if (allChangeSets.containsKey(repo)) {
						currentChangeSets = allChangeSets.get(repo);
					}
					if (currentChangeSets == null) {
						currentChangeSets = new HashMap<UUID, IChangeSetHandle>(
								1);
					}
					currentChangeSets.put(changeSet.getItemId(), changeSet);
					allChangeSets.put(repo, currentChangeSets);
				}
			}
		}
	}

	/**
	 * Returns the snapshot of the newest other result of the same definition that started no later
	 * than this one and has a buildSnapshot contribution, or null if there is none.
	 */
	private IBaselineSetHandle getPreviousSnapshot(IBuildResult buildResult,
			IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository = (ITeamRepository) buildResult.getOrigin();
		ITeamBuildClient client = (ITeamBuildClient) repository
				.getClientLibrary(ITeamBuildClient.class);

		BaseBuildResultContributionsQueryModel.BuildResultContributionsQueryModel model = BaseBuildResultContributionsQueryModel.BuildResultContributionsQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
		// Only the contribution's item id is selected, so each row holds one UUID at column 0.
		query.select(model.contributions().extendedContribution().itemId());

		// The three arguments created below are bound by position at the query call: definition,
		// this result, then start time, in the order they are created here.
		IPredicate isSameDefinition = model.buildResult().buildDefinition()
				._eq(query.newItemHandleArg());
		IPredicate isNotMe = model.buildResult()._eq(query.newItemHandleArg())
				._not();
		// The comparison uses less-or-equal, so a result that started in the same millisecond
		// still qualifies; isNotMe keeps this result from matching itself.
		IPredicate startTimeLessEqual = model.buildResult().buildStartTime()
				._ltOrEq(query.newLongArg());
		IPredicate hasSnapshot = model.contributions().extendedContributionTypeId()._eq("buildSnapshot");
		
		// Newest result is first
		query.orderByDsc(model.buildResult().buildStartTime());
		
		IPredicate filter = isSameDefinition._and(startTimeLessEqual)._and(hasSnapshot)._and(
				isNotMe);
		query.filter(filter);
		// The limit of one, together with the descending start time order, picks the newest match.
		// Example: for a result started at 300 with earlier results at 100 and 200, the snapshot
		// of the 200 result is returned.
		query.setResultLimit(1);
		
		IDataQueryPage queryPage = client.uncommittedQueryData(query,
				new Object[] { buildResult.getBuildDefinition(), buildResult,
						buildResult.getBuildStartTime() }, 1, monitor);
		if (queryPage.getResultSize() > 0) {
			IDataRow row = queryPage.getRow(0);
			UUID snapshotUUID = row.getUUID(0);
			// The handle is built from the item id alone with a null state id, since the query
			// returns nothing more.
			return (IBaselineSetHandle) IBaselineSet.ITEM_TYPE
					.createItemHandle(snapshotUUID, null);
		}

		return null;
	}
}
