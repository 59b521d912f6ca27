/*
 * Builds the starting list of recent-artifact entries for a project and an optional configuration
 * by running SPARQL queries, then stores the list in a distributed map. populateInitialEntries
 * returns a PopulateInitial runnable. Its run method turns the given artifact URLs into a VALUES
 * filter, puts it into the subclass's initial-entries query, and makes one entry per result row
 * through createEntry. When any URL contains /comments/, two more queries fetch review comments
 * and the artifacts that own them, and review entries not already listed are added. The list is
 * then sorted, trimmed past 100 entries, passed to populateAdditional, wrapped in an EntryList and
 * stored under a key built from the project and configuration URLs.
 */
package com.ibm.rdm.fronting.server.services.recentfeeds.internal;

import com.google.common.collect.Lists;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.recentartifact.RecentArtifactEntry;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.services.comments.CommentsHelper;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.http.util.HttpConstants;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Subclasses supply the three query templates and the entry constructors. Each template is
 * expected to hold the ${FILTER_FOR_RESOURCES_IN} placeholder, which run replaces with a VALUES
 * clause.
 */
public abstract class EntryFactory<E extends RecentArtifactEntry<E>> {
    
    /**
     * A non-static inner class, so run can call the enclosing factory's query getters, createEntry
     * and populateAdditional. One instance handles one project and configuration pair.
     */
    public class PopulateInitial implements Runnable {
        private final Log logger = LogFactory.getLog(getClass());
        
        private final String projectURL;
        
        private final String vvcConfigURL;
                
        private final IDistributedMap<String, EntryList<E>, DistributedOperationException> data;
        
        /**
         * May be null or empty, in which case run stores an empty EntryList for the project and
         * sends no query.
         */
        private final EntryList<RecentResourcesManager.InitialArtifact> artifacts;

        public PopulateInitial(String projectURL, String vvcConfig, IDistributedMap<String, EntryList<E>, DistributedOperationException> data, EntryList<RecentResourcesManager.InitialArtifact> artifacts) {
            this.projectURL = projectURL;
            this.data = data;
            this.artifacts = artifacts;
            this.vvcConfigURL = vvcConfig;           
        }

