/*
 * Serves GET requests for the project administration UI, first sending any request whose host
 * differs from the configured frontside URL to that host, otherwise passing it to the inherited
 * handler.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.jfs.zazl.rest.ZazlMapping;
import com.ibm.team.lpa.common.http.params.JfsAppParams;
import com.ibm.team.lpa.common.services.ZazlRestHandler;
import com.ibm.team.lpa.common.util.LoggingConcerns;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;

/**
 * The LifecycleProjectAdminUIService is the ZAZL service class for the
 * Lifecycle Project Administration UI.
 *
 * GET requests whose authority differs from the configured frontside URL
 * are redirected to the same path on the frontside authority.
 */
@ZazlMapping(contextId="com.ibm.team.lpa.app.handlers.LifecycleProjectAdminUIContext", callbackHandlerFactoryId="jazz.lpa.LPACallbackHandlerFactory")
public class LifecycleProjectAdminUIService extends ZazlRestHandler {
    @Override
    public void doGet(HttpRequest request, HttpResponse response, HttpContext httpcontext) throws HttpException, IOException {
        String frontsideUrl = JfsAppParams.getAppFrontsideUrl(request.getParams());
        // With no frontside URL configured, or an empty one, no redirect is attempted and the
        // request is served as is.
        if(frontsideUrl!=null && frontsideUrl.length()>0) {
            URI frontsideUri = URI.create(frontsideUrl);
            URI requestUri = URI.create(request.getRequestLine().getUri());
            String reqAuthority = requestUri.getAuthority();
            String frontsideAuthority = frontsideUri.getAuthority();
            // Authorities are compared ignoring case, so "Host:9443" and "host:9443" count as the
            // same and no redirect occurs.
            boolean useFrontside = !frontsideAuthority.toLowerCase().equals(reqAuthority.toLowerCase());
            if(useFrontside) {
                try {
                    URI rerouteUri = new URI(requestUri.getScheme(), frontsideUri.getAuthority(), requestUri.getPath(), requestUri.getQuery(), requestUri.getFragment());
                    // A 307 redirect tells the client to repeat the same method at the new
                    // location.
                    response.setStatusCode(HttpStatus.SC_TEMPORARY_REDIRECT);
                    response.setHeader("Location",rerouteUri.toString());
                    return;
                }catch(URISyntaxException e) {
                    // If the new URI cannot be built, the error is logged and the request is
                    // served normally.
                    LoggingConcerns.WEB.error(new Object[]{"Unexpected exception attempting to redirect a web request to the public URI"});
                }
            }
        }
        super.doGet(request, response, httpcontext);
    }
}
