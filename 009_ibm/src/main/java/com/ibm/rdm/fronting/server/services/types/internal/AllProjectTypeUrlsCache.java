/*
 * Caches, per project, the URLs of the types that belong to the types service, loading all
 * projects with one query on first use. getProjectTypes builds the whole map lazily under a lock
 * with a recheck. invalidate sets one project's entry to null under the same lock. A single shared
 * instance is exposed through getInstance.
 */
package com.ibm.rdm.fronting.server.services.types.internal;

import com.google.common.collect.Lists;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.util.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllProjectTypeUrlsCache implements IProjectTypeUrlsCache  {
	private static IProjectTypeUrlsCache instance = new AllProjectTypeUrlsCache();
	
	private static final Object PROJECTS_TYPE_LOCK = new Object();
	
	/**
	 * Maps a resourceContext URI to the type URLs in it; it stays null until the first
	 * getProjectTypes call.
	 */
	Map<String, List<String>> projectTypesMap = null;
	
	private AllProjectTypeUrlsCache() {
		
	}
	
	public static IProjectTypeUrlsCache getInstance() {
		return instance;
	}
	
	public List<String> getProjectTypes(String projectUrl) {
		List<String> projectTypes = null;
		
		// The null check is repeated inside the lock so that concurrent first callers run the
		// query only once.
		if (projectTypesMap == null) {
			synchronized (PROJECTS_TYPE_LOCK) {
				if (projectTypesMap == null) {
					projectTypesMap = collectProjectTypesFromHead();
				}
			}
		}
		
		// Returns null for a project that was absent from the query results or whose entry was
		// invalidated, because the map is not reloaded once built.
		projectTypes = projectTypesMap.get(projectUrl);
		
		return projectTypes;
	}

	@Override
	public void invalidate(String projectUrl) {
		// clear the specific projectUrl key value
		if (projectTypesMap != null) {
			synchronized (PROJECTS_TYPE_LOCK) {
				// Calling this before the first load does nothing, since the whole map will be
				// loaded later anyway.
				projectTypesMap.put(projectUrl, null);
			}
		}
	}

	private Map<String, List<String>> collectProjectTypesFromHead() {
		Map<String, List<String>> projectTypesMap = new HashMap<String, List<String>>();
		
		// The query runs outside any incoming request, so it uses a preauthorized user, a
		// query-timeout parameter and a FakeContext built from these parameters.
		RestParams params = new RestParams().setPreauthorizedUser();	
		params.internalSetParameter("X-Jazz-Query-Timeout", "-1");
		FakeContext context = FakeContext.fakeContext(params);
		
		// Query the types that are part of the types service
		QueryResults queryResults = QueryServiceUtil.query(new StringBuilder("dc:isPartOf=")
				.append("<").append(getTypesUrl()).append(">")
				.toString(), 
				new String[] {"resourceContext"}, null, context, null, true);
		List<Result> results = queryResults.getResults();
		for (Result result : results) {
			Binding resourceContextBinding = result.getBindingByName("resourceContext");
			// Results without a resourceContext binding are skipped. A result that has a context
			// but no resource binding still creates an empty list, so that project then yields an
			// empty list rather than null.
			if (resourceContextBinding != null) {
				String resourceContext = resourceContextBinding.getUri();
				List<String> typeUrls = projectTypesMap.get(resourceContext);
				if (typeUrls == null) {
					typeUrls = Lists.newArrayList();
					projectTypesMap.put(resourceContext, typeUrls);
				}
				Binding resourceBinding = result.getBindingByName("resource");
				if (resourceBinding != null) {
					String typeUri = resourceBinding.getUri();
					typeUrls.add(typeUri);
				}
			}
		}
		
		
		return projectTypesMap;
	}
	
	/**
	 * The front-side URL, then "/", then the Types service name; String.valueOf turns a null URL
	 * into the text "null".
	 */
	private String getTypesUrl() {
        return new StringBuilder( String.valueOf(Config.getInstance().getRDMFrontSideURL()) ).append("/").append(RRCConstants.Service.Types.getName()).toString();
	}

}
