package com.ibm.team.jis.lqe.http;

import java.io.IOException;
import java.security.Principal;

import org.apache.http.protocol.HttpContext;

/**
 * A factory to create HttpContext instances.
 * 
 * @see IHttpClientFactory
 */
public interface IHttpContextFactory
{

    /**
     * Create an HttpContext for hover requests to the server identified by the url.
     * 
     * @param url
     *            A url at the server. This is usually the url being requested.
     * @param jaznPrincipal
     *            The user principal.
     * @throws IOException
     */
    public HttpContext createContextForHover( String url, Principal jaznPrincipal )
        throws IOException;

    /**
     * Create an HttpContext for use in applying a principal when making requests to the server identified by the url.
     * 
     * @param url
     *            A url at the server. This is usually the url being requested.
     * @param jaznPrincipal
     *            The user principal.
     * @throws IOException
     */
    public HttpContext createContext( String url, Principal jaznPrincipal )
        throws IOException;

    /**
     * Create an HttpContext for making requests as the functional user.
     * 
     * @param trsUrl
     *            The url being requested.
     * @throws IOException
     */
    public HttpContext createFunctionalUserContext( String trsUrl )
        throws IOException;

    /**
     * Create an HttpContext for making requests to the JTS on behalf of a principal.
     * 
     * @param jaznPrincipal
     *            The user principal.
     * @throws IOException
     */
    public HttpContext createContextForJts( Principal jaznPrincipal )
        throws IOException;

    /**
     * Create an HttpContext for making requests to the JTS as the functional user.
     * 
     * @throws IOException
     */
    public HttpContext createFunctionalUserContextForJts()
        throws IOException;
}
