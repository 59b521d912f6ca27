/*
 * Builds a browser widget that runs work item REST and cache calls from three buttons and writes
 * the results as HTML into a result area. postCreate starts loading a module context, and its
 * success handler picks the first project area, which the proxy fetches later read. The first two
 * buttons store an action code and open a multi-select work item dialog. That dialog's OK callback
 * uses the code to choose between a direct client post and a proxy multi-fetch. The third button
 * skips the dialog: it edits summaries of cached work item proxies and refetches them with refresh
 * set, adding to the existing output.
 */
package com.ibm.team.workitem.web.ui.internal.module;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.Deferred.IDeferredHandler;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.calm.foundation.web.calmdialogs.ModuleContext;
import com.ibm.team.workitem.web.cache.internal.Cache;
import com.ibm.team.workitem.web.cache.internal.Cache.GetAllItemsParameters;
import com.ibm.team.workitem.web.cache.internal.ItemProxy.GetValueArgs;
import com.ibm.team.workitem.web.cache.internal.MultiWorkItemProxyFetch;
import com.ibm.team.workitem.web.cache.internal.MultiWorkItemProxyFetch.MultiFetchParams;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy.SetValueArgs;
import com.ibm.team.workitem.web.client.dtos.AttributeEntry;
import com.ibm.team.workitem.web.client.dtos.WorkItemDTO;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.client.internal.WorkItemClient.ParmsGetWorkItems;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemContent.WorkItemResult;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemDialog;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemDialog.IOnOkCallback;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemDialog.SelectWorkItemDialogParameters;

/**
 * This module can be used as a test bed for the REST client. Change the
 * handling of button presses as needed.
 */
public class WorkItemRestServiceTestModule extends _Widget implements _Templated {
	
	/**
	 * The dojoAttachPoint names bind elements to the fields of the same name, such as
	 * _resultContainer. The dojoAttachEvent entries wire onclick to the public handler methods by
	 * name, so renaming a handler means editing this markup too.
	 */
	@InitializeInPrototype
	public String templateString = "<div class=''>"
		+"<div style='margin: 0 20px 20px 10px;' dojoAttachPoint='_buttonContainer'>"
		+ "<h2>Rest Service Tests</h2><br/><br/>"
		+ "<div style='margin: 0 20px 0 5px;'>"
		+ "<button dojoAttachPoint='testPostGetWorkItemsButton' dojoAttachEvent='onclick: onPostTestWorkItemsButtonPress'>Test postGetWorkItems...</button>"
		+ "<button dojoAttachPoint='testPostMultiWorkItemProxyFetchButtonPress' dojoAttachEvent='onclick: onMultiWorkItemProxyFetchButtonPress'>Test MultiWorkItemProxyFetch...</button>"
		+ "<button dojoAttachPoint='testPostMultiWorkItemProxyRefreshButtonPress' dojoAttachEvent='onclick: onMultiWorkItemProxyRefreshButtonPress'>Test MultiWorkItemProxyRefresh...</button>"
		+ "<br/>"
		+ "</div></div>"
		+ "<div style='padding:10px 10px 10px 10px; width: 50%; background-color: #EEE;margin: 0 20px 20px 15px;' dojoAttachPoint='_resultContainer'>"
		+ "<div style='color:#BBB'>No Results.</div></div></div>";
	
	protected JSMap<Object> _dialogArguments;
	
	/**
	 * Assigned in postCreate, but a current project area exists only after the success handler has
	 * run _initProject, and proxy fetches depend on it.
	 */
	private ModuleContext _context;
	
	/**
	 * Holds 1 for postGetWorkItems, 2 for the proxy fetch and 3 for the refresh, and starts at 0;
	 * onWorkItemsSelected acts only on 1 and 2.
	 */
	private int _actionId = 0;
	
	private HTMLElement _resultContainer;
	
	@Override
	public void postCreate() {
		// Context loading finishes later through the deferred, so the widget is built before any
		// project area is chosen.
		_initializeContext();
		super.postCreate();
	}
	
	private void _initializeContext() {
		IDeferredHandler<ModuleContext> successHandler = new IDeferredHandler<ModuleContext>() {
			public ModuleContext handle(ModuleContext context) {
				_initProject(context);
				// Returning the context passes it on to any later callback on the same deferred.
				return context;
			}
		};
		IDeferredHandler<JSError> failureHandler = new IDeferredHandler<JSError>() {
			public JSError handle(JSError error) {
				_handleError("Error: "+error.message);
				return error;
			}
		};
		Deferred<ModuleContext> deferred = new Deferred<ModuleContext>();
		// Both handlers are attached before the deferred is handed to ModuleContext, so its
		// completion reaches them.
		deferred.addCallbacks(successHandler, failureHandler);
		_context = new ModuleContext(deferred);
		_context.initialize();
	}
	
