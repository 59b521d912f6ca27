/*
 * Marker REST service interface that adds nothing to ITeamRestService.
 */
package com.ibm.team.lpa.common.services;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface ILifecycleProjectService extends ITeamRestService {

}
