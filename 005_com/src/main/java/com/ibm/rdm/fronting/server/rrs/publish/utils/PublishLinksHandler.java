package com.ibm.rdm.fronting.server.rrs.publish.utils;

import com.ibm.icu.util.Calendar;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.rrs.publish.internal.PubResourceContext;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectAreaService;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.util.CharUtil;
import com.ibm.rdm.fronting.server.util.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//manages loading all links for a set of module resources in a background thread  
//it is intended that this is instantiated once per publish request and disposed at the end of that request
//links are fetched in bulk for all resources, cached and can be picked up as needed during document generation
public class PublishLinksHandler
{

	protected final static Log _logger = LogFactory.getLog(PublishLinksHandler.class);

	//the single context used for the request that created this links handler
    //configuration and project will be used from here
	private PubResourceContext context;
	
	//this is where the links for a resource are stored
	private ConcurrentMap<String, List<Result>> cache;

	//we use the prefix to see if the resource id is actually a uuid (if so need to use the prefix)
	private String resourcesPrefix;
	
	//single background thread used to retrieve the links
	 private Executor executor = Executors.newSingleThreadExecutor();
	
	 //used for consumers to test to see if we are done retrieving all the links
    private boolean finished = false;
    
    private IConfigurationCacheService configService;
    
    public PublishLinksHandler(PubResourceContext context)
    {
		this.context = context;
		this.cache = new ConcurrentHashMap<String, List<Result>>();
		// Review requests address resources under /reviews/ instead of /resources/.
		String uriContext = "/resources/";
		if (context.isReviewsRequest())
			uriContext = "/reviews/";
		this.resourcesPrefix = Config.getInstance().getRDMFrontSideURL() + uriContext;
     }
	
	//kicks off a thread that loads links for all of the resources (identified by all the uris/alt ids passed into this method)
	//The loaded links are made available via getWhenAvailable
	public void startGettingLinks(final String[] remoteUris)
	{
		// With no uris no thread is started and finished stays false. getWhenAvailable then waits
		// the full 10 minutes for any uri not in the cache.
		if(remoteUris == null || remoteUris.length == 0)
			return;
		
	   //kickoff thread that will getting links
		executor.execute(new Runnable()
		{
			public void run()
			{
				try
				{
					long start = Calendar.getInstance().getTimeInMillis();
					retrieveLinks();
					_logger.info("Time (ms) to retrieve links info: " + (Calendar.getInstance().getTimeInMillis() - start));

				}
				catch (Throwable t)
				{
					_logger.error(t.getMessage(), t);
				}
				finally
				{
					// Set in finally so that waiters in getWhenAvailable are released even when
					// the query throws. Their lookups then return null.
					setFinished(true);
				}
			}

			private void retrieveLinks()
			{
				//get sparql query string
				String queryString = getLinksSparqlForUris(remoteUris);
				
				//setup query params
				QueryParams queryParams = new QueryParams().setPreauthorizedUser();
		    	ReportingConfiguration configuration = context.getContextConfiguration();
		    	// The context project wins. Otherwise the project of the first uri is used, which
		    	// relies on remoteUris being non-empty.
		    	String project = context.getContextProjectUrl();
		    	//fall back to the project of the first resource
				if (CharUtil.isNullOrBlank(project))
		    		project = context.getResourceProject(remoteUris[0]);
		    
		    	// A missing or global default configuration queries against the default global
		    	// configuration only.
		    	if (configuration == null || configuration.isGlobalDefault()) {
		    		queryParams.setConfigurationUri(null);
		    		queryParams.setGlobalConfigurationUri("http://DEFAULT.GC");
		    	} else {		
		    		// Automatically choose a configuration and derive the gc if needed
		    		if (configuration.isGlobal() || getConfigService().getIsBaseline(configuration.getUri())) {	    			
			    		configuration.apply(queryParams);
		    		} else { // selected a component configuration	
		    			//if CM/component configurations are disabled, only GC query is allowed 
		    			if(project == null || ProjectAreaService.isCMEnabled(project))
		    				configuration.apply(queryParams);
		    			else
		    			{
				    		// Component configurations cannot be queried when CM is disabled for
				    		// the project, so this falls back to the default global configuration.
				    		// A null project skips that check and applies the configuration.
				    		queryParams.setConfigurationUri(null);
				    		queryParams.setGlobalConfigurationUri("http://DEFAULT.GC"); 		    				
		    			}
		    		}
		    	}
		    	
		    	queryParams.setAutoPage(true);
				IQueryService queryService = (IQueryService)Activator.getInstance().getService(IQueryService.class);
				
				//run the query got a response
				IServiceResponse queryResponse = queryService.query(queryParams.setQuery(queryString));
				QueryResults queryResult = (QueryResults) queryResponse.getAdapter(QueryResults.class);
				
				//loop through results and store them in the cache
				//we want to store them twice, once for the subject side of the relationship and once for the object side
		    	List<Result> links = queryResult.getResults();
		    	// Each link is stored under both its subject and its object, so a lookup by either
		    	// end finds it. A link whose two ends are the same uri appears twice in that uri's
		    	// list.
		    	for(Result link : links)
		    	{
		    		String linkSource = link.getBindingByName("subject").getUri();
		    		updateCache(linkSource, link);
		    		
		    		String linkTarget = link.getBindingByName("object").getUri();
		    		updateCache(linkTarget, link);
		    	}
		    	
		    	PublishLinksHandler.this.setFinished(true);
			}
			
		});
		
	}

