package com.ibm.team.jfs.app.util.urlmapping;

import java.util.List;

/**
 * Gives the URL mapping events of a mapping feed.
 */
public interface IURLMappingService {

	public List<IURLMappingEvent> getAllUrlMappingEvents() throws URLMappingException;
}
