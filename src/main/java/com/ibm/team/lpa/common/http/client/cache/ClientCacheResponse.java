/*
 * Holds one response in a client-side HTTP cache: the constructor copies status line and headers
 * into its own response and keeps the entity, then update() parses directives, dates, ETag and
 * Age, computes initial age and freshness lifetime, strips hop-by-hop, no-cache and private
 * fields, and stamps a fresh random cache tag. Callers use isCacheable to decide whether and how
 * to store it, getCurrentAge and getStaleness for freshness, getValidationHeaders and
 * getUpdatedCacheResponse to revalidate with a 304, and getHttpResponse or getNotModifiedResponse
 * to answer. isModified and isConsistent judge a client's conditional headers against the stored
 * validators.
 */
package com.ibm.team.lpa.common.http.client.cache;

import com.ibm.team.jfs.app.http.cache.internal.util.CacheResponseDirectives;
import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.jfs.app.http.util.HttpMessageUtil;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.lpa.common.http.client.cache.CacheUtil.CacheCondition;

import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

@SuppressWarnings("nls")
public class ClientCacheResponse {	
	/**
	 * Header carrying the per-instance UUID; a request that echoes it lets hasCacheTagMatch tell
	 * whether the client holds this exact copy.
	 */
	public static final String CACHE_TAG = "X-CacheTag";

	HttpResponse response;
	private CacheResponseDirectives directives;
	private String url;
	private String sharedKey;
	private String privateKey;
	private Method method;
    private boolean auth = false;
	private boolean isPrivate = false;
	private Date cacheRequestDate;
	private Date cacheResponseDate;
	private Date serverDate;
	private Date lastModifiedDate;
	private Date expirationDate;
	private String eTag;
	private String cacheTag;
	private Long age;
	private long initialAge;
	private Long freshnessLifetime;
	private boolean invalid;
	private HttpEntity entity;
	//TODO Weak Reference?
	protected final Map<Class<? extends ResponseHandler>, Object> derivedObjects = Collections.synchronizedMap(new HashMap<Class<? extends ResponseHandler>, Object>());
		
	public ClientCacheResponse(ClientCacheRequest cacheRequest, final HttpResponse response, final Date requestTimestamp, final Date reponseTimestamp) throws IOException, URISyntaxException {
		this(cacheRequest.getUri(), cacheRequest.getSharedKey(), cacheRequest.getPrivateKey(), cacheRequest.getMethod(), response, requestTimestamp, reponseTimestamp);
		// Set after the delegated constructor has already run update(), so only isCacheable sees
		// it.
		auth = cacheRequest.getRequest().containsHeader("Authorization");
	}
	
	/**
	 * Construct a client cache response object, capture the status at the time of call.
	 * @param url Request URL and Query String
	 * @throws IOException 
	 */
	public ClientCacheResponse(String url, String sharedKey, String privateKey, Method method, final HttpResponse response, final Date requestTimestamp, final Date reponseTimestamp) throws IOException {
		super();
		if ( url == null ) {
			throw new IllegalArgumentException("URL must not be null");
		}
		if ( response == null ) {
			throw new IllegalArgumentException("Response must not be null");
		}
		if ( requestTimestamp == null ) {
			throw new IllegalArgumentException("requestTimestamp must not be null");
		}		
		if ( reponseTimestamp == null ) {
			throw new IllegalArgumentException("reponseTimestamp must not be null");
		}
		this.url = url;
		this.sharedKey = sharedKey;
		this.privateKey = privateKey;
		this.method = method;
		// Copying status line and headers into a new response keeps the removals in update() off
		// the caller's response; the entity is held as given.
		this.response = new BasicHttpResponse(response.getStatusLine());
		this.response.setHeaders(response.getAllHeaders());
		this.entity = response.getEntity();
		this.cacheRequestDate = requestTimestamp;
		this.cacheResponseDate = reponseTimestamp;		
		// Must run after both timestamps are set, since getInitialAge reads them.
		update();
	}
	