	protected void _initProject(ModuleContext context) {
		// With no project areas the user gets an alert and no current project area is set.
		if (context.projectAreas == null || context.projectAreas.length == 0) {
			_handleError("Error: No Project Area available");
		} else {
			// The first project area is used without asking the user.
			context.setCurrentProjectArea(context.projectAreas[0]);
		}
	}
	
	@Override
	public void destroy(boolean preserveDom) {
		super.destroy(preserveDom);
	}
	
	public void onPostTestWorkItemsButtonPress() {
		_actionId = 1;
		
		selectWorkItem();
	}
	
	public void onMultiWorkItemProxyFetchButtonPress() {
		_actionId = 2;
		
		selectWorkItem();
	}
	
	public void onMultiWorkItemProxyRefreshButtonPress() {
		_actionId = 3;
		
		// Old output is cleared because this run writes a new log.
		dojo.empty(_resultContainer);
		
		String value = "Best used after fetching some work items to fill the cache...";
		
		GetAllItemsParameters parms = new GetAllItemsParameters();
		parms.filterAttributes = new String[]{"isWorkItem"};
		// Reads the cache only, so an empty cache yields no items and an empty fetch.
		WorkItemProxy[] items = (WorkItemProxy[]) Cache.getAllItems(parms);
		WorkItemResult[] results = new WorkItemResult[0];
		
		value+="<br>Setting priority of every other item to it's item id...";
		for(int i=0; i < items.length; i++) {
			// Even indices are rewritten to "Item <id>" and odd ones are left alone; with five
			// items, indices 0, 2 and 4 change while 1 and 3 keep their summary.
			if(i%2==0) {
				SetValueArgs args = new SetValueArgs();
				args.path = new String[]{"attributes","summary","content"};
				args.value = "Item "+items[i].getId();
				args.attributeId = "summary";
				value+="<br>Setting summary: "+args.value;
				items[i].setValue(args);
			} else {
				value+="<br>Keeping summary: "+items[i].getId();
			}
			
			// Every item goes into results, edited or not, so the refetch covers the whole cached
			// set.
			WorkItemResult result = new WorkItemResult();
			result.workItemItemId = items[i].getItemId();
			JSArrays.push(results,result,new WorkItemResult[0]);
		}
		
		value+="<br>Fetching and merging work items...<br><hr>";
		
		// The log is written before the fetch, because the success callback with isKeepingLog set
		// appends to this innerHTML.
		_resultContainer.innerHTML = value;
		
		_loadMultipleWorkItemProxies(results, true, true, items);
	}
	
	private void selectWorkItem() {
		SelectWorkItemDialogParameters params = new SelectWorkItemDialogParameters();
		// The dialog allows several items, and its OK callback ignores userData and hands only the
		// results on.
		params.allowsMultiple = true;
		params.onOk = new IOnOkCallback() {
			public void onOk(WorkItemResult[] result,Object userData) {
				onWorkItemsSelected(result);
			}};
		
		params.exclusionList = JSArrays.create();
		
		new SelectWorkItemDialog(params);
	}
	
	public void onWorkItemsSelected(WorkItemResult[] result) {
		// A cancelled or empty selection does nothing.
		if(result == null || result.length == 0) {
			return;
		}
		
		// Action 3 never comes here, since the refresh button does not open the dialog.
		if(_actionId == 1) {
			_loadFromClientPostGetWorkItems(result);
		} else if(_actionId == 2) {
			_loadMultipleWorkItemProxies(result,false,false,null);
		}
	}
	
