/*
 * Reports whether configuration management is activated by checking the activationKey service
 * property, and validates that property when it is changed. isActivated reads the current value
 * and passes it to isValid, which accepts only a non-empty string that java.util.UUID.fromString
 * parses. PropertyValidator, registered through the Service annotation, runs the same check on
 * proposed values but also lets an empty value through, so the property can be cleared. A cleared
 * key then makes isActivated return false. The property is declared SERVICE_RESTART_REQUIRED, so
 * changing it requires a service restart.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.annotation.AccessPolicy;
import com.ibm.team.repository.service.annotation.ConfigProperty;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.annotation.UpdatePolicy;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.vvc.IConfigurationManagementActivationService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Service which implements IConfigurationManagementActivationService and
 * validates the activation key.
 * 
 *
 */
@Service(
		configProperties={
				@ConfigProperty(
						name=ConfigurationManagementActivationService.TSP_activationKey, 
						type="STRING", //$NON-NLS-1$
						required=false,
						accessPolicy=AccessPolicy.OPEN,
						updatePolicy=UpdatePolicy.SERVICE_RESTART_REQUIRED,
						displayableName="%ConfigurationManagementActivationService.property.activationKey.displayableName", //$NON-NLS-1$
						description="%ConfigurationManagementActivationService.property.activationKey.description") //$NON-NLS-1$
		},
		configPropertyValidator=ConfigurationManagementActivationService.PropertyValidator.class)
public class ConfigurationManagementActivationService extends AbstractService
		implements IConfigurationManagementActivationService {

	private static final String NLS_invalidActivationKey = "ConfigurationManagementActivationService.invalidActivationKey"; //$NON-NLS-1$
	
	// Name of the configuration property that holds the key; the annotation, isActivated and the
	// validator all use it.
	static final String TSP_activationKey =  "activationKey"; //$NON-NLS-1$
	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

	private static Messages msgs = Messages.getMessages(ConfigurationManagementActivationService.class);

	@Override
	public boolean isActivated() {
		final String activationKey = getStringConfigProperty(TSP_activationKey);
		return isValid(activationKey);
	}
	
	
	// An empty activation key is accepted; a non-empty one must be a valid UUID.
	public static class PropertyValidator extends
			AbstractRepositoryConfigurationPropertyValidator {
		
		@Override
		public Map<String, IStatus> validateProperties(
				Map<String, Object> propertyValues, boolean skipExpensive) {
			// The returned map holds one entry keyed by the property name, so the status is
			// reported against activationKey.
			Map<String, IStatus> statusMap = new HashMap<String, IStatus>();
			
			final String activationKey = (String) propertyValues.get(TSP_activationKey);
			IStatus status = null;
			// Example: an empty or null value gives OK, a well-formed UUID gives OK, and "abc"
			// gives an ERROR status carrying the localized invalid-key message.
			if (StringUtils.isEmpty(activationKey) || isValid(activationKey)) {
				status = Status.OK_STATUS;
			} else {
				status = new Status(
						IStatus.ERROR,
						PLUGIN_ID,
						msgs
								.getClientString(NLS_invalidActivationKey));
			}

			statusMap.put(TSP_activationKey, status);
			return statusMap;
		}
	}

	// Returns false instead of throwing for any unparseable key, so callers only ever see a
	// boolean.
	private static boolean isValid(final String newActivationKey) {
		if (StringUtils.isEmpty(newActivationKey)) {
			return false;
		}
		
		try {
			// Used purely as a format check; the parsed UUID is discarded.
			UUID.fromString(newActivationKey);
			return true;
		} catch (IllegalArgumentException iae) {
			return false;		
		}
	}

}