	public String getUrl() {
		return url;
	}

	public void setPrivate() {
	  isPrivate = true;
	}
	
	public void setShared() {
	  isPrivate = false;
	}
	
	public boolean isPrivate() {
		return isPrivate;
	}

  public boolean isHeadOnly() {
    return method.equals(Method.HEAD);
  }
  
	public ClientCacheResponse getUpdatedCacheResponse(HttpResponse newResponse, final Date requestTimestamp, final Date reponseTimestamp) throws IOException {
		if ( newResponse == null ) {
			throw new IllegalArgumentException("newResponse must not be null");
		}
		// Anything but 304 is rejected before any copy is built.
		if ( newResponse.getStatusLine().getStatusCode() != 304 ) {
			throw new IllegalArgumentException("Response status code must be 304 Not Modified");
		}
		
		// Starts from the stored headers; the old Age is dropped because the new instance derives
		// age from the new timestamps.
		HttpResponse tempResponse = this.getHttpResponse(method);
		tempResponse.removeHeaders("Age");

		for ( Header h : newResponse.getAllHeaders() ) {
			// Each allowed 304 header replaces every stored header of that name; Content-Language,
			// Content-Length and Cache-Control keep their stored values.
			if ( ! isInvalidHeader(h) ) {
				tempResponse.removeHeaders(h.getName());
				tempResponse.addHeader(h);
			}
		}
		
		// The new instance reparses everything and gets a new cache tag, so the old tag no longer
		// matches it.
		return new ClientCacheResponse(url, sharedKey, privateKey, method, tempResponse, requestTimestamp, reponseTimestamp);
	}
	
	private boolean isInvalidHeader(Header header) {
		if ( header.getName().equalsIgnoreCase("Content-Language") 
			|| header.getName().equalsIgnoreCase("Content-Length")
			|| header.getName().equalsIgnoreCase("Cache-Control")   ) {
			return true;
		}
		return false;
	}
	
	private void clearNoCacheHeaders() {
		for ( String field : this.directives.noCacheFields() ) {
			response.removeHeaders(field);
		}
	}
	
	private void clearPrivateHeaders() {
		for ( String field : this.directives.privateCacheFields() ) {
			response.removeHeaders(field);
		}
	}
	
	private void update() {
		invalid = false;
		// Dates, ETag and Age are read before headers are stripped below, so values in removed
		// fields are still captured.
		directives = new CacheResponseDirectives(response);
		serverDate = getFirstDate("Date");
		lastModifiedDate = getFirstDate("Last-Modified");
		expirationDate = getFirstDate("Expires");
		eTag = getFirstString("ETag");
		age = getFirstLong("Age");
		initialAge = getInitialAge();
		freshnessLifetime = computeLifetime();
		// Fields named by no-cache and private directives are removed so they are not served from
		// the cache.
		HttpMessageUtil.removeHopByHopHeaders(response);
		clearNoCacheHeaders();
		clearPrivateHeaders();
		// Create client cache specific tag.
		cacheTag = UUID.randomUUID().toString();
		response.addHeader(CACHE_TAG, cacheTag);
	}

	private Long computeLifetime() {
		// Precedence: s-maxage, then max-age, then Expires minus Date in milliseconds; with none
		// of these, or an unparsable Expires or Date, the lifetime is null.
		if ( directives.hasDirective("s-maxage") ) {
			return directives.getSMaxAge();			
		} else {
			if ( directives.hasDirective("max-age") ) {
				return directives.getMaxAge();
			} else {
				if ( expirationDate != null /* (Expires) */ && serverDate != null /* (Date) */ ) {
					return expirationDate.getTime() - serverDate.getTime();
				} else {
					// TODO: Heuristic.
					return null;
				}
			}
		}		
	}
	
