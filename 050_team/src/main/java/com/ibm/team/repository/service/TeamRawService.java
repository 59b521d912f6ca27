package com.ibm.team.repository.service;

import com.ibm.team.repository.common.transport.ITeamRestService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * OLD LEGACY Interface for dispatching raw http request to back end code.
 */
public abstract class TeamRawService extends AbstractService implements ITeamRestService
{

    /**
     * Maps an upper-cased method name to its switch ID. It is filled once in the static block and
     * only read after that. An initial capacity of 19 holds the 13 entries without a resize at the
     * default load factor.
     */
    private static HashMap<String, Short> httpMethods = new HashMap<String, Short>(19);
    
    /**
     * These IDs are the switch case labels, so each must be unique. -1 is reserved for a name that
     * is not in the map.
     */
    private static final short OPTIONS = 0;
    private static final short GET = 1;
    private static final short HEAD = 2;
    private static final short POST = 3;
    private static final short PUT = 4;
    private static final short PATCH = 5;
    private static final short COPY = 6;
    private static final short MOVE = 7;
    private static final short DELETE = 8;
    private static final short LINK = 9;
    private static final short UNLINK = 10;
    private static final short TRACE = 11;
    /**
     * WRAPPED is not a standard HTTP method. It is a dispatch name used only inside this mapping.
     */
    private static final short WRAPPED = 12;
    
    static {
        httpMethods.put("OPTIONS", OPTIONS); //$NON-NLS-1$
        httpMethods.put("GET", GET); //$NON-NLS-1$
        httpMethods.put("HEAD", HEAD); //$NON-NLS-1$
        httpMethods.put("POST", POST); //$NON-NLS-1$
        httpMethods.put("PUT", PUT); //$NON-NLS-1$
        httpMethods.put("PATCH", PATCH); //$NON-NLS-1$
        httpMethods.put("COPY", COPY); //$NON-NLS-1$
        httpMethods.put("MOVE", MOVE); //$NON-NLS-1$
        httpMethods.put("DELETE", DELETE); //$NON-NLS-1$
        httpMethods.put("LINK", LINK); //$NON-NLS-1$
        httpMethods.put("UNLINK", UNLINK); //$NON-NLS-1$
        httpMethods.put("TRACE", TRACE); //$NON-NLS-1$
        // Requests for wrapped services are dispatched to perform_WRAPPED
        httpMethods.put("WRAPPED", WRAPPED); //$NON-NLS-1$
    }

