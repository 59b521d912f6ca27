/*
 * Runs an HTTP request with whichever client CommonContextUtil.getHttpClient returns for the given
 * context.
 */
package com.ibm.team.lpa.clients;

import com.ibm.team.lpa.common.CommonContextUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public class ProxyClient {
	public HttpResponse execute(final HttpUriRequest method, final HttpContext context) throws IOException {
		// The same context also goes to execute, and any IOException it throws passes straight to
		// the caller.
		return CommonContextUtil.getHttpClient(context).execute(method, context);
	}
}
