package com.ibm.team.process.internal.authoring.service.utils;

/**
 * A stored authoring resource to be written back: its storage URI and its RDF/XML content, with
 * the ETag and Last-Modified values of the stored copy it replaces. The ETag is sent as If-Match
 * when the resource is saved; after a save the new values are set on it again.
 */
public class AuthoringStorageResource extends RDFXMLResource {

	private String eTag;
	private String lastModified;

	/**
	 * @param uri the storage URI of the resource
	 * @param xml the content to store
	 */
	public AuthoringStorageResource(String uri, String xml) {
		super(uri, xml);
	}

	/**
	 * @return the ETag of the stored copy, or null when none is known yet
	 */
	public String getETag() {
		return eTag;
	}

	public void setETag(String eTag) {
		this.eTag = eTag;
	}

	/**
	 * @return the Last-Modified header value of the stored copy, or null when none is known yet
	 */
	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
}
