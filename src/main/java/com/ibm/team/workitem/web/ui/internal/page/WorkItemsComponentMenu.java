package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.MenuItem;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.app._ComponentMenu;
import com.ibm.jdojo.jazz.app.viewHistory;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.rtc.foundation.web.ui.util.Destroyables;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.cache.internal.Cache;
import com.ibm.team.workitem.web.cache.internal.CacheUtil;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.QueryProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxyClient;
import com.ibm.team.workitem.web.client.WorkItemUtil;
import com.ibm.team.workitem.web.client.dtos.UIItemSetDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;
import com.ibm.team.workitem.web.ui2.internal.dialog.CreateWorkItemDialogLoader;
import com.ibm.team.workitem.web.ui2.internal.dialog.PolicyDialog;

/**
 * A dijit.Menu that displays a categorized list of actions on the workitem page.
 * 
 * Predefined groups:
 * <ul>
 * <li>browse-queries-group</li>
 * <li>create-query-group</li>
 * <li>create-workitem-group</li>
 * <li>browse-workitem-set-group</li>
 * <li>recent-workitems-group</li>
 * <li>unsaved-workitems-group</li>
 * <li>recent-queries-group</li>
 * <li>unsaved-queries-group</li>
 * </ul>
 */
@ImplementationRequires( {"com.ibm.team.workitem.web.client.util"})
public class WorkItemsComponentMenu extends DynamicComponentMenu {

	@Inline("140")
	private static final int MAX_WORKITEM_SUMMARY_LENGTH = 140;

	@Inline("10")
	private static final int MAX_RECENT_ITEM_COUNT = 10;

	@Inline("100")
	private static final int MAX_UNSAVED_WORKITEM_COUNT = 100;

	@Inline("\"selectionKey\"")
	private static final String SELECTION_KEY_PROPERTY = "selectionKey";

	@Inline("\"resource/itemName/com.ibm.team.workitem.WorkItem\"")
	private static final String NAME_PART_FOR_WORKITEM = "resource/itemName/com.ibm.team.workitem.WorkItem";

	@Inline("\"resource/itemOid/com.ibm.team.workitem.query.QueryDescriptor\"")
	private static final String OID_PART_FOR_QUERY = "resource/itemOid/com.ibm.team.workitem.query.QueryDescriptor";

	/*
	 * Group IDs
	 */
	@Inline("\"browse-queries-group\"")
	private static final String BROWSE_QUERIES_GROUP_ID = "browse-queries-group";

	@Inline("\"create-query-group\"")
	private static final String CREATE_QUERY_GROUP_ID = "create-query-group";

	@Inline("\"create-workitem-group\"")
	private static final String CREATE_WORKITEM_GROUP_ID = "create-workitem-group";

	@Inline("\"browse-workitem-set-group\"")
	private static final String CREATE_WORKITEM_SET_GROUP_ID = "browse-workitem-set-group";

	@Inline("\"recent-workitems-group\"")
	private static final String RECENT_WORKITEMS_GROUP_ID = "recent-workitems-group";

	@Inline("\"unsaved-workitems-group\"")
	private static final String UNSAVED_WORKITEMS_GROUP_ID = "unsaved-workitems-group";

	@Inline("\"recent-queries-group\"")
	private static final String RECENT_QUERIES_GROUP_ID = "recent-queries-group";

	@Inline("\"unsaved-queries-group\"")
	private static final String UNSAVED_QUERIES_GROUP_ID = "unsaved-queries-group";

	@Inline("\"loading\"")
	private static final String LOADING_GROUP_ID = "loading";

	/**
	 * A handler to change the location of the window
	 */
	protected _ComponentMenu.IOnClickCallback clickHandler;

	protected boolean isTypesLoaded = false;

	protected boolean isFetchingTypes = false;

	/**
	 * Number of loading data actions going on.
	 */
	private int _loading = 0;

	@InitializeInPrototype
	protected Object pageLoadedHandle;
	int intervalHandle = -1;

