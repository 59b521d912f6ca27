/*
 * Parses one JSON object from an HTTP response and checks that the Content-Type media type matches
 * the expected one. A non-200 status is first passed to HttpErrorHandler. The status code and
 * reason phrase of the last handled response are kept for the getters.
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
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
* Utility ResponseHandler that parses a single JSON object from a response
*/
public class JSONObjectResponseHandler implements ResponseHandler<JSONObject> {

	protected int _sc = 0;
	protected String _reason = null;
	
	protected final String _mimeType;

	public JSONObjectResponseHandler() {
		this(ContentType.APPLICATION_JSON.getMimeType());
	}

	/**
	 * Lets subclasses expect a different media type; a null one is rejected up front.
	 */
	protected JSONObjectResponseHandler(String mimeType) {
		if (mimeType == null)
			throw new IllegalArgumentException("mimeType must not be null");
		this._mimeType = mimeType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.http.client.ResponseHandler#handleResponse(org.apache.http.HttpResponse)
	 */
	public JSONObject handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		// Recorded before any check, so the getters report this response even when handling then
		// throws.
		_sc = response.getStatusLine().getStatusCode();
		_reason = response.getStatusLine().getReasonPhrase();
		
		HttpEntity entity = response.getEntity();
		try {
			if (response.getStatusLine().getStatusCode() != 200) {
				HttpErrorHandler.responseToException(response, null);
			}
			if (entity == null)
				throw new InvalidJSONException("Missing JSON content");
			Header contentTypeHeader = response.getFirstHeader("Content-Type");
			if (contentTypeHeader != null) {
				// Parameters after ';' are dropped, so "application/json; charset=UTF-8" compares
				// as "application/json". A response without this header skips the check.
				ContentType contentType = ContentType.create(contentTypeHeader.getValue().split(";")[0]);
				if (contentType != null && !this._mimeType.equals(contentType.getMimeType())) {
					throw new ClientProtocolException(MessageFormat.format("Bad Content-Type header.  Expected {0} but got {1}.",
							_mimeType, contentType.getMimeType()));
				}
			}
			try {
				// Parse failures are rethrown as InvalidJSONException.
				return new JSONObject(entity.getContent());
			} catch (JSONException e) {
				throw new InvalidJSONException(e);
			}
		} finally {
			try {
				// Consuming reads the rest of the entity and closes its stream; cleanup errors are
				// swallowed so they cannot replace the result or the original exception.
				if (entity != null)
					EntityUtils.consume(entity);
			} catch (IOException e) {
				// ignore cleanup failures
			}
		}
	}

	public int getStatusCode() {
		return _sc;
	}

	public String getReasonPhrase() {
		return _reason;
	}

}