    	public void run() {
    		try {
    			// The key combines the project and configuration URLs, so one project under two
    			// configurations gets two separate lists.
    			final String cacheKey = EntryListCacheKey.from(projectURL, vvcConfigURL).keyString();
    			logger.debug("EntryFactory looking up this key in distributed map: " + cacheKey);
    			
    			// Early exit for a null or empty artifact list: the key still receives a value, an
    			// empty list, without any query being run.
    			if (artifacts == null || artifacts.getEntries().size() == 0) {
        			logger.debug("No artifacts provided to EntryFactory, so saving an empty list into the distributed map");
    				data.putIfAbsent(cacheKey, new EntryList<E>(projectURL));
            		return;	
    			}

    			List<RecentResourcesManager.InitialArtifact> initialArtifacts = artifacts.getEntries();
    			logger.debug("EntryFactory starting off with this many artifacts provided to it, prior to pruning comments from other configurations: " + initialArtifacts.size());
 			
    			// if the list of initial artifacts includes a comment artifact, the review comment details are queried as well
    			Iterator<RecentResourcesManager.InitialArtifact> it = initialArtifacts.iterator();
    			// isComments becomes true if at least one URL contains /comments/, and that later
    			// triggers the review queries. Every URL, comment or not, still goes into the
    			// filter.
    			boolean isComments = false;
        		StringBuffer filter = new StringBuffer();
        		filter.append("VALUES ?resource {");
    			while (it.hasNext()) {
    				RecentResourcesManager.InitialArtifact next = it.next();
    				String nextUrl = next.getURL();
    				if (nextUrl.contains("/comments/")) {
    					isComments = true;
    				}
            		// Each URL is wrapped in angle brackets as an IRI, so artifacts a and b give
            		// "VALUES ?resource { <a> <b>}".
            		filter.append(" <");
            		filter.append(nextUrl);
            		filter.append(">");
            
    			}
	    		filter.append("}");
   			
    			logger.debug("Executing the query with filter clause of " + filter);
	    		
	    		String initialEntriesQuery = getInitialEntriesQuery();
	    		// String.replace swaps every occurrence of the placeholder. A template without the
	    		// placeholder runs with no filter.
	    		String query = initialEntriesQuery.replace("${FILTER_FOR_RESOURCES_IN}", filter);
	    		// The context wraps a synthetic GET request with a fixed URL and a 200 response,
	    		// marked pre-authenticated. This one context is reused for every query in this
	    		// run.
	    		InternalHttpExecutionContext context = getPreAuthContext(HttpConstants.HttpMethod.GET, "http://fake", Collections.<String,String>emptyMap());

	    		logger.debug("Final query string:\n" + query);
	    		
	    		Map<String, String[]> paramMap = new HashMap<String, String[]>();
	            paramMap.put("X-RM-Query-Timeout-Enable", new String[]{"false"});
	            paramMap.put("X-Jazz-Query-Timeout", new String[]{String.valueOf(-1l)});
	            // The configuration parameter is added only when a configuration URL was given;
	            // otherwise the query runs without one.
	            if (vvcConfigURL != null)  {
	    			logger.debug("Query will be run with this VVC configuration: " + vvcConfigURL);
	    			paramMap.put("vvc.configuration", new String[]{vvcConfigURL});
	    		} else {
	    			logger.debug("Query will be run with no VVC configuration");
	    		}
	           
	           QueryResults queryResults = null;
	           // A failing query is logged and leaves queryResults null. No entries come from it,
	           // but run carries on, possibly into the comment queries.
	           try {
	               queryResults = QueryServiceUtil.querySparql(query, context, paramMap, true, true);
	           } catch (Exception e) {
	               logger.error("Couldn't execute initialization query. Initial entry list will be empty.");
	           }
	           if (logger.isDebugEnabled() && queryResults != null && queryResults.getResults() != null) {
		    		logger.debug("Query results found this many: " + queryResults.getResults().size());
		    		logger.debug(queryResults.getResults());
	            }

	           List<E> entryList = Lists.newArrayList();

	           if (queryResults != null && queryResults.getResults() != null) {
	               // One entry per result row, in the order the query returns them, built by the
	               // subclass hook createEntry.
	               for (Result result : queryResults.getResults()) {
	                   E entry = createEntry(projectURL, result);
	                   entryList.add(entry);
	               }
	           }
	           
	           // Get comments if we need them
	           if (isComments) {
	        	   
	        	   // Re-run query to get review details
	        	   initialEntriesQuery = getReviewCommentsQuery();
	        	   query = initialEntriesQuery.replace("${FILTER_FOR_RESOURCES_IN}", filter);
	        	   logger.debug("Final review comment query string:\n" + query);
	        	   
	        	   // A fresh map is built here, so the review-comment query runs without
	        	   // vvc.configuration. The configuration is added to this map only later, before
	        	   // the artifact query.
	        	   paramMap = new HashMap<String, String[]>();
	        	   paramMap.put("X-RM-Query-Timeout-Enable", new String[]{"false"});
	        	   paramMap.put("X-Jazz-Query-Timeout", new String[]{String.valueOf(-1l)});
	        	   queryResults = null;
	        	   try {
	        		   queryResults = QueryServiceUtil.querySparql(query, context, paramMap, true, true);
	        	   } catch (Exception e) {
	        		   logger.error("Couldn't execute review comment initialization query. Initial entry list will be empty.", e);
	        	   }
	        	   if (logger.isDebugEnabled() && queryResults != null && queryResults.getResults() != null) {
	        		   logger.debug("Query results for review comment query found this many: " + queryResults.getResults().size());
	        		   logger.debug(queryResults.getResults());
	        	   
	        	   }
	          
	        	   // Load the recently added review artifacts into it too
	        	   if (queryResults != null && queryResults.getResults() != null) {
	        		   
	        		   // Build up filter query to bring in the artifacts that own the comments and reviews
	        		   StringBuilder resourceBuffer = new StringBuilder();
	        		   // Collects the distinct resourceUri values of the review rows, so each
	        		   // owning artifact appears once. Rows r1 and r2 that both point at A give
	        		   // "VALUES ?resource { <A>}", and no rows give "VALUES ?resource {}".
	        		   resourceBuffer.append("VALUES ?resource {");
	        		   Set<String> seenResources = new HashSet<String>();
	        		   for (Result result : queryResults.getResults()) {
	        			   String resourceUri = result.getBindingByName("resourceUri").getUri();
	        			   if (seenResources.contains(resourceUri)) {
	        				   continue;
	        			   }
	        			   resourceBuffer.append(" <");
	        			   resourceBuffer.append(resourceUri);
	        			   resourceBuffer.append(">");
	        			   seenResources.add(resourceUri);
	        		   }
	        		   resourceBuffer.append("}");
	        		   
	        		   String artifactQuery = getReviewCommentArtifactsQuery();
	        		   query = artifactQuery.replace("${FILTER_FOR_RESOURCES_IN}", resourceBuffer.toString());
	        		   
	        		   // Set up the VVC
	        		   if (vvcConfigURL != null)  {
	        			   logger.debug("Query will be run with this VVC configuration: " + vvcConfigURL);
	        			   paramMap.put("vvc.configuration", new String[]{vvcConfigURL});
	        		   } else {
	        			   logger.debug("Query will be run with no VVC configuration");
	        		   }
	        		   
	        		   // Now actually run that query
	        		   QueryResults artifactQueryResults = null;
	        		   try {
	        			   artifactQueryResults = QueryServiceUtil.querySparql(query, context, paramMap, true, true);
	        		   } catch (Exception e) {
	        			   logger.error("Couldn't execute review comment initialization query. Initial entry list will be empty.", e);
	        		   }
	        		   
	        		   if (artifactQueryResults != null && artifactQueryResults.getResults() != null) {

	        			   // Some artifacts have multiple comments/reviews, but we only want one of each in the list
	        			   HashMap<String, Result> seenArtifactsMap = new HashMap<String, Result>();

	        			   // Match each review result with the artifact that owns it
	        			   for (Result reviewResult : queryResults.getResults()) {
	        				   String resourceUri = reviewResult.getBindingByName("resourceUri").getUri();
	        				   
	        				   Result aResult = null;
	        				   if (seenArtifactsMap.containsKey(resourceUri)) {
	        					   aResult = seenArtifactsMap.get(resourceUri);
	        				   } else {
	        					   // Linear scan for the first artifact row whose resource equals
	        					   // the review's resourceUri. If none matches, aResult stays null
	        					   // and nothing is cached, so the next review for that URI scans
	        					   // again.
	        					   for (Result artifactResult : artifactQueryResults.getResults()) {
	        						   // Only count if the artifact resource within the results is the artifact
	        						   // that matches the resourceUri within the review results
	        						   String artifactUri = artifactResult.getBindingByName("resource").getUri();
	        						   if (resourceUri != null && resourceUri.equals(artifactUri)) {
	        							   aResult = artifactResult;
	        							   seenArtifactsMap.put(artifactUri, artifactResult);
	        							   break;
	        						   }
	        					   }
	        				   }
	        		
	        				   String reviewId = reviewResult.getBindingByName("reviewId").getUri();
	        				   // Only rows that CommentsHelper.commentIsForReview accepts for this
	        				   // resource and review id become entries; the others are dropped.
	        				   if (CommentsHelper.commentIsForReview(resourceUri, reviewId)) {
	        					   E entry = createEntry(projectURL, reviewResult);
	       					   
	        					   // Verify the resource URI doesn't already exist in the final entry list
	        					   String resourceRev = reviewResult.getBindingByName("resource").toString();
	        					   // Verify that this iteration does not match any other item already in the list
	        					   boolean foundEntry = false;
	        					   for (Iterator iterator = entryList.iterator(); iterator.hasNext();) {
	        						   E ent = (E) iterator.next();
	        						   if (ent.toString().contains(resourceRev)) {
	        							   foundEntry = true;
	        						   }
	        					   }
	        					   if (!foundEntry) {
	        						   entryList.add(entry);
	        					   }

	        				   }
	        			   }
	        		   }
	        	   }
	        	   logger.debug("The final size of the number of results found in both queries is: " + entryList.size());
	           }
	           
	           
	           // We have a maximum number of artifacts we show (100).
	           // So sort the results and remove the excess ones
	           Collections.sort(entryList);
	           // overflow is how many entries exceed 100, floored at zero. For example, 130
	           // entries give 30 passes of the loop and 80 entries give none. The sort order comes
	           // from E's compareTo.
	           int overflow = Math.max(0, entryList.size() - 100);
	           for (int k = 0; k<overflow; k++) {
	        	   // Sorted so the excess entries are at the end of the list
	        	   E old = entryList.remove(entryList.size()-1);
	        	   entryList.remove(old);
	           }
	           logger.debug("After removing excess old entries, we have this many: " + entryList.size());

	           
	           // Hook that runs after trimming. By default it does nothing; subclasses may add to
	           // or change the list before it is stored.
	           populateAdditional(projectURL, entryList);

	           EntryList<E> entries = new EntryList<E>(projectURL);
	           entries = entries.addEntries(entryList);
	           logger.debug("Setting the entries list in the distributed map. Key = " + cacheKey + ", entries size: " + entryList.size());
	           // Stored with putIfAbsent under the key computed at the start of run.
	           data.putIfAbsent(cacheKey, entries);
			} catch (Exception e) {
				// Any exception not caught above, such as one thrown while building the key or an
				// entry, is logged here and nothing is stored for this run.
				logger.error("Exception occurred while getting the recent resources details", e);
			}
    	}
        
    }

