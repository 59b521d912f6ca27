/*
 * Response interceptor that pairs each HTTP response with the request stored in its execution
 * context and hands both to CorrelationHeaderUtils to synchronize their headers.
 */
package com.ibm.team.vvc.server.core.config;

import com.ibm.team.vvc.server.common.util.CorrelationHeaderUtils;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Copy the correlation header response to the request.
 */
public class CorrelationInterceptor implements HttpResponseInterceptor {

	public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
        // "http.request" is the HttpCore context attribute that holds the request being executed.
        final HttpRequest request = (HttpRequest)context.getAttribute("http.request"); //$NON-NLS-1$
        CorrelationHeaderUtils.get().syncRequestResponseHeaders(request,response);
	}


}
