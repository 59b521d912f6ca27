/*
 * Base response handler that approves or rejects a response by its status code. handle passes
 * approved responses to getValue and turns any other status into a VvcRuntimeException that
 * carries the request and response text.
 */
package com.ibm.team.vvc.sdk.core.http.internal;

import com.ibm.team.vvc.sdk.core.models.internal.VvcRuntimeException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class ResponseHandlerAdapter<V> implements ResponseHandler<V> {
	
	@Override
	public final V handle(HttpRequest request, HttpResponse response) {
		if (isValid(response.getStatusLine().getStatusCode()))
			return getValue(request, response);
		else throw new VvcRuntimeException(request, response);
	}

	/**
	 * By default only status 200 is accepted; subclasses override this to accept other codes.
	 */
	public boolean isValid(int code) {
		return (code == HttpStatus.SC_OK);
	}

	/**
	 * The default yields null, so a subclass that needs a result must override it.
	 */
	public V getValue(HttpRequest request, HttpResponse response) {
		return null;
	}

}
