/*
 * Gathers metadata about a resource's content, whether it comes from storage, an HTTP request, a
 * servlet request or an HTTP response, so subclasses can parse the body the same way for each
 * source. Each source constructor first runs the name constructor, which sets UTF-8 as the
 * encoding and marks no content. It then overwrites the content fields from its source. Subclasses
 * supply getStorageEntity for serialization and validate for checks. setContent uses
 * getStorageEntity to copy a serialized body into a storage resource.
 */
package com.ibm.team.lpa.common.jfs.resources;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.storage.IResource;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.RequestLine;
import org.apache.http.entity.BufferedHttpEntity;

public abstract class AbstractResource {
    
	// Resource
    private String resourceName = null;
    /**
     * Set only by the storage constructor; null for the other sources.
     */
    private IResource storageResource = null;
    
    // Request
    private HttpConstants.HttpMethod method = null;
    private String eTag = null;
    private String lastModified = null;
    private String lastModifiedXsd = null;
    private String lastModifiedUser = null;
    private String ifMatch = null;
    private String ifNoneMatch = null;
    private String ifModifiedSince = null;
    private String ifUnmodifiedSince = null;

    // Content
    private boolean hasContent = false;
    /**
     * Null until a source reports a length. It may be negative when the length is unknown, as
     * HttpEntity and HttpServletRequest report for chunked bodies.
     */
    private Long contentLength = null;
    private String contentType = null;
    /**
     * Starts as UTF-8. The HTTP request and response constructors set it to null when the entity
     * has no Content-Encoding header.
     */
    private String contentEncoding = null;
    
    /**
     * Serializes the resource for storage; baseUri may be null, which is what setContent passes.
     */
    public abstract HttpEntity getStorageEntity(
            String baseUri) throws IOException;
    
    /**
     * Subclasses throw IOException for content that must not be stored.
     */
    public abstract void validate() throws IOException;
    
    // Constructors
    public AbstractResource() {
        this((String) null);
    }
    
    public AbstractResource(String resourceName) {
    	this.resourceName = resourceName;
    	contentEncoding = "UTF-8";
    	hasContent = false;
    }
   
    /**
     * A stored resource counts as having content only when its stream is non-null and its length
     * is positive. A length of 0 leaves hasContent false and the other content fields at their
     * defaults.
     */
    public AbstractResource(
            IResource storageResource) throws IOException, JfsException {
        this(storageResource.getName());
        this.storageResource = storageResource;
        if (storageResource.getContent() == null || storageResource.getContentLength() <= 0) {
            hasContent = false;
        } else {
            hasContent = true;
            contentLength = storageResource.getContentLength();
            contentType = storageResource.getContentType();
            contentEncoding = storageResource.getCharacterEncoding();
        }
    }

    /**
     * Requests that cannot carry an entity, and entity requests without one, have no content. The
     * method name must match a HttpConstants.HttpMethod constant, or valueOf throws
     * IllegalArgumentException.
     */
    public AbstractResource(
            String resourceName, 
    		HttpRequest request) throws IOException {
        this(resourceName);
        if (request == null) throw new IllegalArgumentException("request must not be null");
        // requestLine
        RequestLine requestLine = request.getRequestLine();
        method = HttpConstants.HttpMethod.valueOf(requestLine.getMethod());
        if (!(request instanceof HttpEntityEnclosingRequest)) {
            hasContent = false;
        } else {
        	// The entity is replaced by a buffered copy. Later parsers, such as the RDF attempt
        	// and the JSON fallback in AbstractRdfResource, can then read the body more than once.
        	HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            if (entity == null) {
                hasContent = false;
            } else {                
                hasContent = true;
                contentLength = entity.getContentLength(); // Note: chunked transfer encoding
                Header header;
                header = entity.getContentType();
                contentType = (header == null ? null : header.getValue());
                header = entity.getContentEncoding();
                contentEncoding = (header == null ? null : header.getValue());
                // Make the entity repeatable
                ((HttpEntityEnclosingRequest) request).setEntity(                                          
                    	new BufferedHttpEntity(entity));
            }
        }
    }

    /**
     * A non-null input stream counts as content whatever its length, and the length comes straight
     * from getContentLength.
     */
    public AbstractResource(
            String resourceName, 
    		HttpServletRequest request) throws IOException {
        this(resourceName);
        if (request == null) throw new IllegalArgumentException("request must not be null");
        // requestLine
        method = HttpConstants.HttpMethod.valueOf(request.getMethod());
        
        if (request.getInputStream() == null) {
            hasContent = false;
        } else {                
            hasContent = true;
            contentLength = Long.valueOf(request.getContentLength()); // Note: chunked transfer encoding
            contentType = request.getContentType();
            contentEncoding = request.getCharacterEncoding();
        }
    }

    /**
     * Without an entity, the length still comes from a Content-Length header when one is present;
     * Long.valueOf throws NumberFormatException on a non-numeric value.
     */
    public AbstractResource(
            String resourceName, 
    		HttpResponse response) throws IOException {
        this(resourceName);
        if (response == null) throw new IllegalArgumentException("response must not be null");
        // Entity
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            hasContent = false;
            Header header = response.getFirstHeader("Content-Length");
        	contentLength = (header == null ? null : Long.valueOf(header.getValue()));
        } else {                
            // Buffering here, as for requests, lets the RDF parse in AbstractRdfResource read a
            // body the response stream could only supply once.
            hasContent = true;
            contentLength = entity.getContentLength(); // Note: chunked transfer encoding
            Header header;
            header = entity.getContentType();
            contentType = (header == null ? null : header.getValue());
            header = entity.getContentEncoding();
            contentEncoding = (header == null ? null : header.getValue());
            // Make the entity repeatable
            response.setEntity(                                          
                    new BufferedHttpEntity(entity));
        }
    }
    
    /**
     * Copies the serialized body, its length and this object's encoding onto resource. It always
     * labels the content application/rdf+xml, whatever the entity reports.
     */
    public void setContent(
    		IResource resource) throws IOException {
    	HttpEntity entity = getStorageEntity(null);
        resource.setContent(entity.getContent());
        resource.setContentLength(entity.getContentLength());
        resource.setCharacterEncoding(getContentEncoding());
        resource.setContentType("application/rdf+xml");
    }

    // Accessors
    public String getResourceName() {
        return resourceName;
    }

    public IResource getStorageResource() {
        return storageResource;
    }
    
    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }
    
	public HttpConstants.HttpMethod getMethod() {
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
   
    /**
     * False when the source gave no body; the AbstractRdfResource constructors test it before
     * parsing.
     */
    public boolean hasContent() {
        return hasContent;
    }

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
