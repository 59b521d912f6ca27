package com.ibm.team.interop.service.projectmove;

import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.projectmove.handler.ItemHandleQueryIterator;
import com.ibm.team.projectmove.internal.handler.ItemHandleDTO;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.List;

/**
 * FullHistoryQueryIterator.  See superclass for documentation.
 * External repository connections are fetched as all items of their type,
 * not only those of the project areas being moved; all other types are
 * handled by the superclass.
 */
public class FullHistoryQueryIterator<T extends ItemHandleDTO> extends ItemHandleQueryIterator<T> {

	/**
	 * Constructor
	 * @param queryService
	 * @param projectMoveHelperService
	 * @param itemTypes
	 * @param projectAreasToMove
	 */
	public FullHistoryQueryIterator(IServerQueryService queryService, IProjectMoveHelperService projectMoveHelperService,
			List<IItemType> itemTypes, List<IItemHandle> projectAreasToMove)
	{
		super(queryService, projectMoveHelperService, itemTypes, projectAreasToMove);
		return;
	}

	/**
	 * Query the items of the given type.  External repository connections are queried
	 * without restriction to the project areas; other types use the superclass query.
	 * @param itemType The type of items to fetch.
	 * @throws  com.ibm.team.repository.common.TeamRepositoryException
	 */
	@Override
	protected void fetchItemsForProtectedType(IItemType itemType) throws TeamRepositoryException {
		// Connections are not scoped to a project area, so every item of that type is fetched. All
		// other types keep the superclass's project-area filtering.
		if (itemType.equals(IExternalRepositoryConnection.ITEM_TYPE)) {
			IItemQuery itemQuery = createAllItemsOfTypeQuery(itemType);
			// Runs with no query parameters and an empty context array. The result goes into the
			// inherited queryResult field, which the iteration reads.
			queryResult = queryService.queryItemsInContext(itemQuery, IQueryService.EMPTY_PARAMETERS, new UUID[0]);
		} else {
			super.fetchItemsForProtectedType(itemType);
		}
	}

}
