/*
 * Dispatches an HTTP request to one overridable handler per method name and turns any failure into
 * a logged error response. The constructor fills a name-to-code map, handle looks up the incoming
 * method string in it and switches on the code, and names not in the map go to handleOther. Every
 * template handler throws HttpException(501) unless overridden, so a subclass answers only the
 * methods it overrides. Exceptions from handlers are caught in handle: an HttpException keeps its
 * own status code, any other Throwable becomes 500, and both go to logError and then sendError.
 */
package com.ibm.team.qp.server;

import com.ibm.team.qp.server.internal.Activator;
import com.ibm.team.qp.server.util.ResponseUtil;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utility class for implementing request handlers.
 * <p/>
 * Clients must implement one or more of the defined handleXXX methods.
 */
public class RequestHandler extends AbstractService implements IRequestHandler {

    /**
     * These codes are used only as switch labels in handle; each must stay distinct and match the
     * entry put for its method name in the constructor, or a method would reach the wrong handler.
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

    /**
     * The httpMethods field initializer runs before this body, so the map already exists when
     * these puts run. Keys are exact upper-case names and HashMap lookup is case-sensitive, so
     * "get" is not found and goes to handleOther.
     */
    public RequestHandler() {
        super();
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
        httpMethods.put("WRAPPED", WRAPPED); //$NON-NLS-1$
    }

    /**
     * Thirteen names are stored; with capacity 19 and the default 0.75 load factor the resize
     * threshold is above 13, so filling the map needs no rehash.
     */
    private HashMap<String, Short> httpMethods = new HashMap<String, Short> (19);

    @Override
    public void handle(String method, String extendedUri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws IOException {
        // A null result here means the method name is not one of the thirteen mapped ones.
        Short m = httpMethods.get(method);
        try {
            // unknown methods fall through to handleOther
            switch (m == null ? -1 : m) {
                case OPTIONS :
                    handleOptions(extendedUri, request, response, sessionContext);
                    break;
                case GET :
                    handleGet(extendedUri, request, response, sessionContext);
                    break;
                case HEAD :
                    handleHead(extendedUri, request, response, sessionContext);
                    break;
                case POST :
                    handlePost(extendedUri, request, response, sessionContext);
                    break;
                case PUT :
                    handlePut(extendedUri, request, response, sessionContext);
                    break;
                case PATCH :
                    handlePatch(extendedUri, request, response, sessionContext);
                    break;
                case COPY :
                    handleCopy(extendedUri, request, response, sessionContext);
                    break;
                case MOVE :
                    handleMove(extendedUri, request, response, sessionContext);
                    break;
                case DELETE :
                    handleDelete(extendedUri, request, response, sessionContext);
                    break;
                case LINK :
                    handleLink(extendedUri, request, response, sessionContext);
                    break;
                case UNLINK :
                    handleUnlink(extendedUri, request, response, sessionContext);
                    break;
                case TRACE :
                    handleTrace(extendedUri, request, response, sessionContext);
                    break;
                case WRAPPED :
                    handleWrapped(extendedUri, request, response, sessionContext);
                    break;
                default :
                {
                    // Only this handler also receives the method string, since it cannot tell the
                    // method from which handler was called.
                    handleOther(method, extendedUri, request, response, sessionContext);
                }
            }
        } catch (HttpException e) {
            // The exception's own code drives both steps, so throwing HttpException(404) sends 404
            // without logging, while codes of 500 or more are also logged.
            logError(request, e.getHttpErrorCode(), e);
            sendError(request, response, e, e.getHttpErrorCode());
        } catch (Throwable internalError) {
            // Any other failure, including an IOException or RuntimeException from a handler, is
            // reported as 500 and always logged.
            logError(request, 500, internalError);
            sendError(request, response, internalError, 500);
        }
    }

    //==============================================================
    //                  Template Handle Methods
    //==============================================================

    public void handleOptions(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        // Every template handler defaults to this 501 rejection, which handle turns into a logged
        // 501 response; subclasses override only the methods they support.
        throw new HttpException(501);
    }

    public void handleGet(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        throw new HttpException(501);
    }

    public void handleHead(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        throw new HttpException(501);
    }

    public void handlePost(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        throw new HttpException(501);
    }

    public void handlePut(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        throw new HttpException(501);
    }

    public void handlePatch(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        throw new HttpException(501);
    }

    public void handleCopy(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        throw new HttpException(501);
    }

    public void handleMove(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        throw new HttpException(501);
    }

    public void handleDelete(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        throw new HttpException(501);
    }

    public void handleLink(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        throw new HttpException(501);
    }

    public void handleUnlink(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        throw new HttpException(501);
    }

    public void handleTrace(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        throw new HttpException(501);
    }

    public void handleWrapped(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        throw new HttpException(501);
    }

    /**
     * Reached for any method name not in httpMethods, including null or a lower-case name; method
     * carries the original string.
     */
    public void handleOther(String method, String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        throw new HttpException(501);
    }

    /**
     * If ResponseUtil.sendError itself throws HttpException, it is logged and dropped so handle
     * still returns normally; an IOException from it still propagates out of handle.
     */
    private void sendError(HttpServletRequest request, HttpServletResponse response, Throwable exception, int httpErrorCode) throws IOException {
        try {
            ResponseUtil.sendError(request, response, exception, httpErrorCode);
        } catch (HttpException e) {
            logError(request, e.getHttpErrorCode(), e);
        }
    }

    private void logError(HttpServletRequest request, int statusCode, Throwable exception) {
        // Only server-side codes of 500 or more reach the bundle log; client errors such as 400 or
        // 404 are sent but not logged. The message binds the request path info and the exception's
        // localized message into the RequestHandler.ERROR_SERVING_REQUEST text.
        if (statusCode >= 500) {
            Activator.getDefault().log(NLS.bind(Messages.getString("RequestHandler.ERROR_SERVING_REQUEST"), request.getPathInfo(), new Object[] { exception.getLocalizedMessage() }), exception); //$NON-NLS-1$
        }
    }
}
