/*
 * Answers discovery queries for one service URI and caches the answers per type. getServices looks
 * in the cache through getCached. When any asked type is missing or stale, it sends one GET for
 * all the types through query, and getTopLevelResources splits the RDF answer by resource type. It
 * then stores each asked type's list, an empty one where the answer had none, under one shared
 * timestamp. getService and getPropertyValues are built on getServices. One lazily built
 * HttpClient serves every instance.
 */
package com.ibm.team.jfs.app.discovery;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.jis.lqe.discovery.jts.ServiceResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

/**
 * Asks one discovery service for service resources: a GET of the service's URI with a
 * <code>type</code> parameter for each type asked for, answered in RDF/XML, in which each service
 * resource is a blank node that no other statement refers to. The resources of a type are kept
 * for {@link Discovery#REFRESH_INTERVAL} seconds (or the interval the request parameters give).
 */
class DiscoveryHelper implements IDiscoveryHelper {

	private static final String TYPE_PARAM = "type"; //$NON-NLS-1$
	private static final String ACCEPT = "application/rdf+xml"; //$NON-NLS-1$

	/**
	 * Shared by all instances and created once by getHttpClient; volatile so the double-checked
	 * lock publishes a fully built client.
	 */
	private static volatile HttpClient httpClient;

	private final String serviceUri;
	private final String virtualHost;

	/** The resources of each type, as last answered. */
	private final ConcurrentMap<String, CachedResources> cache = new ConcurrentHashMap<String, CachedResources>();

	/**
	 * When virtualHost is not null it is sent as the Host header of every query.
	 */
	DiscoveryHelper(String serviceUri, String virtualHost) {
		this.serviceUri = serviceUri;
		this.virtualHost = virtualHost;
	}

	public IServiceResource getService(String type, DiscoveryRequestParams requestParams) throws IOException {
		IServiceResource[] resources = getServices(type, requestParams);
		// Null, not an exception, when the answer holds no resource of the type.
		return resources.length > 0 ? resources[0] : null;
	}

	public IServiceResource[] getServices(String type, DiscoveryRequestParams requestParams) throws IOException {
		if (type == null || type.length() == 0) {
			throw new IllegalArgumentException("The type argument must not be empty"); //$NON-NLS-1$
		}
		return getServices(new String[] { type }, requestParams);
	}

	public IServiceResource[] getServices(String[] types, DiscoveryRequestParams requestParams) throws IOException {
		if (types == null || types.length == 0) {
			throw new IllegalArgumentException("The types argument must not be empty"); //$NON-NLS-1$
		}
		// Null means at least one type must be asked again, so all the types are queried together,
		// even those still fresh in the cache.
		List<IServiceResource> result = getCached(types, requestParams);
		if (result == null) {
			Map<String, List<IServiceResource>> answer = query(types, requestParams);
			// One timestamp for the whole answer, so types asked together also expire together.
			long now = System.currentTimeMillis();
			result = new ArrayList<IServiceResource>();
			for (String type : types) {
				List<IServiceResource> resources = answer.get(type);
				// A type the answer lacks is cached as an empty list, so asking again within the
				// interval returns nothing without another request.
				if (resources == null) {
					resources = new ArrayList<IServiceResource>(0);
				}
				// put replaces any older entry; two callers missing at once may both query, and
				// the later put wins.
				cache.put(type, new CachedResources(resources, now));
				result.addAll(resources);
			}
		}
		// Resources come grouped in the order the types were given.
		return result.toArray(new IServiceResource[result.size()]);
	}

