package com.ibm.team.jis.lqe.http.client;

import java.io.IOException;
import java.security.Principal;

import org.apache.http.protocol.HttpContext;

/**
 * An interface to factory Apache HttpContext objects. One method provides a
 * user-private HttpContext, the other provides an admin HttpContext.
 */
public interface IHttpContextFactory {

    /**
     * Creates and returns a user-private
     * org.apache.http.protocol.HttpContext based on the specified principal.
     * 
     * @param url The resource URL to resolve.
     * 
     * @param userPrincipal
     *            The user for which to resolve the given URL.
     * 
     * @return An Apache HttpContext for the specified user.
     */
    public HttpContext createUserHttpContext(String url, Principal userPrincipal) throws IOException;

    /**
     * Creates and returns an admin based Apache org.apache.http.protocol.HttpContext.
     * 
     * @param trsUrl The web resource to resolve in context.
     * 
     * @return An Apache HttpContext for the service
     */

    public HttpContext createAdminHttpContext(String trsUrl) throws IOException;

}