	public void postCreate() {
		super.postCreate();

		// Add the static stuff
		addGroup(BROWSE_QUERIES_GROUP_ID, "Browse");
		addGroup(CREATE_QUERY_GROUP_ID, "Create");
		addGroup(CREATE_WORKITEM_GROUP_ID, "Create Work Item");
		addGroup(CREATE_WORKITEM_SET_GROUP_ID, "Create Work Item Set");
		addWrapBetweenGroups();
		// Don't add a "Loading..." label, just show the spinner to keep the menu from re-sizing
		// when we get new results.
		addGroup(LOADING_GROUP_ID, null, true);
		// Each dynamic group uses a title renderer that shows its item count against its cap.
		addGroupWithRenderer(RECENT_WORKITEMS_GROUP_ID, _getGroupRenderer("Recent Work Items", MAX_RECENT_ITEM_COUNT), true);
		addGroupWithRenderer(UNSAVED_WORKITEMS_GROUP_ID, _getGroupRenderer("Unsaved Work Items", MAX_UNSAVED_WORKITEM_COUNT), true);
		addGroupWithRenderer(RECENT_QUERIES_GROUP_ID, _getGroupRenderer("Recent Queries", MAX_RECENT_ITEM_COUNT), true);
		// This group's renderer is capped at 1, so its title reads "maximum" as soon as it has one
		// entry.
		addGroupWithRenderer(UNSAVED_QUERIES_GROUP_ID, _getGroupRenderer("Unsaved Queries", 1), true);

		// Add static menu item that stays selected.
		_addSelectableItemToGroup("$NULL-GROUP", new _ComponentMenu.MenuItemParameters().label("Welcome to Work Items").iconClass(Sprites.cssClassName(ImageSource.fromBundleImage("com.ibm.team.workitem.web", "ui/internal/view/common/images/workitems_obj.png"))).href(WorkItemUtil.getWelcomePageUri()), WorkItemUtil.getWelcomePageUri());
		// Add "My Queries" and "Shared Queries" menu items.
		// TODO: Query options for these
		_addSelectableItemToGroup(BROWSE_QUERIES_GROUP_ID, new _ComponentMenu.MenuItemParameters().label("My Queries").iconClass(Sprites.cssClassName(ImageSource.fromBundleImage("com.ibm.team.workitem.web", "ui/internal/view/common/images/wrkitmqurs_obj.gif"))).href(WorkItemUtil.getMyQueriesUri()), WorkItemUtil.getMyQueriesUri());
		_addSelectableItemToGroup(BROWSE_QUERIES_GROUP_ID, new _ComponentMenu.MenuItemParameters().label("Shared Queries").iconClass(Sprites.cssClassName(ImageSource.fromBundleImage("com.ibm.team.workitem.web", "ui/internal/view/common/images/wrkitmqurs_obj.gif"))).href(WorkItemUtil.getSharedQueriesUri()), WorkItemUtil.getSharedQueriesUri());

		setClickHandler();

		// Setup listeners
		dojo.ITopicListener listener = new dojo.ITopicListener() {

			public void topicInvoked(Object... args) {
				refreshMenu();
			}
		};
		// TODO: Update this list as necessary or subscribe to viewHistoryStoredTopic.
		own(Destroyables.fromSubscribe(dojo.subscribe("rtc/workitems/page/loaded", this, listener)));
		own(Destroyables.fromSubscribe(dojo.subscribe("workitem/changed", this, listener)));
		own(Destroyables.fromSubscribe(dojo.subscribe("workitem/stored", this, listener)));
		own(Destroyables.fromSubscribe(dojo.subscribe("rtc/workitems/page/menu/refresh", this, listener)));
		dojo.ITopicListener newItemRemovedListener = new dojo.ITopicListener() {

			public void topicInvoked(Object... args) {
				// If we have more than zero new items left, don't refresh the menu. Otherwise, do.
				if (((Integer) args[0]).intValue() > 0) {
					return;
				}
				refreshMenu();
			}
		};
		// This listener is separate because it refreshes only when the remaining-count argument
		// allows it.
		own(Destroyables.fromSubscribe(dojo.subscribe("itemproxy/destroyed", this, newItemRemovedListener)));
	}

	public static String getHistoryItemData(String fullUriString) {
		String result = "";
		WindowContext.UniqueReferencedArtifactUri artifactUri = WindowContext.getUniqueReferencedArtifactUri(fullUriString);
		result = WindowContext.getLocationUrlSuffixFromArtifactUrl(artifactUri, null);
		// Query pages add their tab, and new-work-item pages add their type and timestamp, so each
		// of these locations gets a distinct key for getSelected to compare.
		if ((result.indexOf("#action=com.ibm.team.workitem.viewQueries") != -1) && (artifactUri.tab != null)) {
			result += "&tab=" + artifactUri.tab;
		}
		else if ((result.indexOf("#action=com.ibm.team.workitem.newWorkItem") != -1) && (artifactUri.type != null)) {
			result += "&type=" + artifactUri.type;
			result += "&ts=" + artifactUri.ts;
		}
		return result;
	}

	public static _ComponentMenu.MenuItemParameters _getWorkItemMenuItemParametersFromViewHistory(viewHistory.ViewHistoryItemParameters historyItem) {
		_ComponentMenu.MenuItemParameters result = new _ComponentMenu.MenuItemParameters();
		// The label is rendered as HTML, so it is escaped. The title is a tooltip and keeps the
		// raw text.
		result.label = Html.escape(historyItem.label);
		result.iconClass = Sprites.cssClassName(ImageSource.fromIconUri(_getRelativeIconUri(historyItem.iconUri)));
		result.title = historyItem.label;

		ItemProxy proxy = CacheUtil.getItemProxyFromViewHistoryItem(historyItem);
		if (proxy == null) {
			String urlSuffix = historyItem.data;
			// When the stored data is a full URL, it is first reduced to its location suffix so
			// that it can be combined with the history item's uri.
			if (urlSuffix.indexOf("http") == 0) {
				urlSuffix = WindowContext.getLocationUrlSuffixFromLocationUrl(urlSuffix);
			}
			// Category history item; construct URL.
			result.href = WindowContext.getLocationUrlFromArtifactUrlWithLocationSuffix(historyItem.uri, urlSuffix);
		}
		else {
			result.href = ((WorkItemProxy) proxy).getUrl();
		}
		// if we are in debug show actual data and the href
		if (BrowserEnvironment.window.location.href.indexOf("?debug=true") != -1) {
			// Debug mode inserts "?debug=true" before the first '#', so "x#action=a" becomes
			// "x?debug=true#action=a".
			result.href = JSStrings.replace(result.href, new JSRegExp("\\#"), "?debug=true#");

			if (BrowserEnvironment.window.location.href.indexOf("&showViewHistory=true") != -1) {
				// This builds on the debug rewrite above: "=true#" becomes
				// "=true&showViewHistory=true#", so the debug flag is carried by the link.
				result.href = JSStrings.replace(result.href, new JSRegExp("=true#"), "=true&showViewHistory=true#");
				Console.debug(new StringBuilder("Was: ").append(historyItem.data).append(" is:\n").append(result.href).toString());
			}
		}
		// rtl, bidi processing
		String textDir = WorkItemUtil.getWidgetBaseTextDir();
		if ((textDir != null) && !textDir.equals("none")) {
			// Work item labels use ": " as the bidi segment separator, so the text direction is
			// applied to each side of that separator.
			result.label = WorkItemUtil.setSegmentBaseTextDir(result.label, textDir, ": ");
			result.title = WorkItemUtil.setSegmentBaseTextDir(result.title, textDir, ": ");
		}
		return result;
	}

