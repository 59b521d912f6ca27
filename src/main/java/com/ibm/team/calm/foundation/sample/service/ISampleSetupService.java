/*
 * Marker interface combining the team REST service and service types for sample setup.
 */
package com.ibm.team.calm.foundation.sample.service;

import com.ibm.team.repository.common.transport.ITeamRestService;
import com.ibm.team.repository.common.transport.services.IService;

public interface ISampleSetupService extends ITeamRestService, IService {
    
}
