package com.ibm.team.repository.debug;

import com.ibm.juno.core.dto.Link;
import com.ibm.juno.core.filter.PojoFilter;
import com.ibm.juno.core.filters.DateFilter;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.server.Redirect;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.repository.service.internal.db.util.QueryDataPoint;
import com.ibm.team.repository.service.internal.db.util.QueryStatistics;
import com.ibm.team.repository.service.internal.db.util.QueryStatisticsCollector;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Displays database performance information.
 */
@RestResource(
	path="/queryStats", 
	messages="nls/messages", 
	properties={
		@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}', options:'?method=OPTIONS', start:'start', stop:'stop', reset:'reset'}")
	},
	filters=DateFilter.ISO8601DTZ.class
)
public class QueryStatsService extends DebugRestServlet {
	
	//====================================================================================================
	// NLS Constants
	//====================================================================================================

	private static final String
	
		NLS_queryPointNotFound = "queryPointNotFound";

	
		//====================================================================================================
		// Specially-configured POJO filters that convert a QueryDataPoint bean into a generic Java bean.
		//====================================================================================================

	/*
	 * Bean page details filter.
	 * Converts QueryDataPoint into a linked hash map containing all the properties of the bean,
	 * but with the full stack trace.
	 */
	public static class QueryDataPointDetailsFilter extends PojoFilter<QueryDataPoint,Map> {
		@Override
		public Map filter(QueryDataPoint o) throws SerializeException {
			String h = o.getHash();
			Map<String,Object> m = new LinkedHashMap<String,Object>(getBeanContext().forBean(o));
			m.put("hash", h);
			m.put("stacks", o.stacks());
			return m;
		}
	}
	
	/*
	 * Bean list filter.
	 * Converts QueryDataPoint into a linked hash map of its bean properties, with the hash as a link to the query details.
	 */
	public static class QueryDataPointFilter extends PojoFilter<QueryDataPoint,Map> {
		@Override
		public Map filter(QueryDataPoint o) throws SerializeException {
			String h = o.getHash();
			Map<String,Object> m = new LinkedHashMap<String,Object>(getBeanContext().forBean(o));
			m.put("hash", new Link(h, "repodebug/database/queryStats/{0}", h));
			return m;
		}
	}

	//====================================================================================================
	// GET /
	//====================================================================================================

	/**
	 * Returns the current query statistics.
	 * 
	 * @return The summarized query statistics.
	 * @throws Exception
	 */
	@RestMethod(name="GET", path="/", filters=QueryDataPointFilter.class)
	public QueryStatistics getStats() throws Exception {
		return QueryStatisticsCollector.getData();
	}
	
	
	//====================================================================================================
	// GET /start
	//====================================================================================================
	
	/**
	 * Enables query statistics collection.
	 * 
	 * @return A redirect to the statistics.
	 */
	@RestMethod(name="GET", path="/start")
	public Redirect start() {
		QueryStatisticsCollector.setCollecting(true);
		return new Redirect();
	}
	
	
	//====================================================================================================
	// GET /stop
	//====================================================================================================
	
	/**
	 * Disable query statistics collection.
	 * 
	 * @return A redirect to the statistics.
	 */
	@RestMethod(name="GET", path="/stop")
	public Redirect stop() {
		QueryStatisticsCollector.setCollecting(false);
		return new Redirect();
	}

		
	//====================================================================================================
	// GET /reset
	//====================================================================================================
	
	/**
	 * Reset query statistics.
	 * 
	 * @return A redirect to the statistics.
	 */
	@RestMethod(name="GET", path="/reset")
	public Redirect reset() {
		QueryStatisticsCollector.reset();
		return new Redirect();
	}
	
		
	//====================================================================================================
	// GET /{hash}
	//====================================================================================================
	
	/**
	 * Returns the information about the specified query.
	 * 
	 * @param req HTTP request.
	 * @param hash The hash of the query.
	 * @return The query details.
	 */
	@RestMethod(name="GET", path="/{hash}", filters=QueryDataPointDetailsFilter.class, properties={@Property(name="HtmlDocSerializer.links", value=CHILD_LINKS)})
	public QueryDataPoint getStatDetails(RestRequest req, String hash) {
		return find(req, hash);
	}
	
	
	//====================================================================================================
	// GET /{hash}/enableStacks
	//====================================================================================================
	
	/**
	 * Enable stack traces in the specified query.
	 * 
	 * @param req HTTP request.
	 * @param hash The hash of the query.
	 * @return A redirect to the query.
	 */
	@RestMethod(name="GET", path="/{hash}/enableStacks")
	public Redirect enableStacks(RestRequest req, String hash) {
		find(req, hash).setStacksEnabled(true);
		return new Redirect(hash);
	}
	
	//====================================================================================================
	// GET /{hash}/disableStacks
	//====================================================================================================

	/**
	 * Disable stack traces in the specified query.
	 * 
	 * @param req HTTP request.
	 * @param hash The hash of the query.
	 * @return A redirect to the query.
	 */
	@RestMethod(name="GET", path="/{hash}/disableStacks")
	public Redirect disableStacks(RestRequest req, String hash) {
		find(req, hash).setStacksEnabled(false);
		return new Redirect(hash);
	}

	//====================================================================================================
	// Helper methods
	//====================================================================================================
	
	private static final String
		CHILD_LINKS = "{up:'$R{requestParentURI}', options:'?method=OPTIONS', start:'$R{servletURI}/start', stop:'$R{servletURI}/stop', enableStacks:'$R{requestURI}/enableStacks', disableStacks:'$R{requestURI}/disableStacks'}"; 
	
	private QueryDataPoint find(RestRequest req, String hash) {
		QueryDataPoint p = QueryStatisticsCollector.getQueryDataPointByHash(hash);
		if (p == null)
			throw new RestException(404, req.getMessage(NLS_queryPointNotFound), new Object[0]);
		return p;
	}
}