	public static _ComponentMenu.MenuItemParameters _getQueryMenuItemParametersFromViewHistory(viewHistory.ViewHistoryItemParameters historyItem) {
		_ComponentMenu.MenuItemParameters result = new _ComponentMenu.MenuItemParameters();
		result.iconClass = Sprites.cssClassName(ImageSource.fromIconUri(_getRelativeIconUri(historyItem.iconUri)));
		result.title = historyItem.label;
		ItemProxy proxy = CacheUtil.getItemProxyFromViewHistoryItem(historyItem);
		if (proxy == null) {
			result.label = Html.escape(historyItem.label);
			String urlSuffix = historyItem.data;
			if (urlSuffix.indexOf("http") == 0) {
				urlSuffix = WindowContext.getLocationUrlSuffixFromLocationUrl(urlSuffix);
			}
			// Category history item; construct URL.
			result.href = WindowContext.getLocationUrlFromArtifactUrlWithLocationSuffix(historyItem.uri, urlSuffix);
		}
		else {
			QueryProxy queryProxy = (QueryProxy) proxy;
			// A proxy label comes back already escaped and bidi-processed from
			// _getQueryMenuItemLabel. For that reason, the bidi step below applies to the label
			// only when there is no proxy.
			result.label = _getQueryMenuItemLabel(queryProxy, false);
			// Cached item; use cached URL.
			result.href = queryProxy.getUrl();
		}

		// if we are in debug show actual data and the href
		if (BrowserEnvironment.window.location.href.indexOf("?debug=true") != -1) {
			result.href = JSStrings.replace(result.href, new JSRegExp("\\#"), "?debug=true#");
			if (BrowserEnvironment.window.location.href.indexOf("&showViewHistory=true") != -1) {
				result.href = JSStrings.replace(result.href, new JSRegExp("=true#"), "=true&showViewHistory=true#");
				Console.debug(new StringBuilder("Was: ").append(historyItem.data).append(" is:\n").append(result.href).toString());
			}
		}
		// rtl, bidi processing
		String textDir = WorkItemUtil.getWidgetBaseTextDir();
		if ((textDir != null) && !textDir.equals("none")) {
			if (proxy == null) {
				result.label = WorkItemUtil.setSegmentBaseTextDir(result.label, textDir, null);
			}
			result.title = WorkItemUtil.setSegmentBaseTextDir(result.title, textDir, null);
		}
		return result;
	}

	// Menu contents are cleared before the base widget is destroyed.
	public void destroy(boolean preserveDom) {
		clear();
		super.destroy(preserveDom);
	}

	protected void setClickHandler() {
		clickHandler = new _ComponentMenu.IOnClickCallback() {

			public void onClick(Object href) {
				// TODO: setWindowLocation(false, false, value, stateKey, currentTabId)
				WindowContext.setWindowLocation(false, false, (String) href, "", "");
			}
		};
	}

	public void onOpen() {
		// Until the types have loaded, each open triggers a refresh, so the create group fills in.
		if (!isTypesLoaded) {
			// Make sure types are up to date on open.
			refreshMenu();
		}
		updateSelected();
	}

	/**
	 * Update all menu items to be up to date with the given parameters.
	 */
	private void refreshMenu() {
		// Grab the list of work item types if we don't have it yet.
		_updateWorkItemTypes();
		// Update the recent work items group
		_updateRecentWorkItemHistory();
		// Update the recent queries group
		_updateRecentQueryHistory();
		_updateUnsavedWorkItems();
		_updateUnsavedQueries();
		_updateDynamicMenuItems();
		// Dirtiness is computed last, from the same cache state the groups were just rebuilt from.
		_updateDirtyness();
	}

