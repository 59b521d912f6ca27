/*
 * Looks up the servers listed as friends of a remote server and records each friend's
 * root-services URI in the task output, keyed by the input's root-services URI. runTask builds the
 * GET URI with getUri and sends the request signed as the application. The response callback
 * passes any non-200 status to handleError; otherwise it parses the UTF-8 JSON body and hands it
 * to handleResponse. When the output already holds a map, or a set for the same root-services key,
 * it is reused, so friends found by this call are added to the ones already stored.
 */
package com.ibm.team.lpa.app.tasks;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.app.tasks.io.GetFriendsTaskInput;
import com.ibm.team.lpa.app.tasks.io.GetFriendsTaskOutput;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class GetFriendsTask extends AbstractTask {
	/**
	 * Key read from each element of the response's values array; its string value becomes one
	 * friend's root-services URI.
	 */
	private static final String ROOT_SERVICES_URL = "rootServicesURL";

	public void runTask(final IExecutionContext context) throws TaskException {
		try {			
			final LPAServiceContext serviceContext = LPAServiceContext
					.getCurrent();

			final IAuthenticatingClientService authenticatingClientService = serviceContext
					.getAuthenticatingClientService();

			// getUri asks for both internal and remote friends, so one request returns the whole
			// list.
			final URI uri = getUri(context);
			final HttpUriRequest req = createGetRequest(uri.toString());
			req.setHeader("Accept", "text/json");
			addPreventCSRFHeader(req);
			HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri
					.getScheme());

			authenticatingClientService.sendAsApplication(host, req,
					new IResponseProcessor() {
						public void processResponse(HttpResponse response)
								throws IOException, TeamRepositoryException {
							int sc = response.getStatusLine().getStatusCode();
							try {
								if (sc != 200)
									handleError(req, response, context);
								else
									handleResponse(
											JSONObject
													.parse(new InputStreamReader(
															response.getEntity()
																	.getContent(),
															"UTF-8")), context);
							} catch (TaskException e) {
								// processResponse may only throw IOException or
								// TeamRepositoryException, so a TaskException from handleError is
								// wrapped here; the outer catch then wraps whatever escapes into a
								// TaskException.
								throw new TeamRepositoryException(e);
							}
						}
					});
		} catch (Exception e) {
			throw new TaskException(e);
		}

	}

	protected URI getUri(IExecutionContext context) throws TaskException {
		GetFriendsTaskInput input = new GetFriendsTaskInput(context);
		String queryString = "?includeInternal=true&includeRemote=true";

		URI uri = URI.create(input.getGetFriendsUri().toString() + queryString);
		return uri;
	}

	protected void handleResponse(JSONObject response,
			IExecutionContext context) {
		GetFriendsTaskInput input = new GetFriendsTaskInput(context);
		GetFriendsTaskOutput output = new GetFriendsTaskOutput(context);
		Set<URI> friendsRootservice;

		// The map and the set for this root are created and stored on first use. This happens
		// before the body is read, so an empty set is registered even when the response lists no
		// friends.
		Map<URI, Set<URI>> map = output.getFriendsRootservice();
		if (map == null) {
			map = new HashMap<URI, Set<URI>>();
			output.setFriendsRootservice(map);
		}
		friendsRootservice = map.get(input.getRootServicesUri());
		if (friendsRootservice == null) {
			friendsRootservice = new HashSet<URI>();
			map.put(input.getRootServicesUri(), friendsRootservice);
		}

		// The body is the JSON form of a SOAP envelope. If any of these three levels is absent,
		// the next get is called on null and throws NullPointerException.
		JSONObject body = (JSONObject) response.get("soapenv:Body");
		JSONObject responseObj = (JSONObject) body.get("response");
		JSONObject returnValue = (JSONObject) responseObj.get("returnValue");

		JSONArray values = (JSONArray) returnValue.get("values");
		// A missing values array leaves the set as it is. Because a HashSet is used, a friend
		// listed twice, or already stored by an earlier run, is kept only once.
		if (values != null) {
			for (int i = 0; i < values.size(); i++) {
				JSONObject friend = (JSONObject) values.get(i);
				// A friend entry without this key yields null, and URI.create then throws
				// NullPointerException.
				String rootServicesUri = (String) friend.get(ROOT_SERVICES_URL);
				friendsRootservice.add(URI.create(rootServicesUri));
			}
		}
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new GetFriendsTaskInput(context);
	}

	@SuppressWarnings("restriction")
	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}

}