	public String[] getPropertyValues(String type, String name, DiscoveryRequestParams requestParams) throws IOException {
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException("name must not be null or empty"); //$NON-NLS-1$
		}
		List<String> values = new ArrayList<String>();
		for (IServiceResource resource : getServices(type, requestParams)) {
			values.addAll(Arrays.asList(resource.getPropertyValues(name)));
		}
		return values.toArray(new String[values.size()]);
	}

	/**
	 * @return the kept resources of all the types, or null when one of them is not kept or is
	 *         older than the refresh interval
	 */
	private List<IServiceResource> getCached(String[] types, DiscoveryRequestParams requestParams) {
		// The interval is in seconds, and a value in the request parameters overrides the default.
		// Example: with 60 seconds at a time of 1,000,000 ms, entries stamped before 940,000 ms
		// are stale.
		long refreshSeconds = Discovery.REFRESH_INTERVAL;
		if (requestParams != null && requestParams.getCacheRefreshInterval() != null) {
			refreshSeconds = requestParams.getCacheRefreshInterval().intValue();
		}
		long oldest = System.currentTimeMillis() - refreshSeconds * 1000;
		List<IServiceResource> result = new ArrayList<IServiceResource>();
		for (String type : types) {
			CachedResources cached = cache.get(type);
			// An interval of 0 always misses, which forces a fresh query. An entry stamped exactly
			// at oldest still counts as fresh.
			if (cached == null || refreshSeconds == 0 || cached.time < oldest) {
				return null;
			}
			result.addAll(cached.resources);
		}
		return result;
	}

	/**
	 * @return the service resources of the answer, by type
	 */
	private Map<String, List<IServiceResource>> query(String[] types, DiscoveryRequestParams requestParams) throws IOException {
		StringBuilder uri = new StringBuilder(serviceUri);
		// Extends an existing query string with & instead of starting a second one. Example: types
		// A and B give serviceUri?type=A&type=B, each value encoded by UriUtil.
		uri.append(serviceUri.indexOf('?') < 0 ? '?' : '&');
		for (int i = 0; i < types.length; i++) {
			if (i > 0) {
				uri.append('&');
			}
			uri.append(TYPE_PARAM).append('=').append(UriUtil.encode(types[i]));
		}
		HttpGet request = new HttpGet(uri.toString());
		request.setHeader("Accept", ACCEPT); //$NON-NLS-1$
		if (virtualHost != null) {
			request.setHeader("Host", virtualHost); //$NON-NLS-1$
		}
		HttpContext context = requestParams == null ? null : requestParams.getHttpContext();
		HttpResponse response = null;
		try {
			response = getHttpClient().execute(request, context);
			// Any status other than 200 becomes an IOException, which propagates out of
			// getServices before anything is cached, so a failed answer is never kept.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException(HttpResponseUtil.getErrorText(null, request, response,
						"The discovery service could not be queried")); //$NON-NLS-1$
			}
			return getTopLevelResources(RDFEntity.getModel(response));
		} finally {
			// Runs on success and on failure so the response is released; response is still null
			// if execute itself threw.
			HttpResponseUtil.finalize(response);
		}
	}

	/**
	 * The service resources are the blank nodes that are the subject of statements and the object
	 * of none (the others describe parts of them).
	 */
	private static Map<String, List<IServiceResource>> getTopLevelResources(Model model) {
		// First pass collects each blank node used as an object. Example: if _:a has a property
		// whose value is _:b, only _:a becomes a service resource.
		Set<RDFNode> referenced = new HashSet<RDFNode>();
		NodeIterator objects = model.listObjects();
		while (objects.hasNext()) {
			RDFNode object = objects.nextNode();
			if (object.isAnon()) {
				referenced.add(object);
			}
		}
		Map<String, List<IServiceResource>> resources = new HashMap<String, List<IServiceResource>>();
		ResIterator subjects = model.listSubjects();
		while (subjects.hasNext()) {
			Resource subject = subjects.nextResource();
			// Subjects named by a URI are never service resources, nor are blank nodes nested
			// inside another.
			if (!subject.isAnon() || referenced.contains(subject)) {
				continue;
			}
			IServiceResource resource = new ServiceResource(subject);
			List<IServiceResource> ofType = resources.get(resource.getType());
			if (ofType == null) {
				ofType = new ArrayList<IServiceResource>();
				resources.put(resource.getType(), ofType);
			}
			ofType.add(resource);
		}
		return resources;
	}

	private static HttpClient getHttpClient() {
		HttpClient client = httpClient;
		if (client == null) {
			synchronized (DiscoveryHelper.class) {
				client = httpClient;
				if (client == null) {
					// useSystemProperties makes the client take settings such as proxy and SSL
					// from the Java system properties.
					client = HttpClientBuilder.create().useSystemProperties().build();
					httpClient = client;
				}
			}
		}
		return client;
	}

	/**
	 * Holds one type's answer and the time it was stored in milliseconds. Both fields are final,
	 * so a reader getting the entry from the concurrent map sees a complete pair.
	 */
	private static final class CachedResources {
		final List<IServiceResource> resources;
		final long time;

		CachedResources(List<IServiceResource> resources, long time) {
			this.resources = resources;
			this.time = time;
		}
	}
}
