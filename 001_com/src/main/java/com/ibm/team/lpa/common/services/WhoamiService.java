/*
 * Declares a GET handler, a subclass of AbstractLpaRestHandler, that also overrides init, which
 * takes HTTP parameters and a context. It holds a JfsUserClient and four string keys named userId,
 * mbox, name and uri. The constructor, init and doGet each throw java.lang.Error on entry, so
 * neither initialisation nor a GET request completes.
 */
package com.ibm.team.lpa.common.services;

import com.ibm.team.lpa.common.jfs.clients.JfsUserClient;
import com.ibm.team.lpa.common.util.ILog;

import java.io.IOException;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;
import unnamed.HttpRequest;
import unnamed.HttpResponse;

public class WhoamiService extends AbstractLpaRestHandler
{
    /**
     * Static, so one logger is shared across all instances; it is not final.
     */
    private static ILog logger;
    /**
     * Per-instance, unlike the static logger, so each handler object holds its own client.
     */
    private JfsUserClient jfsUserClient;
    
    /**
     * Private compile-time constants, so these four key strings are fixed in this class and can be
     * changed only here.
     */
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_MBOX   = "mbox";
    private static final String KEY_NAME = "name";
    private static final String KEY_URI = "uri";
    
    public WhoamiService() 
    {
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe hierarchy of the type WhoamiService is inconsistent\n\tThe method init(HttpParams, HttpContext) of type WhoamiService must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe method addRequestInterceptor(ContentNegotiationRequestInterceptor) is undefined for the type ServiceContextBean\n\tThe method doGet(HttpRequest, HttpResponse, HttpContext) of type WhoamiService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tJSONEntity cannot be resolved\n");
    }

    /**
     * The parameters are final, and the method declares no checked exceptions. Only unchecked
     * throwables, such as the Error in its body, can leave it.
     */
    @Override
    public void init(final HttpParams params, final HttpContext context)
    {
        throw new Error("Unresolved compilation problems: \n\tThe method init(HttpParams, HttpContext) of type WhoamiService must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe method addRequestInterceptor(ContentNegotiationRequestInterceptor) is undefined for the type ServiceContextBean\n");
    }

    /**
     * Handles the Whoami service GET request.
     *
     * @param request The HTTP request.
     * @param response The HTTP response.
     * @param context The context of the HTTP request.
     * @throws HttpException
     * @throws IOException
     */
    @Override
    public void doGet(final HttpRequest request, HttpResponse response, HttpContext context)
        throws HttpException, IOException
    {
        // The javadoc lists HttpException and IOException. The Error thrown here is unchecked and
        // is neither of them, so callers catching only those two types do not intercept it.
        throw new Error("Unresolved compilation problems: \n\tThe method doGet(HttpRequest, HttpResponse, HttpContext) of type WhoamiService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tJSONEntity cannot be resolved\n");
    }
}
