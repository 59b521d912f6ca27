/*
 * Checks that the current user has at least one license assigned, unless the task is running under
 * a launch configuration. The license service URL is derived from the root services URL by
 * replacing its last path segment. The URL-encoded user id is substituted into the query. An
 * authenticated GET then reads a SOAP-style JSON reply. An empty or missing list of values fails
 * the task, and so does any outcome where the provider did not respond.
 */
package com.ibm.team.lpa.app.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.tasks.io.LicenseValidationTaskInput;
import com.ibm.team.lpa.automation.ClientExecutionContext;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.LaunchConfigModel;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.eclipse.osgi.util.NLS;

/**
 * Validates a user is assigned a license. Skipped when running in a launch config.
 *
 */
public class LicenseValidationTask extends AbstractTask implements ITask {

	/**
	 * Appended after the root services URL's parent path. {0} is filled with the URL-encoded user
	 * id by NLS.bind.
	 */
	private static final String LICENSE_SERVICE_SEGMENT = "/service/com.ibm.team.repository.service.internal.ILicenseAdminRestService/assignedLicenses?userId={0}";

	private final ClientExecutionContext fContext;
	/**
	 * Launch-config state keyed by this class's simple name. When active, runTask skips the
	 * license check.
	 */
	private LaunchConfigModel fLaunchConfig;

	public LicenseValidationTask(ClientExecutionContext context){
	    fContext = context;
        fLaunchConfig = new LaunchConfigModel(getClass().getSimpleName());
	}

	@Override
	public void runTask(IExecutionContext context) throws TaskException {

	    if(fLaunchConfig.isLaunchConfig()){
	        return;
	    }

		LicenseValidationTaskInput input = new LicenseValidationTaskInput(context);

		String jfsRsUrl = input.getJfsRootServicesUrl();

		String userId = input.getUserId();
		String userIdEnc = null;
		try {
			// Encoding keeps characters such as spaces or '&' in the user id from breaking the
			// query string.
			userIdEnc = URLEncoder.encode(userId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// should never happen, UTF-8 built-in
			userIdEnc = userId;
		}

		String licenseRequestUrl = NLS.bind(
				jfsRsUrl.substring(0, jfsRsUrl.lastIndexOf("/")) + LICENSE_SERVICE_SEGMENT,
				userIdEnc);

		validateLicense(licenseRequestUrl);
	}

	private void validateLicense(String licenseRequestUrl) throws TaskException {

		LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
		IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();

		URI licenseUri = URI.create(licenseRequestUrl);
		HttpHost host = new HttpHost(licenseUri.getHost(), licenseUri.getPort(), licenseUri.getScheme());

		HttpRequest licenseRequest = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), licenseUri.toString(),
				HttpVersion.HTTP_1_1);

		// Asks the service for a JSON reply.
		licenseRequest.setHeader("Accept", "text/json");

		try {
			IAuthenticatingClientService.ProviderStatus providerStatus = authenticatingClientService.send(host, licenseRequest, false,
					new IResponseProcessor() {

						@SuppressWarnings("unchecked")
						@Override
						public void processResponse(HttpResponse response) throws IOException,
								TeamRepositoryException {

							boolean licenseFound = false;

							// Walks soapenv:Body → response → returnValue → values. A missing
							// level gives a null and then a NullPointerException, which ends up as
							// a TaskException.
							JSONObject resp = JSONObject.parse(new InputStreamReader(response.getEntity().getContent()));
							JSONObject body = (JSONObject) resp.get("soapenv:Body");
							JSONObject respObj = (JSONObject) body.get("response");
							JSONObject retVal = (JSONObject) respObj.get("returnValue");
							JSONArray values = (JSONArray) retVal.get("values");
							// A present, non-empty values array is enough. The contents of the
							// licenses are not checked.
							if (values != null && values.size() > 0) {
								licenseFound = true;
							}

							if (!licenseFound) {
								throw new TeamRepositoryException(
										Messages.getClientString("LicenseValidationTask.NO_LICENSES_ASSIGNED", fContext.getLocales())); //$NON-NLS-1$
							}
						}
					});

			// Any status other than PROVIDER_RESPONDED is treated as a fetch failure, even if the
			// processor never ran.
			if (providerStatus != IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED) {
				throw new TaskException(
						Messages.getClientString("LicenseValidationTask.ERROR_FETCHING_LICENSES", fContext.getLocales())); //$NON-NLS-1$
			}
		} catch (Exception e) {
			// All failures, including the one thrown just above, are wrapped again in a new
			// TaskException.
			throw new TaskException(e);
		}
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new LicenseValidationTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}


}