	/**
	 * Looked up on first use and then kept.
	 */
	protected IConfigurationCacheService getConfigService() {
		if (configService == null)
			configService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
		return configService;
	}

	//updates the cache with the passed link for the given resource id
    private void updateCache(String linkEnd, Result link)
    {
		List<Result> links = cache.get(linkEnd);
		if(links==null)
		{
			links = new ArrayList<Result>();
			cache.put(linkEnd, links);
		}
		links.add(link);
	}

    //creates a sparql query that will pull any link info for any resource in the list of uris or alt ids passed
    private String getLinksSparqlForUris(String[] remoteUris)
	{
		StringBuilder sparql = new StringBuilder("PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n");
		sparql.append("PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>\n");
		sparql.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");
		sparql.append("SELECT DISTINCT ?resource ?subject ?object ?predicate ?resourceContext \n");
		sparql.append("WHERE {\n");
		sparql.append("GRAPH ?g {\n");
		
		sparql.append("{\n");
		sparql.append("?resource rdf:subject ?subject .\n");
		sparql.append("VALUES ?subject {");
		sparql.append(getUrisAsValues(remoteUris)).append("} .\n");
		sparql.append("?resource rdf:type <http://www.ibm.com/xmlns/rdm/rdf/Link> .\n");
		sparql.append("?resource rdf:object ?object .\n");
		sparql.append("?resource rdf:predicate ?predicate .\n");

		//add the resource context of the graph
		sparql.append("?version jazz:resourceLocation ?g .\n");
		// Binds the context of the graph holding the link, through the version whose
		// resourceLocation is that graph.
		sparql.append("?version jazz:resourceContext ?resourceContext .\n");
		
		// The union matches links where a given uri is either the subject or the object, so the
		// VALUES list is emitted twice. DISTINCT merges the identical rows both branches yield
		// when both ends are in the list.
		sparql.append("} UNION {\n");

		//add object side of links
		sparql.append("?resource rdf:object ?object .\n");
		sparql.append("VALUES ?object {");
		sparql.append(getUrisAsValues(remoteUris)).append("} .\n");
		sparql.append("?resource rdf:type <http://www.ibm.com/xmlns/rdm/rdf/Link> .\n");
		sparql.append("?resource rdf:subject ?subject .\n");
		sparql.append("?resource rdf:predicate ?predicate .\n");
		
		//add the resource context of the graph
		sparql.append("?version jazz:resourceLocation ?g .\n");
		sparql.append("?version jazz:resourceContext ?resourceContext .\n");
		
		sparql.append("}");

		//close graph and where
		sparql.append("}");
		sparql.append("}");
		
		return sparql.toString();
	}

