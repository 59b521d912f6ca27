package com.ibm.team.jrs.service.accesscontrol;

import com.ibm.team.jrs.service.internal.AbstractAuthenticatedService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * This interface represents the access control service, which decides whether
 * a user is authorized to perform an operation on a resource.
 * @see com.ibm.team.jrs.service.internal.AbstractAuthenticatedService
 */
public interface IJRSAccessControl extends ITeamRestService {
	/**
	 * Make a request about whether a subject has authorization to perform some action(s)
	 * on a resource.
	 *  
	 * @param subject The user requesting access.
	 * @param resource The resource path requested.
	 * @param operations The type of operations requested.
	 * @return Returns an access response object indicating the permission decision, status, and any error messages.
	 */
	public IAccessResponse requestAccess(IContributor subject, String resource, AbstractAuthenticatedService.PERMISSION operations) throws TeamRepositoryException;
}
