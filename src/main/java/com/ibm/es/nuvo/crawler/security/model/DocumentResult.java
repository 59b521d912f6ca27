package com.ibm.es.nuvo.crawler.security.model;

/**
 * One search hit: its document URI and the crawl space it came from.
 */
public interface DocumentResult {
	/**
	 * @return The URI of the document.
	 */
	public String getURI();
	
	/**
	 * @return The crawl space ID for the crawl space this document
	 * is associated with.
	 */
	public String getCrawlSpaceId();
}
