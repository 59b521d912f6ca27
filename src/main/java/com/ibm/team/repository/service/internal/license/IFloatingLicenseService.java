package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * External name for the floating license service. Surrogates for the server should use this interface.
 */
public interface IFloatingLicenseService extends ITeamRestService {
    // marker interface
}
