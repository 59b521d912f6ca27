/*
 * A REST service interface with no methods of its own, marked with AllowAnonymousAccess.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

@AllowAnonymousAccess
public interface ISetupWizardDescriptorService extends ITeamRestService {

}
