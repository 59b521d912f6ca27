package com.ibm.team.jis.lqe.jazz.discovery;

import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.http.HttpErrorHandler;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.resource.RDFEntity;
import com.ibm.team.jis.lqe.util.UriUtil;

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

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;

/**
 * Helper class providing Discovery-related methods.
 *
 * <p>
 * Users should not create instances of this class directly, rather they
 * should instead use the {@link Discovery#getHelper(Configuration, String)} method.
 * </p>
 */
class DiscoveryHelper implements IDiscoveryHelper {

	@SuppressWarnings("hiding")
    private static final Log logger = LogFactory.getLog(DiscoveryHelper.class.getName());

	private final Configuration config;

	/**
	 * The name of the type query parameter.
	 *
	 * {@value}
	 */
	private static final String TYPE_PARAM = "type";

	/**
	 * the URI of the Service Registry.
	 */
	private String serviceURI;

	/**
	 * Create a new DiscoveryHelper for the specified Service Registry URI.
	 * @param uri URI of the Service Registry.
	 */
	public DiscoveryHelper(Configuration config, String uri) {
		if(uri == null || uri.length() == 0) throw new IllegalArgumentException("uri must not be null or empty");
		this.serviceURI = uri;
		this.config = config;
		logger.debug("Helper for uri="+uri);
	}

	/**
	 * Create a new DiscoveryHelper with a virtual host.
	 * @param uri Service registry URI
	 * @param vHost Virtual host
	 */
	public DiscoveryHelper(Configuration config, String uri, HttpHost vHost) {
		// This runs after the field initializers, so the null default of vHost is overwritten
		// here.
		this(config, uri);
		this.vHost = vHost;
	}

