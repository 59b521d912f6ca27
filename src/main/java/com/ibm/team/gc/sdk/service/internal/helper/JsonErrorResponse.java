package com.ibm.team.gc.sdk.service.internal.helper;

import com.ibm.team.jfs.app.error.ReportFactory;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class JsonErrorResponse extends AbstractErrorResponse {
	protected JsonErrorResponse() { }
	
	/**
	 * Creates the error response from a server response.
	 * @param httpResponse response from server 
	 * @throws IllegalArgumentException that wraps IOException, UnsupportedEncodingException, 
	 * 		or IllegalStateException
	 */
	public JsonErrorResponse(HttpResponse httpResponse) throws IllegalArgumentException {
		if (httpResponse != null) {
			HttpEntity entity = httpResponse.getEntity();
			Header contentType = httpResponse.getFirstHeader("Content-Type");
			
			if (entity != null && contentType != null &&
					contentType.getValue().contains("application/json")) {
				try {
					JSONObject errorObject = JSONObject.parse(new InputStreamReader(
							entity.getContent(), "UTF-8"));
					
					errorReport = ReportFactory.createErrorReportFrom(errorObject);
				} catch (IllegalStateException ise) {
					throw new IllegalArgumentException(ise);
				} catch (IOException ioex) {
					throw new IllegalArgumentException(ioex);
				}
				return;
			}
		}
		// throw IllegalArgumentException if httpResponse is null or does not have 
		//  an entity or if the entity is not of this type.
		throw new IllegalArgumentException("HttpResponse does not contain an entity" +
				" with a valid error response.");
	}
}
