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
 * Base for raw HTTP services. service() sends each request method to its perform_* handler; every
 * default handler answers 501, and exceptions from handlers become 500.
 */
public abstract class TeamRawService extends AbstractService implements ITeamRestService {

    /**
     * Maps upper-case method names to the ids below. It is filled only by the static block and
     * only read afterwards. A capacity of 19 holds the 13 entries without a resize.
     */
    private static HashMap<String,Short> httpMethods = new HashMap<String,Short>(19);
    /**
     * The ids must stay distinct and match the case labels in service(). Being compile-time
     * constants is what lets them be used as case labels.
     */
    private static final short OPTIONS  =  0;
    private static final short GET      =  1;
    private static final short HEAD     =  2;
    private static final short POST     =  3;
    private static final short PUT      =  4;
    private static final short PATCH    =  5;
    private static final short COPY     =  6;
    private static final short MOVE     =  7;
    private static final short DELETE   =  8;
    private static final short LINK     =  9;
    private static final short UNLINK   = 10;
    private static final short TRACE    = 11;
    private static final short WRAPPED  = 12;

    static {
        httpMethods.put("OPTIONS", OPTIONS);
        httpMethods.put("GET"    , GET    );
        httpMethods.put("HEAD"   , HEAD   );
        httpMethods.put("POST"   , POST   );
        httpMethods.put("PUT"    , PUT    );
        httpMethods.put("PATCH"  , PATCH  );
        httpMethods.put("COPY"   , COPY   );
        httpMethods.put("MOVE"   , MOVE   );
        httpMethods.put("DELETE" , DELETE );
        httpMethods.put("LINK"   , LINK   );
        httpMethods.put("UNLINK" , UNLINK );
        httpMethods.put("TRACE"  , TRACE  );
        httpMethods.put("WRAPPED", WRAPPED);
    }
    
    public void service(String method, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Locale.ENGLISH keeps upper-casing the same under any default locale, so "get" always
        // becomes "GET". A null method throws here, before the try, so it never becomes a 500.
        method = method.toUpperCase(Locale.ENGLISH);

        Short methodId = httpMethods.get(method);
        // A name not in the map becomes -1, which matches no case and falls through to
        // perform_other.
        short methodShort = methodId != null ? methodId.shortValue() : -1;

        // Any Exception from a handler, including IOException, is turned into a 500 response.
        // Errors are not caught.
        try {
            switch (methodShort) {
              case OPTIONS :  perform_OPTIONS(uri, request, response); break;
              case GET     :  perform_GET     (uri, request, response); break;
              case HEAD    :  perform_HEAD    (uri, request, response); break;
              case POST    :  perform_POST    (uri, request, response); break;
              case PUT     :  perform_PUT     (uri, request, response); break;
              case PATCH   :  perform_PATCH   (uri, request, response); break;
              case COPY    :  perform_COPY    (uri, request, response); break;                    
              case MOVE    :  perform_MOVE    (uri, request, response); break;                    
              case DELETE  :  perform_DELETE  (uri, request, response); break;                    
              case LINK    :  perform_LINK    (uri, request, response); break;                    
              case UNLINK  :  perform_UNLINK  (uri, request, response); break;                    
              case TRACE   :  perform_TRACE   (uri, request, response); break;                    
              case WRAPPED :  perform_WRAPPED (uri, request, response); break;                    
              // The method passed on is already upper-cased.
              default      :  perform_other(method, uri, request, response);
            }
        }
        catch (Exception e) {
            // An IOException thrown while writing the 500 response propagates to the caller.
            http500return(request, response, e);
        }
    }

    
    /**
     *  Runs the OPTIONS HTTP method. Subclasses can override as needed.
     */
    public void perform_OPTIONS(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    /**
     *  Runs the GET HTTP method. Subclasses can override as needed.
     */
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    /**
     *  Runs the HEAD HTTP method. Subclasses can override as needed.
     */
    public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    /**
     *  Runs the POST HTTP method. Subclasses can override as needed.
     */
    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    /**
     *  Runs the PUT HTTP method. Subclasses can override as needed.
     */
    public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    /**
     *  Runs the PATCH HTTP method. Subclasses can override as needed.
     */
    public void perform_PATCH(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    /**
     *  Runs the COPY HTTP method. Subclasses can override as needed.
     */
    public void perform_COPY(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    /**
     *  Runs the MOVE HTTP method. Subclasses can override as needed.
     */
    public void perform_MOVE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    /**
     *  Runs the DELETE HTTP method. Subclasses can override as needed.
     */
    public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    /**
     *  Runs the LINK HTTP method. Subclasses can override as needed.
     */
    public void perform_LINK(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    /**
     *  Runs the UNLINK HTTP method. Subclasses can override as needed.
     */
    public void perform_UNLINK(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    /**
     *  Runs the TRACE HTTP method. Subclasses can override as needed.
     */
    public void perform_TRACE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    /**
     *  Runs the WRAPPED HTTP method. Subclasses can override as needed.
     */
    public void perform_WRAPPED(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }
    
    /**
     *  Runs any non-standard HTTP method. Subclasses can override as needed.
     */
    public void perform_other(String method, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    
    /**
     *  Returns an HTTP 501 (Not Implemented) code. If we are in development mode, the response body will
     *  be populated with an abbreviated "fake" error report. Otherwise, the standard HTTP error page will
     *  be returned.
     */
    protected void http501return(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // In development mode the 501 carries a serialized error body with no cause. Otherwise the
        // container's plain error is sent.
        if(isInDevelopmentMode()) {
            ServerHttpUtil.serializeError(request, response, HttpServletResponse.SC_NOT_IMPLEMENTED, null);
        } else {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_IMPLEMENTED);
        }
    }

    /**
     *  Logs the exception and returns an HTTP 500 error to the caller with the serialized exception.
     */
    protected void http500return(HttpServletRequest request, HttpServletResponse response, Exception e) throws IOException {
        // Unlike serializeError below, this does not check isCommitted before writing the error.
        getLog().warn("Unhandled Exception", e);
        ServerHttpUtil.serializeError(request,response,e);
    }

	/**
	 * Writes the error only while the response is uncommitted, since status and headers can no
	 * longer change afterwards.
	 */
	protected void serializeError(HttpServletRequest request, HttpServletResponse response, Exception cause) throws IOException {
		if(!response.isCommitted()) {
			ServerHttpUtil.serializeError(request,response, cause);
		}
	}

	/**
	 * Same as above, with an explicit status passed through.
	 */
	protected void serializeError(HttpServletRequest request, HttpServletResponse response, Exception cause, Integer status) throws IOException {
		if(!response.isCommitted()) {
			ServerHttpUtil.serializeError(request,response, cause, status);
		}
	}

    /**
     *  Returns true if the system is in development mode; false otherwise.
     */
    private boolean isInDevelopmentMode() {
        // A missing configuration service or a registry failure counts as not in development mode,
        // so the 501 falls back to the plain error.
        try {
            IBaseServerDescriptionService configuration = (IBaseServerDescriptionService)OsgiServicesManager.INSTANCE.getService( IBaseServerDescriptionService.class, null );
            if(null == configuration) return false;
            return configuration.getIsInDevelopmentMode();
        }
        catch (TeamServiceRegistryException e) {
            return false;
        }
    }
}
