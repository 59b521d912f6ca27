/*
 * Forwards each response to whatever response interceptor a caller placed in the HttpContext, so
 * behaviour can change per request. With no such attribute the response passes through unchanged.
 */
package com.ibm.team.jis.lqe.auth.outbound;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 *
 * A response interceptor which delegates processing to the interceptor
 * stored in the request's <code>HttpContext</code>, if any.
 *
 */
public class AuthHttpResponseInterceptor implements HttpResponseInterceptor {

    @Override
    public void process(final HttpResponse response,
            final HttpContext context)
            throws HttpException, IOException {

        // The attribute must hold an HttpResponseInterceptor, or this cast throws
        // ClassCastException.
        HttpResponseInterceptor delegatedInterceptor =
                (HttpResponseInterceptor) context.getAttribute("lqe.response.delegatedInterceptor");

        if (delegatedInterceptor != null) {
            delegatedInterceptor.process(response, context);
        }

    }
}