	/**
	 * Updates the section of the WorkItems Component Menu having to do with recently viewed work items.
	 */
	private void _updateRecentWorkItemHistory() {
		_startLoading();
		viewHistory.ViewHistoryQueryParameters query = new viewHistory.ViewHistoryQueryParameters();
		// application:filter -- AND
		query.application = WindowContext.getApplicationAboutUri();
		// project:filter (exact) -- AND
		query.project = WindowContext.getCurrentProjectAreaName();
		query.type = "com.ibm.team.workitem.web.workitem";
		query.size = MAX_RECENT_ITEM_COUNT;

		// Changed work items are excluded from the recent list because they already appear in the
		// unsaved group.
		String[] excludeArray = getChangedWorkItemUriArray();
		if ((excludeArray != null) && (excludeArray.length > 0)) {
			query.exclude = excludeArray;
		}

		/**
		 * Handler for errors when getting view history
		 */
		Deferred.IDeferredHandler<JSError> errorHandler = new Deferred.IDeferredHandler<JSError>() {

			public JSError handle(JSError error) {
				Console.log("[WorkItemsComponentMenu]Error fetching viewHistory: " + error);
				_endLoading();
				return error;
			}
		};

		/**
		 * Method to invoke when work item history is fetched
		 * @param result The parsed work item history.
		 * @return the value passed into it as a parameter
		 */
		Deferred.IDeferredHandler<viewHistory.ViewHistoryGetCallbackParameters> workItemSuccessHandler = new Deferred.IDeferredHandler<viewHistory.ViewHistoryGetCallbackParameters>() {

			public final viewHistory.ViewHistoryGetCallbackParameters handle(viewHistory.ViewHistoryGetCallbackParameters result) {
				// If we have debug params set, print out every history item to the console.
				if (BrowserEnvironment.window.location.href.indexOf("showViewHistory=true") != -1) {
					// Print out the found items
					for (int i = 0; i < result.items.length; i++) {
						Console.log(new StringBuilder("Fetched work item history: ").append(result.items[i].uri).toString());
						Console.log(new StringBuilder("\t\t\t\tdata: ").append(result.items[i].data).toString());
					}
				}
				_refreshMenuWithViewHistory(RECENT_WORKITEMS_GROUP_ID, result);
				_endLoading();
				return result;
			}
		};

		Deferred<viewHistory.ViewHistoryGetCallbackParameters> deferred = viewHistory.get(query);
		deferred.addCallback(workItemSuccessHandler);
		deferred.addErrback(errorHandler);
	}

	private void _updateRecentQueryHistory() {
		_startLoading();
		// Attempt to fetch a list of queries
		viewHistory.ViewHistoryQueryParameters queryQuery = new viewHistory.ViewHistoryQueryParameters();
		queryQuery.application = WindowContext.getApplicationAboutUri();
		queryQuery.project = WindowContext.getCurrentProjectAreaName();
		queryQuery.type = "com.ibm.team.workitem.web.query";
		queryQuery.size = MAX_RECENT_ITEM_COUNT;
		// Changed queries are excluded from recent history because they already appear in the
		// unsaved group. The exclude list is assigned even when it is empty.
		queryQuery.exclude = getChangedQueryUriArray();

		Deferred.IDeferredHandler<viewHistory.ViewHistoryGetCallbackParameters> querySuccessHandler = new Deferred.IDeferredHandler<viewHistory.ViewHistoryGetCallbackParameters>() {

			public final viewHistory.ViewHistoryGetCallbackParameters handle(viewHistory.ViewHistoryGetCallbackParameters queryResult) {
				// If we have debug params set, print out every history item to the console.
				if (BrowserEnvironment.window.location.href.indexOf("showViewHistory=true") != -1) {
					// Print out the found items
					for (int i = 0; i < queryResult.items.length; i++) {
						Console.log(new StringBuilder("Fetched query history: ").append(queryResult.items[i].label).append(": ").append(queryResult.items[i].uri).toString());
						Console.log(new StringBuilder("\t\t\t\tdata: ").append(queryResult.items[i].data).toString());
					}
				}
				_refreshMenuWithViewHistory(RECENT_QUERIES_GROUP_ID, queryResult);
				_endLoading();
				return queryResult;
			}
		};

		Deferred.IDeferredHandler<JSError> errorHandler = new Deferred.IDeferredHandler<JSError>() {

			public JSError handle(JSError error) {
				Console.log("[WorkItemsComponentMenu]Error fetching viewHistory: " + error);
				_endLoading();
				return error;
			}
		};

		Deferred<viewHistory.ViewHistoryGetCallbackParameters> queryDeferred = viewHistory.get(queryQuery);
		queryDeferred.addCallback(querySuccessHandler);
		queryDeferred.addErrback(errorHandler);
	}

	private void _updateDynamicMenuItems() {
		// These groups are cleared first, so repeated refreshes do not duplicate their items.
		clearGroup(CREATE_QUERY_GROUP_ID);
		clearGroup(CREATE_WORKITEM_SET_GROUP_ID);

		// Add static menu items with links
		addItemToGroup(CREATE_QUERY_GROUP_ID, new _ComponentMenu.MenuItemParameters().label("Create Query").iconClass(Sprites.cssClassName(ImageSource.fromBundleImage("com.ibm.team.workitem.web", "ui/internal/view/common/images/crtquery.gif"))).href(WorkItemUtil.getNewQueryUri(true)));
		addItemToGroup(CREATE_WORKITEM_SET_GROUP_ID, new _ComponentMenu.MenuItemParameters().label("Create From Template...").iconClass(Sprites.cssClassName(ImageSource.fromBundleImage("com.ibm.team.workitem.web", "ui2/internal/action/images/create-from-template.gif"))).href(WorkItemUtil.getNewWorkItemSetUri()));
	}

	private MenuItem _addSelectableItemToGroup(String groupId, _ComponentMenu.MenuItemParameters params, String selectionKey) {
		MenuItem item = addItemToGroup(groupId, params);
		item.set(SELECTION_KEY_PROPERTY, selectionKey);
		return item;
	}

