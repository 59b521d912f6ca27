package com.ibm.team.repository.service;

import com.ibm.team.repository.common.transport.ITeamRestService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The base class for HTTP Resource Services.
 * Extend this class and implement the operations that the Service supports.
 * The default implementation is to return 501 for all operations.
 */

public abstract class TeamRawService extends AbstractService implements
        ITeamRestService {

    /*
     * @non-javadoc
     *
     * Dispatches the request to the perform_ method matching the HTTP method.
     * Any exception thrown while handling the request is returned as a 500 error.
     *
     */
    public final void service(String httpMethod,
            String uri,
            HttpServletRequest httpRequest,
            HttpServletResponse httpResponse) throws java.io.IOException {

        // A null method name throws here, outside the try, so it escapes instead of becoming a
        // 500. Uppercasing with Locale.ENGLISH lets "get" match "GET" and avoids locale rules such
        // as the Turkish dotted capital I, which would turn "link" into a string that misses
        // "LINK".
        httpMethod = httpMethod.toUpperCase(Locale.ENGLISH);
        Short methodId = (Short) httpMethods.get(httpMethod);
        short methodShort;

        if (methodId != null) {
            methodShort = methodId.shortValue();
        } else {
            // -1 matches no case label, so unknown names fall through to perform_other.
            methodShort = -1;
        }
        // Catches every Exception, checked or not, including IOException from a handler; Errors
        // still propagate.
        try {
            switch (methodShort) {
            case OPTIONS:
                perform_OPTIONS(uri, httpRequest, httpResponse);
                break;
            case GET:
                perform_GET(uri, httpRequest, httpResponse);
                break;
            case HEAD:
                perform_HEAD(uri, httpRequest, httpResponse);
                break;
            case POST:
                perform_POST(uri, httpRequest, httpResponse);
                break;
            case PUT:
                perform_PUT(uri, httpRequest, httpResponse);
                break;
            case PATCH:
                perform_PATCH(uri, httpRequest, httpResponse);
                break;
            case COPY:
                perform_COPY(uri, httpRequest, httpResponse);
                break;
            case MOVE:
                perform_MOVE(uri, httpRequest, httpResponse);
                break;
            case DELETE:
                perform_DELETE(uri, httpRequest, httpResponse);
                break;
            case LINK:
                perform_LINK(uri, httpRequest, httpResponse);
                break;
            case UNLINK:
                perform_UNLINK(uri, httpRequest, httpResponse);
                break;
            case TRACE:
                perform_TRACE(uri, httpRequest, httpResponse);
                break;
            // WRAPPED is not a standard HTTP method; it is matched by name like the others.
            case WRAPPED:
                /*
                 * Not a prescribed operation. A wrapped operation carries the
                 * actual operation in the request body, allowing a bulk
                 * payload instead of URL and header parameters.
                 */
                perform_WRAPPED(uri, httpRequest, httpResponse);
                break;
            // Any name not in httpMethods lands here, including standard names absent from the map
            // such as CONNECT.
            default:
                /*
                 * Support user-defined Methods
                 */
                perform_other(httpMethod, uri, httpRequest, httpResponse);
                break;
            }
        } catch (Exception e) {
            // If writing the 500 response itself fails, that IOException leaves service.
            http500return(httpRequest, httpResponse, e);
        }
    }

    /**
     * Implement the OPTIONS method
     *
     * @param uri
     *            is incoming path info of the request
     * @param httpRequest
     * @param httpResponse
     * @throws java.io.IOException
     */
    public void perform_OPTIONS(String uri,
            HttpServletRequest httpRequest,
            HttpServletResponse httpResponse)
            throws java.io.IOException {
        // Every perform_ method defaults to 501 Not Implemented; subclasses override only the
        // methods they support.
        http501return(httpRequest, httpResponse);
    }

    /**
     * Implement the GET method
     *
     * @param uri
     *            is incoming path info of the request
     * @param httpRequest
     * @param httpResponse
     * @throws java.io.IOException
     */
    public void perform_GET(String uri, HttpServletRequest httpRequest,
            HttpServletResponse httpResponse)
            throws java.io.IOException {
        http501return(httpRequest, httpResponse);
    }

    /**
     * Implement the HEAD method
     *
     * @param uri
     *            is incoming path info of the request
     * @param httpRequest
     * @param httpResponse
     * @throws java.io.IOException
     */
    public void perform_HEAD(String uri, HttpServletRequest httpRequest,
            HttpServletResponse httpResponse)
            throws java.io.IOException {
        // HEAD is not derived from GET; a subclass supporting GET must override this too, or HEAD
        // stays 501.
        http501return(httpRequest, httpResponse);
    }

    /**
     * Implement the POST method
     *
     * @param uri
     *            is incoming path info of the request
     * @param httpRequest
     * @param httpResponse
     * @throws java.io.IOException
     */
    public void perform_POST(String uri, HttpServletRequest httpRequest,
            HttpServletResponse httpResponse)
            throws java.io.IOException {
        http501return(httpRequest, httpResponse);
    }

    /**
     * Implement the PUT method
     *
     * @param uri
     *            is incoming path info of the request
     * @param httpRequest
     * @param httpResponse
     * @throws java.io.IOException
     */
    public void perform_PUT(String uri, HttpServletRequest httpRequest,
            HttpServletResponse httpResponse)
            throws java.io.IOException {
        http501return(httpRequest, httpResponse);
    }

    /**
     * Implement the PATCH method
     *
     * @param uri
     *            is incoming path info of the request
     * @param httpRequest
     * @param httpResponse
     * @throws java.io.IOException
     */
    public void perform_PATCH(String uri, HttpServletRequest httpRequest,
            HttpServletResponse httpResponse)
            throws java.io.IOException {
        http501return(httpRequest, httpResponse);
    }

    /**
     * Implement the COPY method
     *
     * @param uri
     *            is incoming path info of the request
     * @param httpRequest
     * @param httpResponse
     * @throws java.io.IOException
     */
    public void perform_COPY(String uri, HttpServletRequest httpRequest,
            HttpServletResponse httpResponse)
            throws java.io.IOException {
        http501return(httpRequest, httpResponse);
    }

    /**
     * Implement the MOVE method
     *
     * @param uri
     *            is incoming path info of the request
     * @param httpRequest
     * @param httpResponse
     * @throws java.io.IOException
     */
    public void perform_MOVE(String uri, HttpServletRequest httpRequest,
            HttpServletResponse httpResponse)
            throws java.io.IOException {
        http501return(httpRequest, httpResponse);
    }

    /**
     * Implement the DELETE method
     *
     * @param uri
     *            is incoming path info of the request
     * @param httpRequest
     * @param httpResponse
     * @throws java.io.IOException
     */
    public void perform_DELETE(String uri, HttpServletRequest httpRequest,
            HttpServletResponse httpResponse)
            throws java.io.IOException {
        http501return(httpRequest, httpResponse);
    }

    /**
     * Implement the LINK method
     *
     * @param uri
     *            is incoming path info of the request
     * @param httpRequest
     * @param httpResponse
     * @throws java.io.IOException
     */
    public void perform_LINK(String uri, HttpServletRequest httpRequest,
            HttpServletResponse httpResponse)
            throws java.io.IOException {
        http501return(httpRequest, httpResponse);
    }

    /**
     * Implement the UNLINK method
     *
     * @param uri
     *            is incoming path info of the request
     * @param httpRequest
     * @param httpResponse
     * @throws java.io.IOException
     */
    public void perform_UNLINK(String uri, HttpServletRequest httpRequest,
            HttpServletResponse httpResponse)
            throws java.io.IOException {
        http501return(httpRequest, httpResponse);
    }

    /**
     * Implement the TRACE method
     *
     * @param uri
     *            is incoming path info of the request
     * @param httpRequest
     * @param httpResponse
     * @throws java.io.IOException
     */
    public void perform_TRACE(String uri, HttpServletRequest httpRequest,
            HttpServletResponse httpResponse)
            throws java.io.IOException {
        http501return(httpRequest, httpResponse);
    }

    /**
     * Implement the bulk listed operation method in the Request Body. WRAPPED
     *
     * @param uri
     *            is incoming path info of the request
     * @param httpRequest
     * @param httpResponse
     * @throws java.io.IOException
     */
    public void perform_WRAPPED(String uri, HttpServletRequest httpRequest,
            HttpServletResponse httpResponse)
            throws java.io.IOException {
        // Default for wrapped requests; the operation carried in the body is not unpacked here.
        http501return(httpRequest, httpResponse);
    }

    /**
     * Implement user-defined web methods
     *
     * @param method
     *            is the name of the web method executed
     * @param uri
     *            is incoming path info of the request
     * @param httpRequest
     * @param httpResponse
     * @throws java.io.IOException
     */
    public void perform_other(String method, String uri,
            HttpServletRequest httpRequest,
            HttpServletResponse httpResponse)
            throws java.io.IOException {
        // method is not one of the recognized ones.
        http501return(httpRequest, httpResponse);
    }

    /**
     * Maps uppercase method names to the switch ids below. It is written only by the static
     * initializer and read afterwards. HashMap rounds the capacity 19 up to 32, giving a resize
     * threshold of 24, so the 13 entries never trigger a resize.
     */
    private static HashMap<String, Short> httpMethods = new HashMap<String, Short>(19);
    /**
     * Ids must stay distinct compile-time constants, since they serve as case labels, and each
     * must match its key in the static block.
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
    private static final short WRAPPED = 12;

    static {
        // Keys must be uppercase because service uppercases the method before lookup.
        httpMethods.put("OPTIONS", new Short(OPTIONS)); //$NON-NLS-1$
        httpMethods.put("GET", new Short(GET)); //$NON-NLS-1$
        httpMethods.put("HEAD", new Short(HEAD)); //$NON-NLS-1$
        httpMethods.put("POST", new Short(POST)); //$NON-NLS-1$
        httpMethods.put("PUT", new Short(PUT)); //$NON-NLS-1$
        httpMethods.put("PATCH", new Short(PATCH)); //$NON-NLS-1$
        httpMethods.put("COPY", new Short(COPY)); //$NON-NLS-1$
        httpMethods.put("MOVE", new Short(MOVE)); //$NON-NLS-1$
        httpMethods.put("DELETE", new Short(DELETE)); //$NON-NLS-1$
        httpMethods.put("LINK", new Short(LINK)); //$NON-NLS-1$
        httpMethods.put("UNLINK", new Short(UNLINK)); //$NON-NLS-1$
        httpMethods.put("TRACE", new Short(TRACE)); //$NON-NLS-1$
        httpMethods.put("WRAPPED", new Short(WRAPPED)); //$NON-NLS-1$
    }

    //Conveniences

    protected void http501return(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
            throws IOException {
        // Writes a 501 error to the response, tagged with this service's repository URL.
        ServerHttpUtil.serializeError(httpRequest, httpResponse, this.getRepositoryURL(), HttpServletResponse.SC_NOT_IMPLEMENTED, null);
        return;
    }

    private void http500return(HttpServletRequest httpRequest, HttpServletResponse httpResponse,
            Exception e) throws IOException {
        // Logged at info with the stack trace before the error is written, so the cause is kept
        // even if serialization fails.
        this.getLog().info("Unhandled Exception", e); //$NON-NLS-1$
        ServerHttpUtil.serializeError(httpRequest, httpResponse, this.getRepositoryURL(), e);
        return;
    }

    /**
     * Writes the error only while the response is uncommitted, since status and headers can no
     * longer change afterwards.
     */
    protected void serializeError(HttpServletRequest httpRequest, HttpServletResponse httpResponse, Exception cause)
            throws IOException {
        if (!httpResponse.isCommitted()) {
            ServerHttpUtil.serializeError(httpRequest, httpResponse, this.getRepositoryURL(), cause);
        }
    }
}
