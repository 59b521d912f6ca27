/*
 * Reads a JSON array from an HTTP response. Any status but 200 is handed to
 * HttpErrorHandler.responseToException. A missing body or unparseable JSON becomes an
 * InvalidJSONException, and a Content-Type other than application/json becomes a
 * ClientProtocolException. A non-null entity is consumed in the finally block on every path.
 */
package com.ibm.team.integration.lqe.lib.httpclient.json;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpErrorHandler;

import java.io.IOException;
import java.text.MessageFormat;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;

/**
* Utility ResponseHandler that parses a JSON array from a response, checked as
* {@link JSONObjectResponseHandler} checks a JSON object
*/
public class JSONArrayResponseHandler implements ResponseHandler<JSONArray> {

	private static final String MIME_TYPE = ContentType.APPLICATION_JSON.getMimeType();

	public JSONArray handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		HttpEntity entity = response.getEntity();
		try {
			// Only 200 counts as success, so 201 or 204 also go to the error handler.
			if (response.getStatusLine().getStatusCode() != 200) {
				HttpErrorHandler.responseToException(response, null);
			}
			if (entity == null)
				throw new InvalidJSONException("Missing JSON content");
			Header contentTypeHeader = response.getFirstHeader("Content-Type");
			if (contentTypeHeader != null) {
				// Drops parameters before comparing, e.g. "application/json; charset=UTF-8"
				// becomes "application/json". A missing header skips the check.
				ContentType contentType = ContentType.create(contentTypeHeader.getValue().split(";")[0]);
				if (contentType != null && !MIME_TYPE.equals(contentType.getMimeType())) {
					throw new ClientProtocolException(MessageFormat.format("Bad Content-Type header.  Expected {0} but got {1}.",
							MIME_TYPE, contentType.getMimeType()));
				}
			}
			try {
				return new JSONArray(entity.getContent());
			} catch (JSONException e) {
				throw new InvalidJSONException(e);
			}
		} finally {
			// Consuming drains the content stream. Cleanup errors are dropped so they don't
			// replace the result or an earlier exception.
			try {
				if (entity != null)
					EntityUtils.consume(entity);
			} catch (IOException e) {
				// ignore cleanup failures
			}
		}
	}
}