    //creates a string of uris as sparql VALUES
	private String getUrisAsValues(String[] remoteUris)
	{
		StringBuilder sb = new StringBuilder();
		for(String uri : remoteUris)
		{
			sb.append(" <");
			uri = getUriIfUUID(uri);
			sb.append(encodeIriRef(uri));
			sb.append(">");
		}
		
		return sb.toString();
	}

	//percent-encodes characters that are not permitted inside a sparql IRIREF
	private static String encodeIriRef(String uri)
	{
		if(uri == null)
			return uri;
		StringBuilder sb = new StringBuilder(uri.length());
		for(int i = 0; i < uri.length(); i++)
		{
			char c = uri.charAt(i);
			// Characters not allowed inside a SPARQL IRIREF become %XX, so a uri cannot close the
			// <...> early. For example, a space becomes %20 and '<' becomes %3C.
			if(c <= 0x20 || c == '<' || c == '>' || c == '"' || c == '{' || c == '}' || c == '|' || c == '^' || c == '`' || c == '\\')
				sb.append('%').append(String.format("%02X", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	//checks to see if passed item is a uuid
	//the front side expects full URIs, not just uuids, so if a uuid it passed, it is converted to a uri
	private String getUriIfUUID(String id)
	{
		if(CharUtil.isNullOrBlank(id))
			return id;
		
		//if it is a uuid, upgrade it to a uri
		if(!id.startsWith(resourcesPrefix) && id.indexOf(":/") == -1)
		{
			id = this.resourcesPrefix + id;
		}
		
	    return id;	    
	}

	//returns a list of links for the given resource uri
	//if the links have already been retrieved, will return them immediately
	//if not retrieved in background thread, will wait for that process to complete
	public List<Result> getWhenAvailable(String uri)
	{
		uri = getUriIfUUID(uri);
		
		//see if links already retrieved
		List<Result> links = cache.get(uri);
		if(links == null)
		{
			//if not, we will need to wait until they are available 
			int waited = 0;
			// Polls every 100 ms until the background query has finished. Only time actually slept
			// is counted, so a sleep cut short by an interrupt adds nothing to waited.
			while(!isFinished())
			{
				try
				{
					Thread.sleep(100);
					
					waited += 100;
					// 600000 ms is 10 minutes, or 6000 polls of 100 ms. After that the caller gets
					// null, the same as for a resource with no links.
					if((waited % 600000) == 0)
					{
						_logger.warn("Giving up (10 min) waiting for links for "+uri);
						return null;
					}
					//it is taking a long time, just report something for now
					else if((waited % 30000) == 0)
					{
						// Logged each time waited reaches a multiple of 30000 ms (30 s, 60 s and
						// so on) until the give-up point.
						_logger.warn("Still waiting ("+waited+" ms) for links for "+uri); 
					}
				}
				catch (InterruptedException e)
				{
				}
			}
			
			if(waited > 5000)
			{
				_logger.warn("Had to wait "+waited+" for link for "+uri);
			}
		}
		
		// Read again after the wait. Null means no link has this uri on either end.
		return cache.get(uri);
	}

	//clears cache for gc
	public void dispose()
	{
		if(cache!=null)
			cache.clear();
	}

	/**
	 * Synchronized so that the flag set on the background thread is seen by threads polling in
	 * getWhenAvailable.
	 */
	public synchronized boolean isFinished()
	{
		return finished;
	}

	public synchronized void setFinished(boolean finished)
	{
		this.finished = finished;
	}

}
