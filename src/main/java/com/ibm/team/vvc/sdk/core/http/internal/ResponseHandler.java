/*
 * Callback that turns an HTTP request and its response into a typed value.
 */
package com.ibm.team.vvc.sdk.core.http.internal;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public interface ResponseHandler<V> {
	V handle(HttpRequest request, HttpResponse response);
}
