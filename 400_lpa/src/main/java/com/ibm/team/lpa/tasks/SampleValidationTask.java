/*
 * Checks, before sample creation, that an application meets a minimum version and that its server
 * allows remote sample creation. runTask reads the title, identifier, version, base URL and HTTP
 * context from SampleValidationTaskInput. It runs the version check first, so an application that
 * is too old fails before any HTTP call. The remote check sends a GET to the clmSampleProject
 * resource under the base URL and reads a JSON flag. Failures surface as TaskException, with
 * messages localized for the locales of the ClientExecutionContext passed to the constructor.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.ClientExecutionContext;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.LpaParams;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.resources.AppVersion;
import com.ibm.team.lpa.tasks.io.SampleValidationTaskInput;

import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;
import org.eclipse.osgi.util.NLS;

/**
 * Task to validate whether the specified application version
 * is supported and the remote feature is available, if needed.
 */
public class SampleValidationTask extends AbstractTask implements ITask {
	
	/**
	 * Minimum versions, keyed by application identifier. It is filled once by the static block and
	 * only read afterwards. An identifier not in the map skips the version check entirely.
	 */
	private static Map<String, AppVersion> requiredVersions = new HashMap<String, AppVersion>();
	
	static {
		requiredVersions.put("http://galbenia.net/application/ccm", new AppVersion("4.0.0")); //$NON-NLS-1$ //$NON-NLS-2$
		requiredVersions.put("http://galbenia.net/application/qm", new AppVersion("4.0.0")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Supplies only the locales for messages and the request creation. Task inputs come from the
	 * IExecutionContext passed to runTask.
	 */
	private final ClientExecutionContext fContext;
	
	private HttpClient fHttpClient;
	
	public SampleValidationTask(HttpClient httpClient, ClientExecutionContext context) {
		fHttpClient = httpClient;
		fContext = context;
	}

	@Override
	public void runTask(IExecutionContext context) throws TaskException {
		SampleValidationTaskInput input = new SampleValidationTaskInput(context);
		validateApplicationVersion(input.getApplicationTitle(), input.getApplicationIdentifier(), input.getApplicationVersion());
		validateApplicationRemote(input.getApplicationTitle(), input.getApplicationBaseUrl(), input.getHttpContext());
	}
	
	private void validateApplicationVersion(String applicationTitle, String applicationIdentifier, String applicationVersion) throws TaskException {
		AppVersion requiredVersion = requiredVersions.get(applicationIdentifier);
		// Compares the numeric values from AppVersion.getVersion(). An equal version passes, and
		// only a strictly lower one fails.
		if (requiredVersion != null && 
			requiredVersion.getVersion() > new AppVersion(applicationVersion).getVersion()) {
			throw new TaskException(NLS.bind(Messages.getClientString("SampleValidationTask.APP_VERSION_NOT_SUPPORTED", fContext.getLocales()), //$NON-NLS-1$
					new Object[] { applicationTitle, applicationIdentifier, applicationVersion.toString(), requiredVersion.getValue()}));
		}
	}
	
	private void validateApplicationRemote(String appTitle, String baseUrl, HttpContext httpContext) throws TaskException {
		HttpResponse resp = null;
		try {
			// Call clmSampleProject to validate that remote sample creation is supported
			final URI getSampleUri = ensureTrailingSlash(baseUrl).resolve("clmSampleProject"); //$NON-NLS-1$
			// getPort() returns -1 when the URL has no explicit port, and HttpHost then uses the
			// scheme's default port.
			HttpHost host = new HttpHost(getSampleUri.getHost(), getSampleUri.getPort(), getSampleUri.getScheme());
			HttpEntityEnclosingRequest req = createEntityEnclosingRequest(HttpConstants.HttpMethod.GET.name(), getSampleUri.toString(), fContext);
			req.setHeader("Accept", "text/json"); //$NON-NLS-1$ //$NON-NLS-2$
			addPreventCSRFHeader(req, httpContext);
			
			// Don't log response error
			LpaParams.setResponseErrorLoggingEnabled(req.getParams(), false);
			resp = fHttpClient.execute(host, req, httpContext);
			int sc = resp.getStatusLine().getStatusCode();
			
			/*
			 * A SC_METHOD_NOT_ALLOWED or SC_NOT_IMPLEMENTED from the
			 * application does not stop sample creation.
			 */
			if (HttpStatus.SC_OK == sc) {
				// Parses the body as UTF-8 JSON. The flag must be a JSON string. Any other type
				// fails the cast and is turned into a TaskException by the catch below.
				final JSONObject respJson = JSONObject.parse(new InputStreamReader(resp.getEntity().getContent(), "UTF-8")); //$NON-NLS-1$
				String sampleCreationAllowed = (String) respJson.get(FIELD_SAMPLE_CREATION_ALLOWED);
				
				// The check ignores case, so "false" and "FALSE" both stop creation. A missing
				// field or any other value lets it proceed.
				if (sampleCreationAllowed != null && 
					Boolean.FALSE.toString().toLowerCase().equals(sampleCreationAllowed.toLowerCase())) {
					
					String message = (String) respJson.get(FIELD_MESSAGE);
					String exceptionMessage = null;
					// Uses the server's own message in the exception text when the response
					// includes one. Otherwise only the application title is reported.
					if (message == null)
						exceptionMessage = NLS.bind(Messages.getClientString("SampleValidationTask.APP_REPORTED_PROBLEM", fContext.getLocales()), appTitle); //$NON-NLS-1$
					else
						exceptionMessage = NLS.bind(Messages.getClientString("SampleValidationTask.APP_REPORTED_PROBLEM_WITH_MSG", fContext.getLocales()), //$NON-NLS-1$
							appTitle, message);

					throw new TaskException(exceptionMessage);
				}
			} else if (HttpStatus.SC_METHOD_NOT_ALLOWED != sc && HttpStatus.SC_NOT_IMPLEMENTED != sc) {
				handleError(req, resp, fContext);
			}
		} catch (Exception e) {
			// This also catches the TaskException thrown above, which is then wrapped as the cause
			// of a new TaskException.
			throw new TaskException(e);
		} finally {
			// resp is still null when the failure happened before execute returned. That is why it
			// is checked before being passed to HttpResponseUtil.finalize.
			if (null != resp) {HttpResponseUtil.finalize(resp);}
		}
	}
	
	private URI ensureTrailingSlash(String uriStr) {
		if (! uriStr.endsWith("/")) { //$NON-NLS-1$
			uriStr = uriStr + "/"; //$NON-NLS-1$
		}
		return URI.create(uriStr);
	}
	
	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new SampleValidationTaskInput(context);
	}
	
	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}
	
	// fields in the JSON response from the server
	private static final Object FIELD_SAMPLE_CREATION_ALLOWED = "sampleCreationAllowed"; //$NON-NLS-1$
	/**
	 * Both keys are used only as lookup keys for JSONObject.get on the clmSampleProject response.
	 */
	private static final Object FIELD_MESSAGE = "message"; //$NON-NLS-1$
}
