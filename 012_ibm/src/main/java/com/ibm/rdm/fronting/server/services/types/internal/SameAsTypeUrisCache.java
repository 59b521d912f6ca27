package com.ibm.rdm.fronting.server.services.types.internal;

import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.hp.hpl.jena.vocabulary.OWL;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.jena.core.JFSFoundationVocabulary;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.DefaultValidatorsService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.requirements.internal.validation.RequirementValidationError;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

/**
 * A cache for sameAs Types to the actual Type URIs (in a particular project).
 *
 */
public class SameAsTypeUrisCache {
	private static final Log log = LogFactory
			.getLog(SameAsTypeUrisCache.class);
	/**
	 * No size or expiry limit is set, so a loaded project map is kept for the life of the cache.
	 */
	private LoadingCache<String, Map<String, String>> typeUris;

	public SameAsTypeUrisCache() {
		typeUris = CacheBuilder.newBuilder().build(getCacheLoader());
	}

	/**
	 * Called from the constructor, so an override runs before the subclass's own fields are
	 * initialized.
	 */
	protected CacheLoader<String,Map<String, String>> getCacheLoader() {
		return new CacheLoader<String, Map<String, String>>() {
			public Map<String, String> load(String projectUrl) throws Exception {
				Map<String, Map<String, String>> projectMap = loadSameAsTypeUris(projectUrl);
				// Guava loaders must not return null. An empty map stands for a project with no
				// sameAs types.
				if (projectMap == null) {
					return Collections.emptyMap();
				}
				Map<String, String> map = projectMap.get(projectUrl);
				if (map == null) {
					return Collections.emptyMap();
				}
				// The cached HashMap itself is returned to callers, and add() writes into it.
				return map;
			}
		};
	}

	protected void debug(String msg) {
		if (log.isDebugEnabled())
			log.debug(msg);
	}

	/**
	 * get the sameAs type Uris for the project; projectUrl can be null, which means for all projects
	 * @param projectUrl - can be null.
	 */
	protected List<Result> queryForSameAsTypeUris(String projectUrl) {
		// A null projectUrl drops the FILTER, so rows for all projects come back. A given
		// projectUrl is placed between the angle brackets as is.
		String queryString = "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"
				+ "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>\n"
				+ "PREFIX " + XmlNamespaces.OWL.getPrefix() + ": <" + XmlNamespaces.OWL.getURL() + ">\n"
				+ "PREFIX " + XmlNamespaces.Jfs.getPrefix() + ": <" + XmlNamespaces.Jfs.getURL() + ">\n" +
				"\n" +
				"SELECT ?uri ?sameAsUri ?project\n" +
				"WHERE { \n" +
				"?uri " + XmlNamespaces.OWL.getPrefix() + ":" + OWL.sameAs.getLocalName()+" ?sameAsUri . \n" +
				"{?uri " + XmlNamespaces.Jfs.getPrefix() + ":" + JFSFoundationVocabulary.resourceContext.getLocalName() + " ?project .\n" + 
				(projectUrl==null ? "" : "FILTER(?project = <"+projectUrl+">)\n") +
				"}}";

		QueryParams queryParams = new QueryParams().setPreauthorizedUser().setProjectContext(projectUrl).setQuery(queryString);
		queryParams.setQueryTimeout(-1);
		QueryResults queryResults = QueryServiceUtil.querySparql(queryString, new RestParams(), queryParams, null, true, false);
		List<Result> results = queryResults.getResults();
		//If nothing is bound in the results we expected we need to log extra info.
		if (results != null && results.size() == 0) { //debug to capture stack trace for empty results.
			// Thrown and caught only so the warning carries a stack trace. The empty list is still
			// returned, and null results are not logged.
			try {
				throw new RuntimeException("SameAsTypeUrisCache.queryForSameAsTypeUris method returned 0 results.");
			} catch(RuntimeException e) {
				String prettyQueryString = queryResults.getPrettyQueryString();
				String msg = "Unexpected Query Results when retrieving sameAs type Uris. Stack trace is shown below." + (projectUrl == null ? "No Project URL supplied.\n" : 
					"Project URL was "+ projectUrl+ ".\n" +
					"Query was:" + "\n" +
					prettyQueryString);
				log.warn(msg, e);
			}
		}
		return results;
	}