	/*
	 * Handle starting and finishing loading.
	 */

	private void _startLoading() {
		_loading++;
		if (_loading == 1) {
			addLoadingToGroup(LOADING_GROUP_ID);
		}
	}

	private void _endLoading() {
		_loading--;
		// The spinner is cleared only when the last outstanding load ends, so it stays while any
		// fetch is running.
		if (_loading == 0) {
			clearGroup(LOADING_GROUP_ID);
		}
	}

	private DynamicComponentMenu.ITitleRenderer _getGroupRenderer(final String label, final int max) {
		return new DynamicComponentMenu.ITitleRenderer() {

			public String render(DynamicComponentMenu.GroupDetails details) {
				// The count shows "maximum" once the group reaches its cap. For example, with a
				// cap of 10, 3 items give "(3)" and 10 items give "(10, maximum)".
				String count = details.size < max ? "(${0})" : "(${0}, maximum)";
				return NLS.bind("${0} ${1}", "<b>" + Html.escape(label) + "</b>", NLS.bind(count, details.size));
			}
		};
	}

	private String[] getChangedWorkItemUriArray() {
		WorkItemProxyClient[] items = CacheUtil.getChangedWorkItemArray(null);
		String currentHostWithContext = WindowContext.getFrontsideURL();
		String[] result = new String[] {};
		for (int i = 0; i < items.length; i++) {
			// Builds the history uri of a work item. For example, id 42 gives
			// "<frontside>/resource/itemName/com.ibm.team.workitem.WorkItem/42".
			String uri = new StringBuilder(String.valueOf(currentHostWithContext)).append("/").append(NAME_PART_FOR_WORKITEM).append("/").append(items[i].getId()).toString();
			JSArrays.push(result, uri);
		}
		return result;
	}

	private String[] getChangedQueryUriArray() {
		QueryProxy[] items = CacheUtil.getChangedQueryProxyArray(null);
		String currentHostWithContext = WindowContext.getFrontsideURL();
		String[] result = new String[] {};
		for (int i = 0; i < items.length; i++) {
			// Query uris use the query's item id instead of a numeric id.
			String uri = new StringBuilder(String.valueOf(currentHostWithContext)).append("/").append(OID_PART_FOR_QUERY).append("/").append(items[i].getItemId()).toString();
			JSArrays.push(result, uri);
		}
		return result;
	}

	/**
	 * Make the menu to reflect the new item
	 * 
	 * @param groupId
	 *            The group ID to update
	 * @param historyResult
	 *            The view history to use when updating
	 */
	private void _refreshMenuWithViewHistory(String groupId, viewHistory.ViewHistoryGetCallbackParameters historyResult) {
		clearGroup(groupId);
		// The group id decides whether entries are built as work items or as queries.
		_addRecentlyViewedMenuSectionFromViewHistory(groupId, historyResult, groupId == RECENT_WORKITEMS_GROUP_ID);
		updateSelected();
	}

	/**
	 * Remove the work item type menu items, and re-populate it with the types previously loaded into the cache.
	 */
	private void _refreshWorkItemTypesMenu() {
		// Clear the old items
		clearGroup(CREATE_WORKITEM_GROUP_ID);
		_ComponentMenu.MenuItemParameters[] createItemParams = _getWorkItemCreateItems();
		// Add the menu items
		for (_ComponentMenu.MenuItemParameters params : createItemParams) {
			addItemToGroup(CREATE_WORKITEM_GROUP_ID, params);
		}
	}

	public MenuItem getSelected() {
		String selectionKey = getHistoryItemData(null);

		// A query page without a tab specifier falls back to "owned", so the "My Queries" item
		// still matches.
		if ((selectionKey.indexOf("#action=com.ibm.team.workitem.viewQueries") != -1) && (selectionKey.indexOf("&tab=") == -1)) {
			// For the compare operation in updateSelected, we need the selection key
			// to include the tab ID specifier that's part of the menu item's selectionKey.
			selectionKey += "&tab=owned";
		}

		// Pick the item whose selection key ends the current selection key
		for (MenuItem item : getItems()) {
			String key = (String) item.get(SELECTION_KEY_PROPERTY);
			// An item matches when its key is a suffix of the current key. For example, key
			// "&tab=owned" matches "...viewQueries&tab=owned". Items without a key are skipped,
			// and the first match in menu order wins.
			if ((key != null) && ((selectionKey.indexOf(key) + key.length()) == selectionKey.length())) {
				return item;
			}
		}
		return null;
	}

