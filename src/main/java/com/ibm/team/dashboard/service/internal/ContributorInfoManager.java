/*
 * Static helpers that find, create, update and delete per-contributor dashboard info items, each
 * taking an AbstractService from which it obtains the repository item and query services.
 * Deletions query the info items of one dashboard, optionally narrowed to given viewlet ids, and
 * walk the results page by page, 512 handles at a time. Updates follow a fetch, modify and save
 * cycle that is retried up to RETRY_MAX times when the save reports stale data.
 * saveDashboardContributorInfo relies on getDashboardContributorInfo to find or create the
 * caller's item before applying the JSON content to it.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.common.internal.Constants;
import com.ibm.team.dashboard.common.internal.DashboardContributorInfo;
import com.ibm.team.dashboard.common.internal.DashboardHandle;
import com.ibm.team.dashboard.common.internal.DashboardPackage;
import com.ibm.team.dashboard.common.internal.ViewletContributorInfo;
import com.ibm.team.dashboard.common.internal.query.BaseDashboardContributorInfoQueryModel;
import com.ibm.team.dashboard.service.internal.json.DashboardContributorInfoReader;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;

/**
 * The ContributorInfoManager is internal helper class and not part of the API. Clients must not use/override this class.
 *
 */
public class ContributorInfoManager {

	/**
	 * Upper bound on fetch-modify-save attempts; after 10 StaleDataException failures the retry
	 * loops stop silently without throwing.
	 */
	private static final int RETRY_MAX = 10;