	/**
	 * return a map of project url to map of sameAs type uris to the actual type uri
	 * @param projectUrl - can be null
	 * @return Map<ProjectUrl, Map<TypeSameAsUri, TypeUri>>
	 * @throws Exception
	 */
	protected Map<String, Map<String, String>> loadSameAsTypeUris(String projectUrl)
			throws Exception {
		debug("Getting sameAs type uris for "
				+ (projectUrl == null ? "all projects.\n" : "project " + projectUrl));
		long t1 = System.currentTimeMillis();
		List<Result> results = queryForSameAsTypeUris(projectUrl);
		// Null means nothing was found; the loader turns it into an empty map.
		if (results == null || results.isEmpty()) {
			return null;
		}
		if (log.isDebugEnabled()) {
			long latency = System.currentTimeMillis() - t1;
			// {0} is the count and {1} the latency, even though the pattern names latency first.
			log.debug(NLS.bind("Query for sameAs type uris took : {1}ms and found {0} types", results.size(), latency));
		}
		t1 = System.currentTimeMillis();
		Map<String, Map<String, String>> sameAsTypeUrisMap = new HashMap<String,Map<String,String>>();
		for (Result result : results) {
			Binding uriBinding = result.getBindingByName("uri");
			Binding sameAsUriBinding = result.getBindingByName("sameAsUri");
			// Rows missing the uri, sameAs or project binding are skipped.
			if (uriBinding == null || sameAsUriBinding == null) {
				continue;
			}
			String uri = uriBinding.getUri();
			String sameAsUri = sameAsUriBinding.getUri();
			if (uri == null || sameAsUri == null) {
				continue;
			}
			Binding projectBinding = result.getBindingByName("project");
			if (projectBinding == null) {
				continue;
			}
			String project = projectBinding.getUri();
			Map<String,String> sameAsToProjectUrl = sameAsTypeUrisMap.get(project);
			if (sameAsToProjectUrl == null) {
				sameAsToProjectUrl = new HashMap<String,String>();
				sameAsTypeUrisMap.put(project, sameAsToProjectUrl);
			}
			// If a sameAs URI appears twice in a project, the later row wins.
			sameAsToProjectUrl.put(sameAsUri, uri);
		}
		if (log.isDebugEnabled()) {
			long latency = System.currentTimeMillis() - t1;
			log.debug(NLS.bind("Store sameAs type uris in hash map took : {0}ms", latency));
		}

		return sameAsTypeUrisMap;
	}

	/**
	 * @param projectUrl
	 * @returns a map containing all of the type uri sameAs's to their internal type uri for a project
	 */
	public Map<String, String> get(String projectUrl) {
		if (projectUrl == null) {
			// Rejected up front as a validation error, since a Guava cache does not accept null
			// keys.
			throw DefaultValidatorsService.buildValidationErrorException(new RequirementValidationError("No project defined")); //$NON-NLS-1$
		}
		try {
			return typeUris.get(projectUrl);
		} catch (ExecutionException e) {
			throw Throwables.propagate(e);
		}
	}

	/**
	 * @param projectUrls
	 * @returns a map of project URLs to a map containing all of the type uri sameAs's to their internal type uri for a project
	 */
	public Map<String, Map<String, String>> getAll(Iterable<? extends String> projectUrls) {
		if (projectUrls == null) {
			throw DefaultValidatorsService.buildValidationErrorException(new RequirementValidationError("No projects defined")); //$NON-NLS-1$
		}
		try {
			// This loader does not override loadAll, so Guava loads each missing project
			// separately through load.
			return typeUris.getAll(projectUrls);
		} catch (ExecutionException e) {
			throw Throwables.propagate(e);
		}
	}

	public void add(String projectUri, String sameAsUri, String typeUri) {
		Map<String,String> sameAsTypeUrisForProject = null;
		try {
			// Loads the project first if it is not cached, then writes into the cached map, so
			// later get calls see the entry.
			sameAsTypeUrisForProject = typeUris.get(projectUri);
		} catch (ExecutionException e) {
			log.error(NLS.bind("No types found for project {0}",projectUri));
			return;
		}
		sameAsTypeUrisForProject.put(sameAsUri, typeUri);
	}

}
