package com.ibm.team.repository.service.mapping;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Handles the Jazz REST service used to retrieve URL mapping feeds describing renames.
 */
@AllowAnonymousAccess
public interface IURLMappingFeedRestService extends ITeamRestService {

	/** the name of this service */
	public static final String SERVICE_NAME = IURLMappingFeedRestService.class.getName();

	/** the content type for feeds */
	public static final String CONTENT_TYPE_FEED = "application/atom+xml;type=feed"; //$NON-NLS-1$
}
