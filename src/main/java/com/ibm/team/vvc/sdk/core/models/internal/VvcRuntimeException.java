/*
 * Unchecked exception used to wrap checked failures and to report HTTP exchanges whose status was
 * rejected. Its message holds the request and response text, or the wrapped exception's text.
 */
package com.ibm.team.vvc.sdk.core.models.internal;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public class VvcRuntimeException extends RuntimeException {

	private final static long serialVersionUID = 66170191806391042L;
	
	public static VvcRuntimeException wrap(Exception e) {
		// Avoids double wrapping: an existing VvcRuntimeException is returned unchanged, and
		// anything else is wrapped.
		return e instanceof VvcRuntimeException ? (VvcRuntimeException)e : new VvcRuntimeException(e);
	}
	
	public VvcRuntimeException(Exception e)  {
		// RuntimeException(Throwable) uses the cause's toString as the message, so the wrapped
		// exception's text stays searchable.
		super(e) ;
	}

	public VvcRuntimeException(String msg, HttpResponse response) {
		this(msg + ": " + response.toString());
	}

	public VvcRuntimeException(HttpRequest request, HttpResponse response) {
		// The request text is followed directly by "failed: " with no space between them, then by
		// the response text.
		this(request.toString() + "failed: " + response.toString());
	}

	public VvcRuntimeException(String msg) {
		super(msg);
	}
	
}
