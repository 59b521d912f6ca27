package com.ibm.team.reports.common.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The report image REST service.
 */
public interface IReportImageService extends ITeamRestService {

}
