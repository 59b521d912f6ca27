/*
 * Validates the token server URI in a set of configuration properties by building a temporary
 * JazzTokenClient and asking it for the free token count. If that request fails with a
 * TeamRepositoryException, a warning is stored under the server URL property key. On success the
 * returned map is empty. The probe runs only when propertiesAreChanging is false.
 */
package com.ibm.team.repository.service.internal.license.token;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * A property validator for {@link JazzLicenseTokenProviderService}.
 * 
 * @see JazzLicenseTokenProviderService
 */
public class JazzLicenseTokenProviderServicePropertyValidator extends AbstractRepositoryConfigurationPropertyValidator {

   
    @Override
    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean propertiesAreChanging) {
        Map<String, IStatus> results = new HashMap<String, IStatus>();
        // While properties are still changing, no network probe is made and an empty map is
        // returned.
        if (!propertiesAreChanging) {
            String serverURI = (String) properties.get(JazzLicenseTokenProviderService.SERVER_URL_PROP);
            JazzTokenClient client;
            try {
                client = new JazzTokenClient(serverURI);
                try {
                    // TeamRepositoryExceptions handled below
                    client.getFreeTokenCount();
                }
                finally {
                    // The temporary client is shut down whether the probe succeeds or throws, so
                    // its connections are released before the result is returned.
                    client.shutdown();
                }
            }
            catch (TeamRepositoryException e) {
                // The result is a warning whose localized message includes the URI that could not
                // be reached.
                IStatus warn =createWarning(NLS.bind(Messages.getClientString("JazzLicenseTokenProviderServicePropertyValidator.ServiceUnreachable"),serverURI));
                results.put(JazzLicenseTokenProviderService.SERVER_URL_PROP, warn);
                
            }
        }
        return results;
    }
    
}
