/*
 * Callback that inspects a request and its response without producing a value.
 */
package com.ibm.team.vvc.sdk.core.http.internal;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public interface VoidResponseHandler {
	void handle(HttpRequest request, HttpResponse response);
}
