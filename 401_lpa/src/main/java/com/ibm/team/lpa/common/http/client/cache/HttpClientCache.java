package com.ibm.team.lpa.common.http.client.cache;

import com.ibm.team.jfs.app.cache.CommonCache;
import com.ibm.team.jfs.app.cache.LayeredCache;
import com.ibm.team.jfs.app.http.cache.internal.util.CacheRequestDirectives;
import com.ibm.team.jfs.app.http.cache.internal.util.CacheResponseDirectives;
import com.ibm.team.jfs.app.http.util.HttpMessageUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.LpaParams;
import com.ibm.team.lpa.common.util.LoggingConcerns;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.RequestDirector;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Implements an HTTP client cache for requests that return 
 * cacheable content. 
 *
 */
public class HttpClientCache implements IHttpClientCache {
	
	/**
	 * Static, so every cache instance in the process writes to the same log.
	 */
	private static final CacheLog logger = new CacheLog(LoggingConcerns.HTTP);
	
	/**
	 * Read once in the constructor. defaultExpiration is also the scrubber period and the
	 * millisecond offset added to the current time for each stored entry's expiration.
	 */
	private int defaultExpiration;
	private int maxEntities;
	private int maxContentLength;
	
	/**
	 * Both the scrubber and purge act on commonCache directly, while lookups and stores go through
	 * the LayeredCache built on top of it.
	 */
	private final CommonCache commonCache = new CommonCache();
	private Timer cacheScrubberTimer;
	private final LayeredCache cache;
	/**
	 * Turns true the first time an entry is stored for a request whose directives lack a
	 * null-valued x-lpa-local, and nothing here sets it back, not even purge.
	 */
	private boolean mayHaveNonLPAEntries = false;
	
