package com.ibm.team.workitem.web.cache.internal;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.app.viewHistory;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;

/**
 * A helper class for the Cache.
 */
public class CacheUtil extends DojoObject
{
	/**
	 * Call the workbench method to fire an event about the page no longer match what is on the server.
	 */
	static public void setPageDirty()
	{
		// Checks that the PlatformUI module is loaded before touching the class, so pages without
		// a workbench return quietly.
		if (dojo.getObject("net.galbenia.ajax.ui.PlatformUI") == null)
			return;
		if (PlatformUI.getWorkbench() == null)
			return;
		// Dirty means any changed or new work item or query exists; the flag is recomputed from
		// the cache on each call.
		boolean isChanged = getIsPageDirty();
		// Ask the PlatformUI to set the dirty state.
		PlatformUI.getWorkbench().setPageDirty("com.ibm.team.workitem", isChanged);
	}

	/**
	 * Returns whether the cache holds changed or new work items or queries.
	 */
	public static boolean getIsPageDirty()
	{
		// Checks stop at the first non-empty list: changed work items, new work items, changed
		// queries, then new queries.
		WorkItemProxyClient[] items = CacheUtil.getChangedWorkItemArray(null);
		if (items.length > 0)
			return true;
		else
		{
			items = CacheUtil.getNewWorkItemArray(null);
			if (items.length > 0)
				return true;
		}
 		QueryProxy[] queryItems = CacheUtil.getChangedQueryProxyArray(null);
		if (queryItems.length > 0)
			return true;
		else
		{
			queryItems = CacheUtil.getNewQueryProxyArray(null);
			if (queryItems.length > 0)
				return true;
		}
		return false;
	}

	/**
	 * Returns an array of ItemProxy objects (specifically QueryProxy objects)
	 * of saved queries that have been changed.
	 */
	public static QueryProxy[] getChangedQueryProxyArray(JSMap<ItemProxy> viewHistoryToItemProxyMap)
	{
		Cache.GetAllItemsParameters args = new Cache.GetAllItemsParameters();
		args.filterAttributes = new String[]{"isQuery"};
		args.filterSelectors = new String[]{"isChanged"};
		// New queries are left out here, so a query that is both new and changed is reported only
		// by getNewQueryProxyArray.
		args.excludeSelectors = new String[]{"isNew"};
		args.cacheMap = viewHistoryToItemProxyMap;
		QueryProxy[] items = ((QueryProxy[]) Cache.getAllItems(args));
		return items;
	}

	/**
	 * Returns an array of ItemProxy objects (specifically QueryProxy objects)
	 * of saved queries that have been added (i.e. they are new)
	 * Short term queries (e.g. search) that also have this attribute should be excluded
	 */
	public static QueryProxy[] getNewQueryProxyArray(JSMap<ItemProxy> viewHistoryToItemProxyMap)
	{
		Cache.GetAllItemsParameters args = new Cache.GetAllItemsParameters();
		args.filterAttributes = new String[]{"isQuery"};
		args.filterSelectors = new String[]{"isNew"};
		// Similarity, search and template queries are short-lived and must never count as unsaved
		// new queries.
		args.excludeSelectors = new String[]{"isSimilarityQuery", "isSearchQuery", "isTemplateQuery"};
		args.cacheMap = viewHistoryToItemProxyMap;
		QueryProxy[] items = ((QueryProxy[]) Cache.getAllItems(args));
		return items;
	}

	/**
	 * Returns an array of ItemProxy objects (specifically WorkItemProxy objects)
	 * of work items that have been changed
	 */
	public static WorkItemProxyClient[] getChangedWorkItemArray(JSMap<ItemProxy> viewHistoryToItemProxyMap)
	{
		Cache.GetAllItemsParameters args = new Cache.GetAllItemsParameters();
		args.filterAttributes = new String[]{"isWorkItem"};
		args.filterSelectors = new String[]{"isChanged"};
		args.cacheMap = viewHistoryToItemProxyMap;
		WorkItemProxyClient[] items = ((WorkItemProxyClient[]) Cache.getAllItems(args));
		return items;
	}

