/*
 * Base for SPARQL query handlers: holds the parsed triple query, plus the request, response, log
 * and counter service that initialize supplies. Subclasses implement the protected perform to
 * write their results. Callers construct a subclass, call initialize, then call the public
 * perform, which runs the subclass under a given context class loader. Shared helpers run the
 * triple query, map result columns to named variables, strip an internal URI prefix and time each
 * step into named counters.
 */
package com.ibm.team.jfs.query.internal;

import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.sparql.parser.SparqlToTripleQuery;
import com.ibm.tyto.query.model.QueryNode;
import com.ibm.tyto.query.model.TripleQuery;
import com.webify.framework.triples.SubsetSpecification;
import com.webify.framework.triples.TripleStore;
import com.webify.wsf.support.types.TypedLexicalValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;

@SuppressWarnings("unchecked")
public abstract class SparqlQuery
{
	
	protected HttpServletRequest request;
	protected HttpServletResponse response;
	protected Log log;
	protected ICounterService counterService;
	protected TripleQuery tripleQuery;
	private HashMap<String, IIntegralRangeCounter> counters = new HashMap<String, IIntegralRangeCounter>(5);
	protected static final String INCOMPLETE_URI_PREFIX = "http://whattoset";
	/**
	 * Counters are created lazily, one per name, and cached. The map is locked so that concurrent
	 * first uses of a name create only one counter, while the update itself runs outside the lock.
	 * The recorded value is the elapsed wall-clock milliseconds since start.
	 */
	protected void updateCounter(String counterName, long start){
		long stop = System.currentTimeMillis();
		IIntegralRangeCounter counter = null;
		synchronized(counters){
			counter = counters.get(counterName);
			if (counter == null){
				counter = counterService.createIntegralRangeCounter(
						"Sparql Query Service", counterName, "Perform");
				counters.put(counterName, counter);
			}
		}
		counterService.updateIntegralRangeCounter(counter,stop-start);
	}
	
	SparqlQuery(TripleQuery tripleQuery){
		this.tripleQuery = tripleQuery;
	}
	
	public TripleQuery getTripleQuery(){
		return tripleQuery;
	}
	
	public void initialize(HttpServletRequest request, 
			HttpServletResponse response, 
			Log log, 
			ICounterService counterService){
		this.request = request;
		this.response = response;
		this.log = log;
		this.counterService = counterService;
	}
	
	
	public void perform(TripleStore tripleStore, ClassLoader contextClassloader) throws IOException, JfsHttpException{
		// The caller's class loader is saved and restored in finally, so it is put back even when
		// the query throws.
		ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
		try {
		Thread.currentThread().setContextClassLoader(contextClassloader);
		perform(tripleStore);
		} finally {
		Thread.currentThread().setContextClassLoader(oldLoader);
		}
	}
	protected abstract void perform(TripleStore tripleStore) throws IOException, JfsHttpException;
	
	protected List<TypedLexicalValue[]> performQuery(TripleStore tripleStore){
		long start = System.currentTimeMillis();
		SubsetSpecification subset = new SubsetSpecification();
		subset.setTripleQuery(tripleQuery);
		List<TypedLexicalValue[]> ret = tripleStore.resultsForQuery(subset);
		updateCounter("Perform Query", start);
		return ret;
	}

	protected VariableBinding[] getVariableBindings(TripleQuery query) {
		long start = System.currentTimeMillis();
		List<QueryNode> resultVariables = query.results();
		List<VariableBinding> bindings = new ArrayList<VariableBinding>();
		for (int i = 0; i < resultVariables.size(); i++)
		{
			final QueryNode binding = resultVariables.get(i);
			// The first character of the symbol is dropped, so a symbol such as "?x" yields "x".
			final String name = binding.getSymbol().substring(1);
			if (!SparqlToTripleQuery.isFilterableGraphSubject(name))
			{
				// The index stays the variable's position in the result list even when earlier
				// variables are skipped. With results a, g (filterable) and b, the bindings are a
				// at 0 and b at 2.
				bindings.add(new VariableBinding(name, i));
			}
		}
		final VariableBinding[] ret = bindings.toArray(new VariableBinding[bindings.size()]);
		updateCounter("Build Variable Bindings", start);
		return ret;
	}
	protected static final int URI_PREFIX_LENGTH = INCOMPLETE_URI_PREFIX.length();
	/**
	 * Our internal model represents non-fragment uris
	 * as a concatenation of "http://whattoset" + the leftover portion of the uri.
	 * Cleanup is called when returning query results to remove this
	 * so the result displays as it should.
	 */
	protected String cleanupIncompleteUris(TypedLexicalValue value){
		if (value.getLexicalForm().startsWith(INCOMPLETE_URI_PREFIX)){
			return value.getLexicalForm().substring(URI_PREFIX_LENGTH);
		}
		return value.getLexicalForm();
	}
}
