/*
 * Runs fixed SPARQL queries through a JfsClient and turns the result rows into builders, URL lists
 * or a map of enabled flags. Each public method fills a query template by replacing a placeholder
 * with the JPI form of a front-side URL, posts it with an If-Modified-Since value, and accepts
 * only status 200. The body is parsed into a QueryResultModel, each entry's bindings are matched
 * by name, and resource URIs are converted back to URLs with jpiToUrl. Every method hands the
 * response to finalizeResponse in a finally block. The class keeps no state beyond its constant
 * templates.
 */
package com.ibm.rational.datacollection.service.internal.util;

import com.ibm.rational.datacollection.common.exception.GeneralException;
import com.ibm.rational.datacollection.common.model.BaseResourceGroupBuilder;
import com.ibm.rational.datacollection.common.model.IQueryResult.IBinding;
import com.ibm.rational.datacollection.common.model.IQueryResult.IFeed;
import com.ibm.rational.datacollection.common.model.IQueryResult.IResultEntry;
import com.ibm.rational.datacollection.common.model.QueryResultModel;
import com.ibm.rational.datacollection.common.model.ResourceGroupBuilder;
import com.ibm.rational.datacollection.service.exception.ServiceException;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Has only static methods and constant fields; each call builds its own query string, response and
 * result, so calls share nothing.
 */
public class QueryHelper {

	/**
	 * Placeholder for a storage area in the templates; each method swaps it with String.replace,
	 * which substitutes every occurrence.
	 */
	private static final String STORAGE_AREA_VAR = "${storage-area}";
	/**
	 * Placeholder for the front-side base; the converted base is joined straight to each area name
	 * in the filter, with no separator added.
	 */
	private final static String FRONT_SIDE_BASE_VAR = "${front-side-base}";
	
	/**
	 * Requires a title, so a resource in the storage area without dc:title yields no row and no
	 * builder.
	 */
	private static final String SPARQL_GET_BASE_RESOURCE_GROUP_COLLECTION = 
		"PREFIX dc: <http://purl.org/dc/terms/>\n"
		+ "SELECT ?resource ?title\n"
		+ "WHERE {\n"
		+ " ?resource dc:title ?title.\n"
		+ " ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">\n"
		+ "}";
	
	/**
	 * Title, base, enabled, baseURL and etag are required, so a resource missing any of them is
	 * left out. Only loadType and modifiedSince may be absent. Rows come sorted by base ascending,
	 * so the returned list keeps resource groups with the same base together.
	 */
	private static final String SPARQL_GET_RESOURCE_GROUP_COLLECTION = 
		"PREFIX dc: <http://purl.org/dc/terms/>\n"
		+ "PREFIX dcs: <http://galbenia.net/ns/dcs#>\n"
		+ "PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n"
		+ "SELECT ?resource ?title ?base ?enabled ?etag ?baseURL ?loadType ?modifiedSince\n"
		+ "WHERE {\n"
		+ " ?resource dc:title ?title.\n"
		+ " ?resource dcs:baseResourceGroup ?base.\n"
		+ " ?resource dcs:enabled ?enabled.\n"
		+ " ?resource dcs:baseURL ?baseURL.\n"
		+ " ?resource jazz:etag ?etag.\n"
		+ " optional {?resource dcs:loadType ?loadType.}\n"
		+ " optional {?resource dcs:modifiedSince ?modifiedSince.}\n"
		+ " ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">\n"
		+ "} ORDER BY ASC(?base)";

	
	/**
	 * Matches resources in any of eleven named storage areas under the front-side base, and
	 * returns only the resource and its area. The area value is never read by the caller.
	 */
	private static final String SPARQL_GET_ALL_MAPPING_RESOURCE_COLLECTION =
		"PREFIX dc: <http://purl.org/dc/terms/>\n"
		+ "SELECT ?resource ?storagearea\n"
		+ "WHERE {\n"
		+ " ?resource dc:isPartOf ?storagearea.\n"
		+ " FILTER ( " 
						+ "?storagearea=<" + FRONT_SIDE_BASE_VAR + "baseResourceGroup>" + " || " 
						+ "?storagearea=<" + FRONT_SIDE_BASE_VAR + "DBInfo>" + " || " 
						+ "?storagearea=<" + FRONT_SIDE_BASE_VAR + "mapGroup>" + " || " 
						+ "?storagearea=<" + FRONT_SIDE_BASE_VAR + "ODSTableMap>" + " || " 
						+ "?storagearea=<" + FRONT_SIDE_BASE_VAR + "resourceGroup>" + " || " 
						+ "?storagearea=<" + FRONT_SIDE_BASE_VAR + "tableInfo>" + " || " 
						+ "?storagearea=<" + FRONT_SIDE_BASE_VAR + "resourceInfo>" + " || " 
						+ "?storagearea=<" + FRONT_SIDE_BASE_VAR + "dimensionTableMap>" + " || " 
						+ "?storagearea=<" + FRONT_SIDE_BASE_VAR + "pureSQL>" + " || " 
						+ "?storagearea=<" + FRONT_SIDE_BASE_VAR + "factTableMap>" + " || " 
						+ "?storagearea=<" + FRONT_SIDE_BASE_VAR + "historyTableMap>" 
		          + ")\n"
		+ "}";
	
