package com.ibm.team.jfs.web.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Service that handles GET requests looking for the UI specific links that should be displayed in web applications. 
 * Only the service root is handled; any other URI (eg. content/properties) results in a 404 error.
 */
public interface IApplicationAdminLinkService  extends ITeamRestService {
}
