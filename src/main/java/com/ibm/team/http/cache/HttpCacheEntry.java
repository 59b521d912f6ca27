package com.ibm.team.http.cache;

import java.io.IOException;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;

/**
 * Stores information about a cache entry.
 */
public class HttpCacheEntry {

	private static final String HEADER_ETAG = "Etag"; //$NON-NLS-1$
	private static final String HEADER_LAST_MODIFIED = "Last-Modified"; //$NON-NLS-1$
	private static final String HEADER_EXPIRES = "Expires"; //$NON-NLS-1$
	private static final String HEADER_CACHE_CONTROL = "Cache-Control"; //$NON-NLS-1$
	private static final String HEADER_VARY = "Vary"; //$NON-NLS-1$

	/**
	 * HTTP Protocol version
	 */
	private final ProtocolVersion protocolVersion;

	/**
	 * HTTP status code
	 */
	private final int statusCode;

	/**
	 * HTTP status reason phrase.
	 */
	private final String reasonPhrase;

	/**
	 * Entity, or null, if no entity exists.
	 */
	private final byte[] entity;

	/**
	 * ETag, if available.
	 */
	private final String eTag;

	/**
	 * The date on which the entry expires, or null.
	 */
	private final Date expirationDate;

	/**
	 * The date on which the entry was last modified, or null.
	 */
	private final Date lastModifiedDate;

	/**
	 * The HTTP request URL.
	 */
	private final String url;

	/**
	 * The HTTP Vary header, if any.
	 */
	private final String vary;

	/**
	 * Constructor.
	 * 
	 * @param url
	 *            key of the cache entry.
	 * @param httpResponse
	 *            http response to use for content of the cache entry.
	 * @throws IOException
	 *            if the entity cannot be read
	 */
	public HttpCacheEntry(String url, HttpResponse httpResponse) throws IOException {
		// Passes the response's own entity, so this constructor also consumes it.
		this(url, httpResponse, httpResponse.getEntity());
	}

	/**
	 * Constructor.
	 * NOTE: this constructor will consume the HTTP entity!
	 * 
	 * @param url
	 *            key of the cache entry.
	 * @param httpResponse
	 *            http response to use for content of the cache entry.
	 * @param entity
	 *            the (possibly consumed) entity to store
	 * @throws IOException
	 *            if the entity cannot be read
	 */
	public HttpCacheEntry(String url, HttpResponse httpResponse, HttpEntity entity) throws IOException {
		// A missing entity stays null rather than becoming an empty array, so asHttpResponse sets
		// no entity. Reading it to a byte array consumes the stream, and the caller cannot read it
		// again.
		this(url, httpResponse, entity == null ? null : EntityUtils.toByteArray(entity));
	}

	/**
	 * Constructor.
	 * NOTE: There is no check for the validity of the parsed dates; the value of
	 * the Cache-Control header, if present, is parsed as a date.
	 * 
	 * @param url
	 *            key of the cache entry.
	 * @param httpResponse
	 *            HTTP response to use for content of the cache entry.
	 * @param entity
	 *            byte data entity to store
	 */
	public HttpCacheEntry(String url, HttpResponse httpResponse, byte[] entity) {
		this.url = url;
		// The array is kept as given, not copied, so later changes by the caller alter this entry.
		this.entity = entity;

		// header
		Header header = httpResponse.getFirstHeader(HEADER_ETAG);
		this.eTag = header != null ? header.getValue() : null;

		header = httpResponse.getFirstHeader(HEADER_LAST_MODIFIED);
		this.lastModifiedDate = header != null ? RFC3339DateParser.parseDateString(header.getValue()) : null;

		header = httpResponse.getFirstHeader(HEADER_CACHE_CONTROL);
		// TODO parse the cache control header to check for various directives (does the entry expire, etc.)
		String dateString = header != null ? header.getValue() : null;
		// Expires is read only when there is no Cache-Control header; if both are present, the
		// Cache-Control value is what gets parsed and Expires is ignored.
		if (dateString == null) {
			header = httpResponse.getFirstHeader(HEADER_EXPIRES);
			dateString = header != null ? header.getValue() : null;
		}
		this.expirationDate = dateString != null ? RFC3339DateParser.parseDateString(dateString) : null;

		header = httpResponse.getFirstHeader(HEADER_VARY);
		this.vary = header != null ? header.getValue() : null;

		// status line
		StatusLine statusLine = httpResponse.getStatusLine();
		this.protocolVersion = statusLine.getProtocolVersion();
		this.statusCode = statusLine.getStatusCode();
		this.reasonPhrase = statusLine.getReasonPhrase();
	}

	/**
	 * @return byte array of entity
	 */
	public byte[] getEntity() {
		// Returns the stored array itself; callers that modify it change the cached content.
		return this.entity;
	}

	/**
	 * @return the value of the ETag header, or null if none was present
	 */
	public String getETag() {
		return this.eTag;
	}

	/**
	 * @return date on which this entry expires, or null if unknown.
	 */
	public Date getExpirationDate() {
		return this.expirationDate;
	}

	/**
	 * @return the date parsed from the Last-Modified header, or null if none was present
	 */
	public Date getLastModifiedDate() {
		return this.lastModifiedDate;
	}

	/**
	 * @return the URL of this entry
	 */
	public String getUrl() {
		return this.url;
	}

	/**
	 * @return the value of the Vary header, or null if none was present
	 */
	public String getVary() {
		return this.vary;
	}

	/**
	 * Compose an HttpResponse from this entry.
	 * 
	 * @return HttpResponse
	 */
	public HttpResponse asHttpResponse() {
		// Only the status line, ETag, dates, Vary and entity are rebuilt; any other header of the
		// original response is not kept.
		StatusLine statusLine = new BasicStatusLine(this.protocolVersion, this.statusCode, this.reasonPhrase);
		HttpResponse response = new BasicHttpResponse(statusLine);
		// Unlike the headers below, ETag is set even when none was stored.
		response.setHeader(HEADER_ETAG, this.eTag);
		if (this.lastModifiedDate != null) {
			response.setHeader(HEADER_LAST_MODIFIED, RFC3339DateParser.format(this.lastModifiedDate));
		}
		if (this.expirationDate != null) {
			// The expiration date is always written back as Expires, even when it came from
			// Cache-Control, which is never reproduced.
			response.setHeader(HEADER_EXPIRES, RFC3339DateParser.format(this.expirationDate));
		}
		if (this.vary != null) {
			response.setHeader(HEADER_VARY, this.vary);
		}
		if (this.entity != null) {
			HttpEntity httpEntity = new ByteArrayEntity(this.entity);
			response.setEntity(httpEntity);
		}

		return response;
	}
}
