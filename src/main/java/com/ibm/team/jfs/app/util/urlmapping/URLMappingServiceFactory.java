package com.ibm.team.jfs.app.util.urlmapping;

import com.ibm.team.jfs.app.util.urlmapping.internal.URLMappingService;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Creates the URL mapping service that reads the mapping feed at a given URL.
 */
public class URLMappingServiceFactory {

	/**
	 * @param mappingFeedUrl the absolute URL of the mapping feed
	 * @param lastMappingEventId the id of the mapping event last applied, sent to the feed as
	 *            the event the reader has seen; null to read the whole feed
	 * @return the service holding the mapping events the feed gave
	 * @throws URLMappingException if the URL is no URI or the feed cannot be read
	 */
	public static IURLMappingService getURLMappingService(String mappingFeedUrl, String lastMappingEventId)
			throws URLMappingException {
		URI feedUri;
		try {
			feedUri = new URI(mappingFeedUrl);
		} catch (URISyntaxException e) {
			throw new URLMappingException(e);
		}
		return new URLMappingService(feedUri, lastMappingEventId);
	}
}
