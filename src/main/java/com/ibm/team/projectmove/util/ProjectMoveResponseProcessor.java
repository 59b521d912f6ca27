/*
 * Collects an HTTP reply from the OAuth consumer service into a ServerResponse of status, headers
 * and UTF-8 body, and turns any status other than 200 into an HttpAccessException. processResponse
 * stores the result before calling handleErrorStatus, so both the thrown exception and a later
 * getResult see the failed reply. Subclasses override handleErrorStatus to accept some statuses.
 */
package com.ibm.team.projectmove.util;

import com.ibm.team.serversplit.util.ServerResponse;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.oauth.IOAuthConsumerService;

import java.io.CharArrayReader;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

public class ProjectMoveResponseProcessor implements IOAuthConsumerService.IResponseProcessor {

	private ServerResponse result;

	public void processResponse(HttpResponse response) throws IOException,
	TeamRepositoryException {
		Header[] headers = response.getAllHeaders();
		HashMap<String, String> headersMap = new HashMap<String, String>();
		for (Header header : headers) {
			// A header name that appears more than once keeps only its last value, since the map
			// holds one value per name.
			headersMap.put(header.getName(), header.getValue());
		}

		int status = response.getStatusLine().getStatusCode();
		String content = EntityUtils.toString(response.getEntity(), "UTF-8");

		result = new ServerResponse(status, headersMap, content);
		if (status != HttpStatus.SC_OK) {
			handleErrorStatus(response, status, content);
		}
	}

	public ServerResponse getResult() {
		return result;
	}

	public void handleErrorStatus(HttpResponse response, int status,
			String content) throws TeamRepositoryException {
		// get json error
		JSONObject errorObject = null;
		try {
			errorObject = JSONObject.parse(new CharArrayReader(content
					.toCharArray()));
			// A body that parses to a JSON object is thrown with it attached, so printStackTrace
			// shows the server-side error; this exception is not an IOException, so the catch
			// below does not stop it.
			if (errorObject != null)
				throw new HttpAccessException(result, "Error response code: "
						+ response.getStatusLine().getStatusCode(),
						errorObject);
		} catch (IOException e) {
			// not a JSON error body; fall through to a plain error
		}

		throw new HttpAccessException(result, "Error response "
				+ response.getStatusLine().getReasonPhrase() + content, null);
	}
}