	/**
	 * Returns an array of ItemProxy objects (specifically WorkItemProxy objects)
	 * of work items that have been added (i.e. they are new)
	 */
	public static WorkItemProxyClient[] getNewWorkItemArray(JSMap<ItemProxy> viewHistoryToItemProxyMap)
	{
		Cache.GetAllItemsParameters args = new Cache.GetAllItemsParameters();
		args.filterAttributes = new String[]{"isWorkItem"};
		args.filterSelectors = new String[]{"isNew"};

		// Exclude changed and deleted items
		args.excludeSelectors = new String[]{"isChanged", "isDeleted"};
		args.cacheMap = viewHistoryToItemProxyMap;
		WorkItemProxyClient[] items = ((WorkItemProxyClient[]) Cache.getAllItems(args));
		return items;
	}

	/**
	 * Creates a map from view history item URIs to ItemProxy (Work Item or Query) objects
	 */
	public static JSMap<ItemProxy> getViewHistoryItemMap(viewHistory.ViewHistoryItemParameters[] viewHistoryArray)
	{
		// History entries with no cached proxy are skipped, so the map can be smaller than the
		// array; a repeated URI keeps the last proxy.
		com.ibm.jdojo.util.JSMap<ItemProxy> result = new JSMap<ItemProxy>();
		for (int i = 0; i < viewHistoryArray.length; i++)
		{
			ItemProxy item = CacheUtil.getItemProxyFromViewHistoryItem(viewHistoryArray[i]);
			if (item != null)
				result.put(viewHistoryArray[i].uri, item);
		}
		return result;
	}

	/**
	 * Returns the corresponding <code>ItemProxy</code> object in the cache for the given view history item or <code>null</code>
	 * when the item is not in the cache.
	 *
	 * @return The item.
	 */
	public static ItemProxy getItemProxyFromViewHistoryItem(viewHistory.ViewHistoryItemParameters historyItem)
	{
		String viewHistoryUri = historyItem.data;
		ItemProxy result = null;
		Cache.GetAllItemsParameters args = new Cache.GetAllItemsParameters();
		// The artifact parameters sit after '#', e.g. "x#action=a&id=12" gives {action:"a",
		// id:"12"}; with no fragment there is nothing to match.
		String[] split = JSStrings.split(viewHistoryUri, "#");
		if (split == null || split.length < 2)
			return null;
		WindowContext.UniqueReferencedArtifactUri uriObject = (WindowContext.UniqueReferencedArtifactUri) dojo.queryToObject(split[1]);
		if (isWorkItemUri(uriObject))
		{
			args.filterAttributes = new String[]{"isWorkItem"};
			WorkItemProxyClient[] items = ((WorkItemProxyClient[]) Cache.getAllItems(args));
			for (int i = 0; i < items.length; i++)
			{
				ItemProxy item = (ItemProxy) items[i];
				Object cacheId = item.getCacheId();
				if (cacheId != null)
				{
					// A cached work item matches on its id or on the timestamp, with or without a
					// leading '-'; the first match wins.
					if (cacheId == uriObject.id || cacheId == ("-" + uriObject.ts) || cacheId == uriObject.ts)
					{
						result = item;
						break;
					}
				}
			}
		}
		else if (isQueryUri(uriObject))
		{
			args.filterAttributes = new String[]{"isQuery"};
			// The result item is of type QueryProxy
			QueryProxy[] items = ((QueryProxy[]) Cache.getAllItems(args));
			for (int i = 0; i < items.length; i++)
			{
				ItemProxy item = items[i];
				// Forces the cache id into a string so the prefix stripping and comparisons below
				// work on text.
				String cacheId = "" + item.getCacheId();
				if (cacheId != null)
				{
					// The "Search:" prefix must be stripped first; otherwise
					// "workitems/queries/Search:abc" would become "Search:abc" instead of "abc".
					cacheId = JSStrings.replace(cacheId, new JSRegExp("workitems/queries/Search:"), "");
					cacheId = JSStrings.replace(cacheId, new JSRegExp("workitems/queries/"), "");
					if ((uriObject.id != null && cacheId == uriObject.id + "") ||
						(uriObject.tq != null && cacheId == uriObject.tq + "") ||
						(uriObject.q != null &&  cacheId == uriObject.q + "")||
						(uriObject.itemId != null && cacheId == uriObject.itemId + ""))
					{
						result = item;
						break;
					}
					else
					{
						// If the stripped cache id does not match, the new-query timestamp is
						// tried against the same URI fields.
						cacheId = ((QueryProxy) item).getNewQueryTimestamp();
						if ((uriObject.id != null && cacheId == uriObject.id + "") ||
								(uriObject.tq != null && cacheId == uriObject.tq + "") ||
								(uriObject.q != null &&  cacheId == uriObject.q + "")||
								(uriObject.itemId != null && cacheId == uriObject.itemId + ""))
						{
							result = item;
							break;
						}
					}
				}
			}
		}
		else
			return null;
		return result;
	}

