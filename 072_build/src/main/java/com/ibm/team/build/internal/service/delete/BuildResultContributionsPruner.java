package com.ibm.team.build.internal.service.delete;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.helper.ItemHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.build.internal.common.model.BuildResultContributions;
import com.ibm.team.build.internal.common.model.IBuildResultContributions;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultContributionsQueryModel;
import com.ibm.team.build.internal.service.ITeamBuildRunnable;
import com.ibm.team.build.internal.service.InternalTeamBuildService;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.build.service.delete.IBuildResultDeleteParticipant;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.osgi.util.NLS;

/**
 * This class defines the behavior needed to prune deleted
 * {@link IBuildResultContributions} objects.
 * <p>
 * @see IBuildResultDeleteParticipant
 */
public class BuildResultContributionsPruner {

	/**
	 * The name of the property for overriding
	 * {@link #MAX_CONTRIBUTIONS_TO_DELETE_IN_ONE_PRUNE}
	 */
	public static final String MAX_CONTRIBUTIONS_TO_DELETE_IN_ONE_PRUNE_PROP_NAME = "BuildResultContributionsPruner.MaxNumberToDeletePerPrune"; //$NON-NLS-1$

	/**
	 * The default maximum number contributions that can be deleted in one prune
	 * operation.
	 */
	public static final int MAX_CONTRIBUTIONS_TO_DELETE_IN_ONE_PRUNE = 500;

	/**
	 * The maximum number of contributions to delete in one prune operation
	 */
	private final int fMaxContributionsToDeleteInOnePrune;

	/**
	 * A reference back to the originating service instance
	 */
	private final InternalTeamBuildService fOriginatingService;
	
	/**
	 * A list of delete participants to be used during a combined start/stop operation lifetime
	 */
	private List<IBuildResultDeleteParticipant> fDeleteParticipants = null;

	/**
	 * The registry for delete participants
	 */
	private final BuildResultDeleteParticipantRegistry fRegistry;

	/**
	 * Constructs a {@link BuildResultContributionsPruner} instance
	 * 
	 * @param originatingService
	 *            a non-null instance
	 * @param maxContributionsToDeleteInOnePrune
	 *            the maximum number of contributions to delete in one
	 *            operation, must be greater than zero
	 * 
	 * @throws IllegalArgumentException
	 *             if parameter validation fails
	 */
	public BuildResultContributionsPruner(InternalTeamBuildService originatingService,
			int maxContributionsToDeleteInOnePrune) throws IllegalArgumentException {

		ValidationHelper.validateNotNull("originatingService", originatingService); //$NON-NLS-1$
		ValidationHelper
				.validateIsPositiveInteger(
						"maxContributionsToDeleteInOnePrune", maxContributionsToDeleteInOnePrune); //$NON-NLS-1$

		fOriginatingService = originatingService;
		fRegistry = new BuildResultDeleteParticipantRegistry();
		fMaxContributionsToDeleteInOnePrune = maxContributionsToDeleteInOnePrune;
	}

	/**
	 * Performs pruning for one pass.
	 * 
	 * @return the number of contributions pruned
	 * @throws IllegalStateException
	 */
	public int prune() throws IllegalStateException {
		// This runs before the try block. If it throws, the registry is never started and the
		// finally block is never entered.
		fOriginatingService.checkValidTransaction(1);
		int numDeleted = 0;
		try {
			// The registry is started before the participant list is read, and the finally block
			// stops it even after a failure or cancellation. fDeleteParticipants is refreshed on
			// every pass.
			fRegistry.start();
			fDeleteParticipants = fRegistry.getDeleteParticipants();

			// At most fMaxContributionsToDeleteInOnePrune handles are returned. With the default
			// of 500, a backlog of 1000 takes two passes.
			LinkedList<IItemHandle> contributionHandles = getDeleteBuildResultContributionHandles();

			for (IItemHandle itemHandle : contributionHandles) {
				/**
				 * Don't continue pruning if our task has been cancelled
				 */
				if (fOriginatingService.isPruningTaskCancelled()) {
					throw new OperationCanceledException();
				}
				try {
					// A cancellation thrown inside the participant loop is caught by the per-item
					// catch below and logged as an item failure. The check at the top of the loop
					// then ends the pass.
					if (deleteBuildResultContributions(itemHandle)) {
						numDeleted++;
					}
				} catch (Exception exception) {
					String message = NLS.bind(Messages
							.getServerString("BuildResultContributionsPruner.0"), //$NON-NLS-1$
							itemHandle.getItemId().getUuidValue());
					fOriginatingService.getLog().error(message, exception);
				}
			}
		} catch (Exception exception) {
			// Query failures and cancellation are logged here. The count of pruned containers is
			// still returned.
			fOriginatingService.getLog().error(
					Messages.getServerString("BuildResultContributionsPruner.1"), //$NON-NLS-1$
					exception);
		} finally {
			fRegistry.stop();
		}

		return numDeleted;
	}

