/*
 * Hands out HttpContexts for requests. Each create method ignores its arguments and returns a new
 * DefaultedHttpContext whose local part is a fresh BasicHttpContext and whose defaults come from
 * one static context. Attributes set on a returned context stay local to it, while lookups that
 * miss fall back to the shared base. getInstance returns one shared factory and create a new one,
 * but both use the same base.
 */
package com.ibm.team.jis.lqe.http.client;

import com.ibm.team.jis.lqe.http.IHttpContextFactory;

import java.io.IOException;
import java.security.Principal;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.DefaultedHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public class BasicHttpContextFactory implements IHttpContextFactory
{

    /**
     * A synchronized context with no parent; being static, it is shared by every factory and every
     * context they create.
     */
    private static final HttpContext baseContext = new SyncBasicHttpContext(null);
    private static final IHttpContextFactory _instance = new BasicHttpContextFactory();

    public static IHttpContextFactory getInstance()
    {
        return _instance;
    }

    public static IHttpContextFactory create()
    {
        return new BasicHttpContextFactory();
    }

    /**
     * Protected so subclasses can override the create methods while other callers go through
     * getInstance or create.
     */
    protected BasicHttpContextFactory()
    {
    }

    @Override
    public HttpContext createContextForHover(String url, Principal jaznPrincipal) throws IOException
    {
        return new DefaultedHttpContext(new BasicHttpContext(), baseContext);
    }

    @Override
    public HttpContext createContext(String url, Principal jaznPrincipal) throws IOException
    {
        return new DefaultedHttpContext(new BasicHttpContext(), baseContext);
    }

    @Override
    public HttpContext createFunctionalUserContext(String trsUrl) throws IOException
    {
        return new DefaultedHttpContext(new BasicHttpContext(), baseContext);
    }

    @Override
    public HttpContext createContextForJts(Principal jaznPrincipal) throws IOException
    {
        return new DefaultedHttpContext(new BasicHttpContext(), baseContext);
    }

    @Override
    public HttpContext createFunctionalUserContextForJts() throws IOException
    {
        return new DefaultedHttpContext(new BasicHttpContext(), baseContext);
    }
}
