/*
 * Checks floating-license configuration properties and returns a map from property name to status
 * for each problem or note found. The two-argument overload always throws, because the checks need
 * the services map, where IServerModeService and IInternalLicenseAdminService are looked up under
 * their class names. Checks run only when shouldValidate says the server mode provides core
 * integration services. The checkout time is checked first and the log location second, and both
 * write into the same results map, so the first check's entries change what the second one adds.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public class FloatingLicenseServiceConfigurationValidator extends AbstractRepositoryConfigurationPropertyValidator {

	public Map<String, IStatus> validateProperties(
			Map<String, Object> candidateProps, boolean fast) {
		throw new UnsupportedOperationException("Service dependencies are needed to validate the configuration properties for " + getClass().getName()); //$NON-NLS-1$
	}

	public Map<String, IStatus> validateProperties(
			Map<String, Object> candidateProps, boolean fast,
			Map<String, Object> services) {
		Map<String, IStatus> results = new HashMap<String, IStatus>();
		// Nothing to do
		if (!shouldValidate(candidateProps, fast, services)) {
			return results;
		}

		validateCheckoutTime(candidateProps, results, services);
		validateLogFileLocation(candidateProps, results);
		return results;
	}

	private void validateLogFileLocation(Map<String, Object> candidateProps,
			Map<String, IStatus> results) {
		Boolean enabled = (Boolean) candidateProps.get("floatingLicenseEnableLogging"); //$NON-NLS-1$
		if (enabled) {
			File logsDir = new File("logs"); //$NON-NLS-1$
			try {
				// The relative "logs" path is resolved against the process's working directory. If
				// canonicalizing fails, the plain absolute path is used instead.
				logsDir = logsDir.getCanonicalFile();
			} catch (IOException e) {
				logsDir = logsDir.getAbsoluteFile();
			}
            IStatus status = null;
			// When neither Tomcat nor WAS files are found, the parent of the logs directory is
			// checked instead, and a warning naming that directory is recorded.
			if (!isTomcatFilesDetected() && !isWASFilesDetected()) {
				logsDir = logsDir.getParentFile();
				status = createWarning(NLS.bind(Messages.getClientString("FloatingLicenseServiceConfigurationValidator.DirectoryDoesNotExist"), logsDir.getPath())); //$NON-NLS-1$
				results.put("floatingLicenseEnableLogging", status); //$NON-NLS-1$
			} 
			// A read-only directory puts its error under the same key, which replaces any warning
			// recorded above.
			status = checkCanWrite(logsDir);
			if (status != null) {
				results.put("floatingLicenseEnableLogging", status); //$NON-NLS-1$
			}
			// The info message about the logging directory is added only when nothing else was
			// recorded. A checkoutTime warning or error from the earlier check also suppresses it.
			if (results.isEmpty()) {
				status = createInfo(NLS.bind(Messages.getClientString("FloatingLicenseServiceConfigurationValidator.LoggingDirectoryIs"), logsDir.getPath())); //$NON-NLS-1$
				results.put("floatingLicenseEnableLogging", status); //$NON-NLS-1$
			}
		}
	}

	private IStatus checkCanWrite(File folder) {
	    IStatus status = null;
		if (!folder.canWrite()) {
			status = createError(NLS
					.bind(Messages
							.getClientString("FloatingLicenseServiceConfigurationValidator.DirectoryIsReadOnly"), folder.getPath())); //$NON-NLS-1$
		}
		return status;
	}

	private void validateCheckoutTime(Map<String, Object> candidateProps,
			Map<String, IStatus> results, Map<String, Object> services) {
		Long checkoutTime = (Long) candidateProps.get("checkoutTime"); //$NON-NLS-1$
		if (checkoutTime != null) {
			if (checkoutTime < FloatingLicenseService.MIN_LICENSE_CHECKOUT_TIME) {
				// Starts as true so that, if asking about the development license throws, the low
				// value is reported as a warning rather than an error.
				boolean isTesting = true;
				IInternalLicenseAdminService svc = (IInternalLicenseAdminService) services.get(IInternalLicenseAdminService.class.getName());
				try {
	                isTesting = svc.isServerDevelopmentLicense();
                } catch (TeamRepositoryException e) {
                }
				String msg = NLS.bind(Messages.getClientString("FloatingLicenseServiceConfigurationValidator.CheckoutTimeTooLow"), Long.toString(FloatingLicenseService.MIN_LICENSE_CHECKOUT_TIME)); //$NON-NLS-1$
				// A checkout time below the minimum is only a warning on a server development
				// license, and an error otherwise.
				IStatus err = isTesting ? createWarning(msg) : createError(msg);
				results.put("checkoutTime", err); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Needs the IServerModeService entry in the services map to decide whether anything is
	 * validated.
	 */
	@Override
	protected boolean shouldValidate(Map<String, Object> candidateProps,
			boolean fast, Map<String, Object> services) {
		IServerModeService descSvc = (IServerModeService) services
				.get(IServerModeService.class.getName());
		return descSvc.providesCoreIntegrationServices();
	}
}
