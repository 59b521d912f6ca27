package com.ibm.team.process.internal.authoring.jfs.util;

/**
 * Holds onto a pair of URI and XML, for any sort of resource
 */
public class RDFXMLResource {

	private String uri;
	private String xml;

	/**
	 * Neither value is checked; either may be null.
	 */
	public RDFXMLResource(String uri, String xml) {
		this.uri = uri;
		this.xml = xml;
	}
	
	public String getURI() {
		return uri;
	}
	
	public String getXML() {
		return xml;
	}
}