	private static String _getQueryMenuItemLabel(QueryProxy item, boolean isUnsaved) {
		String menuLabel = null;

		// Label the menu item with the query name
		String linkLabel = item.getLinkLabel();
		boolean isLabelEmpty = (linkLabel == null || linkLabel.length() == 0);
		String label = null;

		if (isLabelEmpty) {
			label = "[No Name]";
		} else {
			label = linkLabel;
		}
		// The name is HTML-escaped here because it is later wrapped in span markup and used as the
		// menu label.
		String safeLabel = Html.escape(label);

		// rtl, bidi processing
		String separator = "";
		String textDir = WorkItemUtil.getWidgetBaseTextDir();
		if ((textDir != null) && !textDir.equals("none")) {
			separator = WorkItemUtil.getSegmentSeparator(null);
		}
		if ((textDir != null) && !textDir.equals("none")) {
			safeLabel = WorkItemUtil.setSegmentBaseTextDir(safeLabel, textDir, null);
		}

		ItemProxy.GetValueArgs getValueArgsIsNew = new ItemProxy.GetValueArgs();
		getValueArgsIsNew.path = new String[] { "isNew" };

		Boolean isNew = (Boolean) item.getValue(getValueArgsIsNew);

		if (isNew) {
			String queryName;
			// For a new query, "Bugs" becomes "* [New Query] Bugs". An empty or default name
			// becomes just "* [New Query]". A label that already equals "* [New Query]" is kept as
			// is.
			if (isLabelEmpty || (label == "New Query")) {
				queryName = "* [New Query]";
			} else if (!safeLabel.equals("* [New Query]")) {
				queryName = JSStrings.substitute("* [New Query] ${0}", separator + safeLabel);
			} else {
				queryName = safeLabel;
			}

			// For a new query with no changes, the first "* " is stripped, so "* [New Query] Bugs"
			// shows as "[New Query] Bugs".
			if (!item.isChanged()) {
				// Remove the asterisk added to new queries if they're clear.
				// Note: We read item.isChanged rather than the attrs.isChanged property because it doesn't update
				// after the first store for some reason.
				queryName = JSStrings.replace(queryName, new JSRegExp("\\* "), "");
			}
			menuLabel = "<span style='color:#A83300'>" + queryName + "</span>";
		} else {
			ItemProxy.GetValueArgs getValueArgs = new ItemProxy.GetValueArgs();
			getValueArgs.path = new String[] { "attributes", "isChanged" };

			// Check if it's saved
			Boolean isDirty = (Boolean) item.getValue(getValueArgs);

			if (isDirty) {
				menuLabel = "<span style='color:#A83300'>" + "* " + safeLabel + "</span>";
			}
			// If it's not saved, or it is saved and has filters on
			else if (isUnsaved) {
				if (safeLabel != "* [New Query]") {
					menuLabel = "<span style='color:#A83300'>" + "* " + safeLabel + "</span>";
				}
				else {
					menuLabel = "<span style='color:#A83300'>" + safeLabel + "</span>";
				}
			}
			else {
				menuLabel = safeLabel;
			}
		}

		// Now, for the current query only, check if it has results and label it with number of results
		ItemProxy.GetValueArgs currentArgs = new ItemProxy.GetValueArgs();
		currentArgs.path = new String[] { "attributes", "isCurrent" };

		if ((Boolean) item.getValue(currentArgs)) {

			final class ResultArg {

				public int count;

				public QueryProxy queryProxy;
			}

			ResultArg result = new ResultArg();
			result.queryProxy = item;

			// dojo.publish calls subscribers synchronously, so any subscriber fills result.count
			// before the next line reads it.
			dojo.publish("rtc/workitems/query/getResults", new ResultArg[] { result });

			// A count of -1 means no suffix is added. A count over 1 gives "N results", exactly 1
			// gives "1 result", and anything else gives "current".
			if (result.count != -1) {
				String message = "current";
				if (result.count > 1) {
					message = JSStrings.substitute("${0} results", Integer.valueOf(result.count));
				} else if (result.count == 1) {
					message = "1 result";
				} else {
					message = "current";
				}

				menuLabel += separator + "<span style='color:#BBBBBB'>" + " (" + message + ")</span>";
			}
		}
		return menuLabel;
	}

	private static String _getRelativeIconUri(String fullIconUri) {
		int index = fullIconUri.indexOf(BrowserEnvironment.window.location.href);
		String result = fullIconUri.substring(index + 1);
		return result;
	}

	/**
	 * Add menu items to the given menu section from a given view history.
	 * 
	 * @param groupId
	 *            The group where items should be added.
	 * @param history
	 *            The recently viewed items.
	 * @param isWorkItem
	 *            Whether the items are work items rather than queries.
	 */
	private void _addRecentlyViewedMenuSectionFromViewHistory(String groupId, viewHistory.ViewHistoryGetCallbackParameters history, boolean isWorkItem) {
		if (history.items.length == 0) {
			return;
		}

		// Adds at most 10 entries, even if the history returns more.
		int maxItemCount = JSMath.min(history.items.length, MAX_RECENT_ITEM_COUNT);
		for (int i = 0; i < maxItemCount; i++) {
			viewHistory.ViewHistoryItemParameters item = history.items[i];
			_ComponentMenu.MenuItemParameters menuItemParams = null;

			if (isWorkItem) {
				// Work items
				menuItemParams = _getWorkItemMenuItemParametersFromViewHistory(item);
			} else {
				// Queries
				menuItemParams = _getQueryMenuItemParametersFromViewHistory(item);
			}

			// The selection key comes from the href just built, so it matches the key getSelected
			// derives from the location.
			_addSelectableItemToGroup(groupId, menuItemParams, getHistoryItemData(menuItemParams.href));
		}
	}

	public static String getWorkItemMenuLabel(WorkItemProxyClient item) {
		return CacheUtil.getWorkItemMenuLabel((WorkItemProxy) item);
	}

