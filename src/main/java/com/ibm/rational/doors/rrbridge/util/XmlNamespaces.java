/*
 * Pairs each namespace URL used in RDF output with the XML prefix that is bound to it when models
 * are set up.
 */
package com.ibm.rational.doors.rrbridge.util;

/**
 * Enum that attempts to capture supported xml namespaces (url's and prefixes)
 * for convenience.
 * 
 */
public enum XmlNamespaces {
	Dc("http://purl.org/dc/elements/1.1/", "dc"), 
	DcTerms("http://purl.org/dc/terms/", "dcterms"), 
	Jfs("http://galbenia.net/xmlns/foundation/1.0/", "jfs"),
	Rdf("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf"), 
    Rdfs("http://www.w3.org/2000/01/rdf-schema#", "rdfs"),
	RRMCollection("http://galbenia.net/xmlns/alm/rm/Collection/v1.0/", "rrmCollection"),
	OSLC_RM("http://open-services.net/xmlns/rm/1.0/", "oslc_rm"),
	/**
	 * Shares the oslc_rm prefix with OSLC_RM, so a model can bind that prefix to only one of the
	 * two at a time, and a later setNsPrefix call replaces the earlier one.
	 */
	OSLC_RM_20("http://open-services.net/ns/rm#", "oslc_rm"),
	OSLC_Core("http://open-services.net/ns/core#","oslc");

	private final String url;
	private final String prefix;

    /**
     * Arguments come URL first and prefix second, matching the constant declarations above.
     */
    XmlNamespaces(String url, String prefix) {
    	this.prefix = prefix;
		this.url = url;
    }
    
    public String getURL(){
    	return this.url;
    }
    
    public String getPrefix(){
    	return this.prefix;
    }
}