	/**
	 * Deletes the contributions referenced by the specified handle by invoking
	 * each {@link IBuildResultDeleteParticipant#delete(IBuildResultContribution[])}
	 * with the contributions of interest for the respective participant.
	 *
	 * @param contributionsHandle
	 *            a non-null {@link IBuildResultContributions} item handle
	 * @return <code>true</code> if the contributions item was successfully
	 *         deleted; otherwise <code>false</code>
	 * @throws TeamRepositoryException
	 */
	private boolean deleteBuildResultContributions(final IItemHandle contributionsHandle)
			throws TeamRepositoryException {
		final BuildResultContributions buildResultContributions = getBuildResultContibutions(contributionsHandle);

		// wasPruned starts true, so a handle whose item is gone or not marked deleted also returns
		// true and is counted by prune.
		boolean wasPruned = true;
		if (buildResultContributions != null
				&& buildResultContributions.isDeleted()) {
			/**
			 * The contributions list may already be empty, in which case no
			 * participant needs to be called.
			 */
			if (!buildResultContributions.getContributions().isEmpty()) {
				// If any participant fails, the container is kept and stays deleted-flagged. A
				// later pass then offers only the contributions that earlier successful
				// participants did not remove.
				wasPruned = deleteBuildResultContributions(buildResultContributions);
			}
			// The container item is deleted only after every participant with contributions of
			// interest has succeeded, or when no contributions were left.
			if (wasPruned) {
				fOriginatingService.runAsRetryable(new ITeamBuildRunnable() {
					public Object run() throws TeamRepositoryException {
						fOriginatingService.runInTransaction(false,
								new ITransactionRunnable() {
									public Object run()
											throws TeamRepositoryException {
										getService(IRepositoryItemService.class)
											.deleteItemInTxn(buildResultContributions);
										return null;
									}
								});
						return null;
					}
				});
			}			
		}

		return wasPruned;
	}

	/**
	 * This relies on fDeleteParticipants having been set by prune. Called before any prune, the
	 * loop would dereference null.
	 */
	private boolean deleteBuildResultContributions(BuildResultContributions buildResultContributions) {
		boolean wasPruned = true;

		for (final IBuildResultDeleteParticipant deleteParticipant : fDeleteParticipants) {

			/**
			 * Don't continue pruning if our task has been cancelled
			 */
			if (fOriginatingService.isPruningTaskCancelled()) {
				// This is thrown outside the try below, so it leaves this method and the container
				// is not deleted.
				throw new OperationCanceledException();
			}

			// This is computed from the latest re-read container, so contributions removed by an
			// earlier participant are not offered again.
			final IBuildResultContribution[] contributionsOfInterest = getContributionsOfInterest(buildResultContributions,
					deleteParticipant);

			try {
				if (contributionsOfInterest.length > 0) {
					/*
					 * Delete the participant specific contributions if the delete participant
					 * returns with no error. If successful, update the contributions and then
					 * re-read the buildResultContribution that will be used in the outer method to
					 * delete the contributions structure if there are no more of interest for and
					 * remaining participants
					 */
					buildResultContributions = deleteParticipantContributions(
							buildResultContributions, deleteParticipant, contributionsOfInterest);
				}
			} catch (Exception exception) {
				// The failure does not stop the remaining participants. buildResultContributions
				// keeps its last saved state, so later participants still see the unremoved
				// contributions.
				wasPruned = false;
				String message = NLS.bind(Messages
						.getServerString("BuildResultContributionsPruner.2"), //$NON-NLS-1$
						buildResultContributions.getItemId().getUuidValue(),
						deleteParticipant.getId());
				fOriginatingService.getLog().error(message, exception);
			}
		}

		return wasPruned;
	}

	/**
	 * Deletes the participant specific contributions from the build result.
	 * If successful, the contributions are updated and reflect the remaining
	 * contributions.  For example, if <code>B1</code> references <code>[C1, C2]</code>
	 * and <code>C1</code> is of interest for the participant, then after the
	 * participant completes successfully, <code>C1</code> is removed from the
	 * contributions list so that <code>B1</code> references <code>[C2]</code>.
	 *
	 * @param buildResultContributions
	 *            a non-null instance
	 * @param deleteParticipant
	 *            a non-null instance
	 * @param contributionsOfInterest
	 *            a non-null, non-empty instance
	 * @return the updated {@link BuildResultContributions} instance
	 * @throws TeamRepositoryException
	 */
	@SuppressWarnings("unchecked")
	protected BuildResultContributions deleteParticipantContributions(
			final BuildResultContributions buildResultContributions,
			final IBuildResultDeleteParticipant deleteParticipant,
			final IBuildResultContribution[] contributionsOfInterest)
			throws TeamRepositoryException {

		// The participant delete, the removal of its contributions, the save and the re-fetch all
		// run in one transaction body. The returned container replaces the caller's copy.
		return fOriginatingService.runAsRetryable(new ITeamBuildRunnable<BuildResultContributions>() {
			public BuildResultContributions run() throws TeamRepositoryException {
				return (BuildResultContributions) fOriginatingService.runInTransaction(false,
						new ITransactionRunnable<BuildResultContributions>() {
							// The participant runs first. If it throws, nothing is removed or
							// saved in this body.
							public BuildResultContributions run()
									throws TeamRepositoryException {
								/*
								 * First let the participant delete its contributions of interest.
								 */
								deleteParticipant.delete(contributionsOfInterest);
								/*
								 * After a successful call to the participant, remove the contributions from
								 * contributions structure so that the build result does not hold onto a
								 * handle corresponding to contribution that no longer exists.
								 */
								BuildResultContributions workingContributions = (BuildResultContributions) buildResultContributions.getWorkingCopy();
								for (int i=0; i<contributionsOfInterest.length; i++) {
									ItemHelper.removeHelper(
											workingContributions.getContributions(),
											(BuildResultContribution)contributionsOfInterest[i]);	
								}
								// update the structure to remove the references and then re-read the contribution so that subsequent participants
								// have an updated version to work with
								getService(IRepositoryItemService.class).saveItemInTxn(workingContributions);							
								// The container is re-read after the save, so the next participant
								// works on the updated contribution list.
								return (BuildResultContributions) getService(
										IRepositoryItemService.class)
										.fetchItem(
												buildResultContributions,
												IBuildResultContributions.PROPERTIES_COMPLETE);
							}
						});
			}
		});
	}