	private void _loadFromClientPostGetWorkItems(WorkItemResult[] result) {
		ParmsGetWorkItems params = new ParmsGetWorkItems();
		// params.a gets three attribute ids, and params.s collects the item id of each selected
		// result in order.
		params.a = new String[]{"id","internalPriority","internalSeverity"};
		params.s = new String[0];
		for(int i=0; i < result.length; i++) {
			JSArrays.push(params.s, result[i].workItemItemId,new String[0]);
		}
		
		IServiceResponseCallback<WorkItemDTO[]> onSuccess = new IServiceResponseCallback<WorkItemDTO[]>() {
			public void invoke(WorkItemDTO[] result) {
				// A null response and an empty one each show their own alert and leave the earlier
				// output in place.
				if(result == null) {
					BrowserEnvironment.window.alert("Error: No result.");
					return;
				} else if(result.length == 0) {
					BrowserEnvironment.window.alert("Error: No work items selected.");
					return;
				}
				
				dojo.empty(_resultContainer);
				
				String value = "";
				for(int i=0; i < result.length; i++) {
					WorkItemDTO item = result[i];
					AttributeEntry[] attributes = item.attributes;
					for(int j=0; j < attributes.length; j++) {
						// Each attribute prints as key:label, where label is read from the value
						// object; a blank line separates work items.
						value+=_escapeHtml(attributes[j].key)+":"+_escapeHtml(Properties.getProperty(attributes[j].value, "label"))+"<br/>";
					}
					
					value+="<br/>";
				}
				
				_resultContainer.innerHTML = value;
			}};
			
		IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData error) {
				BrowserEnvironment.window.alert("Error: "+error.message);
			}};
			
		ServiceResponseHandler<WorkItemDTO[]> handler = new ServiceResponseHandler<WorkItemDTO[]>(onSuccess, onFailure);
		
		WorkItemClient.postGetWorkItems(handler, params);
	}
	
	/**
	 * isKeepingLog is final because the success callback reads it. When false the output is
	 * replaced, and when true the fetched attributes are appended to the current contents.
	 */
	public void _loadMultipleWorkItemProxies(WorkItemResult[] result, final boolean isKeepingLog, boolean isRefresh, WorkItemProxy[] itemProxyArray) {
		String[] workItemItemIds = new String[0];
		for(int i=0; i < result.length; i++) {
			JSArrays.push(workItemItemIds, result[i].workItemItemId, new String[0]);
		}
		
		MultiFetchParams params = new MultiFetchParams();
		params.attributes = new String[]{"summary","internalPriority","internalSeverity","target"};
		params.workItemItemIds = workItemItemIds;
		params.includeApprovals = true;
		params.includeLinks = true;
		params.isRefresh = isRefresh;
		// This needs _initProject to have set a current project area; otherwise there is no itemId
		// to read.
		params.projectAreaItemId = this._context.getCurrentProjectArea().itemId;
		
		IServiceResponseCallback<WorkItemProxy[]> onSuccess = new IServiceResponseCallback<WorkItemProxy[]>() {
			public void invoke(WorkItemProxy[] fetchResult) {
				if(fetchResult == null) {
					BrowserEnvironment.window.alert("Error: No result.");
					return;
				} else if(fetchResult.length == 0) {
					BrowserEnvironment.window.alert("Error: No work items selected.");
					return;
				}
				
				String value = "";
				
				// Keeping the log starts from the current innerHTML, so the refresh report written
				// earlier stays above the fetched attributes.
				if(!isKeepingLog) {
					dojo.empty(_resultContainer);
				} else {
					value = _resultContainer.innerHTML;
				}
				
				for(int i=0; i < fetchResult.length; i++) {
					WorkItemProxy item = fetchResult[i];
					// The use count goes up for each proxy returned, including ones that were
					// already cached.
					item.incrementUseCount();
					
					GetValueArgs args = new GetValueArgs();
					args.path = new String[]{"attributes"};
					// Every key under "attributes" maps to an entry map, and all of its keys are
					// listed, not only the four requested.
					JSMap<JSMap<Object>> attributes = (JSMap<JSMap<Object>>) (Object)item.getValue(args);
					
					String[] keys = attributes.keys();
					
					for(int j=0; j < keys.length; j++) {
						String label = (String) attributes.get(keys[j]).get("label");
						
						// Falls back to content when there is no label; for example, an entry
						// {content: "Fix login"} under key summary prints "summary:Fix login". If
						// both are missing, _escapeHtml prints "null".
						if(label == null) {
							label = (String) attributes.get(keys[j]).get("content");
						}
						
						value += _escapeHtml(keys[j])+":"+_escapeHtml(label)+"<br/>";
					}
					
					value+="<br/>";
				}
				
				_resultContainer.innerHTML = value;
			}};
			
		IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData error) {
				// Both fetch paths report service failures the same way, through an alert with the
				// error message.
				BrowserEnvironment.window.alert("Error: "+error.message);
			}};
			
		MultiWorkItemProxyFetch fetcher = new MultiWorkItemProxyFetch();
		fetcher.fetchWorkItems(params, new ServiceResponseHandler<WorkItemProxy[]>(onSuccess, onFailure), true);
	}
	
	protected void _handleError(String message) {
		// Also used when the context fails to load or has no project area.
		BrowserEnvironment.window.alert(message);
	}
	
	/**
	 * String concatenation turns any value into text, so null prints as "null". Keys and labels
	 * pass through here before they are placed into innerHTML.
	 */
	private static String _escapeHtml(Object value) {
		String text = "" + value;
		String escaped = "";
		// Each character is replaced on its own, so an existing entity is escaped again. For
		// example, "a<b&c" becomes "a&lt;b&amp;c". Quotes are escaped too, so the result also fits
		// inside attribute values.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&') {
				escaped += "&amp;";
			} else if (c == '<') {
				escaped += "&lt;";
			} else if (c == '>') {
				escaped += "&gt;";
			} else if (c == '"') {
				escaped += "&quot;";
			} else if (c == '\'') {
				escaped += "&#39;";
			} else {
				escaped += c;
			}
		}
		return escaped;
	}
	
}
