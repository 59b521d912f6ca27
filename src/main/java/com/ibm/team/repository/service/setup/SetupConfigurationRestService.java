/*
 * Reports whether setup has completed by delegating to the internal setup configuration service.
 */
package com.ibm.team.repository.service.setup;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.setup.ISetupConfigurationService;

public class SetupConfigurationRestService extends AbstractService implements ISetupConfigurationRestService {
	@Override
	public boolean getHasSetupBeenCompleted() {
		// The service is looked up on every call, not cached in a field.
		return getService(ISetupConfigurationService.class).hasSetupBeenRun();
	}
}
