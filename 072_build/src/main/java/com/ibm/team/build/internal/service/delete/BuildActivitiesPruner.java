package com.ibm.team.build.internal.service.delete;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.IBuildActivities;
import com.ibm.team.build.internal.common.model.query.BaseBuildActivitiesQueryModel;
import com.ibm.team.build.internal.service.ITeamBuildRunnable;
import com.ibm.team.build.internal.service.InternalTeamBuildService;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;

import java.util.LinkedList;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.osgi.util.NLS;

/**
 * This class defines the behavior needed to prune deleted
 * {@link IBuildActivities} objects.
 * 
 */
public class BuildActivitiesPruner {

	/**
	 * The name of the property for overriding
	 * {@link #MAX_ACTIVITIES_TO_DELETE_IN_ONE_PRUNE}
	 */
	public static final String MAX_ACTIVITIES_TO_DELETE_IN_ONE_PRUNE_PROP_NAME = "BuildActivitiesPruner.MaxNumberToDeletePerPrune"; //$NON-NLS-1$

	/**
	 * The default maximum number build activities to prune in one pruning
	 * operation.
	 */
	public static final int MAX_ACTIVITIES_TO_DELETE_IN_ONE_PRUNE = 500;

	/**
	 * The maximum number of build activities to delete in one prune operations
	 */
	private final int fMaxActivitiesToDeleteInOnePrune;

	/**
	 * A reference back to the originating service instance
	 */
	private final InternalTeamBuildService fOriginatingService;

	/**
	 * Constructs a {@link BuildActivitiesPruner} instance
	 * 
	 * @param originatingService
	 *            a non-null instance
	 * @param maxActivitiesToDeleteInOnePrune
	 *            the maximum number of activities to delete in one operation,
	 *            must be greater than zero
	 * 
	 * @throws IllegalArgumentException
	 *             if parameter validation fails
	 */
	public BuildActivitiesPruner(InternalTeamBuildService originatingService,
			int maxActivitiesToDeleteInOnePrune) throws IllegalArgumentException {

		ValidationHelper.validateNotNull("originatingService", originatingService); //$NON-NLS-1$
		ValidationHelper.validateIsPositiveInteger(
				"maxActivitiesToDeleteInOnePrune", maxActivitiesToDeleteInOnePrune); //$NON-NLS-1$

		fOriginatingService = originatingService;
		fMaxActivitiesToDeleteInOnePrune = maxActivitiesToDeleteInOnePrune;
	}

	/**
	 * Performs pruning for one pass.
	 * 
	 * @return the number of deleted activities
	 */
	public int prune() {
		// The transaction check runs outside the try block, so anything it throws reaches the
		// caller instead of being logged and swallowed below.
		fOriginatingService.checkValidTransaction(1);
		int numDeleted = 0;
		try {
			// At most fMaxActivitiesToDeleteInOnePrune handles come back per pass. With the
			// default of 500, a backlog of 1200 deleted items takes three passes.
			LinkedList<IItemHandle> buildActivitiesHandles = getBuildActivitiesHandles();
			for (IItemHandle itemHandle : buildActivitiesHandles) {
				/**
				 * Don't continue pruning if our task has been cancelled
				 */
				if (fOriginatingService.isPruningTaskCancelled()) {
					// This is thrown inside the outer try, so the outer catch logs it and prune
					// still returns the count deleted so far. Cancellation never reaches the
					// caller.
					throw new OperationCanceledException();
				}
				try {
					if (deleteBuildActivitiesItem(itemHandle)) {
						numDeleted++;
					}
				} catch (Exception exception) {
					// A failure on one item is logged with its UUID and the loop moves on. The
					// item is not counted and still matches the query on a later pass.
					String message = NLS.bind(Messages
							.getServerString("BuildActivitiesPruner.0"), //$NON-NLS-1$
							itemHandle.getItemId().getUuidValue());
					fOriginatingService.getLog().error(message, exception);
				}
			}
		} catch (Exception exception) {
			// Query failures and cancellation end the pass here. Items already deleted stay
			// deleted and are counted.
			fOriginatingService.getLog().error(
					Messages.getServerString("BuildActivitiesPruner.1"), //$NON-NLS-1$
					exception);
		}

		return numDeleted;
	}

