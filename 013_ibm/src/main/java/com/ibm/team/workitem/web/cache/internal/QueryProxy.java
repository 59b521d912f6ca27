/*
 * Stub that only declares the browser-side proxy for a query: the constructor is empty and every
 * method is native, so behaviour lives outside this class. QueryProxyParams carries the
 * QueryDescriptor to wrap.
 */
package com.ibm.team.workitem.web.cache.internal;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.client.internal.query.QueryDescriptor;

@Stub
public class QueryProxy extends ItemProxy {
	
	@Stub
	public static class QueryProxyParams {
		public QueryDescriptor query;
		public String tq;
	}
	
	protected QueryDescriptor object;
	
	protected String _queryUrl;

	public QueryProxy(QueryProxyParams params) {
	}

	public native String getLinkLabel();

	public native ImageSource getIconUrl();

	public native String getUrl();

	public native String getSummaryLabel();

	public native boolean supportsOrdering();
	
	/**
	 * Returns the id of this proxy.
	 */
	public native String getItemId();
	
	public native String getNewQueryTimestamp();
	
	public native boolean isChanged();
}
