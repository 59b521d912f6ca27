/*
 * Checks the floating license settings in a configuration property map and returns a map from
 * property key to warning status. Only keys with a problem get an entry, so an empty map means
 * nothing was found. validateProperties runs two independent checks, the checkout time and then
 * the log file, and each writes under its own key. The checkout time check is skipped when the
 * loaded server policy id starts with the test license prefix. The fast flag is not consulted.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;

/**
 * Configuration validator that checks that the settings for the floating license service are valid.
 */
public class FloatingLicenseServiceConfigurationValidator extends AbstractRepositoryConfigurationPropertyValidator {

	@Override
	public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
		Map<String, IStatus> results = new HashMap<String, IStatus>();
		// The two checks share only the results map and use different keys, so their order does
		// not change the outcome.
		validateCheckoutTime(properties, results);
		validateFloatingLicenseLogFile(properties, results);
		return results;
	}

	private void validateFloatingLicenseLogFile(Map<String, Object> properties, Map<String, IStatus> results) {
		IStatus status = null;
		// The log file is only checked when logging is enabled; with logging off, no entry is
		// added for the log file key.
		Boolean enableLoggingValue = (Boolean) properties.get("floatingLicenseEnableLogging"); //$NON-NLS-1$
		boolean enableLogging = enableLoggingValue;
		if (!enableLogging) {
			return;
		}
		String key = "floatingLicenseLogFile"; //$NON-NLS-1$
		String value = (String) properties.get(key);
		// A null or empty filename gets the MissingFilename warning and skips every file system
		// check below.
		if (value == null || value.length() == 0) {
			String message = Messages.getClientString("FloatingLicenseServiceConfigurationValidator.MissingFilename"); //$NON-NLS-1$
			status = createWarning(message);
		} else {
			File file = new File(value);
			// A directory instead of a file means the filename is missing
			boolean directory = file.isDirectory();
			if (directory) {
				String message = Messages.getClientString("FloatingLicenseServiceConfigurationValidator.MissingFilename"); //$NON-NLS-1$
				status = createWarning(message);
			} else {
				// A bare name such as "license.log" has no parent, so the current working
				// directory stands in and gets the same existence and write checks.
				File parent = file.getParentFile();
				if (parent == null) {
					parent = new File("."); //$NON-NLS-1$
				}
				// Are we missing the directory and is it writable?
				directory = parent.isDirectory();
				// The directory checks stop at the first failure: a missing directory gives
				// DirectoryDoesNotExist, and an existing read-only one gives DirectoryIsReadOnly.
				if (!directory) {
					String message = Messages.getClientString("FloatingLicenseServiceConfigurationValidator.DirectoryDoesNotExist"); //$NON-NLS-1$
					status = createWarning(message);
				} else {
					boolean writableDirectory = parent.canWrite();
					if (!writableDirectory) {
						String message = Messages.getClientString("FloatingLicenseServiceConfigurationValidator.DirectoryIsReadOnly"); //$NON-NLS-1$
						status = createWarning(message);
					}
				}
			}
			// Do we have a writable file?
			if (status == null) {
				// Reached only when the directory checks passed. A file that does not exist yet is
				// accepted because the writable directory can hold it, but an existing read-only
				// file gets FileIsReadOnly.
				boolean fileExists = file.exists();
				if (fileExists) {
					boolean writableFile = file.canWrite();
					if (!writableFile) {
						String message = Messages.getClientString("FloatingLicenseServiceConfigurationValidator.FileIsReadOnly"); //$NON-NLS-1$
						status = createWarning(message);						
					}
				}
			}
			
		}
		if (status == null) {
			return;
		}
		// Every log file problem, including a missing name, is reported under the
		// floatingLicenseLogFile key.
		results.put(key, status);
	}

	private void validateCheckoutTime(Map<String, Object> properties, Map<String, IStatus> results) {
		// Check if this is an test license.
		Log log = LogFactory.getLog(getClass());
		// The license state is loaded again on each validation, so the test-prefix skip follows
		// the current server policy.
		String id = LicenseService.loadLicenseState(log).getServerPolicy().getId();
		if (id.startsWith(ILicenseConstants.TEST_LICENSE_PREFIX)) {
			// ignore for tests
			return;
		}
		String key = "checkoutTime"; //$NON-NLS-1$
		Long checkoutTime = (Long) properties.get(key);
		// A null checkout time means it is unset and is not checked; a value below the minimum
		// gets a warning whose message includes that minimum.
		if (checkoutTime != null) {
			if (checkoutTime < FloatingLicenseService.MIN_LICENSE_CHECKOUT_TIME) {
				IStatus err = createWarning(NLS.bind(Messages.getClientString("FloatingLicenseServiceConfigurationValidator.CheckoutTimeTooLow"), new Object[] {  //$NON-NLS-1$
							Long.toString(FloatingLicenseService.MIN_LICENSE_CHECKOUT_TIME) }));
				results.put(key, err);
			}
		}
	}
}
