package com.ibm.team.integration.lqe.lib.dataset.query;

import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.sparql.resultset.SPARQLResult;

import java.security.Principal;

/**
 * One SPARQL query and its result. The caller gets the exchange from
 * {@code IQueryProvider.createQueryExchange()}, sets the query string and the user, and hands it to
 * {@code IQueryProvider.execute(QueryExchange)}, which runs it and attaches its execution and
 * result; the caller reads the result through the {@link SPARQLResult} accessors.
 * {@link #close()} ends the execution and so frees what the result still holds open.
 */
public class QueryExchange extends SPARQLResult {

	private String _sparql;
	private Principal _user;
	private String _globalConfigUri;
	private boolean _isFTS;
	private boolean _useResultCache = true;
	private String _metricUri;
	private String _metricDateUri;
	private QueryExecution _qexec;
	private boolean _isClosed = false;

	public void setQueryString(String sparql) {
		_sparql = sparql;
	}

	public void setUser(Principal user) {
		_user = user;
	}

	/**
	 * Scope the query to the given global configuration; unscoped when not set.
	 */
	public void setGlobalConfigScope(String globalConfigUri) {
		_globalConfigUri = globalConfigUri;
	}

	/**
	 * Whether the query string holds a full text search.
	 */
	public void setFTS(boolean isFTS) {
		_isFTS = isFTS;
	}

	/**
	 * Whether the provider may answer from, and store into, its result cache; it may unless told
	 * otherwise.
	 */
	public void setUseResultCache(boolean useResultCache) {
		_useResultCache = useResultCache;
	}

	/**
	 * The graph, and the date resource, under which a history metric query stores its result.
	 */
	public void setMetricUri(String metricUri) {
		_metricUri = metricUri;
	}

	public void setMetricDateUri(String metricDateUri) {
		_metricDateUri = metricDateUri;
	}

	/**
	 * Set by the provider: the execution that yields the result, closed by {@link #close()}.
	 */
	public void setQueryExecution(QueryExecution qexec) {
		_qexec = qexec;
	}

	/**
	 * Close the query execution, if any. Later calls do nothing.
	 */
	public synchronized void close() {
		if (_isClosed) {
			return;
		}
		_isClosed = true;
		if (_qexec != null) {
			_qexec.close();
		}
	}
}
