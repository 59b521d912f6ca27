/*
 * Base for REST functors that run queries against a triple store and keep named queries in memory.
 * Subclasses supply the result writer, converter and result class that init wires together, and
 * implement query, getQueryResults and resetQueryResults to fill and render the shared results
 * list. execute rejects empty input, puts the rendered result into the output processor with
 * status 200 and wraps failures. Named queries live in urlCache, a per-instance map from slug to
 * query text that the HTTP method subclasses read and change.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.functors;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.rdf.api.services.RestFunctorException;
import com.ibm.team.repository.service.rdf.api.services.impl.AbstractRestFunctor;
import com.ibm.team.repository.service.rdf.api.services.impl.InputExchangeProtocol;
import com.ibm.team.repository.service.rdf.api.services.impl.OutputExchangeProtocol;
import com.ibm.team.repository.service.rdf.internal.tyto.ITripleStoreProvider;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.IResultConverter;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.IResultWriter;
import com.webify.framework.triples.TripleStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class QueryExecFunctor<T, P> extends AbstractRestFunctor {

	private ITripleStoreProvider storeProvider;

	/**
	 * Named queries keyed by slug; setUrlCache swaps in another map.
	 */
	private Map<String, String> urlCache = new HashMap<String, String>(10);

	/**
	 * Maps a namespace to its prefix; starts empty until setPrefixMap is called.
	 */
	private Map<String, String> prefixMap = new HashMap<String, String>(10);

	/**
	 * Results added by subclasses during a query and read back by their renderers; cleared only
	 * through resetQueryResults.
	 */
	private List<P> results = new ArrayList<P>(100);

	private IResultWriter<T, P> writer;

	protected static final String QUERY_STRING = "QUERY_STRING";

	public List<P> getResults() {
		return results;
	}

	public QueryExecFunctor(String URI,
			InputExchangeProtocol inputExchnageProcessor,
			OutputExchangeProtocol outputExchnageProcessor,
			ITripleStoreProvider storeProvider) {
		super(URI, inputExchnageProcessor, outputExchnageProcessor);
		this.storeProvider = storeProvider;
		init();
	}

	public QueryExecFunctor() {
		init();
	}

	/**
	 * Runs from the constructors, so overridden hooks execute before subclass field initializers;
	 * implementations must not rely on subclass fields.
	 */
	protected void init() {
		writer = createWriter();
		writer.putResultConverter(getResultClass(), getConverter());
	}

	protected abstract IResultWriter<T, P> createWriter();

	protected abstract IResultConverter<P> getConverter();

	protected abstract Class<?> getResultClass();

	public QueryExecFunctor(String URI) {
		super(URI);
		init();
	}

	/**
	 * Status 200 is set only after query returns; a null or empty query sets 400 and returns
	 * early, and any exception from query becomes a RestFunctorException.
	 */
	protected void execute(String queryString) throws RestFunctorException {
		try {
			if (queryString == null || queryString.length() < 1) {
				getOutputExchnageProcessor().setStatus(
						400);
				return;
			}

			String result = query(queryString);

			getOutputExchnageProcessor().setContent(result);
			getOutputExchnageProcessor().setStatus(200);
		} catch (Exception e) {
			throw new RestFunctorException(e);
		}
	}

	public String getNamedQuery(String slug) {
		return urlCache.get(slug);
	}

	public boolean existsNamedQuery(String slug) {
		// Tells a key stored with null apart from an absent key, which getNamedQuery returns null
		// for alike.
		return urlCache.keySet().contains(slug);
	}

	/**
	 * Returns the query previously stored under the slug, or null when there was none.
	 */
	public String putNamedQuery(String slug, String query) {
		return urlCache.put(slug, query);
	}

	/**
	 * Returns the removed query, or null when the slug was not stored.
	 */
	public String deleteNamedQuery(String slug) {
		return urlCache.remove(slug);
	}

	protected abstract String getQueryResults() throws Exception;

	protected abstract void resetQueryResults();

	protected abstract String query(String queryString) throws Exception;

	/**
	 * Each call asks the provider anew rather than caching the store.
	 */
	public TripleStore getStore() throws TeamRepositoryException {
		return storeProvider.getTripleStore();
	}

	public Map<String, String> getUrlCache() {
		return urlCache;
	}

	public void setUrlCache(Map<String, String> urlCache) {
		this.urlCache = urlCache;
	}

	public Map<String, String> getPrefiMxap() {
		return prefixMap;
	}

	public void setPrefixMap(Map<String, String> prefixMap) {
		this.prefixMap = prefixMap;
	}

	public void addResult(P r) {
		results.add(r);
	}

	public P getResult(int index) {
		return results.get(index);
	}

	public IResultWriter<T, P> getWriter() {
		return writer;
	}

	public void setWriter(IResultWriter<T, P> writer) {
		this.writer = writer;
	}
}
