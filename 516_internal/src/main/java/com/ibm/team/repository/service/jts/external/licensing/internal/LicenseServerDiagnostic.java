/*
 * Measures how long license servers take to answer and writes an HTML report with an OK or ERROR
 * status. If a floating license server URL is configured, it times a policy fetch from that
 * server. Next, it asks every registered provider that supplies both tokens and licenses for its
 * status, and times each call. When no such provider reports OK or ERROR, it asks the floating
 * server for the token license server status instead. Both timings, in whole seconds, are compared
 * with configured limits, and the status and report are stored in the result however the run ends.
 */
package com.ibm.team.repository.service.jts.external.licensing.internal;

import com.ibm.team.repository.common.ILicenseAdminService2;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.FloatingSetupStatusDTO;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.diagnostic.AbstractDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.internal.dto.ExternalLicenseServiceProviderDTO;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;
import com.ibm.team.repository.service.internal.license.FloatingLicenseClient;
import com.ibm.team.repository.service.internal.license.IExternalLicenseProvider;
import com.ibm.team.repository.service.jts.external.licensing.internal.nls.Messages;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;

import java.io.StringWriter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class LicenseServerDiagnostic extends AbstractDiagnostic {

	public static final String ID = "com.ibm.team.repository.service.jts.external.licensing.internal.licenseServerDiagnostic";
	private static final String FloatingLicenseServerTime = "FloatingLicenseServer.timeTaken";
	private static final String TokenLicenseServerTime = "TokenLicenseServer.timeTaken";
	private static final String FloatingLicenseServerTimeExceeded = "FloatingLicenseServer.timeTaken.exceeded";
	private static final String TokenLicenseServerTimeExceeded = "TokenLicenseServer.timeTaken.exceeded";
	private static final String FloatingLicenseServerOldVersion = "FloatingLicenseServer.oldVersion";

	@Override
	protected void executeTest(IDiagnosticTestResult resultWorkingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		// Returning here, before the try block, leaves the result untouched, because the finally
		// block is never reached.
		if (monitor.isCanceled()) {
			return;
		}
		
		StringWriter statusStringWriter = new StringWriter(1000);
		// Starts as OK and only ever changes to ERROR.
		String diagnosticResult = "OK";
		ILicenseAdminService2 licenseAdminService = null;
		FloatingLicenseClient floatingLicenseClient = null;
		String floatingLicenseServerURL = null;
		statusStringWriter.append("<div>");
		int floatingLicenseServerCheckTime = 0;
		int tokenLicenseServerCheckTime = 0;

		IExternalLicenseServiceProviderAdminRestService licenseAdminRestService = null;
		// Stays true unless a token provider reports OK or ERROR, which decides whether the
		// floating server is asked for token status below.
		boolean useFloatingLicenseServer = true;
		try {
			try {
				licenseAdminService = getILicenseAdminService();
				licenseAdminRestService = getIExternalLicenseAdminRestService();
				if (licenseAdminService != null) {
					FloatingSetupStatusDTO floatingSetupStatus = licenseAdminService.getFloatingSetupStatus();
					// Without a set URL no floating client is made, so neither the floating timing
					// nor the fallback token status check runs.
					if (floatingSetupStatus.isSetServerURL())
						floatingLicenseServerURL = floatingSetupStatus.getServerURL();
					if (floatingLicenseServerURL != null) {
						floatingLicenseClient = new FloatingLicenseClient(floatingLicenseServerURL,
								(IAuthenticatingClientService) getService(IAuthenticatingClientService.class),
								(IServerDescriptionService) getService(IServerDescriptionService.class));
						long startTimeMs = System.currentTimeMillis();
						floatingLicenseClient.getFloatingPolicies();
						long endTimeMs = System.currentTimeMillis();
						// Elapsed milliseconds are truncated to whole seconds, so 1999 ms counts
						// as 1.
						floatingLicenseServerCheckTime = (int) ((endTimeMs - startTimeMs) / 1000);
						statusStringWriter.write(NLS.bind(Messages.getClientString(FloatingLicenseServerTime), floatingLicenseServerCheckTime, floatingLicenseServerURL));
						statusStringWriter.append("<br/>");
					}
					if (licenseAdminRestService != null) {
						for (ExternalLicenseServiceProviderDTO externalLicenseServiceProviderDTO : licenseAdminRestService.getRegisteredProviders()) {
							// Only providers that supply both tokens and licenses are checked.
							// With several of them, the timing of the last one checked overwrites
							// the earlier ones.
							if (externalLicenseServiceProviderDTO.isProvidesTokens() && externalLicenseServiceProviderDTO.isProvidesLicenses()) {
								IExternalLicenseProvider.StatusCheckParams params = new IExternalLicenseProvider.StatusCheckParams();
								params.providerId = externalLicenseServiceProviderDTO.getId();
								long startTimeMs = System.currentTimeMillis();
								StatusDTO status = licenseAdminRestService.getStatus(params);
								long endTimeMs = System.currentTimeMillis();
								tokenLicenseServerCheckTime = (int) ((endTimeMs - startTimeMs) / 1000);
								// Status codes other than OK and ERROR leave the flag set, so the
								// floating server may still be consulted.
								if (status.getCode() == StatusCode.OK_LITERAL) {
									useFloatingLicenseServer = false;
									statusStringWriter.write(NLS.bind(Messages.getClientString(TokenLicenseServerTime), tokenLicenseServerCheckTime));
								}else if (status.getCode() == StatusCode.ERROR_LITERAL) {
									useFloatingLicenseServer = false;
									diagnosticResult = "ERROR";
									statusStringWriter.append(status.getMessage());
								}
							}
						}
					}
					if (useFloatingLicenseServer) {
						if (floatingLicenseClient != null) {
							try {
								long startRequestToFLSMs = System.currentTimeMillis();
								JSONObject getStatus = floatingLicenseClient.getTokenLicenseServerStatus();
								long endRequestToFLSMs = System.currentTimeMillis();
								int requestToFlsTime = (int) ((endRequestToFLSMs - startRequestToFLSMs) / 1000);
								// The status code arrives as a JSON value and is compared as text
								// with the enum literal's string form; a missing code matches
								// neither branch.
								Object sc = getStatus.get("statusCode");
								String statusCode = sc == null ? null : sc.toString();
								if (StatusCode.OK_LITERAL.toString().equals(statusCode)) {
									tokenLicenseServerCheckTime = requestToFlsTime;
									statusStringWriter.write(NLS.bind(Messages.getClientString(TokenLicenseServerTime), tokenLicenseServerCheckTime));
								}else if (StatusCode.ERROR_LITERAL.toString().equals(statusCode)) {
									diagnosticResult = "ERROR";
									statusStringWriter.append(getStatus.get("statusMessage").toString());
								}
							} catch (FloatingLicenseClient.OldVersionException e) {
								statusStringWriter.append(Messages.getClientString(FloatingLicenseServerOldVersion));
							} catch (TeamRepositoryException tse) {
								diagnosticResult = "ERROR";
								statusStringWriter.append(tse.getMessage());
								throw tse;
							}
						}
					}
				}
			} catch (Throwable e) {
				diagnosticResult = "ERROR";
				statusStringWriter.append(e.getMessage());
				throw new TeamRepositoryException(e);
			}
			// The limit is exceeded only when the time is strictly greater: with a limit of 5, a 5
			// s check passes and a 6 s check fails.
			if (tokenLicenseServerCheckTime > getIntegerConfigProperty("diagnostic.licenseServer.tokenLicenseServerTime").intValue()) {
				statusStringWriter.append("<p>");
				statusStringWriter.append(Messages.getClientString(TokenLicenseServerTimeExceeded));
				statusStringWriter.append("</p>");
				diagnosticResult = "ERROR";
			}
			if (floatingLicenseServerCheckTime > getIntegerConfigProperty("diagnostic.licenseServer.floatingLicenseServerTime").intValue()) {
				statusStringWriter.append("<p>");
				statusStringWriter.append(Messages.getClientString(FloatingLicenseServerTimeExceeded));
				statusStringWriter.append("</p>");
				diagnosticResult = "ERROR";
			}
		} finally {
			// Runs on both normal and exceptional exits, so even a failed run records its status
			// and whatever report text was gathered.
			resultWorkingCopy.setStatus(diagnosticResult);
			resultWorkingCopy.setLongStatusDescription(statusStringWriter.toString());
		}
	}
	
	private IExternalLicenseServiceProviderAdminRestService getIExternalLicenseAdminRestService() {
		return (IExternalLicenseServiceProviderAdminRestService) getService(IExternalLicenseServiceProviderAdminRestService.class);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getServiceFileExtension() {
		// The long status description is built from HTML markup.
		return "html";
	}
	
	private ILicenseAdminService2 getILicenseAdminService() {
		return (ILicenseAdminService2) getService(ILicenseAdminService2.class);
	}

}
