package com.ibm.team.enterprise.internal.process;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.List;

public class Util {


	/**
	 * Fetches the work items.
	 * 
	 * @param inputHandles
	 *            the input handles
	 * @param service
	 *            the repository service to use
	 * @return the fetched work items
	 * @throws TeamRepositoryException
	 *             the team repository exception
	 */
	public static IWorkItem[] fetchWorkItems(IWorkItemHandle[] inputHandles, IRepositoryItemService service)
			throws TeamRepositoryException {

		// Results keep the order returned by fetchItems. Every fetched item is cast to IWorkItem,
		// so a handle to any other item type throws ClassCastException.
		List<IWorkItem> workItems = new ArrayList<IWorkItem>(inputHandles.length);
		// The cast to IItemHandle[] relies on array covariance and passes the same array.
		IItem[] items = service.fetchItems((IItemHandle[]) inputHandles, IRepositoryItemService.COMPLETE);
		for (IItem item : items) {
			workItems.add((IWorkItem) item);
		}
		return workItems.toArray(new IWorkItem[workItems.size()]);
	}

}
