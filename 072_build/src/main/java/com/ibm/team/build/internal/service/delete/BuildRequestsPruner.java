package com.ibm.team.build.internal.service.delete;

import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.query.BaseBuildRequestQueryModel;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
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
 * This class defines the behavior needed to prune
 * {@link IBuildRequest} objects that no longer have a build result.
 * 
 */
public class BuildRequestsPruner {

	/**
	 * The name of the property for overriding
	 * {@link #MAX_REQUESTS_TO_DELETE_IN_ONE_PRUNE}
	 */
	public static final String MAX_REQUESTS_TO_DELETE_IN_ONE_PRUNE_PROP_NAME = "BuildRequestsPruner.MaxNumberToDeletePerPrune"; //$NON-NLS-1$

	/**
	 * The default maximum number of requests that can be deleted in one pruning
	 * operation.
	 */
	public static final int MAX_REQUESTS_TO_DELETE_IN_ONE_PRUNE = 500;

	/**
	 * The maximum number of requests to delete in one prune operations
	 */
	private final int fMaxRequestsToDeleteInOnePrune;

	/**
	 * A reference back to the originating service instance
	 */
	private final InternalTeamBuildService fOriginatingService;

	/**
	 * Constructs a {@link BuildRequestsPruner} instance
	 * 
	 * @param originatingService
	 *            a non-null instance
	 * @param maxRequestsToDeleteInOnePrune
	 *            the maximum number of requests to delete in one operation,
	 *            must be greater than zero
	 * 
	 * @throws IllegalArgumentException
	 *             if parameter validation fails
	 */
	public BuildRequestsPruner(InternalTeamBuildService originatingService,
			int maxRequestsToDeleteInOnePrune) throws IllegalArgumentException {

		ValidationHelper.validateNotNull("originatingService", originatingService); //$NON-NLS-1$
		ValidationHelper.validateIsPositiveInteger(
				"maxRequestsToDeleteInOnePrune", maxRequestsToDeleteInOnePrune); //$NON-NLS-1$

		fOriginatingService = originatingService;
		fMaxRequestsToDeleteInOnePrune = maxRequestsToDeleteInOnePrune;
	}

	/**
	 * Performs pruning for one pass.
	 * 
	 * @return the number of build requests removed
	 */
	public int prune() {
		// The transaction check runs outside the try block, so anything it throws reaches the
		// caller instead of being logged below.
		fOriginatingService.checkValidTransaction(1);
		int numDeleted = 0;
		try {
			// This holds at most fMaxRequestsToDeleteInOnePrune build request handles. With the
			// default of 500, each pass tries up to 500 deletes.
			LinkedList<IItemHandle> contributionHandles = getBuildRequestHandles();
			for (IItemHandle itemHandle : contributionHandles) {
				/**
				 * Don't continue pruning if our task has been cancelled
				 */
				if (fOriginatingService.isPruningTaskCancelled()) {
					// This is caught by the outer catch, not the per-item one. The pass ends and
					// returns the number deleted so far.
					throw new OperationCanceledException();
				}
				try {
					if (deleteBuildRequest(itemHandle)) {
						numDeleted++;
					}
				} catch (Exception exception) {
					// One failing request is logged with its UUID and the loop continues. That
					// request is not counted.
					String message = NLS.bind(Messages
							.getServerString("BuildRequestsPruner.0"), //$NON-NLS-1$
							itemHandle.getItemId().getUuidValue());
					fOriginatingService.getLog().error(message, exception);
				}
			}
		} catch (Exception exception) {
			// Query failures and cancellation are logged here, not rethrown. The count of
			// completed deletes is still returned.
			fOriginatingService.getLog().error(
					Messages.getServerString("BuildRequestsPruner.1"), //$NON-NLS-1$
					exception);
		}

		return numDeleted;
	}

	/**
	 * 
	 * @param itemHandle
	 * @return <code>true</code> if the build request was successfully
	 *         deleted; otherwise <code>false</code>
	 * @throws TeamRepositoryException
	 */
	private boolean deleteBuildRequest(final IItemHandle itemHandle)
			throws TeamRepositoryException {
		// Only the build result property is fetched. That is all the existence check below needs
		// before the item is deleted.
		final IBuildRequest buildRequest = getBuildRequest(itemHandle);

		if (buildRequest != null) {
			/**
			 * Ensure that there is no build result referencing this request any
			 * more.
			 */
			if (!exists(buildRequest.getBuildResult())) {
				// The query already picked requests with no build result. This re-check at delete
				// time skips a request whose result reference now resolves to an existing item.
				fOriginatingService.runAsRetryable(new ITeamBuildRunnable() {
					public Object run() throws TeamRepositoryException {
						return fOriginatingService
								.runInTransaction(false,
										new ITransactionRunnable() {
											public Object run()
													throws TeamRepositoryException {
												// The item delete and the secret removal run in the
												// same transaction body, so both come from one call.
												// The request item is deleted first.
												getService(IRepositoryItemService.class)
														.deleteItemInTxn(buildRequest);
												getService(
														IInternalTeamBuildService.class)
														.deleteSecrets(buildRequest);
												return null;
											}
										});
					}
				});
				// True means the transaction completed. Exceptions propagate to prune and leave
				// the request uncounted.
				return true;
			}
		}

		return false;
	}

	/**
	 * This method fetches the specified {@link IBuildRequest} item but only
	 * fetches the {@link IBuildRequest#PROPERTY_BUILD_RESULT} property
	 * 
	 * @param itemHandle
	 *            a non-null instance
	 * 
	 * @return the {@link IBuildRequest} instance or <code>null</code> if the
	 *         item does not exist more
	 * 
	 * @throws TeamRepositoryException
	 */
	protected IBuildRequest getBuildRequest(IItemHandle itemHandle)
			throws TeamRepositoryException {
		IRepositoryItemService service = getService(IRepositoryItemService.class);
		IBuildRequest buildRequest = null;
		try {
			// A request removed after the query yields null here, and deleteBuildRequest then
			// returns false.
			buildRequest = (IBuildRequest) service
					.fetchItem(itemHandle,
							new String[] { IBuildRequest.PROPERTY_BUILD_RESULT });
		} catch (ItemNotFoundException e) {
		}

		return buildRequest;
	}

	/**
	 * This method gets and returns the {@link IBuildRequest} item handles
	 * where the build result is missing. <br>
	 * <br>
	 * The handles are filtered using the
	 * {@link BaseBuildRequestQueryModel#buildResult()}.<br>
	 * <br>
	 * The maximum size of the returned list is
	 * {@link #fMaxRequestsToDeleteInOnePrune}
	 * 
	 * @return a {@link LinkedList} of {@link IBuildRequest} item
	 *         handles
	 * 
	 * @throws TeamRepositoryException
	 */
	@SuppressWarnings("unchecked")
	protected LinkedList<IItemHandle> getBuildRequestHandles()
			throws TeamRepositoryException {
		BaseBuildRequestQueryModel.BuildRequestQueryModel buildRequestQueryModel = BaseBuildRequestQueryModel.BuildRequestQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY
				.newInstance(buildRequestQueryModel);
		// This selects requests whose build result reference is missing, capped by the result
		// limit set next.
		query.filter(buildRequestQueryModel.buildResult()._isMissing());
		query.setResultLimit(fMaxRequestsToDeleteInOnePrune);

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
