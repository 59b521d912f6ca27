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

	protected int _sc = 0;
	protected String _reason = null;

	protected final String _mimeType;

	public JSONArrayResponseHandler() {
		this(ContentType.APPLICATION_JSON.getMimeType());
	}

	protected JSONArrayResponseHandler(String mimeType) {
		if (mimeType == null)
			throw new IllegalArgumentException("mimeType must not be null");
		this._mimeType = mimeType;
	}

	public JSONArray handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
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
				ContentType contentType = ContentType.create(contentTypeHeader.getValue().split(";")[0]);
				if (contentType != null && !this._mimeType.equals(contentType.getMimeType())) {
					throw new ClientProtocolException(MessageFormat.format("Bad Content-Type header.  Expected {0} but got {1}.",
							_mimeType, contentType.getMimeType()));
				}
			}
			try {
				return new JSONArray(entity.getContent());
			} catch (JSONException e) {
				throw new InvalidJSONException(e);
			}
		} finally {
			try {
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
