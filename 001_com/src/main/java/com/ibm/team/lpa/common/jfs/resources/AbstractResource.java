package com.ibm.team.lpa.common.jfs.resources;

import java.io.IOException;

import unnamed.HttpEntity;
import unnamed.HttpException;
import unnamed.HttpMethod;
import unnamed.HttpRequest;
import unnamed.HttpResponse;

/**
 * No setter exists for the header and content fields, so they keep their defaults (null, or false
 * for hasContent) unless this class assigns them.
 */
public abstract class AbstractResource {

	/* The name of the resource
	 *   this name is either the same as the folder resource (for a file resource) or the 
	 *   name of the associated meta-data file (for a resouce implemented in a single file).
	 */
	private String resourceName;
	
	/* The HttpMethod of the request to create this resource
	 */
	private HttpMethod method;

	/* The etag related to the resource
	 */
	private String eTag;

	/* The Last-Modified related to the resource
	 */
	private String lastModified;

	/* The Last-Modified related to the resource
	 */
	private String lastModifiedXsd;

	/* The X-Last-Modified-User related to the resource
	 */
	private String lastModifiedUser;

	/* The If-Match value related to the resource
	 */
	private String ifMatch;

	/* The If-None-Match related to the resource
	 */
	private String ifNoneMatch;

	/* The If-Modified-Since related to the resource
	 */
	private String ifModifiedSince;

	/* The If-Unmodified-Since related to the resource
	 */
	private String ifUnmodifiedSince;
	
	/* Indicates that the resource has content 
	 */
	private boolean hasContent;
	
	/* The size of, or an estimate of the size of,
	 * the resource's content, in bytes 
	 */
	private Long contentLength;
	
	/* the media type of the resource's contents
	 */
	private String contentType;

	/* Any encodings needed to interpret the resoure's contents
	 */
	private String contentEncoding;

	/* Constructors for an AbstractResource object
	 */
	public AbstractResource() {
	}
	public AbstractResource(final String resourceName) {
		this.resourceName = resourceName;
	}
	/**
	 * Only the name is stored here. The request is not read at this level, so the header fields
	 * stay unset.
	 */
	public AbstractResource(final String resourceName, HttpRequest request) throws IOException {
		this.resourceName = resourceName;
	}
	/**
	 * As with the request form, the response is not read here and only the name is stored.
	 */
	public AbstractResource(final String resourceName, HttpResponse response) throws IOException {
		this.resourceName = resourceName;
	}

	/* Subclasses must override these abstract methods
	 */
	abstract public    void                 validate() throws IOException;
	/**
	 * Each subclass supplies both entities: one for storage and one sent in reply to a request.
	 */
	abstract public    HttpEntity           getStorageEntity(String IResource) throws HttpException, IOException;
	abstract public    HttpEntity           getResponseEntity(HttpRequest request) throws HttpException, IOException;

	/* Instance methods to get and set instance variables 
	 */
	public String     getResourceName() {
		return resourceName;
	}
	public void       setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
	public HttpMethod getMethod() {
		return method;
	}
	public String getETag() {
		return eTag;
	}
	public String getLastModified() {
		return lastModified;
	}
	public String getLastModifiedXsd() {
		return lastModifiedXsd;
	}
	public String getLastModifiedUser() {
		return lastModifiedUser;
	}
	public String getIfMatch() {
		return ifMatch;
	}
	public String getIfNoneMatch() {
		return ifNoneMatch;
	}
	public String getModifiedSince() {
		return ifModifiedSince;
	}
	public String getUnmodifiedSince() {
		return ifUnmodifiedSince;
	}
	public boolean hasContent() {
		return hasContent;
	}
	/**
	 * The length is boxed so that null can mean no size is known. Callers must check for null
	 * before unboxing.
	 */
	public Long getContentLength() {
		return contentLength;
	}
	public String getContentType() {
		return contentType;
	}
	public String getContentEncoding() {
		return contentEncoding;
	}
}