	private long getInitialAge() {
		// Example: Date 10:00:00, received 10:00:02 and Age 5 give apparent age 2000 ms and
		// corrected age max(2000, 5000) = 5000 ms; with the request sent 400 ms before receipt the
		// initial age is 5400 ms. A server Date later than receipt is clamped to 0.
		long apparent_age = Math.max(0, (cacheResponseDate != null && serverDate != null) ? (cacheResponseDate.getTime() - serverDate.getTime()) : 0);
		// The Age header is in seconds, hence the factor 1000.
		long corrected_received_age = Math.max(apparent_age, (age == null) ? 0 : age * 1000);
		long response_delay = cacheResponseDate.getTime() - cacheRequestDate.getTime();
		return corrected_received_age + response_delay;	
	}
	
	private Date getFirstDate(String headerName) {
		Date date = null;
		Header header = response.getFirstHeader(headerName);
		if ( header != null ) {
			// An unparsable date yields null, the same as an absent header.
			Timestamp ts = DateUtil.parseTimeRFC2616(header.getValue());
			if ( ts != null ) {
				date = new Date(ts.getTime());
			}
		}
		return date;
	}
	
	private String getFirstString(String headerName) {
		String string = null;
		Header header = response.getFirstHeader(headerName);
		if ( header != null ) {
			string = header.getValue();
		}
		return string;
	}
	
	private Long getFirstLong(String headerName) {
		Long val = null;
		Header header = response.getFirstHeader(headerName);
		if ( header != null ) {
			try {
				val = Long.valueOf(header.getValue());
			} catch ( NumberFormatException e ) {
				// A present but non-numeric value becomes Long.MAX_VALUE rather than null, so it
				// is not taken for an absent header.
				val = Long.MAX_VALUE;
			}
		}
		return val;
	}
	
	public CacheResponseDirectives getDirectives() {
		return directives;
	}