	private void _updateUnsavedQueries() {
		clearGroup(UNSAVED_QUERIES_GROUP_ID);

		// Combine changed and new queries
		QueryProxy[] items = CacheUtil.getChangedQueryProxyArray(null);
		QueryProxy[] newItems = CacheUtil.getNewQueryProxyArray(null);
		// New queries are appended after changed ones, and the combined list is capped at 10. As a
		// result, new queries are the first to be cut off.
		for (int i = 0; i < newItems.length; i++) {
			JSArrays.push(items, newItems[i]);
		}

		// Don't populate the section if there are no unsaved queries
		if (items.length == 0) {
			return;
		}

		String textDir = WorkItemUtil.getWidgetBaseTextDir();

		int maxItemCount = JSMath.min(items.length, MAX_RECENT_ITEM_COUNT);
		for (int i = 0; i < maxItemCount; i++) {
			QueryProxy item = items[i];

			_ComponentMenu.MenuItemParameters params = new _ComponentMenu.MenuItemParameters().label(_getQueryMenuItemLabel(item, true)).iconClass(Sprites.cssClassName(item.getIconUrl())).title((textDir != null) && !textDir.equals("none") ? WorkItemUtil.setSegmentBaseTextDir(item.getSummaryLabel(), textDir, null)
					: item.getSummaryLabel()).href(item.getUrl());
			// Unsaved queries use the same href-derived selection key as history items.
			_addSelectableItemToGroup(UNSAVED_QUERIES_GROUP_ID, params, getHistoryItemData(params.href));
		}
	}

	private void _updateUnsavedWorkItems() {
		clearGroup(UNSAVED_WORKITEMS_GROUP_ID);
		// Combine changed and new work items
		WorkItemProxyClient[] items = CacheUtil.getChangedWorkItemArray(null);
		WorkItemProxyClient[] newItems = CacheUtil.getNewWorkItemArray(null);
		for (int i = 0; i < newItems.length; i++) {
			JSArrays.push(items, newItems[i]);
		}

		// Don't populate the section if there are no unsaved work items
		if (items.length == 0) {
			return;
		}

		// Sort by menu sort id, highest first
		JSArrays.sort(items, new JSArrays.IComparator<WorkItemProxyClient>() {

			// Sorts by menu sort id, highest first. For example, ids 5 and 9 are listed as 9, then
			// 5.
			public int compare(WorkItemProxyClient a, WorkItemProxyClient b) {
				int a_timestamp = a.getMenuSortId();
				int b_timestamp = b.getMenuSortId();
				return (a_timestamp - b_timestamp < 0) ? 1 : -1;
			}
		});

		String textDir = WorkItemUtil.getWidgetBaseTextDir();

		// After sorting, at most 100 unsaved work items are shown, so the ones with the lowest
		// sort ids are dropped first.
		int maxItemCount = JSMath.min(items.length, MAX_UNSAVED_WORKITEM_COUNT);
		for (int i = 0; i < maxItemCount; i++) {
			WorkItemProxyClient item = items[i];
			// rtl, bidi processing
			String pureLabel = (textDir != null) && !textDir.equals("none") ? WorkItemUtil.setSegmentBaseTextDir(getWorkItemMenuLabel(item), textDir, (item.getId() < 0) ? "] " : ": ") : getWorkItemMenuLabel(item);
			_ComponentMenu.MenuItemParameters menuItemParams = new _ComponentMenu.MenuItemParameters().label("<span style='color:#A83300'>* " + pureLabel + "</span>").iconClass(Sprites.cssClassName(ImageSource.fromIconUri(item.getTypeIconUrl()))).title(
					(textDir != null) && !textDir.equals("none") ? WorkItemUtil.setSegmentBaseTextDir(item.getSummaryLabel(), textDir, null)
							: item.getSummaryLabel()).href(item.getUrl());
			// Unsaved work items use the same href-derived selection key as history items.
			_addSelectableItemToGroup(UNSAVED_WORKITEMS_GROUP_ID, menuItemParams, getHistoryItemData(menuItemParams.href));
		}
	}

	private void _updateDirtyness() {
		// Check if we're dirty
		boolean isDirty = (CacheUtil.getChangedWorkItemArray(null).length > 0) || (CacheUtil.getNewWorkItemArray(null).length > 0) || (CacheUtil.getChangedQueryProxyArray(null).length > 0) || (CacheUtil.getNewQueryProxyArray(null).length > 0);
		// The workbench is touched only when the PlatformUI namespace exists on the page.
		if ((dojo.getObject("net.galbenia.ajax.ui.PlatformUI") != null) && (PlatformUI.getWorkbench() != null)) {
			PlatformUI.getWorkbench().setPageDirty("com.ibm.team.workitem", isDirty);
		}
	}

	private _ComponentMenu.MenuItemParameters[] _getWorkItemCreateItems() {
		_ComponentMenu.MenuItemParameters[] result = new _ComponentMenu.MenuItemParameters[] {};

		UIItemDTO[] types = (UIItemDTO[]) Cache.getItem("workitems/itemTypes");

		// A missing or empty type list yields no create items, and no "Select Type..." entry.
		if ((types == null) || (types.length == 0)) {
			return result;
		}
		else {
			// The menu shows the first 10 types. If there are more than 10 types, the "Select Type..."
			// option opens a dialog for the new work item; otherwise that option is not shown.
			int end = types.length;
			// At most 10 types get their own menu item.
			if (end > MAX_RECENT_ITEM_COUNT) {
				end = MAX_RECENT_ITEM_COUNT;
			}

			for (int i = 0; i < end; i++) {
				_ComponentMenu.MenuItemParameters item = new _ComponentMenu.MenuItemParameters();
				item.label = Html.escape(types[i].label);
				item.iconClass = Sprites.cssClassName(ImageSource.fromIconUri(types[i].iconUrl));
				item.href = _getNewWorkItemUri(types[i].id);
				JSArrays.push(result, item);
			}

			// Add the "Select Type..." option if we are limited.
			if (end < types.length) {
				_ComponentMenu.IOnClickCallback selectTypeClickHandler = new _ComponentMenu.IOnClickCallback() {

					public void onClick(Object href) {
						_showSelectTypeDialog();
					}
				};
				_ComponentMenu.MenuItemParameters item = new _ComponentMenu.MenuItemParameters();
				item.label = "<span style='color:#A8852C'>Select Type...</span>";
				item.onClick = selectTypeClickHandler;
				JSArrays.push(result, item);
			}

			return result;
		}
	}

