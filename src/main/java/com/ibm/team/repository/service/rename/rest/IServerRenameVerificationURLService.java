/*
 * REST service type with no methods beyond the team REST service interface.
 */
package com.ibm.team.repository.service.rename.rest;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IServerRenameVerificationURLService extends ITeamRestService {

}
