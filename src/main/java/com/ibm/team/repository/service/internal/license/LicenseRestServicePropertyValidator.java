/*
 * Checks the license response cache timeout property and returns an error status keyed by that
 * property name when the value falls outside 0 to 60. The two-argument validateProperties always
 * throws, so callers must use the overload that also receives service dependencies, which first
 * asks shouldValidate whether to check.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public class LicenseRestServicePropertyValidator extends AbstractRepositoryConfigurationPropertyValidator {
	public static final int MINUTE = 60;
	public static final int MAX_TIMEOUT_VALUE = MINUTE;
	public static final int MIN_TIMEOUT_VALUE = 0;
	
	@Override
	public Map<String, IStatus> validateProperties(Map<String, Object> p, boolean partialValidation)
	{
		throw new UnsupportedOperationException("Service dependencies are needed to validate the configuration properties for " + getClass().getName()); //$NON-NLS-1$
	}

	public Map<String, IStatus> validateProperties(Map<String, Object> p, boolean partialValidation, Map<String, Object> services) 
	{
		Map<String, IStatus> results = new HashMap<String, IStatus>(1);
		if (shouldValidate(p, partialValidation, services)) {
			// The property must be present as an Integer for this cast and unboxing to succeed.
			int timeout = (Integer)p.get("licenseResponseCacheTimeout"); //$NON-NLS-1$
			// Both bounds are inclusive: 0 and 60 pass, while -1 or 61 produce an error.
			if (timeout > MAX_TIMEOUT_VALUE || timeout < 0)
				results.put("licenseResponseCacheTimeout", createError(NLS.bind(Messages.getClientString("LicenseRestServicePropertyValidator.invalidCacheTimeoutValue"), Integer.valueOf(MIN_TIMEOUT_VALUE), Integer.valueOf(MAX_TIMEOUT_VALUE)))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// An empty map means the value passed or was not checked.
		return results;
	}
}
