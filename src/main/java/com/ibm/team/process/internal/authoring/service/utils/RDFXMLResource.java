package com.ibm.team.process.internal.authoring.service.utils;

/**
 * Instances of this class provide access to some XML delivered by a server
 * together with the URI for which this XML is provided.
 */
public class RDFXMLResource {

	private String uri;
	private String xml;

	/**
	 * Both values are kept as given, with no parsing and no check that they match.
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
