/*
 * Adapts an IHttpAccess to the IHttpClient interface by forwarding GET, PUT and POST calls and
 * turning HttpHeaders into a plain map of names to values. POST with an HttpEntity and DELETE are
 * not supported and throw UnsupportedOperationException.
 */
package com.ibm.team.calm.foundation.common.internal.linking;

import com.ibm.team.calm.foundation.common.HttpHeaders;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * Wrapper for IHttpAccess to give access to methods used by raw implementations
 * of link updaters
 */
public class HttpClientWrapper implements IHttpClient {

	/**
	 * Unwrapped access to underlying IHttpAccess.
	 */
	private final IHttpAccess fAccess;

	/**
	 * Creates a wrapper around the given access.
	 * @param access
	 */
	public HttpClientWrapper(IHttpAccess access) {
		this.fAccess = access;
	}
	public boolean isModifyingResponse() {
		return fAccess.isModifyingResponse();
	}
	public IResponse performGet(String url, HttpHeaders headers)
			throws TeamRepositoryException {
		return fAccess.performGet(url, getHeaders(headers));
	}
	public IResponse performGetWithExtraParameters(String url, String content, String contentType, HttpHeaders headers)
			throws TeamRepositoryException {
		// content and contentType go into the lang and country parameters of the access call, and
		// of headers only the Accept value is passed.
		return fAccess.performGetWithExtraParameters(url, content, contentType, headers.getValue("Accept"));
	}
	public IResponse performPut(String url, String content, String contentType,
			HttpHeaders headers) throws TeamRepositoryException {
		return fAccess.performPut(url, content, contentType, getHeaders(headers));
	}
	public IResponse performPost(String url, String content,
			String contentType, HttpHeaders headers)
	throws TeamRepositoryException {
		return fAccess.performPost(url, content, contentType, getHeaders(headers));
	}
	public IResponse performPost(String url, HttpEntity entity, HttpHeaders headers) throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}
	public IResponse performDelete(String url, HttpHeaders headers) throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}

 	/**
 	 * Copies each entry into a new HashMap; if a name appears more than once, the value put last
 	 * remains.
 	 */
 	private Map<String, String> getHeaders(HttpHeaders headers) {
		Map<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, String> entry: headers.getEntries()) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}
}