	/**
	 * Enabled is OPTIONAL, so a map group without it still yields a row; the caller then defaults
	 * it to "false".
	 */
	private static final String SPARQL_GET_MAP_GROUP_ENABLED_MAP =
		"PREFIX dc: <http://purl.org/dc/terms/>\n"
		+ "PREFIX dcs: <http://galbenia.net/ns/dcs#>\n"
		+ "SELECT ?resource ?enabled\n"
		+ "WHERE {\n"
		+ " ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n"
		+ " OPTIONAL { ?resource dcs:enabled ?enabled }\n"
		+ "}";
	
	/**
	 * Requires dc:created and orders rows newest first, so both task methods return URLs in
	 * descending creation order.
	 */
	private static final String SPARQL_GET_TASK_COLLECTION =
		"PREFIX dc: <http://purl.org/dc/terms/>\n"
		+ "SELECT ?resource ?created\n"
		+ "WHERE {\n"
		+ " ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n"
		+ " ?resource dc:created ?created\n"
		+ "} ORDER BY DESC(?created)";

	/**
	 * Get all BaseResourceGroup resources 
	 * @param jfsClient
	 * @return the base resource groups found, or an empty list
	 * @throws GeneralException
	 */
	public static List<BaseResourceGroupBuilder> queryBaseResourceGroupCollection(JfsClient jfsClient)
			throws GeneralException {

		// Kept outside the try so the finally block can finalize it; it stays null if the query
		// call throws.
		HttpResponse queryResponse = null;
		// Used in both directions: urlToJpi to fill the query, jpiToUrl to turn result URIs back
		// into URLs.
		IJPIMappingService mappingService = jfsClient.getURIConverter().getMappingService();
		
		try {
			// The front-side URL must be in JPI form to match dc:isPartOf values stored in the
			// triple store.
			String sparql = SPARQL_GET_BASE_RESOURCE_GROUP_COLLECTION.replace(STORAGE_AREA_VAR, mappingService.urlToJpi(jfsClient.getBaseResourceGroupFrontSideURL()));
			// Forwards the caller's If-Modified-Since header when there is a current request;
			// otherwise null is passed.
			String ifModifiedSince = (jfsClient.getRequest() != null) ?jfsClient.getRequest().getHeader("If-Modified-Since") : null;
			queryResponse = jfsClient.runSparqlQuery(sparql, ifModifiedSince, HttpConstants.HttpMethod.POST);
			// Only 200 counts as success; any other status, including a 304 Not Modified that
			// If-Modified-Since can bring, falls to the error branch.
			if (queryResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity queryEntity = queryResponse.getEntity();
				String temResponse = EntityUtils.toString(queryEntity, "UTF-8");
		 		QueryResultModel qrmodel = new QueryResultModel();
		 		// initialize reports a parse failure by returning the exception rather than
		 		// throwing; null means the body was parsed.
		 		Exception queryResultModelException = qrmodel.initialize(temResponse);
		 		
		 		if (queryResultModelException != null) {
		 			if (queryResultModelException instanceof GeneralException) {
		 				throw ((GeneralException)queryResultModelException);
		 				
		 			} else {
		 				// Non-General parse failures are wrapped here, and then the catch below
		 				// wraps them again in a ServiceException.
		 				throw new TeamRepositoryException(queryResultModelException);
		 			}
		 		}
		 		
		 		IFeed qrmodelfeed = qrmodel.getFeed();
		 		// A missing feed and an empty entry list both give Collections.emptyList(), which
		 		// is immutable, so callers cannot add to it.
		 		if(qrmodelfeed != null) {
		 		List<IResultEntry> feedEntryList = qrmodelfeed.getEntries();
				 if (feedEntryList.size() > 0) {
					 List<BaseResourceGroupBuilder> baseResourceGroupBuilder = new ArrayList<BaseResourceGroupBuilder>();
					 for (IResultEntry eachEntry : feedEntryList) {
						 BaseResourceGroupBuilder resGroupBuilder = new BaseResourceGroupBuilder();
						 List<IBinding> temBindingList = eachEntry.getBindings();
						 // Bindings with a null or unknown name are skipped; if a row had two
						 // bindings with the same name, the later setter call would win.
						 for (IBinding afBinding: temBindingList) {
							 String afBindingName = afBinding.getName();
							 if (afBindingName != null) {
								 if (afBindingName.equals("resource")) {
									 resGroupBuilder.setUri(mappingService.jpiToUrl(afBinding.getUri()));
									 
								 } else if (afBindingName.equals("title")){
									 resGroupBuilder.setTitle(afBinding.getLexicalValue());
								 }  
							 }
						 }
						 // One builder is added per entry, even if the entry carries no resource
						 // binding.
						 baseResourceGroupBuilder.add(resGroupBuilder);
					 }
					 return baseResourceGroupBuilder;
				 } else {
					 return Collections.emptyList(); 
				 }
		 		} else {
		 			 return Collections.emptyList();
		 		}
			} else {
			    // The response body becomes the exception message, so the server's error text
			    // reaches the caller.
			    String errorStr = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new ServiceException(errorStr);
			}
		} catch (Exception e) {
			// Every exception, including a GeneralException thrown above, leaves this method
			// wrapped in a new ServiceException.
			throw new ServiceException(e);
		} finally {
			if (queryResponse != null) {
				try {
					// Releases the response; failures are ignored so they cannot replace the
					// method's result or exception.
					jfsClient.finalizeResponse(queryResponse);
				} catch (Exception e) {
					// purposely left blank
				}
			}
		}
	 }
	
