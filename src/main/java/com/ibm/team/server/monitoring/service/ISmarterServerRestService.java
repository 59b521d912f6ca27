/*
 * Empty service interface for the monitoring REST service, which SmarterServerRestService
 * implements.
 */
package com.ibm.team.server.monitoring.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface ISmarterServerRestService extends ITeamRestService {

}
