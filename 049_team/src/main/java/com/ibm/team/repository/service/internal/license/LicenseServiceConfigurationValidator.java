package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * Configuration property validator for license server or license client configuration.
 */
public class LicenseServiceConfigurationValidator extends AbstractRepositoryConfigurationPropertyValidator {

	/**
	 * Validates only the floating license server URI. An absent or blank value produces no entry.
	 */
	@Override
	public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
		Map<String, IStatus> results = new HashMap<String, IStatus>();
		String key;

		key = "licenseService.floatingLicenseServerURI"; //$NON-NLS-1$
		String serverURI = (String) properties.get(key);
		if (serverURI != null) {
			serverURI = serverURI.trim();
			if (serverURI.length() > 0) {
				// If this server's license does not allow floating licenses, a configured URI gets
				// only a warning and no further checks.
				boolean floatingSupported = getLicenseChecker().isOperationAllowed(ILicenseConstants.OPERATION_ID_FLOATING_LICENSES);
				if (!floatingSupported) {
					IStatus warn = createWarning(Messages.getClientString("LicenseServiceConfigurationValidator.FloatingLicensesNotSupportedByServer")); //$NON-NLS-1$
					results.put(key, warn);
				} else {
					// Just check if the URI is valid but don't contact the repository
					if (!serverURI.startsWith("http:")) { //$NON-NLS-1$
						IStatus err = createError(Messages.getClientString("LicenseServiceConfigurationValidator.OnlySchemeAllowedisHTTP")); //$NON-NLS-1$
						results.put(key, err);
					}

					// Now get the server policies to check that the server is
					// available
					if (!fast && results.get(key) == null) {
						FloatingLicenseClient client = new FloatingLicenseClient(serverURI);
						try {
							client.getFloatingPolicies();
						} catch (Throwable e) {
							IStatus warn = createWarning(NLS.bind(Messages.getClientString("LicenseServiceConfigurationValidator.CouldNotContactLicenseServer"), new Object[] { serverURI })); //$NON-NLS-1$
							results.put(key, warn);
						}
					}
				}
			}
		}

		return results;
	}
}
