package com.ibm.team.reports.service.rest.internal.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * This interface provides a server wide reportable service.
 */
public interface IReportableService extends ITeamRestService {
    
}
