package com.ibm.team.repository.service;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Service for conversion of old clients to newer versions unpacking objects into new linear layout.
 *
 */
@AllowAnonymousAccess
public interface IVersionCompatibilityRestService extends
		ITeamRestService {

}