	/*
	 * (non-Javadoc)
	 * @see IDiscoveryHelper#getService(String, DiscoveryRequestParams)
	 */
	@Override
	public IServiceResource getService(String type, DiscoveryRequestParams requestParams) throws IOException {
		if(type == null || type.length() == 0) throw new IllegalArgumentException("The type argument must not be empty");

		IServiceResource [] srs = executeServiceQuery(new String [] { type }, requestParams);
		// Returns null when the registry reports no service of this type. Otherwise it returns the
		// first resource in the model's subject order.
		if (srs.length > 0) return srs[0];

		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see IDiscoveryHelper#getServices(String, DiscoveryRequestParams)
	 */
	@Override
	public IServiceResource [] getServices(String type, DiscoveryRequestParams requestParams) throws IOException {
		if(type == null || type.length() == 0) throw new IllegalArgumentException("The type argument must not be empty");
		return executeServiceQuery(new String [] { type }, requestParams);
	}

	/*
	 * (non-Javadoc)
	 * @see IDiscoveryHelper#getServices(String[], DiscoveryRequestParams)
	 */
	@Override
	public IServiceResource [] getServices(String [] types, DiscoveryRequestParams requestParams) throws IOException {
		if(types == null || types.length == 0) throw new IllegalArgumentException("The types argument must not be empty");
		return executeServiceQuery(types, requestParams);
	}

	/*
	 * (non-Javadoc)
	 * @see IDiscoveryHelper#getPropertyValues(String, String, DiscoveryRequestParams)
	 */
	@Override
	public String[] getPropertyValues(String type, String name, DiscoveryRequestParams requestParams) throws IOException {
		if(type == null || type.length() == 0) throw new IllegalArgumentException("The type argument must not be empty");
		if(name == null || name.length() == 0) throw new IllegalArgumentException("name must not be null or empty");
		IServiceResource [] srs = executeServiceQuery(new String [] { type }, requestParams);
		List<String> values = new ArrayList<String>();
		for (IServiceResource sr : srs){
			// Values from all matching resources are concatenated, and duplicates are kept.
			values.addAll(Arrays.asList(sr.getPropertyValues(name)));
		}
		return values.toArray(new String [values.size()]);
	}

	/**
	 * @return the URI of the Service Registry.
	 */
	public String getServiceUri() {
		return serviceURI;
	}

	/**
	 * Execute a Service query.
	 *
	 * <p>
	 * The helper may return cached results if caching has not been disabled.
	 * </p>
	 *
	 * @param types Array of types to query, non-null.
	 * @param requestParams Additional parameters for the query, may be null.
	 * @return Array of matching service resources, non-null.
	 * @throws IOException
	 */
	private IServiceResource [] executeServiceQuery(
			String [] types,
			DiscoveryRequestParams requestParams) throws IOException {
		IServiceResource[] cachedResources = getCachedServiceResources(types, requestParams);
		// A null or empty cache result means at least one requested type is missing or stale. In
		// that case every requested type is fetched again.
		if (cachedResources != null && cachedResources.length != 0) return cachedResources;

		HttpContext context = null;
		// A null context lets HttpClient use its default execution context.
		if (requestParams != null) context = requestParams.getHttpContext();

		String query = buildQuery(types, requestParams);
		HttpGet request = new HttpGet(serviceURI + "?" + query);
		request.addHeader("Accept", "application/rdf+xml");

		if (vHost!=null) HttpRequestUtil.addVirtualHostParm(request, vHost);

		ServiceQueryResponseHandler responseHandler = new ServiceQueryResponseHandler();
		HttpClient adminHttpClient = HttpRequestUtil.getAdminHttpClient(config);
		Model model = adminHttpClient.execute(request, responseHandler, context);

		// Only types present in the response get cached. A type the registry does not list is
		// queried from the server on every call.
		Map<String, List<IServiceResource>> resources = getTopLevelResources(model);
		cacheServiceResources(resources, requestParams);

		List<IServiceResource> allResources = new ArrayList<IServiceResource>();
		for (List<IServiceResource> srList : resources.values()) {
			allResources.addAll(srList);
		}
		// The order of the result follows HashMap iteration, not the order of the requested types.
		return allResources.toArray(new IServiceResource [allResources.size()]);
	}

	/**
	 * Retrieve the "top-level" resources from the model.
	 *
	 * @param model
	 * @return Mapping of type to corresponding service resources, non-null.
	 */
	private Map<String, List<IServiceResource>> getTopLevelResources(Model model) {
		Map<String, List<IServiceResource>> resources = new HashMap<String, List<IServiceResource>>();

		// The first pass collects blank nodes that appear as the object of some statement, meaning
		// they are nested inside another resource.
		Set<AnonId> referencedResourceIds = new HashSet<AnonId>();
		NodeIterator nodeIter = model.listObjects();
		while (nodeIter.hasNext()) {
			RDFNode object = nodeIter.nextNode();
			if (object.isAnon()) referencedResourceIds.add(object.asResource().getId());
		}

		ResIterator resIter = model.listSubjects();
		while (resIter.hasNext()) {
			Resource resource = resIter.nextResource();

			// Only unreferenced blank-node subjects count as top-level services. Named subjects
			// and nested blank nodes are skipped.
			if ( ! resource.isAnon() || referencedResourceIds.contains(resource.getId())) {
				logger.debug("Skipping anonymous subject: " + resource.getLocalName());
				continue;
			}

			IServiceResource sr = new ServiceResource(resource);
			// Resources are grouped by their own type, which is the same key the cache lookup
			// uses.
			List<IServiceResource> srList = resources.get(sr.getType());
			if (srList == null) {
				srList = new ArrayList<IServiceResource>();
				resources.put(sr.getType(), srList);
			}
			srList.add(sr);
		}

		return resources;
	}

	/**
	 * Format the query string based on the parameters.
	 *
	 * @param types Array of service resource type names, non-null
	 * @param params Additional parameters, may be null.
	 * @return Corresponding query string, non-null.
	 */
	private String buildQuery(String [] types, DiscoveryRequestParams params) {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < types.length; i++) {
			if (i > 0) query.append("&");
			// Each type is URL-encoded and sent as a repeated parameter, e.g. "type=a&type=b".
			query.append(TYPE_PARAM).append("=").append(UriUtil.encode(types[i]));
		}
		return query.toString();
	}

	/**
	 * An execution result handler that handles service query responses.
	 */
	private class ServiceQueryResponseHandler implements ResponseHandler<Model> {