	/**
	 * Deletes every info item tied to the dashboard, for all contributors, not only the
	 * authenticated one.
	 */
	public static final void deleteDashboardInfo(DashboardHandle dashboardHandle,
			AbstractService service) throws TeamRepositoryException {
		
		IRepositoryItemService itemService = (IRepositoryItemService)service.getService(IRepositoryItemService.class);
		IQueryService queryService = (IQueryService)service.getService(IQueryService.class);
		
		IItemQuery query;
		IItemQueryPage page;
		
		BaseDashboardContributorInfoQueryModel.DashboardContributorInfoQueryModel QUERY_MODEL = BaseDashboardContributorInfoQueryModel.DashboardContributorInfoQueryModel.ROOT;
		
		query = (IItemQuery)IItemQuery.FACTORY.newInstance(QUERY_MODEL);
		query.filter(QUERY_MODEL.dashboard()._eq(dashboardHandle));
		// distinct() keeps each matching handle to a single entry in the result, which is
		// requested in pages of 512.
		page = queryService.queryItems((IItemQuery)query.distinct(), IQueryService.EMPTY_PARAMETERS, 512);
		while (true) {
			for (Iterator<IItemHandle> iter = page.getItemHandles().iterator(); iter
					.hasNext();) {
				try {
					// An item already removed by a concurrent request is ignored so the remaining
					// deletions still run.
					itemService.deleteItem(iter.next());
				} catch (ItemNotFoundException e) {
					// already deleted ... no problem here
				}
			}
			// fetchPage continues the same result from its token and next start position; the loop
			// ends once no further page exists.
			if (page.hasNext()) {
				page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page
						.getNextStartPosition(), 512);
			} else {
				break;
			}
		}
	}

	/**
	 * Converts the string item id into a dashboard handle and delegates to the handle-based
	 * overload.
	 */
	public static final void deleteDashboardInfo(String dashboardItemId, AbstractService service)
			throws TeamRepositoryException {
		DashboardHandle dashboardHandle = (DashboardHandle) Constants.ITEM_TYPE_DASHBOARD
				.createItemHandle(UUID.valueOf(dashboardItemId), null);
		deleteDashboardInfo(dashboardHandle, service);
	}

	/**
	 * Strips the listed viewlet entries from each matching info item, deleting the item outright
	 * when no viewlet entries remain.
	 */
	public static final void deleteViewletInfo(String dashboardItemId, Set<String> viewletIds,
			AbstractService service) throws TeamRepositoryException {
		
		IRepositoryItemService itemService = (IRepositoryItemService)service.getService(IRepositoryItemService.class);
		IQueryService queryService = (IQueryService)service.getService(IQueryService.class);
		
		BaseDashboardContributorInfoQueryModel.DashboardContributorInfoQueryModel QUERY_MODEL = BaseDashboardContributorInfoQueryModel.DashboardContributorInfoQueryModel.ROOT;
		
		// first query
		IItemQuery query;
		IItemQueryPage page;
		
		DashboardHandle dashboardHandle = (DashboardHandle) Constants.ITEM_TYPE_DASHBOARD
				.createItemHandle(UUID.valueOf(dashboardItemId), null);

		query = (IItemQuery) IItemQuery.FACTORY.newInstance(QUERY_MODEL);
		// Narrows the query to info items whose viewlet info carries one of the given viewlet ids,
		// combined with the dashboard match below.
		IPredicate predicate = QUERY_MODEL.viewletInfo().viewletId()._in(
				viewletIds.toArray(new String[viewletIds.size()]));
		query.filter(QUERY_MODEL.dashboard()._eq(dashboardHandle)._and(predicate));

		page = queryService.queryItems((IItemQuery) query.distinct(),
				IQueryService.EMPTY_PARAMETERS, 512);
		
		// iterate over query pages
		while (true) {
			// iterate over items of page
			for (Iterator<IItemHandle> iter = page.getItemHandles().iterator(); iter
					.hasNext();) {
				IItemHandle itemHandle = iter.next();

				// save operation
				for (int i = 0; i < RETRY_MAX; i++) {
					// The fetch sits inside the retry loop so each attempt works on the latest
					// stored state; a StaleDataException means another save landed in between, so
					// the item is refetched and the edit reapplied.
					try {
						// fetch
						DashboardContributorInfo dashboardInfo = (DashboardContributorInfo) itemService
								.fetchItem(itemHandle, IRepositoryItemService.COMPLETE).getWorkingCopy();

						// modify
						for (ListIterator<ViewletContributorInfo> iter2 = dashboardInfo.getViewletInfo()
								.listIterator(); iter2.hasNext();) {
							ViewletContributorInfo viewletInfo = iter2.next();
							if (viewletIds.contains(viewletInfo.getViewletId())) {
								// ListIterator.remove edits the working copy's list in place
								// during iteration without a ConcurrentModificationException.
								iter2.remove();
							}
						}
						// Example: an item with viewlets a and b and viewletIds {a, b} ends up
						// empty and is deleted; with viewletIds {a} it is saved keeping only b.
						if (dashboardInfo.getViewletInfo().isEmpty()) {
							itemService.deleteItem(dashboardInfo);
						} else {
							itemService.saveItem(dashboardInfo);
						}
						//save op succeeded
						break;
					} catch (ItemNotFoundException e) {
						//already deleted
						break;
					} catch (StaleDataException e) {
						//update failed
					}
				}
			}
			
			if (page.hasNext()) {
				page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page
						.getNextStartPosition(), 512);
			} else {
				break;
			}
		}
	}

	/**
	 * Looks up the authenticated contributor's info item for the dashboard; when none is found it
	 * returns a new, unsaved item if create is true, otherwise null.
	 */
	public static final DashboardContributorInfo getDashboardContributorInfo(String dashboardItemId,
			boolean create, AbstractService service) throws TeamRepositoryException {
		
		IRepositoryItemService itemService = (IRepositoryItemService)service.getService(IRepositoryItemService.class);
		IContributorHandle contributorHandle = service.getAuthenticatedContributor();
		DashboardHandle dashboardHandle = (DashboardHandle) Constants.ITEM_TYPE_DASHBOARD
				.createItemHandle(UUID.valueOf(dashboardItemId), null);

		BaseDashboardContributorInfoQueryModel.DashboardContributorInfoQueryModel QUERY_MODEL = BaseDashboardContributorInfoQueryModel.DashboardContributorInfoQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(QUERY_MODEL);
		query.filter(QUERY_MODEL.contributor()._eq(contributorHandle)._and(QUERY_MODEL.dashboard()._eq(dashboardHandle)));

		IQueryService queryService = (IQueryService)service.getService(IQueryService.class);
		// Page size 1 suffices because only the first handle is used.
		IItemQueryPage page = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 1);

		if (page.getSize() > 0) {
			try {
				// The fetched item is not a working copy, so callers must call getWorkingCopy
				// before changing it; if the item vanished, control falls through to the
				// create-or-null branch.
				return (DashboardContributorInfo) itemService.fetchItem(
						(IItemHandle)page.getItemHandles().get(0), IRepositoryItemService.COMPLETE);
			} catch (ItemNotFoundException e) {
				// should not happen
			}
		}

		if (create) {
			DashboardContributorInfo info = (DashboardContributorInfo) Constants.ITEM_TYPE_DASHBOARD_CONTRIBUTOR_INFO.createItem();
			// The context id is the contributor's own item id.
			info.setContextId(contributorHandle.getItemId());
			info.setContributor(contributorHandle);
			info.setDashboard(dashboardHandle);
			return info;
		} else {
			return null;
		}
	}

	/**
	 * Parses the JSON, resolves the dashboard it references, and stores the content in the
	 * caller's info item; when the dashboard does not exist nothing is saved and no error is
	 * raised.
	 */
	public static final void saveDashboardContributorInfo(String json, AbstractService service) throws TeamRepositoryException,
			IOException, IllegalArgumentException {

		IRepositoryItemService itemService = (IRepositoryItemService)service.getService(IRepositoryItemService.class);
		
		JSONObject obj = JSONObject.parse(new StringReader(json));
		
		DashboardContributorInfoReader reader = new DashboardContributorInfoReader();
		IItemHandle dashboardHandle = reader.readReference(obj, DashboardPackage.eINSTANCE
				.getDashboardContributorInfo_Dashboard().getName(),
				Constants.ITEM_TYPE_DASHBOARD, null, true);

		if (itemService.itemExists(dashboardHandle)) {
			String dashboardItemId = dashboardHandle.getItemId().getUuidValue();
			for (int i = 0; i < RETRY_MAX; i++) {
				// fetch
				DashboardContributorInfo info = (DashboardContributorInfo) getDashboardContributorInfo(
						dashboardItemId, true, service).getWorkingCopy();
				// modify
				reader.readDashboardContributorInfo(obj, info);
				try {
					// ItemNotFoundException is retried like stale data: the next attempt looks the
					// item up again and creates a fresh one if it is gone, with the JSON reapplied
					// each time.
					itemService.saveItem(info);
					//save op succeeded
					return;
				} catch (ItemNotFoundException e) {
				} catch (StaleDataException e) {
					//update failed
				}
			}
		}
	}

}
