/*
 * Adapts build results, and releases whose artifact is a build result, into SCM providers that the
 * file system UI can query for change sets or snapshots. The factory checks the object and the
 * requested type, takes the repository from the handle's origin, and wraps both in one of two
 * inner providers that share the repository and handle through a common base. The snapshot
 * provider reads the build's buildSnapshot contribution. The change set provider also finds the
 * snapshot of the latest earlier build of the same definition and compares the two. Repository
 * queries run only when a provider method is called, not while adapting.
 */
package com.ibm.team.build.internal.ui.scm;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultContributionsQueryModel;
import com.ibm.team.filesystem.rcp.ui.workitems.lcs.input.ILcsChangeSetProvider;
import com.ibm.team.filesystem.ui.item.ISnapshotProvider;
import com.ibm.team.repository.client.IItemManager;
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
import com.ibm.team.workitem.common.model.IDeliverable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class BuildScmItemProviderAdapterFactory implements IAdapterFactory {

	/**
	 * Returned as is by getAdapterList, so it must list every adapter type that getAdapter can
	 * produce for the platform to route requests to this factory.
	 */
	private static final Class[] fSupportedTypes = new Class[]{ILcsChangeSetProvider.class, ISnapshotProvider.class};

	public Class[] getAdapterList() {
		return fSupportedTypes;
	}

	/**
	 * Returns null whenever the object, the requested type or the handle's origin does not fit, so
	 * the caller treats the object as not adaptable; a handle whose origin is not an
	 * ITeamRepository yields no provider.
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if ((adaptableObject instanceof IBuildResultHandle) && adapterType == ILcsChangeSetProvider.class) {
			IBuildResultHandle buildResultHandle = (IBuildResultHandle)adaptableObject;
			Object origin = buildResultHandle.getOrigin();
			if (origin instanceof ITeamRepository) {
				ITeamRepository buildResultRepo = (ITeamRepository)origin;
				return new BuildResultChangesProvider(buildResultRepo, buildResultHandle);
			}
		}
		
		// Build Result and Release handler case
		if ((adaptableObject instanceof IBuildResultHandle ||
				adaptableObject instanceof IDeliverable) && adapterType == ISnapshotProvider.class) {
			// A release yields a provider only when its artifact is a build result handle; any
			// other artifact leaves this null and falls through to the null return.
			IBuildResultHandle buildResultHandle = null;
			if (adaptableObject instanceof IBuildResultHandle) {
				buildResultHandle = (IBuildResultHandle)adaptableObject;
			}
			else if (adaptableObject instanceof IDeliverable) {
				IDeliverable release = (IDeliverable)adaptableObject;
				IItemHandle artifact = release.getArtifact();
				if (artifact instanceof IBuildResultHandle) {
					buildResultHandle = (IBuildResultHandle)artifact;
				}
			}
			
			if (buildResultHandle!= null) {
				Object origin = buildResultHandle.getOrigin();
				if (origin instanceof ITeamRepository) {
					ITeamRepository buildResultRepo = (ITeamRepository)origin;
					return new BuildResultSnapshotProvider(buildResultRepo, buildResultHandle);
				}
			}
		}	
	
		return null;
	}
	
	/**
	 * Holds the repository and build result handle that both providers query; the constructor
	 * rejects nulls, so every provider has both.
	 */
	private abstract class AbstractBuildResultScmItemProvider {
		private ITeamRepository fRepo;
		private IBuildResultHandle fBuildResultHandle;
		
		public AbstractBuildResultScmItemProvider(ITeamRepository repo, IBuildResultHandle buildResultHandle) {
			if (repo == null) {
				throw new IllegalArgumentException("'repo' must not be null."); //$NON-NLS-1$
			}
			if (buildResultHandle == null) {
				throw new IllegalArgumentException("'buildResultHandle' must not be null."); //$NON-NLS-1$
			}
			fRepo = repo;
			fBuildResultHandle = buildResultHandle;
		}
		
		public ITeamRepository getRepository() {
			return fRepo;
		}
		
		public IBuildResultHandle getBuildResultHandle() {
			return fBuildResultHandle;
		}

		/**
		 * The repository is compared with equals and the build result by item id only, so two
		 * handles to the same build in different states match at that step.
		 */
		public boolean equals(Object o) {
	        if (this == o) return true;
	        if (!super.equals(o)) return false;
	        if (getClass() != o.getClass()) return false;
	        BuildResultSnapshotProvider other = (BuildResultSnapshotProvider) o;
	        
	        if (fRepo == null) {
	        	if (other.getRepository() != null) {
	        		return false;
	        	}
	        } else if (!fRepo.equals(other.getRepository())) {
	        	return false;
	        }
	        
	        if (fBuildResultHandle== null) {
	        	if (other.getBuildResultHandle() != null) {
	        		return false;
	        	}
	        } else if (!fBuildResultHandle.sameItemId(other.getBuildResultHandle())) {
	        	return false;
	        }
	          
	        return true;
	    }

		/**
		 * Starts from Object's hash and mixes in the repository hash and the build result's item
		 * id hash with the multiplier 31.
		 */
		public int hashCode() {
	        int prime = 31;
	        int result = super.hashCode();
	        result = prime * result + ((fRepo == null) ? 0 : fRepo.hashCode());
	        result = prime * result + ((fBuildResultHandle == null) ? 0 : fBuildResultHandle.getItemId().hashCode());
	        return result;
	    }
	}
	
	private class BuildResultChangesProvider extends AbstractBuildResultScmItemProvider implements ILcsChangeSetProvider {

		public BuildResultChangesProvider(ITeamRepository repo,
				IBuildResultHandle buildResultHandle) {
			super(repo, buildResultHandle);
		}

		/**
		 * Returns the change sets between this build's snapshot and the snapshot of the previous
		 * build of the same definition, grouped by each change set's origin repository and keyed
		 * by item id. No snapshot contribution, a fetched item that is not a build result, or no
		 * earlier snapshot leaves the map empty.
		 */
		public Map<ITeamRepository, Map<UUID, IChangeSetHandle>> getChangeSets(IProgressMonitor monitor) 
				throws IllegalArgumentException, TeamRepositoryException {
			
			// Split into four children of 25 units: contribution lookup, full fetch, previous
			// snapshot query and comparison; a path that stops early reports none of the remaining
			// units.
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			Map<ITeamRepository, Map<UUID, IChangeSetHandle>> changeSets = new HashMap<ITeamRepository, Map<UUID, IChangeSetHandle>>();
			
			ITeamRepository repo = getRepository();
			
			IBaselineSetHandle buildSnapshotHandle = null;
			
			ITeamBuildClient client = (ITeamBuildClient) repo.getClientLibrary(ITeamBuildClient.class);
			IBuildResultContribution[] contribution = client.getBuildResultContributions(getBuildResultHandle(), 
					new String[] { "buildSnapshot" }, progress.newChild(25)); //$NON-NLS-1$
			// Only the first buildSnapshot contribution is used when several exist.
			if (contribution.length > 0) {
				buildSnapshotHandle = (IBaselineSetHandle) contribution[0].getExtendedContribution();
			}
			
			if (buildSnapshotHandle != null) {
				// A full fetch is needed because getPreviousSnapshot reads the build definition
				// and start time from the result.
				Object fetchedObject = repo.itemManager().fetchCompleteItem(this.getBuildResultHandle(), IItemManager.DEFAULT, progress.newChild(25));
				if (fetchedObject instanceof IBuildResult) {
					IBuildResult buildResult = (IBuildResult)fetchedObject;
					IBaselineSetHandle previousBuildSnapshotHandle = getPreviousSnapshot(buildResult, progress.newChild(25));
					if (previousBuildSnapshotHandle != null) {
						IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
						try {
							// A missing or unreadable snapshot is not reported as an error: the
							// exception is dropped and, since merging follows the comparison, the
							// returned map stays empty.
							IChangeHistorySyncReport snapshotComparison = wm.compareBaselineSets(buildSnapshotHandle, previousBuildSnapshotHandle, null, progress.newChild(25));
		
							// Both directions go into one map, so changes are listed whichever
							// snapshot is ahead; a change set in both lists is kept once because
							// entries are keyed by item id.
							mergeChangeSets(changeSets, snapshotComparison.outgoingChangeSets());
							mergeChangeSets(changeSets, snapshotComparison.incomingChangeSets());
						} catch (ItemNotFoundException e) {
							// ignore
						} catch (PermissionDeniedException e) {
							// ignore
						} 
					}
				}
			}
			
			return changeSets;
		}	
		
		/**
		 * Adds each IChangeSetHandle in the list to the inner map of its origin repository,
		 * creating that map on first use; entries of other types or without a repository origin
		 * are skipped.
		 */
		private void mergeChangeSets(Map<ITeamRepository, Map<UUID, IChangeSetHandle>> allChangeSets,	List toMerge) {
			for (Iterator iterator = toMerge.iterator(); iterator.hasNext();) {
				Object object = iterator.next();
				if (object instanceof IChangeSetHandle) {
					IChangeSetHandle changeSet = (IChangeSetHandle)object;
					if (changeSet.getOrigin() instanceof ITeamRepository) {
						ITeamRepository repo = (ITeamRepository)changeSet.getOrigin();
						Map<UUID, IChangeSetHandle> currentChangeSets  = null;
						if (allChangeSets.containsKey(repo)) {
							currentChangeSets = allChangeSets.get(repo);
						}
						if (currentChangeSets == null) {
							currentChangeSets = new HashMap<UUID, IChangeSetHandle>(1);
						}
						currentChangeSets.put(changeSet.getItemId(), changeSet);
						allChangeSets.put(repo, currentChangeSets);
					}
				}
			}
		}
		
		/**
		 * Returns the snapshot associated with the last build of this build's configuration.
		 * @param buildResult
		 * @param monitor
		 * @return The previous in a series of snapshot build results of the specified build definition
		 * @throws TeamRepositoryException 
		 */
		private IBaselineSetHandle getPreviousSnapshot(IBuildResult buildResult, IProgressMonitor monitor) throws TeamRepositoryException {
			ITeamRepository repository = (ITeamRepository)buildResult.getOrigin();
			

			ITeamBuildClient client = (ITeamBuildClient)repository.getClientLibrary(ITeamBuildClient.class);
			
			final BaseBuildResultContributionsQueryModel.BuildResultContributionsQueryModel model = BaseBuildResultContributionsQueryModel.BuildResultContributionsQueryModel.ROOT;
			IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
			
			// Selects only the item id of the contribution's extended item, which for a
			// buildSnapshot contribution is the snapshot itself.
			query.select(model.contributions().extendedContribution().itemId());

			// Each newItemHandleArg or newLongArg call adds a positional parameter, so the
			// argument array passed to uncommittedQueryData must follow this order: definition,
			// this result, start time.
			IPredicate isSameDefinition = model.buildResult().buildDefinition()._eq(query.newItemHandleArg());
			IPredicate isNotMe = model.buildResult()._eq(query.newItemHandleArg())._not();			
			IPredicate startTimeLessEqual = model.buildResult().buildStartTime()._ltOrEq(query.newLongArg());
			IPredicate hasSnapshot = model.contributions().extendedContributionTypeId()._eq("buildSnapshot"); //$NON-NLS-1$
			
			// Newest first with a limit of one picks the latest earlier build: with snapshot
			// builds started at 100 and 200 and this one at 300, the build at 200 is chosen.
			// Another build started at 300 would also qualify because the test is less than or
			// equal, while isNotMe excludes this build itself.
			query.orderByDsc(model.buildResult().buildStartTime());
			
			IPredicate filter = isSameDefinition._and(startTimeLessEqual)._and(hasSnapshot)._and(isNotMe);
			query.filter(filter);
			query.setResultLimit(1);	
			
			IDataQueryPage queryPage = client.uncommittedQueryData(query, new Object[] {buildResult.getBuildDefinition(), buildResult, buildResult.getBuildStartTime()}, 1, monitor);
			
			if (queryPage.getResultSize() > 0) {
				IDataRow row = queryPage.getRow(0);
				UUID snapshotUUID = (UUID)row.getUUID(0);
				// Only the id is known, so a handle without state is built to serve as a reference
				// in the comparison.
				return (IBaselineSetHandle) IBaselineSet.ITEM_TYPE.createItemHandle(snapshotUUID, null);
			}
					
			return null;
		}

	}	
	
	
	private class BuildResultSnapshotProvider extends AbstractBuildResultScmItemProvider implements ISnapshotProvider {

		public BuildResultSnapshotProvider(ITeamRepository repo,	IBuildResultHandle buildResultHandle) {
			super(repo, buildResultHandle);
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.filesystem.ui.item.ISnapshotProvider#getSnapshots(org.eclipse.core.runtime.IProgressMonitor)
		 */
		public Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> getSnapshots(IProgressMonitor monitor) throws IllegalArgumentException, TeamRepositoryException {
			// The single contribution lookup takes all 100 units.
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			IBaselineSetHandle snapshotHandle= null;
			
			ITeamBuildClient client = (ITeamBuildClient) getRepository().getClientLibrary(ITeamBuildClient.class);
			IBuildResultContribution[] contribution = client.getBuildResultContributions(getBuildResultHandle(), 
					new String[] { "buildSnapshot" }, progress.newChild(100)); //$NON-NLS-1$
			if (contribution.length > 0) {
				snapshotHandle = (IBaselineSetHandle) contribution[0].getExtendedContribution();
			}
			
			// Returns a one-entry map keyed by the snapshot's repository and then its item id, or
			// an immutable empty map when there is no snapshot or its origin is not a repository.
			if (snapshotHandle != null && snapshotHandle.getOrigin() instanceof ITeamRepository) {
				Map<UUID, IBaselineSetHandle> snapshotEntry = Collections.singletonMap(snapshotHandle.getItemId(), snapshotHandle);
				return Collections.singletonMap((ITeamRepository)snapshotHandle.getOrigin(), snapshotEntry);
			}
			return Collections.EMPTY_MAP;
		}
	}	
}
