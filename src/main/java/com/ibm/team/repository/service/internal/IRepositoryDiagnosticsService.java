package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * REST service for repository diagnostics.
 */
public interface IRepositoryDiagnosticsService extends ITeamRestService {

}
