package com.ibm.team.lpa.common.services;

import java.io.IOException;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpForbiddenException;
import unnamed.HttpRequest;
import unnamed.HttpRequestInterceptor;

/**
 * Intercepts all HTTP requests and allows those directed at localhost-only
 * admin service methods to proceed only if they come from a localhost address.
 *
 */
@SuppressWarnings("deprecation")
public class AdminServiceInterceptor implements HttpRequestInterceptor {

    public AdminServiceInterceptor() { super(); }

    public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
        // If the request is directed towards a localhost-only service method
        // then ensure we are being called from localhost.
        if (new RemoteMethodXmlHelper().allowLocalhost(LPAAdminServiceProxy.class, request)) {
            RemoteRequestContext rrc = (RemoteRequestContext)context.getAttribute(
                    RemoteRequestContext.HTTP_CONTEXT_ATTR_NAME);
            

            if (!rrc.isLocalhost()) {
                throw new HttpForbiddenException(
                    MessageFormat.Common_PROXY_ACCESS_VIOLATION(request.getRequestLine().getUri()));
            }
        }
    }

}
