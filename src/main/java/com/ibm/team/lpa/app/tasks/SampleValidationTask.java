/*
 * Checks whether sample content may be created for an application, and throws a TaskException to
 * stop the task when it may not. runTask reads the application details from the execution context
 * and runs two checks in order. The first compares the reported version against a static table of
 * minimum versions. The second sends a GET to the application's setup service and reads its JSON
 * reply.
 */
package com.ibm.team.lpa.app.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.tasks.io.SampleValidationTaskInput;
import com.ibm.team.lpa.app.templates.internal.xml.handler.SampleSetupHandler;
import com.ibm.team.lpa.automation.ClientExecutionContext;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.resources.AppVersion;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.eclipse.osgi.util.NLS;

/**
 * Run version checking and mechanisms within the applications to check whether this
 * template should actually be used.
 *
 */
public class SampleValidationTask extends AbstractTask implements ITask {

	/**
	 * Maps an application identifier to its minimum supported version; identifiers absent from the
	 * map skip the version check entirely.
	 */
	private static Map<String, AppVersion> requiredVersions = new HashMap<String, AppVersion>();
	static {
		requiredVersions.put("http://galbenia.net/application/ccm", new AppVersion("4.0.0"));
		requiredVersions.put("http://galbenia.net/application/qm", new AppVersion("4.0.0"));
	}

	private final ClientExecutionContext fContext;

	public SampleValidationTask(ClientExecutionContext context) {
		fContext = context;
	}

	@Override
	public void runTask(IExecutionContext context) throws TaskException {

		SampleValidationTaskInput input = new SampleValidationTaskInput(context);
		// The version check runs first, so an unsupported version fails before any remote request
		// is made.
		validateApplicationVersion(input.getApplicationTitle(), input.getApplicationIdentifier(), input.getApplicationVersion());
		validateApplicationRemote(input.getApplicationTitle(), input.getApplicationBaseUrl());
	}

	private void validateApplicationVersion(String applicationTitle, String applicationIdentifier,
			String applicationVersion) throws TaskException {
		// A null lookup (unknown identifier) means no requirement applies and the method returns
		// normally.
		AppVersion requiredVersion = requiredVersions.get(applicationIdentifier);
		if (requiredVersion != null) {
			AppVersion actualVersion = new AppVersion(applicationVersion);
			// Fails only when the required value is strictly greater, so an application exactly at
			// the minimum passes.
			if (requiredVersion.getVersion() > actualVersion.getVersion()) {
				throw new TaskException(NLS.bind(Messages
						.getClientString("SampleValidationTask.APP_VERSION_NOT_SUPPORTED", fContext.getLocales()), //$NON-NLS-1$
						new Object[] { applicationTitle, applicationIdentifier, applicationVersion.toString(), requiredVersion.getValue() }));
			}
		}
	}

	private static final Object FIELD_SAMPLE_CREATION_ALLOWED = "sampleCreationAllowed";
	private static final Object FIELD_MESSAGE = "message";

	private void validateApplicationRemote(String appTitle, String baseUrl)
			throws TaskException {

		LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
		IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();

		try {

			// The slash is added first so that resolving a relative service path extends the base
			// URL instead of replacing its last segment.
			URI getSampleUri = ensureTrailingSlash(baseUrl).resolve(SampleSetupHandler.SETUP_SERVICE);
			// If the URL has no explicit port, getPort yields -1, which HttpHost treats as the
			// scheme's default port.
			HttpHost host = new HttpHost(getSampleUri.getHost(), getSampleUri.getPort(), getSampleUri.getScheme());

			final HttpEntityEnclosingRequest req = createEntityEnclosingRequest(
			        HttpConstants.HttpMethod.GET.name(), getSampleUri.toString(), fContext);

			// Unlike the static table, this check depends on the application's reply.
			authenticatingClientService.send(host, req, false, new IResponseProcessor() {

				@Override
				public void processResponse(HttpResponse response) throws IOException,
						TeamRepositoryException {

					try {
						int sc = response.getStatusLine().getStatusCode();
						if (200 == sc) {
							// got response, see whether sample creation is allowed
							JSONObject respJson = JSONObject.parse(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
							// A missing field leaves the value null and allows creation.
							String sampleCreationAllowed = (String) respJson.get(FIELD_SAMPLE_CREATION_ALLOWED);

							// Only the text "false", in any letter case, blocks creation; "FALSE"
							// blocks, while "true", "no" or any other text allows it.
							if (sampleCreationAllowed != null
									&& Boolean.FALSE.toString().toLowerCase().equals(sampleCreationAllowed.toLowerCase())) {
								// sample creation not allowed for some reason
								String message = (String) respJson.get(FIELD_MESSAGE);
								// Uses the message-bearing text when the application supplied a
								// message, otherwise a generic text naming only the application
								// title.
								String exceptionMessage = message == null ? NLS
										.bind(Messages.getClientString(
												"SampleValidationTask.APP_REPORTED_PROBLEM", fContext //$NON-NLS-1$
														.getLocales()), appTitle)
										: NLS
												.bind(Messages
																.getClientString(
																		"SampleValidationTask.APP_REPORTED_PROBLEM_WITH_MSG", fContext.getLocales()), //$NON-NLS-1$
														appTitle, message);
								// This TaskException is wrapped by the catch below as a
								// TeamRepositoryException and then wrapped again as a
								// TaskException by the outer catch.
								throw new TaskException(exceptionMessage);
							}
						} else if (405 == sc || 501 == sc) {
							// 405 / 501 -> app does not implement this service
							// pass on
						} else {
							// any other status is handled as an error
							handleError(req, response, fContext);
						}
					} catch (Exception e) {
						throw new TeamRepositoryException(e);
					}
				}
			});

		} catch (Exception e) {
			// Any failure, including a rejection from the response processor, reaches the caller
			// as a TaskException.
			throw new TaskException(e);
		}
	}

	private URI ensureTrailingSlash(String uriStr) {
		if (!uriStr.endsWith("/")) {
			uriStr = uriStr + "/";
		}
		return URI.create(uriStr);
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new SampleValidationTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		// The task produces no output object.
		return null;
	}

}
