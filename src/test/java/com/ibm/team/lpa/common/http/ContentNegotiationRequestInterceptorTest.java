package com.ibm.team.lpa.common.http;

import static org.junit.Assert.assertEquals;

import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.Test;

public class ContentNegotiationRequestInterceptorTest {

    @Test
    public void negotiatesTheAcceptedTypeAndDefaultsTheCharset() throws Exception {
        HttpParams settings = new BasicHttpParams();
        ContentNegotiationParams.setSupportedResponseContentTypes(settings, new String[] { "application/xml", "text/html" });
        ContentNegotiationParams.setDefaultResponseContentCharset(settings, "UTF-8");
        ContentNegotiationRequestInterceptor interceptor = new ContentNegotiationRequestInterceptor(settings, new BasicHttpContext());

        BasicHttpRequest request = new BasicHttpRequest("GET", "/lpa/whoami");
        request.addHeader("Accept", "application/xml;q=0, text/html");
        ContentNegotiationParams.setConnegEnabled(request.getParams(), true);

        interceptor.process(request, new BasicHttpContext());

        assertEquals("text/html", ContentNegotiationParams.getNegotiatedContentType(request.getParams()));
        assertEquals("UTF-8", ContentNegotiationParams.getNegotiatedContentCharset(request.getParams()));
    }
}
