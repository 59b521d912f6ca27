/*
 * Keeps the view history in step with the artifact shown in the window hash. Bookmark URL changes,
 * query saves and work item saves all run onBookmarkUrlChanged, which parses the current hash into
 * an artifact URI and looks the item up in the cache. When the item is cached, unchanged and not
 * new, it is stored as a view history entry and a menu refresh is published. Two static fields
 * hold the last hash and the last stored entry, so every instance shares them and skips repeat
 * events. showViewHistoryLog dumps the stored entries to the console when the page URL contains
 * showViewHistory=true.
 */
package com.ibm.team.workitem.web.policy.internal;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.jazz.app.viewHistory;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.web.cache.internal.CacheUtil;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxyClient;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;
import com.ibm.team.workitem.web.ui.internal.page.WorkItemsComponentMenu;

public class OnBookmarkChangeUpdateViewHistoryPolicy extends AbstractPolicy {
	/**
	 * Static, so shared by all instances. It is written before the URI conversion, so it changes
	 * even when no history entry ends up stored.
	 */
	private static String _priorContext = null;
	/**
	 * Last entry put into the view history; its icon and label are compared with the cached item's
	 * current values to spot a repeat.
	 */
	private static viewHistory.ViewHistoryItemParameters _priorItem = null;
    
    
    @Override
    public void subscribeToEvents(){
        // Runs from the AbstractPolicy constructor; all three subscriptions lead into
        // onBookmarkUrlChanged.
        subscribeToBookmarkUrlChangedEvent();
        subscribeToQuerySavedEvent();
        subscribeToWorkItemSavedEvent();
    }
    
    @Override
    public void onQuerySaved(final WorkItemProxyClient workingCopy) {
        // A save reruns the hash handling, so an item's new label or icon reaches the history even
        // though the hash stays the same.
        onBookmarkUrlChanged();
    }
    
    @Override
    public void onWorkItemSaved(final WorkItemProxyClient workingCopy){
        onBookmarkUrlChanged();
    }
    
