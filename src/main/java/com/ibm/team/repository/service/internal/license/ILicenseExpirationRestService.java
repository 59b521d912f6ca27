package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Interface to return the next expiration date for the server
 */
public interface ILicenseExpirationRestService extends ITeamRestService {

}
