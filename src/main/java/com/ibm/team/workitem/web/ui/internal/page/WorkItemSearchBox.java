/*
 * A search box that uses the provider passed in its arguments, or else builds a SearchProvider
 * bound to the parent page view.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.jazz.ui.SearchBox;

public class WorkItemSearchBox extends SearchBox {
	
	public static class WorkItemSearchBoxParameters extends SearchBoxParameters {
		public WorkItemPageView parentWidget;
	}

	public Object[] providers;
	public boolean _bannerSearch = true;

	public WorkItemSearchBox(WorkItemSearchBoxParameters args) {
		super(args);
		// providers always has exactly one entry, which is null when no provider was given.
		this.providers = new Object[] { args.provider };
		if (args.provider != null) {
			this.defaultProvider = args.provider;
		}
		else {
			// The default provider is given the parent view so that it can act on the page that
			// hosts the box.
			SearchProvider.SearchProviderParameters parms = new SearchProvider.SearchProviderParameters();
			parms.parentWidget = args.parentWidget;
			this.defaultProvider = new SearchProvider(parms);
		}
	}
	
	public void postCreate() {
		super.postCreate();
	}

}
