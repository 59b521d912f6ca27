/*
 * Marker interface joining the REST and service contracts; it declares no methods.
 */
package com.ibm.team.lpa.sample.sdk.service;

import com.ibm.team.repository.common.transport.ITeamRestService;
import com.ibm.team.repository.common.transport.services.IService;

public interface ISampleSetupService extends ITeamRestService, IService {

}
