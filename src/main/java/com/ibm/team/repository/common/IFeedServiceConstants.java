package com.ibm.team.repository.common;

import com.ibm.team.repository.common.internal.IFeedService;

/**
 * What a client needs to address the repository's feed service.
 */
public interface IFeedServiceConstants {

	/**
	 * The name of the feed service in the URLs of its feeds (after "service/").
	 */
	String SERVICE_NAME = IFeedService.SERVICE_NAME;
}