	protected IBuildResultContribution[] getContributionsOfInterest(BuildResultContributions buildResultContributions,
			IBuildResultDeleteParticipant deleteParticipant) {
		LinkedList<IBuildResultContribution> contributionsOfInterest = new LinkedList<IBuildResultContribution>();
		String[] contributionTypeIdsOfInterest = deleteParticipant.getContributionTypeIdsOfInterest();
		// A participant returning null type ids gets an empty array and is not called.
		if (contributionTypeIdsOfInterest != null) {
			List<BuildResultContribution> contributions = buildResultContributions.getContributions();
			for (IBuildResultContribution contribution : contributions) {
				for (int i=0; i<contributionTypeIdsOfInterest.length; i++) {
					// The break adds each contribution at most once, even when a type id is listed
					// twice; for example, ids [A, A] and one type A contribution give one entry. A
					// contribution with a null type id never matches.
					if (contributionTypeIdsOfInterest[i].equals(contribution.getExtendedContributionTypeId())) {
						contributionsOfInterest.add(contribution);
						break;
					}
				}
			}
		}
		// This returns an empty array when nothing matches, never null.
		return contributionsOfInterest.toArray(new IBuildResultContribution[contributionsOfInterest.size()]);		
	}

	/**
	 * This method fetches the specified {@link IBuildResultContributions} item
	 * 
	 * @param itemHandle
	 *            a non-null instance
	 * 
	 * @return the {@link IBuildResultContributions} instance or
	 *         <code>null</code> if the item does not exist more
	 * 
	 * @throws TeamRepositoryException
	 */
	protected BuildResultContributions getBuildResultContibutions(IItemHandle itemHandle)
			throws TeamRepositoryException {
		IRepositoryItemService service = getService(IRepositoryItemService.class);
		BuildResultContributions contributions = null;
		try {
			// A container removed after the query yields null, which
			// deleteBuildResultContributions counts as pruned.
			contributions = (BuildResultContributions) service
					.fetchItem(
							itemHandle,
							IBuildResultContributions.PROPERTIES_COMPLETE);
		} catch (ItemNotFoundException e) {
		}

		return contributions;
	}

	/**
	 * This method gets and returns all deleted
	 * {@link IBuildResultContributions} item handles.
	 * 
	 * @return a {@link LinkedList} of deleted
	 *         {@link IBuildResultContributions} item handles with size no more
	 *         than {@link #fMaxContributionsToDeleteInOnePrune}
	 * 
	 * @throws TeamRepositoryException
	 */
	@SuppressWarnings("unchecked")
	protected LinkedList<IItemHandle> getDeleteBuildResultContributionHandles()
			throws TeamRepositoryException {
		BaseBuildResultContributionsQueryModel.BuildResultContributionsQueryModel buildResultContributionsModel = BaseBuildResultContributionsQueryModel.BuildResultContributionsQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY
				.newInstance(buildResultContributionsModel);
		// Only containers whose deleted flag is true match. The contributions they still hold are
		// handed to participants before the container goes.
		query.filter(buildResultContributionsModel.deleted()._isTrue());

		query.setResultLimit(fMaxContributionsToDeleteInOnePrune);

		IItemQueryResult queryResult = getService(IServerQueryService.class)
				.uncommittedQueryItems(query, IServerQueryService.EMPTY_PARAMETERS);
		return new LinkedList(queryResult.toList());
	}

	/**
	 * This method gets a service of the specified type
	 * 
	 * @param <T>
	 *            the type of the service
	 * @param clazz
	 *            the service {@link Class}
	 * @return the service
	 */
	@SuppressWarnings("unchecked")
	private <T> T getService(Class<T> clazz) {
		return (T) fOriginatingService.getService(clazz);
	}

}
