/*
 * Holds the outcome of a bulk operation as two maps keyed by location, one of responses and one of
 * exceptions, both kept by reference as passed in. Lookups by location trim a trailing slash
 * first, so a/ and a look up the same key. The operation counts as successful exactly when the
 * exception map is empty, whatever the responses hold.
 */
package com.ibm.team.vvc.server.common.services.jfs.internal;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.vvc.server.common.services.jfs.JfsBulkOperationResult;

import java.util.Collection;
import java.util.Map;

import org.apache.http.HttpResponse;

public final class JfsBulkOperationResultImpl implements JfsBulkOperationResult {

	private final Map<String, Exception> exceptions;
	private final Map<String, HttpResponse> responses;

	public JfsBulkOperationResultImpl(Map<String, HttpResponse> responses, Map<String, Exception> exceptions) {
		this.exceptions = exceptions;
		this.responses = responses;
	}

	@Override
	public Exception[] getAllErrors() {
		Collection<Exception> exceptionVals = exceptions.values();
		return exceptionVals.toArray(new Exception[exceptionVals.size()]);
	}

	@Override
	public HttpResponse[] getAllResponses() {
		Collection<HttpResponse> responseValues = responses.values();
		return responseValues.toArray(new HttpResponse[responseValues.size()]);
	}

	@Override
	public Exception getErrorForResponse(String location) {
		return exceptions.get(UriUtil.trimTrailingSlash(location));
	}

	@Override
	public HttpResponse getResponseForLocation(String location) {
		return responses.get(UriUtil.trimTrailingSlash(location));
	}

	@Override
	public boolean isResponseAnError(String location) {
		return exceptions.containsKey(UriUtil.trimTrailingSlash(location));
	}

	@Override
	public boolean isSuccessful() {
		return exceptions.isEmpty();
	}

}