	/**
	 * Get all ResourceGroup resources 
	 * @param jfsClient
	 * @return the resource groups found, or an empty list
	 * @throws TeamRepositoryException
	 * @throws GeneralException
	 */
	public static List<ResourceGroupBuilder> queryResourceGroupCollection(JfsClient jfsClient)
			throws TeamRepositoryException, GeneralException {

		HttpResponse queryResponse = null;
		IJPIMappingService mappingService = jfsClient.getURIConverter().getMappingService();
		
		try {
			// Same flow as the base group query, but it reads the resource group storage area and
			// maps eight bindings onto ResourceGroupBuilder.
			String sparql = SPARQL_GET_RESOURCE_GROUP_COLLECTION.replace(STORAGE_AREA_VAR, mappingService.urlToJpi(jfsClient.getResourceGroupFrontSideURL()));
			String ifModifiedSince = (jfsClient.getRequest() != null) ?jfsClient.getRequest().getHeader("If-Modified-Since") : null;
			queryResponse = jfsClient.runSparqlQuery(sparql, ifModifiedSince, HttpConstants.HttpMethod.POST);
			if (queryResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity queryEntity = queryResponse.getEntity();
				String temResponse = EntityUtils.toString(queryEntity, "UTF-8");
		 		QueryResultModel qrmodel = new QueryResultModel();
		 		Exception queryResultModelException = qrmodel.initialize(temResponse);
		 		
		 		if (queryResultModelException != null) {
		 			if (queryResultModelException instanceof GeneralException) {
		 				throw ((GeneralException)queryResultModelException);
		 				
		 			} else {
		 				throw new TeamRepositoryException(queryResultModelException);
		 			}
		 		}
		 		
		 		IFeed qrmodelfeed = qrmodel.getFeed();
		 		if(qrmodelfeed != null) {
		 		List<IResultEntry> feedEntryList = qrmodelfeed.getEntries();
				 if (feedEntryList.size() > 0) {
					 List<ResourceGroupBuilder> resourceGroupBuilder = new ArrayList<ResourceGroupBuilder>();
					 for (IResultEntry eachEntry : feedEntryList) {
						 ResourceGroupBuilder resGroupBuilder = new ResourceGroupBuilder();
						 List<IBinding> temBindingList = eachEntry.getBindings();
						 for (IBinding afBinding: temBindingList) {
							 String afBindingName = afBinding.getName();
							 if (afBindingName != null) {
								 if (afBindingName.equals("resource")) {
									 resGroupBuilder.setUri(mappingService.jpiToUrl(afBinding.getUri()));
									 
								 } else if (afBindingName.equals("title")){
									 resGroupBuilder.setTitle(afBinding.getLexicalValue());
									 
								 } else if (afBindingName.equals("base")) {
									 // base is a resource URI, so it is converted like the
									 // resource itself.
									 resGroupBuilder.setBaseResourceGroupUri(mappingService.jpiToUrl(afBinding.getUri()));
										
								 } else if (afBindingName.equals("enabled")) {
									 resGroupBuilder.setEnabled(afBinding.getLexicalValue());
											
								 } else if (afBindingName.equals("etag")) {
									 resGroupBuilder.setEtag(afBinding.getLexicalValue());
									 
								 } else if (afBindingName.equals("baseURL")) {
									 // baseURL arrives as a literal, so its lexical value, not
									 // getUri, is passed to jpiToUrl.
									 resGroupBuilder.setBaseURL(mappingService.jpiToUrl(afBinding.getLexicalValue()));
									 
								 } else if (afBindingName.equals("loadType")) {
									 // loadType and modifiedSince are OPTIONAL in the query, so
									 // these setters are not called for rows lacking them.
									 resGroupBuilder.setLoadType(afBinding.getLexicalValue());
									 
								 } else if (afBindingName.equals("modifiedSince")) {
									 resGroupBuilder.setModifiedSince(afBinding.getLexicalValue());
									 
								 }
							 }
						 }
						 resourceGroupBuilder.add(resGroupBuilder);
					 }
					 return resourceGroupBuilder;
				 } else {
					 return Collections.emptyList(); 
				 }
		 		} else {
		 			 return Collections.emptyList();
		 		}
			} else {
			    String errorStr = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
			    // Unlike the base group query, failures here surface as TeamRepositoryException
			    // rather than ServiceException.
			    throw new TeamRepositoryException(errorStr);
			}
		} catch (Exception e) {
			// A GeneralException leaves unchanged; anything else is wrapped in a new
			// TeamRepositoryException.
			if (e instanceof GeneralException) {
				throw (GeneralException)e;
		    } else {
		    	throw new TeamRepositoryException(e);
		    }
			
		} finally {
			if (queryResponse != null) {
				try {
					jfsClient.finalizeResponse(queryResponse);
				} catch (Exception e) {
					// purposely left blank
				}
			}
		}
	 }
	
