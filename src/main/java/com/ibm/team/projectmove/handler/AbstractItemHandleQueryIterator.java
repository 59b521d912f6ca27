package com.ibm.team.projectmove.handler;

import com.ibm.team.projectmove.internal.handler.RepositoryIterator;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper iterator used to obtain {@link IItemHandle IItemHandles} from the repository by querying, one item type after
 * the other, for use by an
 * {@link com.ibm.team.projectmove.internal.handler.IProjectMoveSourceHandler IProjectMoveSourceHandler}.<br>
 * Public and protected item types are queried; application-managed and internal item types yield nothing unless a
 * sub-class overrides the corresponding fetch method.
 * 
 * @param <T>
 *            The object type returned by the iterator.
 */
public abstract class AbstractItemHandleQueryIterator<T> implements RepositoryIterator<T> {

	// the query service
	protected IServerQueryService queryService;
	// the list of available item types to consider when searching
	protected List<IItemType> itemTypes;
	// the list of the project areas to be moved
	protected List<IItemHandle> projectAreasToMove;
	// the item query result obtained via the server query API
	protected IItemQueryResult queryResult;
	// the current item type processed
	protected IItemType currentItemType;
	// the number of item types processed
	private int numberOfItemTypesProcessed;

	/**
	 * Constructor.
	 * 
	 * @param queryService
	 *            The query service to use to run queries against the repository.
	 * @param itemTypes
	 *            The list of item types to query for.
	 * @param projectAreasMoved
	 *            The list of project areas being moved.
	 */
	public AbstractItemHandleQueryIterator(IServerQueryService queryService, List<IItemType> itemTypes, List<IItemHandle> projectAreasMoved) {
		this.queryService = queryService;
		this.itemTypes = itemTypes;
		this.projectAreasToMove = projectAreasMoved;
	}

	/**
	 * @return The list of the project areas to be moved.
	 */
	protected final List<IItemHandle> getProjectAreasToMove() {
		return this.projectAreasToMove;
	}

	/**
	 * @return The list of available item types.
	 */
	protected final List<IItemType> getAllItemTypes() {
		return this.itemTypes;
	}

	/**
	 * @return The query service.
	 */
	protected final IServerQueryService getQueryService() {
		return this.queryService;
	}

	/**
	 * @return the current item type processed
	 */
	protected IItemType getCurrentTypeProcessed() {
		return this.currentItemType;
	}

	/**
	 * Fetches next chunk of <code>ItemHandle</code> objects depending on the type of the item type passed in as parameter.
	 * 
	 * @param itemType
	 *            The type of the item.
	 * 
	 * @throws TeamRepositoryException
	 *             Thrown if any error occurred during queries.
	 */
	protected void fetchItemsForType(IItemType itemType) throws TeamRepositoryException {
		// public type
		if (itemType.isPublic()) {
			// The flags are checked in order: public, protected, application-managed, internal.
			// The first match wins, and a type with none of them set fetches nothing.
			fetchItemsForPublicType(itemType);
			return;
		}

		// protected type
		if (itemType.isProtected()) {
			fetchItemsForProtectedType(itemType);
			return;
		}

		// application managed type
		if (itemType.isApplicationManaged()) {
			fetchItemsForApplicationManagedType(itemType);
			return;
		}

		// internal type
		if (itemType.isInternal()) {
			fetchItemsForInternalType(itemType);
			return;
		}
	}

	/**
	 * Public types are queried in full, with no project-area filter, so every item of the type
	 * counts as a candidate. The empty UUID array passes no extra context ids.
	 */
	protected void fetchItemsForPublicType(IItemType itemType) throws TeamRepositoryException {
		IItemQuery itemQuery = createAllItemsOfTypeQuery(itemType);
		// query the repository
		queryResult = queryService.queryItemsInContext(itemQuery, IQueryService.EMPTY_PARAMETERS, new UUID[0]);
	}

	protected void fetchItemsForProtectedType(IItemType itemType) throws TeamRepositoryException {
		IDynamicItemQueryModel queryModel = itemType.getQueryModel();

		// the context field in the query model
		IUUIDField contentIdField = (IUUIDField) queryModel.getField("contextId");

		// create the query filtering on the project areas being moved
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		// Collects one id per moved project area, so the filter matches items whose contextId
		// equals any of them.
		List<UUID> contextIds = new ArrayList<UUID>(projectAreasToMove.size());
		for (IItemHandle projectArea : projectAreasToMove) {
			contextIds.add(projectArea.getItemId());
		}

		IPredicate predicate = contentIdField._in(contextIds.toArray(new UUID[contextIds.size()]));
		query.filter(predicate);

		// execute the query
		queryResult = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS);

	}

	protected IItemQuery createAllItemsOfTypeQuery(IItemType itemType) {
		IDynamicItemQueryModel queryModel = itemType.getQueryModel();
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		return query;
	}

	/**
	 * Leaves queryResult null, so processNextItemType sees no items and moves on to the next type.
	 */
	protected void fetchItemsForApplicationManagedType(IItemType itemType) throws TeamRepositoryException {
		// nothing to do on the source side for application owned types
	}

	protected void fetchItemsForInternalType(IItemType itemType) throws TeamRepositoryException {
		// nothing to do for internal types
	}

	/**
	 * Refreshes the list of items to move from the result of a query.
	 * 
	 * @throws TeamRepositoryException
	 *             Thrown if the list cannot be refreshed.
	 */
	protected void refreshItemsToMove() throws TeamRepositoryException {
		// Drains the current type's result before advancing. Once every type is exhausted,
		// processNextItemHandle is not called.
		if (hasMoreItemsInCurrentType()) {
			processNextItemHandle();
		} else {
			boolean hasElements = processNextItemType();
			if (hasElements) {
				processNextItemHandle();
			}
		}
	}

	/**
	 * Returns true only when a type with at least one item is found, and false once all types are
	 * consumed. Each consecutive empty type adds one level of recursion.
	 */
	protected boolean processNextItemType() throws TeamRepositoryException {
		if (numberOfItemTypesProcessed == itemTypes.size()) {
			return false;
		}

		// get to the next item type
		currentItemType = itemTypes.get(numberOfItemTypesProcessed);
		// The counter advances before the fetch, so a type whose fetch throws is not retried on
		// the next call.
		numberOfItemTypesProcessed++;
		// Clears the previous type's result, so a fetch that sets nothing cannot replay old items.
		queryResult = null;

		fetchItemsForType(currentItemType);
		if (!hasMoreItemsInCurrentType()) {
			return processNextItemType();
		}

		return true;
	}

	/**
	 * A null result (no query run for the type) counts as no items.
	 */
	protected boolean hasMoreItemsInCurrentType() throws TeamRepositoryException {
		// the query returned items
		if (queryResult != null) {
			if (queryResult.hasNext()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Called only when queryResult has a next element.
	 */
	protected abstract void processNextItemHandle() throws TeamRepositoryException;

}