    @Override
    public void onBookmarkUrlChanged(){
        String context = BrowserEnvironment.window.location.hash;
        // Strips the hash sign before parsing, so "#action=x&id=5" becomes "action=x&id=5" for
        // dojo.queryToObject.
        context = JSStrings.replace(context, new JSRegExp("#"), "");
        final WindowContext.UniqueReferencedArtifactUri fullUri = (WindowContext.UniqueReferencedArtifactUri)dojo.queryToObject(context);
        // A hash without an action key refers to no artifact, so nothing is stored and no menu
        // refresh is published.
        if (fullUri == null || fullUri.action == null) {
            return;
        }
        // Only update the view history if there is a valid cache for the item
        final ItemProxy referencedItem = CacheUtil.getCachedItemFromUri(fullUri);
        if(referencedItem == null || referencedItem.isChanged() || referencedItem.isNew()) {
            return;
        }

        // don't recalculate values if we don't need to.
        if (_priorContext == context && _priorItem != null && _priorItem.iconUri == referencedItem.getMenuIconUri() && _priorItem.label == referencedItem.getMenuLabel()){
            // For example, saving a work item again under the same hash with the same label and
            // icon returns here.
            return;
        } else {
            _priorContext = context;
        }
        
        // Create a special UniqueReferencedArtifactUri object because we strip
        // save date and pane from the hash.
        // SaveDate will prevent matching of the same Work Item.
        // Pane is unnecessary for dealing with the view history.
        final WindowContext.UniqueReferencedArtifactUri uniqueUriObject = new WindowContext.UniqueReferencedArtifactUri();
        uniqueUriObject.originalContext = context;
        uniqueUriObject.action = fullUri.action;
        // Each optional key is copied only when present, so keys missing from the hash stay unset
        // on the new object.
        if (fullUri.tq != null) {
            uniqueUriObject.tq = fullUri.tq;
        }
        if (fullUri.ts != null) {
            uniqueUriObject.ts = fullUri.ts;
        }
        if (fullUri.id != null) {
            uniqueUriObject.id = fullUri.id;
        }
        if (fullUri.itemId != null) {
            uniqueUriObject.itemId = fullUri.itemId;
        }
        if (fullUri.type != null) {
            uniqueUriObject.type = fullUri.type;
        }
        if (fullUri.q != null) {
            uniqueUriObject.q = fullUri.q;
        }
        if (fullUri.projectAreaItemId != null) {
            uniqueUriObject.projectAreaItemId = fullUri.projectAreaItemId;
        }
        
        final String resourceUrl = WindowContext.convertArtifactUrlToResourceUrl(uniqueUriObject);
        // The menu is still refreshed when the URI could not be converted.
        if(resourceUrl == null){
            dojo.publish("rtc/workitems/page/menu/refresh", new Object[0]);
            return;
        }
        
        // store into the viewHistory
        final viewHistory.ViewHistoryQueryParameters query = new viewHistory.ViewHistoryQueryParameters();
        query.application = WindowContext.getApplicationAboutUri();
        query.project = WindowContext.getCurrentProjectAreaName();
        // The same query, with its limit of 10, is also passed to showViewHistoryLog.
        query.size = 10;
        
        // When the URI is neither a query nor a work item, query.type is left unset.
        if (WindowContext.isQueryArtifactUri(uniqueUriObject)){
            query.type = "com.ibm.team.workitem.web.query";
        } else if (WindowContext.isWorkItemArtifactUri(uniqueUriObject)){
            query.type = "com.ibm.team.workitem.web.workitem";
        }

        final viewHistory.ViewHistoryItemParameters item = new viewHistory.ViewHistoryItemParameters();
        item.uri = resourceUrl;
        item.application = WindowContext.getApplicationAboutUri();
        item.label = referencedItem.getMenuLabel();
        item.iconUri = referencedItem.getMenuIconUri();
        item.data = WorkItemsComponentMenu.getHistoryItemData(null);
        // Recorded before the put so the next event can compare its values against this entry.
        _priorItem = item;
        
        viewHistory.put(query,  item);
        // Simple output to show what is happening
        if (BrowserEnvironment.window.location.href.indexOf("showViewHistory=true") != -1){
            Console.debug("Url changed: " + context + " \nput as: " + resourceUrl);
            showViewHistoryLog(query);
        }
        dojo.publish("rtc/workitems/page/menu/refresh", new Object[0]);
    }
    

	/***
	 * Simple display of the viewHistory.get
	 * @param query
	 */
	static public void showViewHistoryLog(final viewHistory.ViewHistoryQueryParameters query) {
		// Logs the failure and returns the error so the errback chain still receives it.
		final Deferred.IDeferredHandler<JSError> errorHandler = new Deferred.IDeferredHandler<JSError>() {
			@Override
			public JSError handle(final JSError error) {
				com.ibm.jdojo.lang.Console.log("[Work Items]" + "Error fetching viewHistory: " + error);
				return error;
			}
		};
		final Deferred.IDeferredHandler<viewHistory.ViewHistoryGetCallbackParameters> successHandler = new Deferred.IDeferredHandler<viewHistory.ViewHistoryGetCallbackParameters>() {
			@Override
			public final viewHistory.ViewHistoryGetCallbackParameters handle(
					final viewHistory.ViewHistoryGetCallbackParameters result) {
				// Prints the label, URI and data of every returned entry.
				for (int i=0; i < result.items.length; i++){
					Console.log("Stored History item: " + result.items[i].label + " = " + result.items[i].uri);
					Console.log("\t\t\t\tdata: " + result.items[i].data);
				}
				return result;
			}
		};
		final Deferred<viewHistory.ViewHistoryGetCallbackParameters> deferred = 
		viewHistory.get(query);
		// Handlers are attached after get returns; a dojo Deferred still calls them if it has
		// already resolved.
		deferred.addCallback(successHandler);
		deferred.addErrback(errorHandler);
	}
}