	/**
	 * 
	 * @param itemHandle
	 * @return <code>true</code> if the build activities item was successfully
	 *         deleted; otherwise <code>false</code>
	 * @throws TeamRepositoryException
	 */
	private boolean deleteBuildActivitiesItem(final IItemHandle itemHandle)
			throws TeamRepositoryException {
		// This is null when the item vanished after the query. The method then returns false and
		// the item is not counted.
		final IBuildActivities buildActivities = getBuildActivitiesItem(itemHandle);
		if (buildActivities != null) {
			/**
			 * Ensure that the build result no longer references the activities
			 */
			if (!exists(buildActivities.getBuildResult())) {
				// The item is deleted only once its build result no longer exists. Otherwise it is
				// skipped and stays deleted-flagged for a later pass.
				fOriginatingService.runAsRetryable(new ITeamBuildRunnable() {
					public Object run() throws TeamRepositoryException {
						return fOriginatingService
								.runInTransaction(false,
										new ITransactionRunnable() {
											public Object run()
													throws TeamRepositoryException {
												getService(IRepositoryItemService.class)
														.deleteItemInTxn(buildActivities);
												return null;
											}
										});
					}
				});
				// True only means the transaction ran without throwing. Exceptions from it
				// propagate to prune, which logs them.
				return true;
			}
		}

		return false;
	}

	/**
	 * This method fetches the specified {@link IBuildActivities} item
	 * 
	 * @param itemHandle
	 *            a non-null instance
	 * 
	 * @return the {@link IBuildActivities} instance or <code>null</code> if the
	 *         item does not exist more
	 * 
	 * @throws TeamRepositoryException
	 */
	protected IBuildActivities getBuildActivitiesItem(IItemHandle itemHandle)
			throws TeamRepositoryException {
		IRepositoryItemService service = getService(IRepositoryItemService.class);
		IBuildActivities buildActivities = null;
		try {
			// An item removed between the query and this fetch yields null instead of an
			// exception.
			buildActivities = (IBuildActivities) service.fetchItem(itemHandle,
					IBuildActivities.PROPERTIES_COMPLETE);
		} catch (ItemNotFoundException e) {
		}

		return buildActivities;
	}

	/**
	 * This method gets and returns all deleted build activities item handles
	 * 
	 * @return a {@link LinkedList} of deleted {@link IBuildActivities} item
	 *         handles with size no more than
	 *         {@link #fMaxActivitiesToDeleteInOnePrune}
	 * 
	 * @throws TeamRepositoryException
	 */
	@SuppressWarnings("unchecked")
	protected LinkedList<IItemHandle> getBuildActivitiesHandles()
			throws TeamRepositoryException {
		BaseBuildActivitiesQueryModel.BuildActivitiesQueryModel buildActivitiesQueryModel = BaseBuildActivitiesQueryModel.BuildActivitiesQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY
				.newInstance(buildActivitiesQueryModel);
		query.filter(buildActivitiesQueryModel.deleted()._isTrue());

		// This caps one pass so that a large backlog is spread over several calls.
		query.setResultLimit(fMaxActivitiesToDeleteInOnePrune);

		IItemQueryResult queryResult = getService(IServerQueryService.class)
				.uncommittedQueryItems(query, IServerQueryService.EMPTY_PARAMETERS);
		// The raw LinkedList copy is why the method suppresses unchecked warnings.
		return new LinkedList(queryResult.toList());
	}

	private boolean exists(IItemHandle itemHandle) throws TeamRepositoryException {
		return getService(IRepositoryItemService.class).itemExists(itemHandle);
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
