/*
 * Turns an HTTP response into a ServerResponse holding the status, headers and UTF-8 body. Any
 * status other than 200 becomes an HttpAccessException that carries that response.
 */
package com.ibm.team.serversplit.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.CharArrayReader;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class ServerSplitResponseProcessor implements IResponseProcessor {

	private ServerResponse result;

	public ServerResponse getResponse() {
		return result;
	}

	public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
		Header[] headers= response.getAllHeaders();
		HashMap<String, String> headersMap= new HashMap<String, String>();
		// Repeated header names collapse into one entry, and the last value wins.
		for (Header header : headers) {
			headersMap.put(header.getName(), header.getValue());
		}
		int status= response.getStatusLine().getStatusCode();
		String content= EntityUtils.toString(response.getEntity(), HttpUtil.CharsetEncoding.UTF8.toString());
		// Stored before the status check, so both the thrown exception and getResponse see it.
		result= new ServerResponse(status, headersMap, content);
		// Any status other than 200, including other 2xx codes such as 201 or 204, is treated as
		// an error.
		if (status != 200) {
			handleErrorStatus(response, status, content);
		}
	}

	public void handleErrorStatus(HttpResponse response, int status, String content) throws TeamRepositoryException {
		JSONObject errorObject = null;
		try {
			// A body that isn't JSON leaves errorObject null, which gives the plain message: the
			// reason phrase followed directly by the body, e.g. "Not Found" then the body text.
			errorObject= JSONObject.parse(new CharArrayReader(content.toCharArray()));
		} catch (IOException e) {
			// fall through and throw exception as below
		}
		if (errorObject != null) {
			throw new HttpAccessException(result, "Error response code: " + response.getStatusLine().getStatusCode(), errorObject); //$NON-NLS-1$
		} else {
			throw new HttpAccessException(result, "Error response " + response.getStatusLine().getReasonPhrase() + content, null); //$NON-NLS-1$
		}
	}

}
