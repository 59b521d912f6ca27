package com.ibm.team.repository.service.compatibility.license.internal;

import com.ibm.team.repository.service.compatibility.license.internal.nls.Messages;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * Validates that the cached license assertion times are greater than zero or reports
 * an error.  i.e. Enforces that the assertion time is at least 1ms.
 */
public class AssertionCacheTimeValidator extends
        AbstractRepositoryConfigurationPropertyValidator {
    
    /**
     * Message key for the error text; the same text is reported for either property.
     */
    private static final String ID = "compatibility.LicenseService.AssertionTimeoutError"; //$NON-NLS-1$

    @Override
    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
        // An empty map means both timeouts are valid; each failing property adds its own entry.
        Map<String, IStatus> result = new HashMap<String, IStatus>();
        
        // Assert that none of the assertion properties are zero or negative.
        check(properties, "compatibility.LicenseService.failedAssertionTimeout", result); //$NON-NLS-1$
        check(properties, "compatibility.LicenseService.successfulAssertionTimeout", result); //$NON-NLS-1$
        
        return result;
    }

    private void check(Map<String, Object> properties, String property, Map<String, IStatus> result) {
        Long value = (Long) properties.get(property);
        // Both properties must be present and hold Long values. Zero or negative gets an error
        // keyed by that property name, so 1 ms is the smallest accepted timeout.
        if (value <= 0) {
            result.put(property, error());
        }
    }
    
    private IStatus error() {
        String msg = Messages.getClientString(ID);
        return createError(msg);
    }


}