	/**
	 * Get a collection of all mapping resources
	 * @param jfsClient
	 * @return the URLs of all mapping resources, or an empty list
	 * @throws GeneralException
	 */
	public static List<String> queryAllMappingResourceCollection (JfsClient jfsClient)
		throws GeneralException {
	
		// Reads If-Modified-Since from the current request, if any, and delegates to the
		// two-argument overload.
		String ifModifiedSince = (jfsClient.getRequest() != null) ?jfsClient.getRequest().getHeader("If-Modified-Since") : null;
		return queryAllMappingResourceCollection(jfsClient, ifModifiedSince);
	}
	
	/**
	 * Get a collection of all mapping resources
	 * @param jfsClient
	 * @param lastModified
	 * @return the URLs of all mapping resources, or an empty list
	 * @throws GeneralException
	 */
	public static List<String> queryAllMappingResourceCollection (JfsClient jfsClient, String lastModified)
		throws GeneralException {
 
		HttpResponse queryResponse = null;
		IJPIMappingService mappingService = jfsClient.getURIConverter().getMappingService();
		
		try {
			// Only the front-side base placeholder is replaced here; the storage-area placeholder
			// does not appear in this template.
			String sparql = SPARQL_GET_ALL_MAPPING_RESOURCE_COLLECTION.replace(FRONT_SIDE_BASE_VAR, mappingService.urlToJpi(jfsClient.getURIConverter().getFrontSideBaseURL()));
			// lastModified is passed through as given and may be null.
			queryResponse = jfsClient.runSparqlQuery(sparql, lastModified, HttpConstants.HttpMethod.POST);

			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				
				HttpEntity queryEntity = queryResponse.getEntity();
				String temResponse = EntityUtils.toString(queryEntity, "UTF-8");
		 		QueryResultModel qrmodel = new QueryResultModel();
		 		Exception queryResultModelException = qrmodel.initialize(temResponse);
		 		if (queryResultModelException != null) {
		 			if (queryResultModelException instanceof GeneralException) {
			 			throw ((GeneralException)queryResultModelException);
		 				
		 			} else {
		 				throw new ServiceException(queryResultModelException);
		 			}
		 		}
		 		
		 		IFeed qrmodelfeed = qrmodel.getFeed();
		 		if(qrmodelfeed != null) {
			 		List<IResultEntry> feedEntryList = qrmodelfeed.getEntries();
					 if (feedEntryList.size() > 0) {
						 
						 List<String> listOfMappingURI = new ArrayList<String>();
						 for (IResultEntry eachEntry : feedEntryList) {
							 List<IBinding> temBindingList = eachEntry.getBindings();
							 for (IBinding afBinding: temBindingList) {
								 String afBindingName = afBinding.getName();
								 if (afBindingName != null) {
									 if (afBindingName.equals("resource")) {
										 // Only resource bindings are collected, so each row adds
										 // at most one URL per resource binding and the
										 // storagearea binding is ignored.
										 listOfMappingURI.add(mappingService.jpiToUrl(afBinding.getUri()));
									 } 
								 }
							 }
						 }
						 
						 return listOfMappingURI;
						 
					 } else {
						 return Collections.emptyList();
					 }
			 		} else {
			 			 return Collections.emptyList();
			 		}
			} else {
			    String errorStr = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				// Uses a message key with the status code, turned into a string by the + ""
				// concatenation, and the response body as arguments.
				throw new ServiceException("QueryHelper_ERROR_SPARQL_RESPONSE_NOT_OK",
				        new Object[] {statusCode + "", errorStr});
			}
		} catch (Exception e) {
			// The ServiceException above and any GeneralException from parsing are also caught
			// here and wrapped once more.
			throw new ServiceException(e);
		} finally {
			if (queryResponse != null) {
				try {
					jfsClient.finalizeResponse(queryResponse);
					
				} catch (Exception e) {
					// Unlike the other methods, a failure to finalize is rethrown here. Because it
					// is thrown from finally, it replaces whatever the try block returned or
					// threw.
					throw new ServiceException(e);
				}
			}
		}
	 }
	
	/**
	 * Get MapGroup and its enablement setting from all saved group of maps
	 * @param jfsClient
	 * @return map ids mapped to their enabled setting
	 * @throws TeamRepositoryException
	 * @throws GeneralException
	 */
	public static Map<String, String> queryMapGroupEnabledMap(JfsClient jfsClient)
			throws TeamRepositoryException, GeneralException {
		
		HttpResponse queryResponse = null;
		IJPIMappingService mappingService = jfsClient.getURIConverter().getMappingService();
		
		try {
			// Reads the map group storage area and builds a map from each group's last path
			// segment to its enabled value.
			String sparql = SPARQL_GET_MAP_GROUP_ENABLED_MAP.replace(STORAGE_AREA_VAR, mappingService.urlToJpi(jfsClient.getMapGroupFrontSideURL()));
			String ifModifiedSince = (jfsClient.getRequest() != null) ?jfsClient.getRequest().getHeader("If-Modified-Since") : null;
			queryResponse = jfsClient.runSparqlQuery(sparql, ifModifiedSince, HttpConstants.HttpMethod.POST);
			if (queryResponse.getStatusLine().getStatusCode() == 200) {
				// Created before parsing, so every successful path returns this HashMap, empty
				// when there are no rows; unlike the list methods, the result is mutable.
				Map<String, String> mapGroupEnabledMap = new HashMap<String, String>();
				HttpEntity queryEntity = queryResponse.getEntity();
				String temResponse = EntityUtils.toString(queryEntity, "UTF-8");
		 		QueryResultModel qrmodel = new QueryResultModel();
		 		Exception queryResultModelException = qrmodel.initialize(temResponse);
		 		
		 		if (queryResultModelException != null) {
		 			if (queryResultModelException instanceof GeneralException) {
		 				throw ((GeneralException)queryResultModelException);
		 				
		 			} else {
		 				throw new TeamRepositoryException(queryResultModelException);
		 			}
		 		}
		 		
		 		IFeed qrmodelfeed = qrmodel.getFeed();
		 		if(qrmodelfeed != null) {
		 		List<IResultEntry> feedEntryList = qrmodelfeed.getEntries();
				 if (feedEntryList.size() > 0) {
					 for (IResultEntry eachEntry : feedEntryList) {
						 
						 List<IBinding> temBindingList = eachEntry.getBindings();
						 // Reset for each entry so a value from an earlier row cannot carry into
						 // this one.
						 String mapId = null;
						 String enabled = null;
						 
						 for (IBinding afBinding: temBindingList) {
							 String afBindingName = afBinding.getName();
							 if (afBindingName != null) {
								 if (afBindingName.equals("resource")) {
									 mapId = mappingService.jpiToUrl(afBinding.getUri());
									 
								 } else if (afBindingName.equals("enabled")) {
									 enabled = afBinding.getLexicalValue();
								 }
							 }
						 }
						 
						 // Rows without a resource binding are dropped.
						 if (mapId != null) {
							 // Keeps the text after the last slash, so ".../mapGroup/abc" becomes
							 // "abc". With no slash, lastIndexOf gives -1, +1 gives 0, and the
							 // whole string is kept.
							 mapId = mapId.substring((mapId.lastIndexOf("/")+1));
							 enabled = (enabled != null) ?enabled :"false";
							 // Two resources ending in the same segment collide; the later row
							 // overwrites the earlier one.
							 mapGroupEnabledMap.put(mapId, enabled);
						 }
					 }
					 return mapGroupEnabledMap;
				 } else {
					 return mapGroupEnabledMap; 
				 }
		 		} else {
		 			 return mapGroupEnabledMap;
		 		}
			} else {
			    String errorStr = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				// Non-200 responses raise their body as the message, and the catch below wraps it
				// again unless it is a GeneralException.
				throw new TeamRepositoryException(errorStr);
			}
		} catch (Exception e) {
			if (e instanceof GeneralException) {
				throw (GeneralException)e;
		    } else {
		    	throw new TeamRepositoryException(e);
		    }
		} finally {
			if (queryResponse != null) {
				try {
					jfsClient.finalizeResponse(queryResponse);
				} catch (Exception e) {
					// purposely left blank
				}
			}
		}
	}
		
	/**
	 * Get a collection of all task resources created within the given time range
	 * @param jfsClient
	 * @param beforeTime tasks created after this time are skipped, if not null
	 * @param afterTime tasks created before this time are skipped, if not null
	 * @return the task URLs, or an empty list
	 * @throws TeamRepositoryException
	 * @throws GeneralException
	 */
	public static List<String> queryTaskCollection (JfsClient jfsClient, Date beforeTime, Date afterTime)
		throws TeamRepositoryException, GeneralException {
	
		HttpResponse queryResponse = null;
		IJPIMappingService mappingService = jfsClient.getURIConverter().getMappingService();
		
		try {
			String sparql = SPARQL_GET_TASK_COLLECTION.replace(STORAGE_AREA_VAR, mappingService.urlToJpi(jfsClient.getTaskFrontSideURL()));
			String ifModifiedSince = (jfsClient.getRequest() != null) ?jfsClient.getRequest().getHeader("If-Modified-Since") : null;
			// Unlike the paged variant, passes -1 where that variant passes pageSize, and does not
			// default a missing If-Modified-Since.
			queryResponse = jfsClient.runSparqlQuery(sparql, -1, ifModifiedSince, HttpConstants.HttpMethod.POST, -1);
			if (queryResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity queryEntity = queryResponse.getEntity();
				String temResponse = EntityUtils.toString(queryEntity, "UTF-8");
		 		QueryResultModel qrmodel = new QueryResultModel();
		 		Exception queryResultModelException = qrmodel.initialize(temResponse);
		 		
		 		if (queryResultModelException != null) {
		 			if (queryResultModelException instanceof GeneralException) {
		 				throw ((GeneralException)queryResultModelException);
		 				
		 			} else {
		 				throw new TeamRepositoryException(queryResultModelException);
		 			}
		 		}
		 		
		 		IFeed qrmodelfeed = qrmodel.getFeed();
		 		if(qrmodelfeed != null) {
		 		List<IResultEntry> feedEntryList = qrmodelfeed.getEntries();
				 if (feedEntryList.size() > 0) {
					 List<String> listOfMappingURI = new ArrayList<String>();
					 // Declared outside the loop, so it holds the last parsed date; only let_it_go
					 // is reset per entry.
					 Date dataDate = null;
					 boolean let_it_go = true;
					 for (IResultEntry eachEntry : feedEntryList) {
						 // Each entry starts as kept, and the created binding may then reject it.
						 let_it_go = true;
						 List<IBinding> temBindingList = eachEntry.getBindings();
						 String taskUri = null;
						 
						 for (IBinding afBinding: temBindingList) {
							 String afBindingName = afBinding.getName();
							 if (afBindingName != null) {
								 if (afBindingName.equals("resource")) {
									 taskUri = mappingService.jpiToUrl(afBinding.getUri());
									 
								 } else if (afBindingName.equals("created")) {
									 String temStr = afBinding.getLexicalValue();
									 // The created literal is parsed with DateUtil.parseDate,
									 // which takes a StringBuilder.
									 dataDate = com.ibm.rational.datacollection.model.utils.DateUtil.parseDate(new StringBuilder(temStr));
									 // after is strict, so a task created exactly at beforeTime is
									 // kept. With afterTime 10 and beforeTime 20, created 25 is
									 // dropped here, created 5 is dropped below, and 15 or 20 is
									 // kept.
									 if (null != beforeTime && dataDate.after(beforeTime)) {
										 let_it_go = false;
									 }
									 
									 // Skipped when the first check already rejected the row; a
									 // null bound disables its check.
									 if (let_it_go && null != afterTime && dataDate.before(afterTime)) {
										 let_it_go = false;
									 }
								 }
							 }
						 }
						 
						 // A row counts only if it passed both time checks and had a resource
						 // binding.
						 if (let_it_go && taskUri != null) {
							 listOfMappingURI.add(taskUri);
						 }
					 }
					 return listOfMappingURI;
				 } else {
					 return Collections.emptyList(); 
				 }
		 		} else {
		 			 return Collections.emptyList();
		 		}
			} else {
			    String errorStr = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new TeamRepositoryException(errorStr);
			}
		} catch (Exception e) {
			if (e instanceof GeneralException) {
				throw (GeneralException)e;
		    } else {
		    	throw new TeamRepositoryException(e);
		    }
		} finally {
			if (queryResponse != null) {
				try {
					jfsClient.finalizeResponse(queryResponse);
				} catch (Exception e) {
					// purposely left blank
				}
			}
		}
	 }
	
	/**
	 * Get a collection of all task resources
	 *      
	 * @param jfsClient, which contains the setting to the isPartOf 
	 * @param pageSize
	 * @return the task URLs, or an empty list
	 * @throws TeamRepositoryException
	 * @throws GeneralException
	 */
	public static List<String> queryTaskCollection (JfsClient jfsClient, int pageSize)
		throws TeamRepositoryException, GeneralException {
	
		HttpResponse queryResponse = null;
		IJPIMappingService mappingService = jfsClient.getURIConverter().getMappingService();
		
		try {
			// Same template as the time-filtered variant, but with no date filtering; the page
			// size goes to runSparqlQuery instead.
			String sparql = SPARQL_GET_TASK_COLLECTION.replace(STORAGE_AREA_VAR, mappingService.urlToJpi(jfsClient.getTaskFrontSideURL()));
			
			String ifModifiedSince = null;
			if( jfsClient.getRequest() != null )
			{
				ifModifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			}
			if( ifModifiedSince == null )
			{
				// With no incoming header, the current time in RFC 822 form is sent as
				// If-Modified-Since.
				ifModifiedSince = DateUtil.formatTimeRFC822(new Date());
			}
			queryResponse = jfsClient.runSparqlQuery(sparql, pageSize, ifModifiedSince, HttpConstants.HttpMethod.POST, -1);
			
			// As elsewhere, only 200 is treated as success; any other status raises the response
			// body as a TeamRepositoryException.
			if (queryResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity queryEntity = queryResponse.getEntity();
				String temResponse = EntityUtils.toString(queryEntity, "UTF-8");
		 		QueryResultModel qrmodel = new QueryResultModel();
		 		Exception queryResultModelException = qrmodel.initialize(temResponse);
		 		
		 		if (queryResultModelException != null) {
		 			if (queryResultModelException instanceof GeneralException) {
		 				throw ((GeneralException)queryResultModelException);
		 				
		 			} else {
		 				throw new TeamRepositoryException(queryResultModelException);
		 			}
		 		}
		 		
		 		IFeed qrmodelfeed = qrmodel.getFeed();
		 		if(qrmodelfeed != null) {
		 		List<IResultEntry> feedEntryList = qrmodelfeed.getEntries();
				 if (feedEntryList.size() > 0) {
					 List<String> listOfMappingURI = new ArrayList<String>();
					 for (IResultEntry eachEntry : feedEntryList) {
						 List<IBinding> temBindingList = eachEntry.getBindings();
						 for (IBinding afBinding: temBindingList) {
							 String afBindingName = afBinding.getName();
							 if (afBindingName != null) {
								 if (afBindingName.equals("resource")) {
									 listOfMappingURI.add(mappingService.jpiToUrl(afBinding.getUri()));
									 // only the first resource binding of an entry is taken
									 break;
								 } 
							 }
						 }
					 }
					 return listOfMappingURI;
				 } else {
					 return Collections.emptyList(); 
				 }
		 		} else {
		 			 return Collections.emptyList();
		 		}
			} else {
			    String errorStr = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new TeamRepositoryException(errorStr);
			}
		} catch (Exception e) {
			// A GeneralException from parsing passes through unchanged; every other exception is
			// wrapped in a new TeamRepositoryException.
			if (e instanceof GeneralException) {
				throw (GeneralException)e;
		    } else {
		    	throw new TeamRepositoryException(e);
		    }
		} finally {
			if (queryResponse != null) {
				try {
					jfsClient.finalizeResponse(queryResponse);
				} catch (Exception e) {
					// purposely left blank
				}
			}
		}
	 }

}
