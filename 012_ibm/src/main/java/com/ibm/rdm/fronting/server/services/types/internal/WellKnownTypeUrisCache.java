/*
 * A single shared instance caches, per project URL, a map from well-known type URIs to the
 * project's own type URIs that declare owl:sameAs to them. It reuses the parent's SPARQL query but
 * keeps only rows whose sameAs target one of four lookups recognizes: a well-known attribute
 * definition, link type, attribute type or OSLC link type. A single-project get goes through load,
 * while getAll goes through loadAll, which runs one query across every project and then picks out
 * the requested keys. Maps produced by load are wrapped unmodifiable, and add stores nothing.
 */
package com.ibm.rdm.fronting.server.services.types.internal;

import com.google.common.cache.CacheLoader;
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.exception.NotImplementedException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

/**
 * A cache for sameAs Types to the actual Type URIs (in a particular project).
 *
 */
public class WellKnownTypeUrisCache extends SameAsTypeUrisCache {
	private static final Log log = LogFactory
	.getLog(WellKnownTypeUrisCache.class);

	/**
	 * Created eagerly at class initialization; with the private constructor below, getInstance
	 * always returns this one object, and the parent constructor builds its cache from the
	 * overridden getCacheLoader.
	 */
	private static WellKnownTypeUrisCache INSTANCE = new WellKnownTypeUrisCache();
	
	public static WellKnownTypeUrisCache getInstance() {
		return INSTANCE;
	}
	
	private WellKnownTypeUrisCache() {
	}
	
	protected CacheLoader<String,Map<String, String>> getCacheLoader() {
		return new CacheLoader<String, Map<String, String>>() {
			public Map<String, String> load(String project) throws Exception {
				Map<String, Map<String, String>> projectMap = loadSameAsTypeUris(project);
				// No null check is needed here because this class's loadSameAsTypeUris returns an
				// empty map instead of null when the query finds nothing.
				Map<String, String> map = projectMap.get(project);
				if (map == null) {
					return Collections.emptyMap();
				}
				// Callers that get this map and call put receive UnsupportedOperationException,
				// which keeps the cached mappings fixed.
				return Collections.unmodifiableMap(map);
			}
			
			@Override
			public Map<String, Map<String, String>> loadAll(Iterable<? extends String> keys) throws Exception {
				// Passing null drops the project FILTER from the query, so one query covers all
				// projects. For example, keys [A, B] where only A has rows yields {A: A's map, B:
				// empty map}.
				Map<String, Map<String, String>> allProjectsMap = loadSameAsTypeUris(null);
				Map<String, Map<String, String>> filteredProjectMap = new HashMap<String,Map<String, String>>();
				for (String projectUrl : keys) {
					if (projectUrl == null) {
						continue;
					}
					Map<String,String> map = allProjectsMap.get(projectUrl);
					if (map == null) {
						map = Collections.emptyMap();
					}
					filteredProjectMap.put(projectUrl, map);
				}
				return filteredProjectMap;
			}
		};
	}

	/**
	 * return a map of project url to map of sameAs type uris to the actual type uri
	 * @param projectUrl - can be null
	 * @return Map<ProjectUrl, Map<TypeSameAsUri, TypeUri>>
	 * @throws Exception
	 */
	@Override
	protected Map<String, Map<String, String>> loadSameAsTypeUris(String projectUrl)
			throws Exception {
		debug("Getting sameAs type uris for "
				+ (projectUrl == null ? "all projects.\n" : "project " + projectUrl));
		long t1 = System.currentTimeMillis();
		List<Result> results = queryForSameAsTypeUris(projectUrl);
		if (results == null || results.isEmpty()) {
			// Unlike the parent, which returns null here, an empty map lets both loader methods
			// call get on the result directly.
			return Collections.emptyMap();
		}
		if (log.isDebugEnabled()) {
			long latency = System.currentTimeMillis() - t1;
			log.debug(NLS.bind("Query for sameAs type uris took : {1}ms and found {0} types", results.size(), latency));
		}
		t1 = System.currentTimeMillis();
		Map<String, Map<String, String>> sameAsTypeUrisMap = new HashMap<String,Map<String,String>>();
		for (Result result : results) {
			Binding uriBinding = result.getBindingByName("uri");
			Binding sameAsUriBinding = result.getBindingByName("sameAsUri");
			if (uriBinding == null || sameAsUriBinding == null) {
				continue;
			}
			String uri = uriBinding.getUri();
			String wellknownUri = sameAsUriBinding.getUri();

			// A row survives only if at least one lookup recognizes the sameAs target and both
			// URIs are non-null; sameAs links to URIs none of the lookups recognize are dropped.
			if ((RRMType.WellKnownAttributeDefinition.findWellKnownAttributeDefinition(wellknownUri) == null && 
				RRMType.WellKnownLinkType.findWellKnownLinktType(wellknownUri) == null && 
				RRMType.WellKnownAttributeType.findWellKnownAttributeType(wellknownUri) == null && 
				OSLCLinkType.findWellKnownType(wellknownUri) == null) ||
				uri == null || wellknownUri == null) {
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
			// Keyed by the well-known URI, so if two project types claim the same well-known URI,
			// the row that comes later in the results wins.
			sameAsToProjectUrl.put(wellknownUri, uri);
		}
		if (log.isDebugEnabled()) {
			long latency = System.currentTimeMillis() - t1;
			log.debug(NLS.bind("Store sameAs type uris in hash map took : {0}ms", latency));
		}

		return sameAsTypeUrisMap;
	}

	/**
	 * We don't allow this cache to change it's contents.
	 */
	public void add(String projectUri, String sameAsUri, String typeUri) {
		// The exception is thrown and caught only to log it with a stack trace; callers see no
		// exception and the cache is unchanged.
		try {
			throw new NotImplementedException();
		} catch (NotImplementedException e) {
			String msg = "Add(..) not implemented, not allowed for WellKnownTypeUrisCache class. The internal map is immutable.";
			log.error(msg,e);
		}
	}
}
