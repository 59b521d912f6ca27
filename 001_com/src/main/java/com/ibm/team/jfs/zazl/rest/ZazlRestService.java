/*
 * Answers REST requests with a fixed greeting. A GET to the root path or to "index" that carries a
 * user ID gets "HELLO" and a newline. The same request without a user ID gets 400, and any other
 * path or method gets 404. It also holds a context ID and a callback handler factory ID through
 * plain getters and setters.
 */
package com.ibm.team.jfs.zazl.rest;

import java.io.IOException;

import unnamed.ByteArrayEntity;
import unnamed.HttpContext;
import unnamed.HttpParams;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.HttpStatus;
import unnamed.RequestPNames;
import unnamed.RestService;
import unnamed.StringEntity;

public class ZazlRestService extends RestService {

    private String contextId;
    private String callbackHandlerFactoryId;

    public ZazlRestService() {
        super();
    }

    @Override
    public void init(HttpParams params, HttpContext context) {
        super.init(params, context);
    }

    @Override
    public boolean service(String method, HttpRequest httpRequest, HttpResponse httpResponse) throws IOException {
        RequestPNames rp = new RequestPNames(httpRequest.getParams());
        // A non-GET request to the root or index path fails this test and gets the 404 below.
        if ((rp.isRoot() || rp.isRoot("index")) && "GET".equals(method)) {

            String userId = rp.user();
            if (userId == null) {
                httpResponse.setStatus(HttpStatus.SC_BAD_REQUEST);
                httpResponse.setEntity(new StringEntity("Requires user ID"));
                return true;
            }

            httpResponse.setEntity(new ByteArrayEntity("HELLO\n".getBytes()));
            return true;

        }
        httpResponse.setStatus(HttpStatus.SC_NOT_FOUND);
        httpResponse.setEntity(new StringEntity("Invalid URL path"));
        // Every branch returns true, including this 404 one.
        return true;
    }

    public String getContextId() {
        return contextId;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public String getCallbackHandlerFactoryId() {
        return callbackHandlerFactoryId;
    }

    public void setCallbackHandlerFactoryId(String callbackHandlerFactoryId) {
        this.callbackHandlerFactoryId = callbackHandlerFactoryId;
    }

}
