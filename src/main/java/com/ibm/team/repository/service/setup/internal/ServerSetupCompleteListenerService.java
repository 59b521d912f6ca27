/*
 * Answers whether server setup has finished by reading the boolean configuration property declared
 * in the service annotation. That property is required and defaults to false. Under its update
 * policy, a changed value takes effect only after the service restarts.
 */
package com.ibm.team.repository.service.setup.internal;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.annotation.AccessPolicy;
import com.ibm.team.repository.service.annotation.ConfigProperty;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.annotation.UpdatePolicy;

@Service(configProperties = {
		@ConfigProperty(name = ServerSetupCompleteListenerService.TSP_completedSetup,
				updatePolicy = UpdatePolicy.SERVICE_RESTART_REQUIRED, description = "%ServerSetupCompleteListenerService.property.completed.setup.description",
				type = "BOOLEAN", defaultValue = "false", required = true,
				displayableName = "%ServerSetupCompleteListenerService.property.completed.setup.displayableName",
				accessPolicy = AccessPolicy.OPEN)})
public class ServerSetupCompleteListenerService extends AbstractService implements IServerSetupCompleteListenerService {

	// Key of the configuration property; the annotation above also uses it to declare the
	// property.
	public static final String TSP_completedSetup = "completed.setup";


	public boolean isSetupComplete() {		
		// AbstractService looks up the value under the same key that the annotation declares.
		return getBooleanConfigProperty(TSP_completedSetup);
		
	}
}