	/**
	 * Returns an ItemProxy object (either WorkItem or Query) based on ID from the given URI
	 */
	public static ItemProxy getCachedItemFromUri(WindowContext.UniqueReferencedArtifactUri uriObject)
	{
		// Query cache keys carry a "workitems/queries/" prefix that work item keys do not.
		if (isWorkItemUri(uriObject))
			return (ItemProxy) Cache.getItem(uriObject.id);
		else if (isQueryUri(uriObject))
			return (ItemProxy) Cache.getItem("workitems/queries/" + uriObject.id);
		else
			return null;
	}

	/**
	 * Check if URI will lead to a work item
	 */
	public static boolean isWorkItemUri(WindowContext.UniqueReferencedArtifactUri uriObject)
	{
		String action = uriObject.action;
		if (action == "com.ibm.team.workitem.viewWorkItem")
			return true;
		return false;
	}

	/**
	 * Check if URI will lead to a query
	 */
	public static boolean isQueryUri(WindowContext.UniqueReferencedArtifactUri uriObject)
	{
		String action = uriObject.action;
		// Running and editing a saved query both resolve to the query cache.
		if (action == "com.ibm.team.workitem.runSavedQuery" || action == "com.ibm.team.workitem.editQuery")
			return true;
		return false;
	}

	/**
	 * Defines the maximum size of a Work Item summary label for the work item menu
	 */
	public static int MAX_WORKITEM_SUMMARY_LENGTH = 140;

	/**
	 * Creates an HTML string for the work item menu label based on work item id and summary
	 */
	public static String getWorkItemMenuLabel(WorkItemProxy item)
	{
		int id = item.getId();
		// Only a positive id produces id text; unsaved items have negative ids and show none.
		String typeIdLabel = id > 0 ? item.getId() + "" : "";
		String shortSummaryLabel = item.getShortSummaryLabel(MAX_WORKITEM_SUMMARY_LENGTH);
		if (shortSummaryLabel == null || shortSummaryLabel.length() == 0 && id >= 0)
			shortSummaryLabel = "[No Summary]";
		// Escape the shortSummaryLabel
		shortSummaryLabel = Html.escape(shortSummaryLabel);
		ItemProxy.GetValueArgs getValueArgsName = new ItemProxy.GetValueArgs();
		getValueArgsName.path = new String[]{"attributes", "workItemType", "label"};
		String typeName = (String) item.getValue(getValueArgsName);
		// Negative id marks an unsaved item, e.g. type "Task", summary "Fix build" gives "[New
		// Task] Fix build"; a saved item 42 gives "42: Fix build".
		if (id < 0)
		{
			if (typeName != null && typeName.length() > 0)
				shortSummaryLabel = JSStrings.substitute("[New ${0}] ${1}", new String[]{typeName, shortSummaryLabel});
			else
				shortSummaryLabel = JSStrings.substitute("[New Work Item] ${0}", new String[] {shortSummaryLabel});
			return shortSummaryLabel;
		}
		return JSStrings.substitute("${0}: ${1}", new String[]{typeIdLabel, shortSummaryLabel});
	}

	/**
     * Creates an HTML string for the query menu label based on query name
     */
	public static String getQueryMenuLabel(QueryProxy item)
	{
		String linkLabel = item.getLinkLabel();
		boolean isLabelEmpty = (linkLabel == null || linkLabel.length() == 0);
		String label = isLabelEmpty ? "[No Name]" : linkLabel;
		// Escape the label
		label = Html.escape(label);
		return label;
	}
}
