/*
 * Specialises the shared item handle query iterator for the repository source handler, which
 * builds it with the license and change event item types.
 */
package com.ibm.team.projectmove.internal.handler.impl;

import com.ibm.team.projectmove.handler.ItemHandleQueryIterator;
import com.ibm.team.projectmove.internal.handler.ItemHandleDTO;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.List;

/*
 * Item handle query iterator used by the repository source handler; it only delegates to the superclass.
 */
public class RepositoryItemHandleQueryIterator<T extends ItemHandleDTO> extends ItemHandleQueryIterator<T> {

	/**
	 * All four arguments go to the superclass constructor in the same order, with no checks made
	 * here.
	 */
	public RepositoryItemHandleQueryIterator(IServerQueryService queryService,
			IProjectMoveHelperService projectMoveHelperService, List<IItemType> itemTypes, List<IItemHandle> projectAreasToMove) {
		super(queryService, projectMoveHelperService, itemTypes, projectAreasToMove);
	}
	
	/**
	 * Overridden only to call the superclass, so items of a public type are fetched exactly as in
	 * ItemHandleQueryIterator.
	 */
	@Override
	protected void fetchItemsForPublicType(IItemType itemType) throws TeamRepositoryException {
		super.fetchItemsForPublicType(itemType);
	}
}
