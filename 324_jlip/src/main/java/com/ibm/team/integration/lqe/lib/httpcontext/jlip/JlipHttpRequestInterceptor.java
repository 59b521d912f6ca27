package com.ibm.team.integration.lqe.lib.httpcontext.jlip;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * An {@link HttpRequestInterceptor} which injects a JLIP token into request headers. Tokens are
 * retrieved from the {@code lqe.request.jlip.token} property of the {@link HttpContext} instance (see
 * {@link JlipHttpContextFactory#CONTEXT_JLIP_TOKEN}).
 * 
 * 
 */
public class JlipHttpRequestInterceptor implements HttpRequestInterceptor {
    @Override
    public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
        String jlipToken = (String) context.getAttribute(JlipHttpContextFactory.CONTEXT_JLIP_TOKEN);
        if (jlipToken != null) {
            // The header value is "X-Jazz-Session " followed by the token. addHeader appends, so
            // an existing Authorization header on the request stays in place.
            request.addHeader(HttpHeaders.AUTHORIZATION, String.format("X-Jazz-Session %s", jlipToken));
        }
    }
}
