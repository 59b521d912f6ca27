/*
 * Checks the tokenProviderService configuration property. A non-empty value that no registered
 * provider uses gets a warning stored under that property name. A missing or empty value passes
 * with no entry. The check uses a temporary registry with deferred activation, so provider
 * services are never started, and the registry is always stopped in the finally block.
 */
package com.ibm.team.repository.service.internal.license.token;

import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public class LicenseTokenServicePropertyValidator
        extends AbstractRepositoryConfigurationPropertyValidator {

    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
        Map<String, IStatus> results = new HashMap<>();
        validateLicenseTokenProvider(properties, results);

        return results;
    }

    private void validateLicenseTokenProvider(Map<String, Object> props, Map<String, IStatus> results) {
        String message =
                Messages.getClientString("LicenseTokenServicePropertyValidator.InvalidLicenseTokenServiceProvider"); //$NON-NLS-1$
        String key = "tokenProviderService"; //$NON-NLS-1$
        String provider = (String) props.get(key);

        if (provider != null && provider.length() > 0) {
            // Deferred activation means this lookup only reads extension descriptors, leaving any
            // running provider services untouched.
            LicenseTokenProviderServiceRegistry reg = new LicenseTokenProviderServiceRegistry(true);
            reg.start();
            try {
                if (reg.getDescriptor(provider) == null) {
                    results.put(key, createWarning(message));
                }
            } finally {
                reg.stop();
            }
        }
    }

}
