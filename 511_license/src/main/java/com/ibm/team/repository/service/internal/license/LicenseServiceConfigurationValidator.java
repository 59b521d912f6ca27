/*
 * Validates the license service's configuration properties and returns a map from property key to
 * status, where an absent key means no problem was found. validateProperties first runs the
 * denial-timeout and logging checks. Then, if a floating license server URI is set, it checks
 * whether the server's license allows floating licenses, checks the URI's shape and, unless the
 * fast flag is set, tries to contact that server. All of these checks write into the same results
 * map, so a later check can see or overwrite what an earlier one stored. The services map has to
 * carry the dependencies, which is why the two-argument variant refuses to run.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ILicenseChecker;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.license.nls.Messages;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public class LicenseServiceConfigurationValidator extends AbstractRepositoryConfigurationPropertyValidator {

	/**
	 * Returns an empty map when shouldValidate declines; otherwise each status is keyed by the
	 * property name it concerns. Only the floating-server check reads the services map.
	 */
	public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast, Map<String,Object> services) {
		
		Map<String, IStatus> results = new HashMap<String, IStatus>();
		if (shouldValidate(properties, fast, services)) {
			String serverURI=(String) properties.get("licenseService.floatingLicenseServerURI"); //$NON-NLS-1$
			
			// These two checks run before the URI checks, so a missing or blank URI still has its
			// timeout and logging settings validated.
			validateDenialTimeout(properties, results);
			
			validateLogFileLocationAndFrequency(properties, results);
			
			// A missing or whitespace-only URI means no floating server is configured, which is
			// not an error; for example, "  " trims to length 0 and the statuses gathered so far
			// are returned.
			if (serverURI==null) return results;
			
			serverURI=serverURI.trim();
			
			if (serverURI.length()<=0) {
				// no error
				return results;
			}
			
			
			// attempt to contact the floating license server.
			boolean floatingSupported = true;
			// check for license issue
			ILicenseChecker licChecker = (ILicenseChecker)services.get(ILicenseChecker.class.getName());
			// Without a license checker in the services map, floating support is assumed and the
			// URI is still checked.
			if(licChecker != null){
				floatingSupported = licChecker.isOperationAllowed("com.ibm.team.repository.support.floatingLicenses"); //$NON-NLS-1$
			}
			if(!floatingSupported){
				IStatus warn = createWarning(Messages.getClientString("LicenseServiceConfigurationValidator.FloatingLicensesNotSupportedByServer")); //$NON-NLS-1$
				results.put("licenseService.floatingLicenseServerURI", warn); //$NON-NLS-1$
			}
			else {
				if(serverURI.indexOf(":/", 8)!=-1){ //$NON-NLS-1$
					IStatus warn = createWarning(NLS.bind(Messages.getClientString("FloatingLicenseClient.InvalidURL"),serverURI)); //$NON-NLS-1$
					results.put("licenseService.floatingLicenseServerURI", warn); //$NON-NLS-1$
				}
				// The contact attempt is skipped in fast mode and when the URI has already drawn a
				// warning; getFloatingPolicies is called only to see whether the server answers,
				// and its result is discarded.
				if(!fast && results.get("licenseService.floatingLicenseServerURI")==null){ //$NON-NLS-1$
					FloatingLicenseClient floatingClient = null;
					try {
						IAuthenticatingClientService authService=(IAuthenticatingClientService)services.get(IAuthenticatingClientService.class.getName());
						IServerDescriptionService descService=(IServerDescriptionService)services.get(IServerDescriptionService.class.getName());
						floatingClient = new FloatingLicenseClient(serverURI, authService, descService);
						floatingClient.getFloatingPolicies();
					} catch (Throwable e) {
						// A server that refuses the secured connection yields an error carrying
						// the client's own message, and any other failure is only a warning; if
						// building that message itself throws, the generic could-not-contact
						// warning is used instead.
						try{
							if(e instanceof FLSSecuredConnectionException){
								IStatus error = createError(floatingClient.getErrorMessageForServerWithNoFriendEntry(serverURI));
								results.put("licenseService.floatingLicenseServerURI", error); //$NON-NLS-1$
							}else{
								IStatus warn = createWarning(NLS.bind(Messages.getClientString("LicenseServiceConfigurationValidator.CouldNotContactLicenseServer"),serverURI));
								results.put("licenseService.floatingLicenseServerURI", warn); //$NON-NLS-1$
							}
						}catch(Exception ie){
							IStatus warn = createWarning(NLS.bind(Messages.getClientString("LicenseServiceConfigurationValidator.CouldNotContactLicenseServer"),serverURI));
							results.put("licenseService.floatingLicenseServerURI", warn); //$NON-NLS-1$
						}
					}
				}
			}
		}
		return results;
	}

	private void validateLogFileLocationAndFrequency(
			Map<String, Object> properties, Map<String, IStatus> results) {
		Boolean enabled=(Boolean) properties.get("licenseService.calEnableLogging"); //$NON-NLS-1$
		if (!enabled) return;
		
		// The log folder is "logs" relative to the working directory, resolved to a canonical
		// path, or to an absolute path if canonicalisation fails.
		File logsDir = new File("logs"); //$NON-NLS-1$
		try{
			logsDir = logsDir.getCanonicalFile(); // getCanonicalFile() in order to resolve relative paths.
		}catch (IOException e) {
			logsDir = logsDir.getAbsoluteFile();
		}
		
		IStatus status = null;
		
		/*
		 * Warn if the log folder wasn't found.
		 */
		if(!isTomcatFilesDetected() && !isWASFilesDetected()){
			// When neither Tomcat nor WAS files are detected, the warning names the parent of the
			// logs folder, and that parent is the folder checked for writability below.
			logsDir = logsDir.getParentFile();
			status = createWarning(NLS.bind(Messages.getClientString("FloatingLicenseServiceConfigurationValidator.DirectoryDoesNotExist"), logsDir.getPath()));
			results.put("licenseService.calEnableLogging",status); //$NON-NLS-1$
		}
		
		// An unwritable folder replaces any warning from above, since both use the same key.
		status = checkCanWrite(logsDir);
		if (status != null){
			results.put("licenseService.calEnableLogging", status); //$NON-NLS-1$
		}
		// The results map also holds any status from validateDenialTimeout, which runs first, so
		// the informational path message is added only when no property at all has produced a
		// status.
		if (results.isEmpty()){
			status = createInfo(NLS.bind(Messages.getClientString("FloatingLicenseServiceConfigurationValidator.LoggingDirectoryIs"),logsDir.getPath()));
			results.put("licenseService.calEnableLogging", status); //$NON-NLS-1$
		}
		
		// A missing log period is accepted; a present one must pass CALLogFile.isValidFrequency.
		Integer fre=(Integer) properties.get("licenseService.calLogPeriod"); //$NON-NLS-1$
		if (fre==null) return;
		if (!CALLogFile.isValidFrequency(fre)) {
			status = createError(NLS.bind(Messages.getClientString("LicenseServiceConfigurationValidator.invalidCALLoggingFrequency"), 3600));
			results.put("licenseService.calLogPeriod", status); //$NON-NLS-1$
		}
	}


	/**
	 * Returns null when the folder is writable; otherwise returns an error naming the folder path.
	 */
	private IStatus checkCanWrite(File folder) {
		IStatus status = null;
		
		if (!folder.canWrite())
			status = createError(NLS.bind(Messages.getClientString("LicenseServiceConfigurationValidator.DirectoryIsReadOnly"),folder.getPath()));
		
		return status;
	}


	/**
	 * A missing timeout is allowed, and any value below 30000 is an error: 29999 is rejected and
	 * 30000 passes.
	 */
	private void validateDenialTimeout(Map<String, Object> properties, Map<String, IStatus> results) {
		Long denialTimeout=(Long)properties.get("licenseService.floatingLicenseDenialTimeout"); //$NON-NLS-1$
		if (denialTimeout==null) return;
		if (denialTimeout<30000L) {
			IStatus err=createError(NLS.bind(Messages.getClientString("LicenseService.DenialTimeoutTooLow"), Long.toString(30000L))); //$NON-NLS-1$
			results.put("licenseService.floatingLicenseDenialTimeout", err);  //$NON-NLS-1$
		}
	}

	
	
	/**
	 * Always throws, so callers must use the overload that receives the services map.
	 */
	public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
		throw new UnsupportedOperationException("Service dependencies are needed to validate the configuration properties for "+getClass().getName()); //$NON-NLS-1$
	}
	

}