		@Override
		public Model handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			// Any status other than 200, including other 2xx codes, is handed to
			// HttpErrorHandler.responseToException.
			if (response.getStatusLine().getStatusCode() != 200) {
				HttpErrorHandler.responseToException(response, null);
			}
			return RDFEntity.getModel(response);
		}

	}

	/**
	 * Compute the caching period to use for this request.
	 *
	 * @param requestParams Optional request parameters to customize the
	 * 	caching period, may be null.
	 * @return caching period in milliseconds.
	 */
	private long computeCachePeriodInMillis(DiscoveryRequestParams requestParams) {
		long refreshInterval = Discovery.getRefreshInterval();
		if (requestParams != null) {
			Integer overrideInterval = requestParams.getCacheRefreshInterval();
			// A per-request value replaces the global interval. An override of zero or below makes
			// every cached entry count as expired.
			if (overrideInterval != null) refreshInterval = overrideInterval;
		}
		// The interval is long, so the multiplication cannot overflow an int. For example, 600
		// seconds becomes 600000 ms.
		return refreshInterval * 1000;
	}

	/**
	 * Attempt to retrieve cached service resources.
	 *
	 * <p>
	 * If caching is disabled or none of the requested resources are
	 * already cached, this method returns {@code null}.
	 * </p>
	 *
	 * @param types Array of service resource types, non-null
	 * @param requestParams Additional request parameters that may have
	 * 		been specified by caller, may be null.
	 * @return Array of matching service resources, may be null
	 */
	private IServiceResource [] getCachedServiceResources(
			String [] types,
			DiscoveryRequestParams requestParams) {
		List<IServiceResource> resources = new ArrayList<IServiceResource>();
		long now = System.currentTimeMillis();
		long maxAgeMillis = computeCachePeriodInMillis(requestParams);

		for (String type : types) {
			List<CachedServiceResource> cachedSrs = cache.get(type);
			if (cachedSrs == null) {
				// One uncached type fails the whole lookup, so a partial hit is never returned.
				return null;
			}

CACHED_SRS_LOOP: while (cachedSrs != null) {
				for (CachedServiceResource csr : cachedSrs) {
					// A zero age limit expires entries unconditionally, even one created in the
					// same millisecond.
					if (maxAgeMillis == 0 || now - csr.creationTime > maxAgeMillis) {
						// This remove succeeds only if the map still holds this exact list. If
						// another thread has already stored a newer list, that list is re-read and
						// scanned again.
						if (cache.remove(type, cachedSrs)) {
							return null;
						}
						else {
							cachedSrs = cache.get(type);
							continue CACHED_SRS_LOOP;
						}
					}
					boolean requestedExternalScope = false;
					// Both the requested scope and the stored scope are false, since entries are
					// only ever cached with false.
					if (csr.externalScope != requestedExternalScope) return null;
					resources.add(csr.serviceResource);
				}
				cachedSrs = null;
			}
		}
		// An empty result is reported as null, so the caller goes to the server.
		if (resources.size() == 0) return null;

		return resources.toArray(new IServiceResource [resources.size()]);
	}

	/**
	 * Cache the retrieve service resources.
	 *
	 * @param resources
	 * @param requestParams Additional request parameters that may have
	 * 		been specified by the caller, may be null.
	 */
	private void cacheServiceResources(
			Map<String, List<IServiceResource>> resources,
			DiscoveryRequestParams requestParams) {
		boolean isExternalScope = false;
		for (Map.Entry<String, List<IServiceResource>> entry : resources.entrySet()) {
			logger.debug("Caching key=" + entry.getKey());
			List<CachedServiceResource> cachedSrs = new ArrayList<CachedServiceResource>();
			for (IServiceResource resource : entry.getValue()) {
				logger.debug("    service=" + resource.getType());
				cachedSrs.add(new CachedServiceResource(resource, isExternalScope));
			}
			// put replaces the whole list for a type. The entries of one response therefore expire
			// together.
			cache.put(entry.getKey(), cachedSrs);
		}
	}

	/**
	 * Data class used to communicate the creation time of a cached service
	 * resource.
	 */
	private static final class CachedServiceResource {
		final IServiceResource serviceResource;
		final long creationTime;
		final boolean externalScope;

		CachedServiceResource(IServiceResource serviceResource, boolean externalScope) {
			this.serviceResource = serviceResource;
			this.externalScope = externalScope;
			// The age is measured from when the entry was cached, not from when the server
			// answered.
			creationTime = System.currentTimeMillis();
		}
	}

	/**
	 * A virtual host for this instance.
	 */
	private HttpHost vHost = null;

	/**
	 * Cached service resources indexed by type.
	 */
	private ConcurrentMap<String, List<CachedServiceResource>> cache = new ConcurrentHashMap<String, List<CachedServiceResource>>();

}