	public HttpClientCache(HttpParams params) {
		defaultExpiration = LpaParams.getClientCacheDefaultExpiration(params);
		maxEntities = LpaParams.getClientCacheMaxEntities(params);
		maxContentLength = LpaParams.getClientCacheMaxContentLength(params);
		// The local provider has to be set on commonCache before the LayeredCache wraps it; it
		// gets the same size and expiration limits as this class.
		LocalMemcacheProvider localCache = new LocalMemcacheProvider(maxEntities, defaultExpiration);
		commonCache.setLocalCacheProvider(localCache);
		cache = new LayeredCache(commonCache, HttpClientCache.class.getSimpleName(), maxEntities);
		
		// fire a timer task to scrub cache entries per the default expiration
		cacheScrubberTimer = new Timer("HTTP Cache Scrubber", true);
		// The timer is a daemon, so it never keeps the JVM alive. Its first run is after
		// defaultExpiration milliseconds and it repeats at that period, removing only expired
		// items. A defaultExpiration of zero or less makes scheduleAtFixedRate throw, so
		// construction fails.
		cacheScrubberTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				HttpClientCache.logger.log("Scrubbing HTTP Cache");
				HttpClientCache.this.commonCache.purgeExpiredItems();
			}
		}, defaultExpiration, defaultExpiration);
	}
	
	@Override
	public HttpResponse execute(RequestDirector requestor, HttpHost target, HttpRequest request, HttpContext context) throws ClientProtocolException, IOException {
		// Bundles target, request and context so that keys, directives and method are derived from
		// one object for the whole call.
		ClientCacheRequest cacheRequest = new ClientCacheRequest(target, request, context);
		try {
			return execute(requestor, cacheRequest);
		} catch (URISyntaxException e) {
			// URISyntaxException from key building or location parsing is rethrown as
			// ClientProtocolException, so callers see only the IOException family this interface
			// declares.
			throw new ClientProtocolException(e);
		}
	}

	private HttpResponse execute(RequestDirector requestor, ClientCacheRequest cacheRequest)
			throws ClientProtocolException, IOException, URISyntaxException {
		HttpResponse response = null;
		// Clears any marker left on a reused context. Hit, store and revalidate paths set it
		// again, but the 504 and oversize returns in executeCacheMiss leave it null.
		CommonContextUtil.setHttpCacheResponse(cacheRequest.getContext(), null);
		String privateKey = cacheRequest.getPrivateKey();
		String sharedKey = cacheRequest.getSharedKey();
		Method requestMethod = cacheRequest.getMethod();
		
		// Only GET and HEAD may be answered from the cache. Other methods go to the origin, and
		// invalidateEntry then marks the entries they affect.
		if (!(requestMethod.equals(Method.GET) || requestMethod.equals(Method.HEAD))) {
			logger.log(cacheRequest, "CACHE BYPASS", "Not a GET/HEAD");
			response = executeCacheMiss(requestor, cacheRequest);
		} else {
			ClientCacheResponse cacheResponse = null;
			ClientCacheResponse privateCacheResponse = null;
			ClientCacheResponse sharedCacheResponse = null;
            
			// The private entry wins. The shared key is tried only when no private entry was
			// found, and the two tracking variables record which key supplied the entry.
			if (cacheRequest.hasPrivateKey()) {
				cacheResponse = getEntry(privateKey);
				privateCacheResponse = cacheResponse;
			}
			if (cacheResponse == null) {
				cacheResponse = getEntry(sharedKey);
				sharedCacheResponse = cacheResponse;
			}
			
			// The lookup has already happened, but in the three bypass branches below the found
			// entry is ignored and the request goes to the origin.
			if (cacheRequest.getDirectives().noCache()) {
				logger.log(cacheRequest, "CACHE BYPASS", "no-cache request directive");
				response = executeCacheMiss(requestor, cacheRequest);
			} else if (isUnsupportedConditionalRequest(cacheRequest.getRequest())) {
				logger.log(cacheRequest, "CACHE BYPASS", "Unsupported conditional request");
				response = executeCacheMiss(requestor, cacheRequest);
			} else if (cacheResponse == null) {
				logger.log(cacheRequest, "CACHE MISS", "No entry in cache");
				response = executeCacheMiss(requestor, cacheRequest);
			} else {
				// Computed once because several of the following branches test both values.
				boolean isFresh = isFresh(cacheRequest, cacheResponse);
				boolean isConsistent = cacheResponse.isConsistent(cacheRequest.getRequest());
				
				// An entry whose private flag does not match the key it was found under is not
				// served. The miss path fetches a fresh copy and stores it under the correct key.
				if (privateCacheResponse != null && !cacheResponse.isPrivate()) {
					logger.log(cacheRequest, "INVALID PRIVATE CACHE ENTRY", privateKey);
					response = executeCacheMiss(requestor, cacheRequest);
				} else if (sharedCacheResponse != null && cacheResponse.isPrivate()) {
					logger.log(cacheRequest, "INVALID SHARED CACHE ENTRY", sharedKey);
					response = executeCacheMiss(requestor, cacheRequest);
				} else if (requestMethod.equals(Method.GET) && cacheResponse.isHeadOnly()) {
					logger.log(cacheRequest, "INVALID CACHE ENTRY METHOD",
							(cacheResponse.isPrivate()) ? privateKey : sharedKey);
					response = executeCacheMiss(requestor, cacheRequest);
				} else if (cacheResponse.isInvalid()) {
					logger.log(cacheRequest, "CACHE REVALIDATE - INVALIDATED ENTRY",
							(cacheResponse.isPrivate()) ? privateKey : sharedKey);	
					response = revalidate(requestor, cacheRequest, cacheResponse);
				} else if (cacheResponse.mustRevalidate() && !cacheRequest.getDirectives().hasDirective("x-lpa-local")) {
					logger.log(cacheRequest, "CACHE REVALIDATE - ORIGIN DIRECTIVE",
							(cacheResponse.isPrivate()) ? privateKey : sharedKey);
					response = revalidate(requestor, cacheRequest, cacheResponse);
				} else if (isFresh && isConsistent && !cacheResponse.isModified(cacheRequest.getRequest())) {
					logger.log(cacheRequest, "CACHE HIT - NOT MODIFIED",
							(cacheResponse.isPrivate()) ? privateKey : sharedKey);
					response = cacheResponse.getNotModifiedResponse();
					CommonContextUtil.setHttpCacheResponse(cacheRequest.getContext(), cacheResponse);
				} else if (isFresh && isConsistent && cacheResponse.hasCacheTagMatch(cacheRequest.getRequest())) {
					logger.log(cacheRequest, "CACHE HIT - CACHE TAG MATCH",
							(cacheResponse.isPrivate()) ? privateKey : sharedKey);
					response = cacheResponse.getNotModifiedResponse();
					CommonContextUtil.setHttpCacheResponse(cacheRequest.getContext(), cacheResponse);
				} else if (isFresh && isConsistent) {
					logger.log(cacheRequest, "CACHE HIT",
							(cacheResponse.isPrivate()) ? privateKey : sharedKey);
					response = cacheResponse.getHttpResponse(requestMethod);
					CommonContextUtil.setHttpCacheResponse(cacheRequest.getContext(), cacheResponse);
				} else {
					logger.log(cacheRequest, "CACHE REVALIDATE - STALE",
							(cacheResponse.isPrivate()) ? privateKey : sharedKey);					
					response = revalidate(requestor, cacheRequest, cacheResponse);
				}
			}
		}
		
		return response;
	}
	
	/**
	 * An x-lpa-max-stale request directive makes every entry fresh. Otherwise age is the entry's
	 * current age plus any min-fresh. maxAge comes from, in order: the request's max-age, s-maxage
	 * for shared entries, the response max-age for private entries, Expires minus Date, and
	 * finally defaultExpiration. For example, maxAge 100 and age 30 with no max-stale gives
	 * staleness 70 > 0, which is fresh, while age 100 gives 0, which is not.
	 */
	private boolean isFresh(ClientCacheRequest cacheRequest, ClientCacheResponse cacheResponse) {
		CacheRequestDirectives requestDirectives = cacheRequest.getDirectives();
		CacheResponseDirectives responseDirectives = cacheResponse.getDirectives();
		
		if (requestDirectives.hasDirective("x-lpa-max-stale"))
			return true;
		
		long age = cacheResponse.getCurrentAge();
		
		// Adding min-fresh to age means the entry must stay fresh for at least that much longer to
		// pass.
		if (requestDirectives.hasDirective("min-fresh"))
			age += requestDirectives.getMinFresh();
		
		long maxAge = defaultExpiration;
		
		if (requestDirectives.hasDirective("max-age")) {
			maxAge = requestDirectives.getMaxAge();
		} else if (!cacheResponse.isPrivate() && responseDirectives.hasDirective("s-maxage")) {
			maxAge = responseDirectives.getSMaxAge(); 
		} else if (cacheResponse.isPrivate() && responseDirectives.hasDirective("max-age")) {
			maxAge = responseDirectives.getMaxAge();
		} else if (cacheResponse.getExpirationDate() != null && cacheResponse.getServerDate() != null) {
			// Subtracting the two Date values gives a lifetime in milliseconds.
			maxAge = cacheResponse.getExpirationDate().getTime() - cacheResponse.getServerDate().getTime();
		}
		
		long staleness = maxAge - age;
		long maxStale = (requestDirectives.hasDirective("max-stale")) ? requestDirectives.getMaxStale().longValue() : 0L;
		
		// The comparison is strict, so a staleness equal to maxStale counts as not fresh.
		if (staleness > maxStale) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends the client's request unchanged, then buffers the response and tries to store it.
	 */
	private HttpResponse executeCacheMiss(RequestDirector requestor, ClientCacheRequest cacheRequest) throws IOException, URISyntaxException {
		HttpResponse response;
		// With only-if-cached, a synthetic 504 with no reason phrase is returned, the origin is
		// not contacted and nothing is stored.
		if (cacheRequest.getDirectives().onlyIfCached()) {
			logger.log(cacheRequest, "504 Gateway Timeout Response", "only-if-cached request directive");
			response = new BasicHttpResponse(new BasicStatusLine(cacheRequest.getProtocolVersion(),
					504, null));
			return response;
		}
		// The two timestamps bracket the origin call, and ClientCacheResponse uses them for age
		// calculations.
		Date requestTime = CacheUtil.now();
		try {
			response = requestor.execute(cacheRequest.getTarget(), cacheRequest.getRequest(), cacheRequest.getContext());
		} catch (HttpException e) {
			throw new ClientProtocolException(e);
		}
		Date responseTime = CacheUtil.now();
		
		// This must run before the length check and before storing, because it replaces the
		// streamed entity with an in-memory copy whose length is known and which can be read
		// repeatedly.
		cleanResponse(response);
		
		// An oversized response is returned but not stored, and entries already held for this
		// request's keys are marked invalid so an older copy is not served in its place.
		if (exceedsMaxContentLength(response)) {
			invalidateEntry(cacheRequest, response);
			return response;
		}
		
		ClientCacheResponse cacheResponse = new ClientCacheResponse(cacheRequest, response, requestTime, responseTime);
		
		// If the entry was not stored, or the response says no-cache, the entries under this
		// request's keys are marked invalid. They will then be revalidated instead of served.
		if (!updateEntry(cacheRequest, cacheResponse) || cacheResponse.getDirectives().noCache()) {
			invalidateEntry(cacheRequest, response);
		}
		// The context receives the new cache response even when it was not stored.
		CommonContextUtil.setHttpCacheResponse(cacheRequest.getContext(), cacheResponse);
		return response;
	}

	/**
	 * Builds a separate request from the original request line, headers and params, so the
	 * caller's request object is never changed.
	 */
	private HttpResponse revalidate(RequestDirector requestor, ClientCacheRequest cacheRequest, ClientCacheResponse cacheResponse)
			throws ClientProtocolException, IOException, URISyntaxException {
		HttpResponse response;
		if (cacheRequest.getDirectives().onlyIfCached()) {
			logger.log(cacheRequest, "504 Gateway Timeout Response", "only-if-cached request directive");
			response = new BasicHttpResponse(new BasicStatusLine(cacheRequest.getProtocolVersion(),
					504, null));
			return response;
		}
		HttpRequest request = new BasicHttpRequest(cacheRequest.getRequest().getRequestLine());
		request.setHeaders(cacheRequest.getRequest().getAllHeaders());
		// Each validator replaces any client-sent header with the same name instead of being added
		// beside it.
		for (Header header : cacheResponse.getValidationHeaders()) {
			request.removeHeaders(header.getName());
			request.addHeader(header);
		}
		request.setParams(cacheRequest.getRequest().getParams());
		Date requestTime = CacheUtil.now();
		try {
			response = requestor.execute(cacheRequest.getTarget(), request, cacheRequest.getContext());
		} catch (HttpException e) {
			throw new ClientProtocolException(e);
		}
		Date responseTime = CacheUtil.now();
		
		cleanResponse(response);
		
		// Only 200 and 304 refresh the entry. Any other status marks the entries invalid, and the
		// origin response is returned as it is.
		int responseCode = response.getStatusLine().getStatusCode();
		switch (responseCode) {
		case 200:
		case 304:
			ClientCacheResponse newCacheResponse;
			if (response.getStatusLine().getStatusCode() == 304) {
				// A 304 carries no body, so the existing entry is updated with the new headers and
				// times. A 200 becomes a whole new entry.
				newCacheResponse = cacheResponse.getUpdatedCacheResponse(response, requestTime, responseTime); 
			} else {
				newCacheResponse = new ClientCacheResponse(cacheRequest, response, requestTime, responseTime); 
			}
			
			// Thanks to short-circuit evaluation, updateEntry is not called at all when the
			// response is no-cache or too large.
			if (newCacheResponse.getDirectives().noCache() ||
					exceedsMaxContentLength(response) || !updateEntry(cacheRequest, newCacheResponse)) {
				invalidateEntry(cacheRequest, response);
			}
			CommonContextUtil.setHttpCacheResponse(cacheRequest.getContext(), newCacheResponse);
			// Whether the client gets a full body or a 304 is decided against the client's
			// original request, not the conditional request sent upstream.
			return (newCacheResponse.isModified(cacheRequest.getRequest())) ?
				newCacheResponse.getHttpResponse(cacheRequest.getMethod()) :
				newCacheResponse.getNotModifiedResponse();
		default:
			invalidateEntry(cacheRequest, response);
			return response;
		}
	}

	public HttpResponse get(String uri, HttpContext context) {
		return null;
	}

	/**
	 * Looks up the normalized form of the key and returns the entry as a GET response. Lookup or
	 * normalization failures are logged at debug level and give null.
	 */
	@Override
	public HttpResponse get(String itemKey) {
		HttpResponse response = null;
		try {
			String key = UriUtil.normalize(itemKey, true);
			Object obj = cache.get(key);
			if (obj instanceof ClientCacheResponse) {
				response = ((ClientCacheResponse) obj).getHttpResponse(Method.GET);
			}
		} catch (Exception e) {
			logger.getLog().debug(e);
		}
		return response;
	}
	
	/**
	 * Values that are not ClientCacheResponse and failed lookups both return null, so callers
	 * treat them as misses.
	 */
	private ClientCacheResponse getEntry(String itemKey) {
		ClientCacheResponse entry = null;
		try {
			Object obj = cache.get(itemKey);
			if (obj instanceof ClientCacheResponse) {
				entry = (ClientCacheResponse) obj;
			}
		} catch (Exception e) {
			logger.getLog().debug(e);
		}
		return entry;
	}
	
	/**
	 * Returns true when the entry was stored, and also when a newer entry already sits under the
	 * key and the store is skipped. Returns false for no-store, for uncacheable responses, and
	 * when the cache write throws. A STORE_PRIVATE response is promoted to the shared key when the
	 * request has the x-lpa-shared directive.
	 */
	private boolean updateEntry(ClientCacheRequest cacheRequest, ClientCacheResponse cacheResponse) throws URISyntaxException {
		boolean noStore = cacheRequest.getDirectives().noStore() || cacheResponse.getDirectives().noStore();
		CacheUtil.CacheCondition cacheability = cacheResponse.isCacheable();
		if (noStore) {
			logger.log(cacheRequest, "UNCACHEABLE RESPONSE", "no-store request directive");
		} else if (cacheability.equals(CacheUtil.CacheCondition.STORE_SHARED) ||
				(cacheability.equals(CacheUtil.CacheCondition.STORE_PRIVATE) &&
						cacheRequest.getDirectives().hasDirective("x-lpa-shared"))) {
			cacheResponse.setShared();
			String key = cacheRequest.getSharedKey();
			try {
				if (isLatest(key, cacheResponse)) {
					logger.log("SHARED CACHE SET - " + key);
					// With x-lpa-max-stale the entry is kept for one hour (60*60*1000 ms), and
					// otherwise for defaultExpiration milliseconds from now.
					cache.setWithExpiration(key, cacheResponse, (cacheRequest.getDirectives().hasDirective("x-lpa-max-stale")) ?
							new Date(System.currentTimeMillis() + 60*60*1000L) : new Date(System.currentTimeMillis() + defaultExpiration));					
					mayHaveNonLPAEntries = mayHaveNonLPAEntries || !cacheRequest.getDirectives().hasValue("x-lpa-local", null);
				}
				return true;
			} catch (Exception e) {
				logger.getLog().debug(e);
				return false;
			}
		} else if (cacheability.equals(CacheUtil.CacheCondition.STORE_PRIVATE)) {
			// The private key holds a response for one user; setPrivate marks it so the
			// key-mismatch checks in execute accept it.
			cacheResponse.setPrivate();
			String key = cacheRequest.getPrivateKey();
			try {
				if (isLatest(key, cacheResponse)) {
					logger.log("PRIVATE CACHE SET - " + key);
					cache.setWithExpiration(key, cacheResponse, (cacheRequest.getDirectives().hasDirective("x-lpa-max-stale")) ?
							new Date(System.currentTimeMillis() + 60*60*1000L) : new Date(System.currentTimeMillis() + defaultExpiration));					
					mayHaveNonLPAEntries = mayHaveNonLPAEntries || !cacheRequest.getDirectives().hasValue("x-lpa-local", null);
				}
				return true;
			} catch (Exception e) {
				logger.getLog().debug(e);
				return false;
			}
		} else {
			logger.log(cacheRequest, "UNCACHEABLE RESPONSE", cacheability.getMessage());
		}
		return false;
	}
	
	/**
	 * Replaces the existing entry only if it is absent or older. For example, a stored age of 120
	 * against a new age of 5 returns true, while 5 against 120 keeps the stored entry.
	 */
	private boolean isLatest(String key, ClientCacheResponse newResponse) {
		ClientCacheResponse cacheResponse = getEntry(key);
		
		if (cacheResponse == null)
			return true;
		if (cacheResponse.getCurrentAge() > newResponse.getCurrentAge())
			return true;
		return false;
	}
	
	/**
	 * For POST, PUT and DELETE, entries named by Location are marked first, and Content-Location
	 * is used only when there is no Location. Absolute locations must match the request host,
	 * while relative ones are resolved against the request URI. Then, for every method, the
	 * request's own private, admin and shared entries are marked. Entries are flagged invalid, not
	 * removed.
	 */
	private void invalidateEntry(ClientCacheRequest cacheRequest, HttpResponse httpResponse) {
		switch (cacheRequest.getMethod()) {
        case POST:
		case PUT:
		case DELETE:
			try {
				URI requestUri = new URI(cacheRequest.getUri());
				if (httpResponse.containsHeader("Location")) {
					for (String location : CacheUtil.getHeaderValues("Location", httpResponse)) {
						URI responseUri = new URI(location);
						String locationKey = location;
				        if (cacheRequest.hasPrivateKey()) {
							// Reads the CACHE_KEY_L1 layer directly rather than through
							// LayeredCache.get. A value of another type raises ClassCastException,
							// which the outer catch logs, ending the location loop.
							ClientCacheResponse privateEntry = (ClientCacheResponse) cache.getCache().get(cache.CACHE_KEY_L1, cacheRequest.getPrivateKeyPrefix() + locationKey);
							if (privateEntry != null && requestUri.getHost().equals(responseUri.getHost())) {
								logger.logAction("CACHE INVALIDATE", location, "Location header in non-cacheable private response");
								privateEntry.invalidate();
							}
						}
						// The admin-key entry is skipped only when the request carries a user
						// token and belongs to an admin user.
						if (cacheRequest.getUserToken() == null || !cacheRequest.isAdminUser()) {
							ClientCacheResponse adminEntry = (ClientCacheResponse) cache.getCache().get(cache.CACHE_KEY_L1, "@" + locationKey);
							if (adminEntry != null && requestUri.getHost().equals(responseUri.getHost())) {
								logger.logAction("CACHE INVALIDATE", location, "Location header in non-cacheable shared response");
								adminEntry.invalidate();
							}
						}
						ClientCacheResponse sharedEntry = (ClientCacheResponse) cache.getCache().get(cache.CACHE_KEY_L1, locationKey);
						if (sharedEntry != null && requestUri.getHost().equals(responseUri.getHost())) {
							logger.logAction("CACHE INVALIDATE", location, "Location header in non-cacheable shared response");
							sharedEntry.invalidate();
						}
					}
				} else if (httpResponse.containsHeader("Content-Location")) {
					for (String location : CacheUtil.getHeaderValues("Content-Location", httpResponse)) {
						URI responseUri = new URI(location);
						if (responseUri.isAbsolute()) {
							String locationKey = location;
					        if (cacheRequest.hasPrivateKey()) {
								ClientCacheResponse privateEntry = (ClientCacheResponse) cache.getCache().get(cache.CACHE_KEY_L1, cacheRequest.getPrivateKeyPrefix() + locationKey);
								if (privateEntry != null && requestUri.getHost().equals(responseUri.getHost())) {
									logger.logAction("CACHE INVALIDATE", location, "Content-Location header in non-cacheable private response");
									privateEntry.invalidate();
								}
							}
							if (cacheRequest.getUserToken() == null || !cacheRequest.isAdminUser()) {
								ClientCacheResponse adminEntry = (ClientCacheResponse) cache.getCache().get(cache.CACHE_KEY_L1, "@" + locationKey);
								if (adminEntry != null && requestUri.getHost().equals(responseUri.getHost())) {
									logger.logAction("CACHE INVALIDATE", location, "Content-Location header in non-cacheable shared response");
									adminEntry.invalidate();
								}
							}
							ClientCacheResponse sharedEntry = (ClientCacheResponse) cache.getCache().get(cache.CACHE_KEY_L1, locationKey);
							if (sharedEntry != null && requestUri.getHost().equals(responseUri.getHost())) {
								logger.logAction("CACHE INVALIDATE", location, "Content-Location header in non-cacheable shared response");
								sharedEntry.invalidate();
							}
						} else {
							// The relative location is resolved against the request URI, so it
							// inherits the request host and needs no host comparison.
							responseUri = requestUri.resolve(responseUri); 
							if (cacheRequest.hasPrivateKey()) {
								ClientCacheResponse privateEntry = (ClientCacheResponse) cache.getCache().get(cache.CACHE_KEY_L1, cacheRequest.getPrivateKeyPrefix() + responseUri.toString());
								if (privateEntry != null) {
									logger.logAction("CACHE INVALIDATE", responseUri.toString(), "Content-Location header in non-cacheable private response");
									privateEntry.invalidate();
								}
							}
							if (cacheRequest.getUserToken() == null || !cacheRequest.isAdminUser()) {
								ClientCacheResponse adminEntry = (ClientCacheResponse) cache.getCache().get(cache.CACHE_KEY_L1, "@" + responseUri.toString());
								if (adminEntry != null) {
									logger.logAction("CACHE INVALIDATE", responseUri.toString(), "Content-Location header in non-cacheable shared response");
									adminEntry.invalidate();
								}
							}
							ClientCacheResponse sharedEntry = (ClientCacheResponse) cache.getCache().get(cache.CACHE_KEY_L1, responseUri.toString());
							if (sharedEntry != null) {
								logger.logAction("CACHE INVALIDATE", responseUri.toString(), "Content-Location header in non-cacheable shared response");
								sharedEntry.invalidate();
							}
						}
					}
				}
			} catch (Exception e) {
				logger.getLog().debug(e);
			}
		}
		// This runs after the location handling whatever the method, in its own try, so a bad
		// location header never stops the request URI from being invalidated.
		try {
			if (cacheRequest.hasPrivateKey()) {
				ClientCacheResponse privateEntry = (ClientCacheResponse) cache.getCache().get(cache.CACHE_KEY_L1, cacheRequest.getPrivateKey());
				if (privateEntry != null) {
					logger.log(cacheRequest, "CACHE INVALIDATE", "Request URI of non-cacheable private response");
					privateEntry.invalidate();
				}
			}
			if (cacheRequest.getUserToken() == null || !cacheRequest.isAdminUser()) {
				ClientCacheResponse adminEntry = (ClientCacheResponse) cache.getCache().get(cache.CACHE_KEY_L1, "@" + cacheRequest.getSharedKey());
				if (adminEntry != null) {
					logger.log(cacheRequest, "CACHE INVALIDATE", "Request URI of non-cacheable shared response");
					adminEntry.invalidate();
				}
			}
			ClientCacheResponse sharedEntry = (ClientCacheResponse) cache.getCache().get(cache.CACHE_KEY_L1, cacheRequest.getSharedKey());
			if (sharedEntry != null) {
				logger.log(cacheRequest, "CACHE INVALIDATE", "Request URI of non-cacheable shared response");
				sharedEntry.invalidate();
			}
		} catch (Exception e) {
			logger.getLog().debug(e);
		}
	}
	
	@Override
	public void invalidate(String uri, HttpContext context, String reason) {
		List<String> uris = new ArrayList<String>();
		uris.add(uri);
		invalidate(uris, context, reason);
	}
	
	@Override
	public void invalidate(List<String> uris, HttpContext context, String reason) {
		// Uses the OAuth access token from the context, or null when the context has none, which
		// limits invalidation to admin and shared keys.
		OAuthAccessToken accessToken = OAuthContextUtil.getOAuthAccessToken(context);
		invalidate(uris, (accessToken == null) ? null : accessToken.token, reason);
	}
	
	@Override
	public void invalidate(List<String> uris, String userToken, String reason) {
		// Private keys are the token followed by "@" and then the URI. A null token means no
		// private key is tried.
		String privateKeyPrefix = (userToken == null) ? null : userToken + "@";
		
		for (String uri : uris) {
			if (privateKeyPrefix != null) {
				// Remove the private cache entry (if any)
				try {
					String privateKey = privateKeyPrefix + uri;
					invalidateKey(privateKey, uri, reason, "CACHE INVALIDATE");
					// Entries may be stored under the raw or the normalized URI, so both are
					// marked, and the second call is skipped when the two are identical.
					String normalizedPrivateKey = privateKeyPrefix + UriUtil.normalize(uri, true);
					if (!normalizedPrivateKey.equals(privateKey)) {
						invalidateKey(normalizedPrivateKey, uri, reason, "CACHE INVALIDATE");
					}
				} catch (Exception e) {
					logger.getLog().debug(e);
				}
			}
			// A non-null token of length zero skips the admin key, while a null token still
			// includes it.
			if (userToken == null || userToken.length() > 0) {
				// Remove the admin cache entry (if any)
				try {
					String adminKey = "@" + uri;
					invalidateKey(adminKey, uri, reason, "CACHE INVALIDATE");
					String normalizedAdminKey = "@" + UriUtil.normalize(uri, true);
					if (!normalizedAdminKey.equals(adminKey)) {
						invalidateKey(normalizedAdminKey, uri, reason, "CACHE INVALIDATE");
					}
				} catch (Exception e) {
					logger.getLog().debug(e);
				}
			}
			// Remove the shared cache entry (if any)
			try {
				String sharedKey = uri;
				invalidateKey(sharedKey, uri, reason, "CACHE INVALIDATE");
				String normalizedSharedKey = UriUtil.normalize(uri, true);
				if (!normalizedSharedKey.equals(sharedKey)) {
					invalidateKey(normalizedSharedKey, uri, reason, "CACHE INVALIDATE");
				}
			} catch (Exception e) {
				logger.getLog().debug(e);
			}
		}
	}
	
	/**
	 * Marks the entry in place rather than removing it, and logs only when an entry exists.
	 */
	private void invalidateKey(String key, String uri, String reason, String action) throws TimeoutException {
		ClientCacheResponse entry = (ClientCacheResponse) cache.getCache().get(cache.CACHE_KEY_L1, key);
		if (entry != null) {
			logger.logAction(action, uri, reason);
			entry.invalidate();
		}
	}
	
	/**
	 * Empties every item but leaves the scrubber timer running and mayHaveNonLPAEntries unchanged.
	 */
	@Override
	public void purge() {
		commonCache.purgeAllItems();
	}
	
	@Override
	public boolean mayHaveAppEntries() {
		return mayHaveNonLPAEntries;
	}
	
    /**
     * A null request raises IllegalArgumentException instead of being treated as unconditional.
     */
    private boolean isUnsupportedConditionalRequest(HttpRequest request) {
        if (request == null)
            throw new IllegalArgumentException("Request must not be null");

        return (request.containsHeader("If-Range") ||
                request.containsHeader("If-Match") ||
                request.containsHeader("If-Unmodified-Since"));
    }
	
    private void cleanResponse(HttpResponse response) throws IOException {
		response.setEntity(captureEntity(response));
	    HttpMessageUtil.removeHopByHopHeaders(response);
	}
    
    /**
     * The whole body is read into memory before any size check, keeping the content type and
     * encoding. The buffered wrapper makes the entity repeatable so it can be served from the
     * cache many times, and a null entity stays null.
     */
    private HttpEntity captureEntity(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			byte[] bytes = EntityUtils.toByteArray(entity);
			ByteArrayEntity bytesEntity = new ByteArrayEntity(bytes);
			bytesEntity.setContentType(entity.getContentType());
			bytesEntity.setContentEncoding(entity.getContentEncoding());
			return new BufferedHttpEntity(bytesEntity);
		}
		return null;
	}
    
	/**
	 * A missing entity counts as length 0, and an unknown length of -1 never exceeds the limit.
	 * For example, a limit of 1000 with a 1500-byte body returns true.
	 */
	private boolean exceedsMaxContentLength(HttpResponse response) {
		HttpEntity entity = response.getEntity();
		long contentLength = (entity == null) ? 0 : entity.getContentLength();
		
		if (contentLength > maxContentLength) {
			logger.log("Response content length exceeds max cacheable length");
			return true;
		}
		return false;
	}

}
