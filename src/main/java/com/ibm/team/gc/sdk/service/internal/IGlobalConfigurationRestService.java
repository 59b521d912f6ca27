/*
 * Marker REST service type for global configuration, adding no methods.
 */
package com.ibm.team.gc.sdk.service.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IGlobalConfigurationRestService extends ITeamRestService {

}
