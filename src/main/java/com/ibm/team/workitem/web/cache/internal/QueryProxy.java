/*
 * Stub declaration of an item proxy backed by a query descriptor. Its constructor body is empty,
 * and its accessors are declared native with no Java body.
 */
package com.ibm.team.workitem.web.cache.internal;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.client.internal.query.QueryDescriptor;

@Stub
public class QueryProxy extends ItemProxy {
	/**
	 * Query object from client. Does not contain query url.
	 */
	protected QueryDescriptor object;
	
	@Stub
	public static class QueryProxyParams {
		public QueryDescriptor query;
		public String tq;
	}
	
	public QueryProxy(QueryProxyParams params) {
	}
	
	public native boolean supportsOrdering();
	
	public native String getLinkLabel();
	
	public native ImageSource getIconUrl();
	
	public native String getUrl();
	
	public native String getSummaryLabel();
	
	public native String getItemId();
	
	public native String getNewQueryTimestamp();	

	/**
	 * Kept apart from object because, per its comment, the descriptor has no query URL.
	 */
	protected String _queryUrl;
	
	@Override
	public native boolean isChanged();

}