    @Override
    public void service(String method, String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException
    {
        // Locale.ENGLISH keeps the case mapping independent of the default locale. Under a Turkish
        // locale, for example, "options" would not upper-case to "OPTIONS". Lower-case method
        // names are therefore accepted. method must be non-null, and this line is outside the try,
        // so a null is not turned into a 500.
        method = method.toUpperCase(Locale.ENGLISH);
        Short methodId = httpMethods.get(method);
        // An unknown name maps to -1, which no case matches, so it falls to perform_other.
        short methodShort = methodId != null ? methodId.shortValue() : -1;
        try
        {
            // Every perform_* default answers 501. Subclasses override only the methods they
            // support.
            switch (methodShort)
            {
                case  OPTIONS:
                {
                    perform_OPTIONS(uri, request, response);
                    break;
                }
                case  GET:
                {
                    perform_GET(uri, request, response);
                    break;
                }
                case  HEAD:
                {
                    perform_HEAD(uri, request, response);
                    break;
                }
                case  POST:
                {
                    perform_POST(uri, request, response);
                    break;
                }
                case PUT:
                {
                    perform_PUT(uri, request, response);
                    break;
                }
                case PATCH:
                {
                    perform_PATCH(uri, request, response);
                    break;
                }
                case COPY:
                {
                    perform_COPY(uri, request, response);
                    break;
                }
                case MOVE:
                {
                    perform_MOVE(uri, request, response);
                    break;
                }
                case DELETE:
                {
                    perform_DELETE(uri, request, response);
                    break;
                }
                case LINK:
                {
                    perform_LINK(uri, request, response);
                    break;
                }
                case UNLINK:
                {
                    perform_UNLINK(uri, request, response);
                    break;
                }
                case TRACE:
                {
                    perform_TRACE(uri, request, response);
                    break;
                }    
                case WRAPPED:
                {
                    perform_WRAPPED(uri, request, response);
                    break;
                }        
                default:
                {
                    // Receives the upper-cased name, not the raw value the caller passed in.
                    perform_other(method, uri, request, response);
                    break;
                }
            }
        } catch (Exception e)
        {
            // Any exception from a handler, including IOException, becomes a logged 500. An
            // IOException thrown while writing that 500 still leaves service.
            http500return(request, response, e);
        }
    }

    /**
     * Perform a OPTIONS method for a given URI.
     * 
     * @param uri
     *            The URI to perform the method against
     * @param request
     *            The HTTP Servlet Request.
     * @param response
     *            The HTTP Servlet Response.
     * 
     * @throws IOException
     */
    public void perform_OPTIONS(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException
    {
        // 501 until a subclass overrides it. All the perform_* defaults below behave the same way.
        http501return(request, response);
    }

    /**
     * Perform a GET method for a given URI.
     * 
     * @param uri
     *            The URI to perform the method against
     * @param request
     *            The HTTP Servlet Request.
     * @param response
     *            The HTTP Servlet Response.
     * 
     * @throws IOException
     */
    public void perform_GET(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException
    {
        http501return(request, response);
    }

    /**
     * Perform a HEAD method for a given URI.
     * 
     * @param uri
     *            The URI to perform the method against
     * @param request
     *            The HTTP Servlet Request.
     * @param response
     *            The HTTP Servlet Response.
     * 
     * @throws IOException
     */
    public void perform_HEAD(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException
    {
        http501return(request, response);
    }

    /**
     * Perform a POST method for a given URI.
     * 
     * @param uri
     *            The URI to perform the method against
     * @param request
     *            The HTTP Servlet Request.
     * @param response
     *            The HTTP Servlet Response.
     * 
     * @throws IOException
     */
    public void perform_POST(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException
    {
        http501return(request, response);
    }

    /**
     * Perform a PUT method for a given URI.
     * 
     * @param uri
     *            The URI to perform the method against
     * @param request
     *            The HTTP Servlet Request.
     * @param response
     *            The HTTP Servlet Response.
     * 
     * @throws IOException
     */
    public void perform_PUT(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException
    {
        http501return(request, response);
    }

    /**
     * Perform a PATCH method for a given URI.
     * 
     * @param uri
     *            The URI to perform the method against
     * @param request
     *            The HTTP Servlet Request.
     * @param response
     *            The HTTP Servlet Response.
     * 
     * @throws IOException
     */
    public void perform_PATCH(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException
    {
        http501return(request, response);
    }
    
    /**
     * Perform a COPY method for a given URI.
     * 
     * @param uri
     *            The URI to perform the method against
     * @param request
     *            The HTTP Servlet Request.
     * @param response
     *            The HTTP Servlet Response.
     * 
     * @throws IOException
     */
    public void perform_COPY(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException
    {
        http501return(request, response);
    }
    
    /**
     * Perform a MOVE method for a given URI.
     * 
     * @param uri
     *            The URI to perform the method against
     * @param request
     *            The HTTP Servlet Request.
     * @param response
     *            The HTTP Servlet Response.
     * 
     * @throws IOException
     */
    public void perform_MOVE(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException
    {
        http501return(request, response);
    }
    
    /**
     * Perform a DELETE method for a given URI.
     * 
     * @param uri
     *            The URI to perform the method against
     * @param request
     *            The HTTP Servlet Request.
     * @param response
     *            The HTTP Servlet Response.
     * 
     * @throws IOException
     */
    public void perform_DELETE(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException
    {
        http501return(request, response);
    }
    
    /**
     * Perform a LINK method for a given URI.
     * 
     * @param uri
     *            The URI to perform the method against
     * @param request
     *            The HTTP Servlet Request.
     * @param response
     *            The HTTP Servlet Response.
     * 
     * @throws IOException
     */
    public void perform_LINK(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException
    {
        http501return(request, response);
    }
    
    /**
     * Perform a UNLINK method for a given URI.
     * 
     * @param uri
     *            The URI to perform the method against
     * @param request
     *            The HTTP Servlet Request.
     * @param response
     *            The HTTP Servlet Response.
     * 
     * @throws IOException
     */
    public void perform_UNLINK(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException
    {
        http501return(request, response);
    }
    
    /**
     * Perform a TRACE method for a given URI.
     * 
     * @param uri
     *            The URI to perform the method against
     * @param request
     *            The HTTP Servlet Request.
     * @param response
     *            The HTTP Servlet Response.
     * 
     * @throws IOException
     */
    public void perform_TRACE(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException
    {
        http501return(request, response);
    }
    
    /**
     * Handles a request made with the WRAPPED method for a given URI.
     * 
     * @param uri
     *            The URI to perform the method against
     * @param request
     *            The HTTP Servlet Request.
     * @param response
     *            The HTTP Servlet Response.
     * 
     * @throws IOException
     */
    public void perform_WRAPPED(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException
    {
        // Reached only for the non-standard WRAPPED name registered in the static block.
        http501return(request, response);
    }

    /**
     * Perform an unhandled HTTP method for a given URI.
     * 
     * @param method
     *            The method being performed against the URI
     * @param uri
     *            The URI to perform the method against
     * @param request
     *            The HTTP Servlet Request.
     * @param response
     *            The HTTP Servlet Response.
     * 
     * @throws IOException
     */
    public void perform_other(String method, String uri,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException
    {
        // The fallback for any name missing from httpMethods.
        http501return(request, response);
    }

    /**
     * Return a 501 error to the client.
     * 
     * @param request
     *            - the calling {@link HttpServletRequest}
     * @param response
     *            - the {@link HttpServletResponse} to modify
     * @throws IOException
     */
    protected void http501return(HttpServletRequest request,
            HttpServletResponse response) throws IOException
    {
        // Development mode sends a serialized error body with status 501. Otherwise only the bare
        // status is sent.
        if (isInDevelopmentMode())
        {
            ServerHttpUtil.serializeError(request, response, 501, null);
        } else
        {
            ServerHttpUtil.sendError(response, 501);
        }
    }

    /**
     * Return a 500 error to the client.
     * 
     * @param request
     *            - the calling {@link HttpServletRequest}
     * @param response
     *            - the {@link HttpServletResponse} to modify
     * @throws IOException
     */
    protected void http500return(HttpServletRequest request,
            HttpServletResponse response, Exception e) throws IOException
    {
        // Logged at warn level before serializing. Unlike serializeError below, this does not
        // check whether the response is already committed.
        getLog().warn("Unhandled Exception", e); //$NON-NLS-1$
        ServerHttpUtil.serializeError(request, response, e);
    }

    /**
     * Return a 403 error to the client.
     * 
     * @param request
     *            - the calling {@link HttpServletRequest}
     * @param response
     *            - the {@link HttpServletResponse} to modify
     * @throws IOException
     */
    protected void http403return(HttpServletRequest request,
            HttpServletResponse response, Exception e) throws IOException
    {
        // No status code is passed. The status written is whatever ServerHttpUtil.serializeError
        // sets for the given exception.
        getLog().warn("Unauthorized handled Exception", e); //$NON-NLS-1$
        ServerHttpUtil.serializeError(request, response, e);
    }
    

    /**
     * Serializes an error into the response. If the response is not
     * committed, the specified exception will be serialized into the supplied
     * response. If the response is committed this method does nothing.
     * 
     * @param httpRequest
     *            the calling request
     * @param httpResponse
     *            the response to serialize to
     * @param error 
     *            The exception to serialize      
     * @throws IOException
     */
    protected void serializeError(HttpServletRequest httpRequest, HttpServletResponse httpResponse, Exception error) 
        throws IOException
    {
        // Once committed, the status and headers have already gone to the client. The error is
        // then dropped without writing or logging anything.
        if (!httpResponse.isCommitted())
        {
             ServerHttpUtil.serializeError(httpRequest, httpResponse, error);
        }
    }

    /**
     * Serializes an error into the response. If the response is not committed, the specified exception
     * will be serialized into the supplied response with the specified status. If the response is
     * committed this method does nothing.
     * 
     * @param httpRequest
     *            the calling request
     * @param httpResponse
     *            the response to serialize to
     * @param error
     *            The exception to serialize to the response
     * @param statusCode
     *            The status code to set to the response
     * @throws IOException
     */
    protected void serializeError(
            HttpServletRequest httpRequest,
            HttpServletResponse httpResponse,
            Exception error, Integer statusCode) throws IOException
    {
        // The same committed-response rule as above. statusCode is passed through unchanged.
        if (!httpResponse.isCommitted())
        {
            ServerHttpUtil.serializeError(httpRequest, httpResponse, error, statusCode);
        }
    }
    
    /**
     * Returns true if the server is in development mode, or false if it isn't.
     */
    private boolean isInDevelopmentMode()
    {
        try
        {
            // The service is looked up on every call, with no caching.
            IBaseServerDescriptionService serverDescription = OsgiServicesManager.INSTANCE.getService(
                    IBaseServerDescriptionService.class, null);
            // A missing service counts as production mode, so the caller sends the bare status.
            if (serverDescription == null)
            {
                return false;
            }
            return serverDescription.getIsInDevelopmentMode();
        } catch (TeamServiceRegistryException e)
        {
            // A registry failure also counts as production mode rather than propagating.
            return false;
        }
    }
    
}
