/*
 * Declares the work item search provider widget that WorkItemSearchBox uses as its default
 * provider. It exposes the tooltip, scopes, no-results label and update and execute handlers, and
 * its constructor takes the parent page view.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.jazz.ui.SearchBox;
import com.ibm.jdojo.jazz.ui._SearchProvider;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class SearchProvider extends _SearchProvider implements _Templated {

	public String tooltip;

	public native Deferred.IDeferredHandler<Object[]> getOnUpdate();

	public native Deferred.IDeferredHandler<Object[]> getOnExecute();

	public SearchBox.SearchBoxScopeParameters[] scopes;

	/**
	 * WorkItemSearchBox fills in parentWidget when it builds a default provider.
	 */
	public static class SearchProviderParameters {
		WorkItemPageView parentWidget;
	}

	public SearchProvider(SearchProviderParameters parms) {
	}

	public String noResulsLabel;

}
