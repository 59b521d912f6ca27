/*
 * Offers links to recently viewed work items for rich-text autocompletion. getActions asks the
 * view configuration for up to MAX_RECENT_WORK_ITEMS history entries. When they arrive, it
 * resolves its own Deferred with one action per entry whose label contains the filter, capped by
 * the limit, plus a final "More Work items..." action; a failed lookup rejects it with the same
 * error. Picking an entry completes the target with an HTML anchor to the entry's URI. The final
 * action opens a multi-select work item dialog and completes once per chosen item with its type
 * name and id.
 */
package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.autocompletematchers;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.jazz.app.viewHistory;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.AutoCompleteAction;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.IAutoCompleteTarget;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.MatchInformation;
import com.ibm.team.workitem.web.ui.internal.view.autocomplete.ProposalProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemContent;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemDialog;
import com.ibm.team.workitem.web.ui.internal.view.editor.WorkItemEditorContext;

public class WorkItemProposalProvider extends ProposalProvider<String> {

	private static final int MAX_RECENT_WORK_ITEMS = 10;
	
	private WorkItemEditorContext _context;

	public WorkItemProposalProvider(WorkItemEditorContext context) {
		this._context = context;
	}

	@Override
	public Deferred<AutoCompleteAction[]> getActions(
			final IAutoCompleteTarget<String> target, final String filter, final int limit) {
		final Deferred<AutoCompleteAction[]> result = new Deferred<AutoCompleteAction[]>();
		// Without a context or view configuration, the returned Deferred is neither resolved nor
		// rejected here.
		if (_context != null && _context.viewConfig != null) {
			com.ibm.jdojo.base.Deferred<viewHistory.ViewHistoryItemParameters[]> recentItems = 
					_context.viewConfig.getRecentWorkItems(MAX_RECENT_WORK_ITEMS);
			
			recentItems.then(new com.ibm.jdojo.base.Deferred.IDeferredHandler<viewHistory.ViewHistoryItemParameters[]>() {
				
				@Override
				public viewHistory.ViewHistoryItemParameters[] handle(viewHistory.ViewHistoryItemParameters[] results) {
					result.resolve(_createActions(results, target, filter, limit));
					// Returning the input passes the value on unchanged to any later handler in
					// the chain.
					return results;
				}
			}, new com.ibm.jdojo.base.Deferred.IDeferredHandler<JSError>() {
				
				@Override
				public JSError handle(JSError error) {
					result.reject(error);
					return error;
				}
			});
		}
		return result;
	}
	
	private AutoCompleteAction[] _createActions(viewHistory.ViewHistoryItemParameters[] items,
			final IAutoCompleteTarget<String> target, final String filter, int limit) {
		AutoCompleteAction[] result = JSArrays.create();
		for (viewHistory.ViewHistoryItemParameters cur : items) {
			if (_matches(cur, filter)) {
				// one slot stays reserved for the "More Work items..." entry
				if (limit > result.length + 1) {
					AutoCompleteAction action = 
							_createAction(cur, target, filter);
					JSArrays.push(result, action);
				}
			}
		}
		final AutoCompleteAction moreAction = 
				new AutoCompleteAction("More Work items...", 
						new CallBacks.INoArgsCallback() {
							@Override
							public void invokeCallback() {
								new SelectWorkItemDialog(
								        new SelectWorkItemDialog.SelectWorkItemDialogParameters()
								        .filter(filter)
								        .allowsMultiple(true)
								        .exclusionList(new String[] {})
	                                    .onOk(new SelectWorkItemDialog.IOnOkCallback() {
	                                    
	                                    @Override
	                                    public void onOk(SelectWorkItemContent.WorkItemResult[] result, Object key) {
	                                    	// Each selected item triggers its own completion, so
	                                    	// choosing two items inserts two "type id " fragments
	                                    	// in dialog order.
	                                    	for (SelectWorkItemContent.WorkItemResult workItem : result) {
		                                        target.complete(workItem.typeName + " " + workItem.id + " ", false);
	                                    	}
	                                    }
	                                })
								        );
							}
						});
		JSArrays.push(result, moreAction);
		return result;
	}

	private boolean _matches(viewHistory.ViewHistoryItemParameters entry, String filter) {
		// A null filter matches every entry; otherwise the test is a case-insensitive substring
		// search on the raw label.
		filter = filter != null ? JSStrings.toLocaleLowerCase(filter) : "";
		if (JSStrings.indexOf(JSStrings.toLocaleLowerCase(entry.label), filter) != -1) {
			return true;
		}
		return false;
	}

	private AutoCompleteAction _createAction(final viewHistory.ViewHistoryItemParameters entry,
			final IAutoCompleteTarget<String> target, String filter) {
		AutoCompleteAction action = 
				new AutoCompleteAction(_getLabel(entry),
						new CallBacks.INoArgsCallback() {
							@Override
							public void invokeCallback() {
								// builds the link markup inside a wrapper and completes with its HTML
								HTMLElement env = (HTMLElement) dojo.create(HTMLTags.DIV, null);
								// appendChild returns the appended text node, and its parentNode
								// leads back to the anchor, so the anchor is what goes into the
								// div.
								env.appendChild(((HTMLAnchorElement) dojo.create(HTMLTags.A, 
												new HTMLAnchorElement.HTMLAnchorElementAttrs().href(entry.uri)
												)).appendChild(dojo.doc.createTextNode(_getLabel(entry))).parentNode);
								env.appendChild(dojo.doc.createTextNode(" "));
								// innerHTML yields the anchor markup followed by a space. true is
								// passed here, where the completion is markup; the plain-text
								// completions elsewhere pass false.
								target.complete(env.innerHTML, true);
							}
						},
						new MatchInformation(_getLabel(entry), filter));
		return action;
	}

	private String _getLabel(viewHistory.ViewHistoryItemParameters entry) {
		// Only the first two colon-separated parts are kept and rejoined with ": ". For example,
		// "Task 7:Fix build" becomes "Task 7: Fix build", and "A:B:C" becomes "A: B".
		String[] label = JSStrings.split(entry.label, ":");
		return NLS.bind("${0}: ${1}", label[0], label[1]);
	}
	
	@Override
	public String getName() {
		return "work item";
	}

}