    /**
     * Only builds the runnable. No query runs until the caller invokes run.
     */
    public Runnable populateInitialEntries(String project, String vvcConfig, IDistributedMap<String, EntryList<E>, DistributedOperationException> data, 
    											EntryList<RecentResourcesManager.InitialArtifact> artifactsInitial) {
        return new PopulateInitial(project, vvcConfig, data, artifactsInitial);
    }
    
    /**
     * Default no-op, so subclasses override it only when they need extra data on the entries.
     */
    protected void populateAdditional(String projectURL, List<E> entryList) {
    }
    
    public abstract E createEntry(String projectURL, Result result);
    
    public abstract E createEntryMergingResults(String projectURL, Result result, Result artifactResult);

    /**
     * Joins the arguments with newline separators and adds none after the last. For example,
     * ("a","b","c") gives "a\nb\nc", and no arguments give an empty string.
     */
    protected static final String toString(String... strings) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strings.length; i++) {
            sb.append(strings[i]);
            if (i != strings.length - 1) { // don't add separator for last item
                sb.append("\n");
            }
        }
        return sb.toString();
    }
    
    /**
     * Wraps one query result row and reads named bindings from it. A missing binding yields null
     * rather than an exception.
     */
    protected abstract static class QueryResultCreateEntryHelper {
        private Result result;
        
        public QueryResultCreateEntryHelper(Result result) {
            this.result = result;
        }

        /**
         * Looks up the binding by the local name of the attribute definition's resource.
         */
        protected String getStringProperty(RRMType.WellKnownAttributeDefinition attrDef) {
            return getStringProperty(attrDef.getResource().getLocalName());
        }
        protected String getStringProperty(String propertyName) {
            Binding bindingByName = result.getBindingByName(propertyName);
            if (bindingByName != null) {
                // Reads the binding as a literal and returns its text content.
                return bindingByName.getLiteral().getContent();
            }
            return null;
        }
        protected String getUrlProperty(RRMType.WellKnownAttributeDefinition attrDef) {
            return getUrlProperty(attrDef.getResource().getLocalName());
        }
        protected String getUrlProperty(String propertyName) {
            Binding bindingByName = result.getBindingByName(propertyName);
            if (bindingByName != null) {
                // Returns the binding's URI, for bindings that name a resource.
                return bindingByName.getUri();
            }
            return null;
        }
    }
    
    /**
     * Builds a detached request and response pair. The response has status 200 OK, the request
     * carries the given method, URL and headers, and a null header map is treated as empty.
     */
    protected InternalHttpExecutionContext getPreAuthContext(HttpConstants.HttpMethod method, String url, Map<String, String> headers) {
		HttpResponse response = new BasicHttpResponse(new BasicStatusLine(new ProtocolVersion("https", 1,1), 200, "OK"));
		BasicHttpRequest request = new BasicHttpRequest(method.toString(), url);
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        for (String headerName : headers.keySet()) {
            request.addHeader(new BasicHeader(headerName, headers.get(headerName)));
        }
       
		InternalHttpExecutionContext context = new InternalHttpExecutionContext(request, response).setPreAuth(true);
		
		return context;
	}
    
    /**
     * The template run fills with the VALUES clause of the given artifact URLs, through the
     * ${FILTER_FOR_RESOURCES_IN} placeholder.
     */
    public abstract String getInitialEntriesQuery();
    
    /**
     * run reads the resourceUri, reviewId and resource bindings from each row this query returns.
     */
    public abstract String getReviewCommentsQuery();
    
    /**
     * Its rows must bind resource, which run matches against the resourceUri of the review rows.
     */
    public abstract String getReviewCommentArtifactsQuery();
    
}
