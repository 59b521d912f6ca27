/*
 * Compatibility variant of the setup status service that adds no methods.
 */
package com.ibm.team.repository.service.compatibility.discovery;

import com.ibm.team.repository.service.setup.ISetupStatusService;

public interface ICompatibilitySetupStatusService extends ISetupStatusService{

}