	public Date getServerDate() {
		return serverDate;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public String getETag() {
		return eTag;
	}
	
	public String getCacheTag() {
		return cacheTag;
	}

	/**
	 * Get the CurrentAge in milliseconds.
	 * @return
	 */
	public long getCurrentAge() {
		// Initial age plus time since receipt: 5400 ms initial age and 3 s elapsed give 8400 ms.
		long currentAge = this.initialAge + (System.currentTimeMillis() - this.cacheResponseDate.getTime()); 
		return currentAge;
	}

	/**
	 * Get the freshness lifetime in milliseconds.
	 * @return
	 */
	public long getFreshnessLifetime() {
		return freshnessLifetime;
	}

	/**
	 * Get staleness as milliseconds past its fresheness lifetime.
	 * @return
	 */
	public Long getStaleness() {
		// Positive once past the lifetime, negative while fresh, null with no lifetime.
		return (freshnessLifetime == null) ? null : getCurrentAge() - freshnessLifetime;
	}
	
	public HttpResponse getNotModifiedResponse() {
		HttpResponse notModifiedResponse = new BasicHttpResponse(
        		new BasicStatusLine(HttpVersion.HTTP_1_1, HttpStatus.SC_NOT_MODIFIED, null));
		notModifiedResponse.addHeader("Date", DateUtil.formatTimeRFC822(CacheUtil.now()));
		return notModifiedResponse;
	}

	public HttpResponse getHttpResponse(Method requestMethod) throws IOException {
        // Always 200, whatever the stored status line says.
        HttpResponse newResponse = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, HttpStatus.SC_OK, null));
    	newResponse.setHeaders(response.getAllHeaders());
    	newResponse.addHeader(CACHE_TAG, cacheTag);
    	// Update Age.
    	newResponse.addHeader("Age", Long.toString(getCurrentAge() / 1000));
    	// Only GET gets the body; HEAD and POST receive headers alone.
    	if ( requestMethod.equals(Method.GET) ) {
	    	newResponse.setEntity(entity);
    	}
    	return newResponse;
	}

	public HttpEntity getHttpEntity() throws IOException {
		return entity;
	}

	/**
	 * Get validation headers for cached response.
	 * @return
	 */
	public Header[] getValidationHeaders() {
		ArrayList<Header> headers = new ArrayList<Header>();
		// Turns stored validators into conditional request headers; with neither validator the
		// array is empty.
		if ( response.containsHeader("Last-Modified")) {
			headers.add(new BasicHeader("If-Modified-Since", response.getFirstHeader("Last-Modified").getValue()));
		}
		if ( response.containsHeader("ETag")) {
			headers.add(new BasicHeader("If-None-Match", response.getFirstHeader("ETag").getValue()));
		}
		return headers.toArray(new Header[headers.size()]);
	}

	public void invalidate() {
		invalid = true;
	}

	public boolean isInvalid() {
		return invalid;
	}

	public boolean isModified(final HttpRequest request){
		if ( request == null ) {
			throw new IllegalArgumentException("Request must not be null");
		}
		if ( response == null ) {
			throw new IllegalArgumentException("Response must not be null");
		}
		boolean hasIfModified = request.containsHeader("If-Modified-Since");
		boolean hasIfNoneMatch = request.containsHeader("If-None-Match");
		// With both conditions present, it counts as modified if either says so: the dates differ
		// or no ETag matches.
		if ( hasIfModified && hasIfNoneMatch ) {
			if ( modifiedSince(request) || ! hasMatch(request) ) {
				return true;
			}
			return false;
		}
		else if ( hasIfModified ) {
			return modifiedSince(request);
		}
		else if ( hasIfNoneMatch ) {
			return ! hasMatch(request);
		}
		// No conditional headers means nothing to compare, so the full response is due.
		return true;
	}
	
	public boolean isConsistent(final HttpRequest request){
		if ( request == null ) {
			throw new IllegalArgumentException("Request must not be null");
		}
		if ( response == null ) {
			throw new IllegalArgumentException("Response must not be null");
		}
		boolean hasIfModified = request.containsHeader("If-Modified-Since");
		boolean hasIfNoneMatch = request.containsHeader("If-None-Match");
		if ( hasIfModified && hasIfNoneMatch ) {
			// True when both conditions agree, e.g. same date and matching ETag, or differing date
			// and no match.
			if ( modifiedSince(request) == ! hasMatch(request) ) {
				return true;
			}
			return false;
		}
		return true;
	}
		
	private boolean modifiedSince(final HttpRequest request) {
		// Only exact equality of the two parsed timestamps counts as unmodified; a missing or
		// unparsable value on either side, or no stored Last-Modified, counts as modified.
		if (response.containsHeader("Last-Modified")) {
			Timestamp requestVal = DateUtil.parseTimeRFC2616(HttpParseUtil.getHeaderValue("If-Modified-Since", request));
			Timestamp responseVal = DateUtil.parseTimeRFC2616(HttpParseUtil.getHeaderValue("Last-Modified", response));
			if (requestVal != null && responseVal != null && requestVal.equals(responseVal)) {
				return false;
			}
			return true;
		}
		return true;
	}
	
	private boolean hasMatch(final HttpRequest request) {
		if ( response.containsHeader("ETag")) {
			String responseVal = HttpParseUtil.getHeaderValue("ETag", response);
			for (String requestVal : CacheUtil.getHeaderValues("If-None-Match", request)) {
				// Exact string equality, so quoting and weak markers must agree; "*" matches any
				// stored ETag, but nothing matches when none is stored.
				if (requestVal.equals(responseVal) || requestVal.equals("*")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks if cache tags match. If the supplied request has a tag without a value the result is
	 * based on whether this tag is set or not.
	 * @param request
	 * @return
	 */
	public boolean hasCacheTagMatch(final HttpRequest request) {
		// A request without the tag header never matches.
		if ( request.containsHeader(ClientCacheResponse.CACHE_TAG)) {
			String requestVal = HttpParseUtil.getHeaderValue(ClientCacheResponse.CACHE_TAG, request);
			if ( requestVal == null ) {
				// Request has tag but it has no value.  Note: Should not occur.
				return (cacheTag == null);
			} else {
				return requestVal.equals(cacheTag);
			}
		}
		return false;
	}

	public boolean mustRevalidate() {
		// must-revalidate always applies; proxy-revalidate and s-maxage only for shared responses.
		if ( directives.mustRevalidate() || ( ! isPrivate() && ( directives.proxyRevalidate() || directives.getSMaxAge() != null ) ) ) {
			return true;
		}
		return false;
	}


	/**
	 * Checks if a response with this status code may be cached.
	 */
	private boolean isImplicitlyCacheable(int code) {
		switch (code) {
			case HttpStatus.SC_OK:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Checks if a response with this status code is not supported.
	 */
	private boolean isUnsupportedStatusCode(int code) {
		switch (code) {
			case HttpStatus.SC_PARTIAL_CONTENT:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Checks if a response with this header is not supported.
	 */
	private boolean hasUnsupportedHeader(HttpResponse response) {
		if ( response.containsHeader("Vary") 
			|| response.containsHeader("Range") 
			|| response.containsHeader("Transfer-Encoding")
			) {
			return true;
		}
		return false;
	}
	
	/**
	 * Check if response has validators or expiration.
	 */
	private boolean hasValidatorsOrExpiration(HttpResponse response) {
		if ( response.containsHeader("Expires") 
			|| response.containsHeader("ETag")
			|| response.containsHeader("Last-Modified")
			) {
			return true;
		}
		return false;
	}
	
	public CacheCondition isCacheable() {
		// Checks run in order and the first that applies wins; a response passing all of them
		// stays STORE_SHARED.
		CacheCondition cacheability = CacheCondition.STORE_SHARED;
		switch (method) {
		case GET:
		case HEAD:
		case POST:
        	int code = response.getStatusLine().getStatusCode();
        	// no-store wins even over a private directive.
        	if ( directives.noStore() ) {
        		cacheability = CacheCondition.NOSTORE_DIRECTIVE;
        	}  
        	else if ( directives.privateCache() ) {
				// Also marks this instance private as a side effect.
				setPrivate();
        		cacheability = CacheCondition.STORE_PRIVATE;      	
            }
        	else if ( ! isImplicitlyCacheable(code) || ! hasValidatorsOrExpiration(response) ) {
        		// Implicit Cacheability (200 only, with validators or expiration).
        		cacheability = CacheCondition.NOSTORE_NOT_IMPLICIT; 
        	}
        	else if ( isUnsupportedStatusCode(code) ) {
        		cacheability = CacheCondition.NOSTORE_CODE;
        	}
        	else if ( hasUnsupportedHeader(response) ) {
        		cacheability = CacheCondition.NOSTORE_RESPONSE_HEADER;        		
            } 
            else if ( auth
                        && ! directives.publicCache() 
                        && ! directives.mustRevalidate() 
                        && ! directives.hasDirective("s-maxage") 
                    ) {	
           		setPrivate();
           		cacheability = (privateKey == null) ? CacheCondition.NOSTORE_AUTH_HEADER : CacheCondition.STORE_PRIVATE;        		
			}
        	break;
		default: 
			// Any method other than GET, HEAD or POST is not stored.
			cacheability = CacheCondition.NOSTORE_METHOD;
            break;		        				
		}	
		return cacheability;
	}
	
	/**
	 * Get a cached derived object from this cached response.
	 * TODO:experimental
	 */
	public <T> T getDerivedObject(Class<? extends ResponseHandler> type) {
		// Unchecked cast: asking for the wrong type fails with ClassCastException where the result
		// is used; null if nothing was set for the class.
		return (T)this.derivedObjects.get(type);
	}

	/**
	 * Add a derived object to this cached response.
	 * TODO:experimental
	 * @param type
	 * @param object
	 */
	public <T> void setDerivedObject(Class<? extends ResponseHandler> type, T object) {
		this.derivedObjects.put(type, object);
	}	

	
}
