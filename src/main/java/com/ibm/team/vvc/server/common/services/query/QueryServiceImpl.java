/*
 * Forwards each query call to the query service of the current persistence platform, so the class
 * holds no query logic of its own. The only state it keeps is the request context, which it hands
 * to the platform's service before every forwarded call.
 */
package com.ibm.team.vvc.server.common.services.query;

import com.ibm.team.vvc.server.common.services.PersistencePlatform;
import com.ibm.team.vvc.server.common.services.QueryService;
import com.ibm.team.vvc.server.common.services.RequestContext;

import java.util.List;

public class QueryServiceImpl implements QueryService {

	private RequestContext context;
	
	@Override
	public void setRequestContext(RequestContext context) {
		this.context = context;
	}
	
	/**
	 * The platform service is looked up again on every call rather than cached, and the stored
	 * context is pushed onto it each time. A later setRequestContext therefore applies to the next
	 * query, and before any set the context passed on is null.
	 */
	private QueryService getDelegate() {
		QueryService delegate = PersistencePlatform.CURRENT_PLATFORM.getQueryService();
		delegate.setRequestContext(context);
		return delegate;
	}

	@Override
	public String queryForSingleValue(Query query, String colName, QOption... options) {
		return getDelegate().queryForSingleValue(query, colName, options);
	}

	@Override
	public String queryForSingleOptionalValue(Query query, String colName, QOption... options) {
		return getDelegate().queryForSingleOptionalValue(query, colName, options);
	}

	@Override
	public QResults query(Query query, QOption... options) {
		return getDelegate().query(query, options);
	}

	@Override
	public List<String> queryForValue(Query query, String colName, QOption... options) {
		return getDelegate().queryForValue(query, colName, options);
	}

	@Override
	public void syncIndex() {
		getDelegate().syncIndex();
	}

}