	private void _showSelectTypeDialog() {
		// Callback for when the user hits "OK"
		Deferred.IDeferredHandler<Object> okHandler = new Deferred.IDeferredHandler<Object>() {

			public Object handle(Object args) {
				PolicyDialog.PolicyDialogInitializeParameters parms = (PolicyDialog.PolicyDialogInitializeParameters) args;
				ItemProxy.GetValueArgs getValueArgs = new ItemProxy.GetValueArgs();
				getValueArgs.path = new String[] { "attributes", "workItemType" };

				// The type chosen in the dialog is read from the working copy's
				// "attributes/workItemType" value.
				PolicyDialog.PolicyDialogListItem workItemType = (PolicyDialog.PolicyDialogListItem) parms.workingCopy.getValue(getValueArgs);
				WorkItemUtil.GetNewWorkItemUri2Parameters uriParms = new WorkItemUtil.GetNewWorkItemUri2Parameters();
				uriParms.typeId = workItemType.id;

				String uri = WorkItemUtil.getNewWorkItemUri2(uriParms);
				// The browser is navigated to the new work item page for the chosen type.
				WindowContext.setWindowLocation2(uri);
				return workItemType;
			}
		};

		// Parameters needed to open the dialog
		PolicyDialog.PolicyDialogParameters parms = new PolicyDialog.PolicyDialogParameters();
		parms.onOk = okHandler;
		parms.okLabel = "Create Work Item";
		new CreateWorkItemDialogLoader().openCreateWorkItemDialog(parms);

	}

	private String _getNewWorkItemUri(String typeId) {
		String url = "#action=com.ibm.team.workitem.newWorkItem";
		if (typeId != null) {
			// The type id is URI-encoded because it is placed inside the URL fragment.
			url += "&type=" + BrowserEnvironment.encodeURIComponent(typeId);
		}
		// Add a timestamp so every URL is unique
		url += "&ts=" + new JSDate().getTime() + "0";
		return url;
	}

	private void _updateWorkItemTypes() {
		// Once types are loaded, later refreshes rebuild this group from the cache without
		// fetching again.
		if (isTypesLoaded) {
			_refreshWorkItemTypesMenu();
			return;
		}

		// This guard prevents a second request while one is already in flight.
		if (isFetchingTypes) {
			return;
		}

		addLoadingToGroup(CREATE_WORKITEM_GROUP_ID);
		isFetchingTypes = true;

		/*
		 * Success handler when loading Work Item Types.
		 */
		ServiceResponseHandler.IServiceResponseCallback<UIItemSetDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<UIItemSetDTO[]>() {

			public void invoke(UIItemSetDTO[] valueSet) {
				UIItemDTO[] items = new UIItemDTO[] {};
				// Only the first set's uiItems are used. A null or empty response is cached as an
				// empty array.
				if ((valueSet != null) && (valueSet.length > 0) && (valueSet[0].uiItems != null)) {
					items = valueSet[0].uiItems;
				}

				// _getWorkItemCreateItems reads the types from this cache entry.
				Cache.addItem("workitems/itemTypes", items);

				isTypesLoaded = true;
				_refreshWorkItemTypesMenu();
			}
		};

		/*
		 * Error handler when loading Work Item Types.
		 */
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {

			// On failure, an empty list is cached and the types are marked as loaded. The menu
			// then shows no types and does not fetch again.
			public void invoke(TeamRepositoryExceptionData result) {
				UIItemDTO[] items = new UIItemDTO[] {};
				Cache.addItem("workitems/itemTypes", items);

				isTypesLoaded = true;
				_refreshWorkItemTypesMenu();
			}
		};

		// Attempt to load the work item types.
		ProcessClient.ProjectAreaDTO currentProjectArea = getCurrentProjectArea();

		if (currentProjectArea.itemId == null) {
			return;
		}

		WorkItemClient.ParmsGetWorkItemTypes params = new WorkItemClient.ParmsGetWorkItemTypes();
		// TODO: Get this off the current project area of the artifact group of the page
		params.projectAreaItemId = (currentProjectArea.itemId);
		ServiceResponseHandler<UIItemSetDTO[]> handler = new ServiceResponseHandler<UIItemSetDTO[]>(onSuccess, onFailure);
		WorkItemClient.getWorkItemTypes(handler, params);
	}

	// The current project area is fetched through this protected method, so a subclass can supply
	// a different one.
	protected ProcessClient.ProjectAreaDTO getCurrentProjectArea() {
		return WindowContext.getCurrentProjectArea();
	}
}
