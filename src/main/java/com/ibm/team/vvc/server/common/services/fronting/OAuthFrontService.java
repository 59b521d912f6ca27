/*
 * Screens incoming REST requests and dispatches the ones it accepts to handler methods that
 * subclasses supply. service runs first as a front filter. It lets the rootservices GET through,
 * answers 503 while the application is not ready, rewrites the request host to the configured
 * application host, and looks for an OAuth token in several places. It returns false to let the
 * request continue and true once the response is already complete. The do* entry points then run a
 * CSRF check for DELETE, POST and PUT and call appService. appService checks the request path
 * against the tree built by registerAppService, calls the matching abstract handler, turns
 * failures into error responses and clears per-request state, so subclasses must register their
 * paths before requests arrive.
 */
package com.ibm.team.vvc.server.common.services.fronting;

import com.ibm.team.jfs.app.RestService;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpConstants.HttpMethod;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.repository.common.CSRFException;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.permission.SecurityHelper;
import com.ibm.team.vvc.server.common.metrics.JfsMetrics;
import com.ibm.team.vvc.server.common.metrics.SessionMetrics;
import com.ibm.team.vvc.server.common.services.ConfigService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.ServiceRegistrar;
import com.ibm.team.vvc.server.common.services.internal.RequestContextFactory;
import com.ibm.team.vvc.server.common.services.internal.ServiceProviderImpl;
import com.ibm.team.vvc.server.common.services.jfs.internal.DiagnosticLogger;
import com.ibm.team.vvc.server.common.util.CorrelationHeaderUtils;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.common.util.ServerLog;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.EntityEnclosingRequestWrapper;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.HttpContext;

/**
 * Abstract base for fronted services: a subclass implements the eight app* handlers and calls
 * registerAppService for each path and method it serves.
 */
@SuppressWarnings("nls")
public abstract class OAuthFrontService extends RestService {

    /**
     * Class implementing the common handling of an application service request. It is based on a
     * servlet dispatch model. Provides methods for servicing each of the HTTP methods, checking for
     * and reporting errors and exception handling.
     */

    protected static final String EXCEPTION_NO_REST_SERVICE_HANDLER = "There is no REST service handler registered for the path "; //$NON-NLS-1$

    /**
     * Shared logger; trace level also turns on per-request timing in appService.
     */
    public final static ServerLog LOG = ServerLog.getLog(OAuthFrontService.class);

    /**
     * Application host, resolved from configuration on the first service call that gets past the
     * readiness check and reused for every later request on this instance.
     */
    private HttpHost host = null;

    /**
     * Root of the registered-path tree; it starts empty, so isRegisteredOperation rejects every
     * path until registerAppService adds one.
     */
    private final MapNode serviceMap;
    /**
     * Per-request property maps keyed by the request object; every access synchronizes on this
     * map, and cleanUp removes a request's entry when dispatch ends.
     */
    private final Map<HttpRequest, Map<String, Object>> requestLocalObjects = new HashMap<HttpRequest, Map<String, Object>>();

    public OAuthFrontService() {
        serviceMap = new MapNode();
    }

    @Override
    public final boolean service(String methodName, HttpRequest request, HttpResponse response) throws IOException {

        if (LOG.isTraceEnabled()) {
            LOG.trace(methodName + " " + request.getRequestLine().getUri());
        }

        // Runs before any branch, so the early returns below are covered as well.
        CorrelationHeaderUtils.get().syncRequestResponseHeaders(request, response);
        ServerRuntimeException x = null;

        ConfigService config = null;
        try {

            // The rootservices GET is handed on before configuration is read, so it is served even
            // while the application is not yet ready.
            if ("GET".equalsIgnoreCase(methodName) && "rootservices".equals(HttpUtils.getApplicationRelativeRequestPath(request))) { //$NON-NLS-1$ //$NON-NLS-2$
                return false;
            }
            config = ((ConfigService) RequestContextFactory.getSystemContext().getConfigService());

            // A missing or not-ready configuration ends the request here with 503; returning true
            // marks the response as complete, and the gzip header at the end is not set on this
            // path.
            if (config == null || (!config.isAppInstalledAndReady())) {
                response.setStatusCode(503);
                return true;
            }

            // Determine the host info for these requests
            if (host == null) {
                host = HttpUtils.getAppHost(config);
            }

            //            Replace the host
            HttpHost hostInfo = (HttpHost) request.getParams().getParameter("com.ibm.team.jfs.request.host.info");
            if (!host.equals(hostInfo)) {
                String uri = request.getRequestLine().getUri();
                uri = uri.replaceFirst(hostInfo.toURI(), host.toURI());
                // Requests with a body are wrapped so that the entity is carried over. Reassigning
                // request means the OAuth lookup and the CSRF cookie below see the rewritten
                // request.
                if (request instanceof HttpEntityEnclosingRequest) {
                    //PUT, POST, DELETE
                    HttpEntityEnclosingRequest enclReq = (HttpEntityEnclosingRequest) request;
                    EntityEnclosingRequestWrapper enclWrapper = new EntityEnclosingRequestWrapper(enclReq);
                    enclWrapper.setEntity(enclReq.getEntity());
                    request = enclWrapper;
                } else {
                    //GET, HEAD, TRACE
                    request = new RequestWrapper(request);
                }
                ((RequestWrapper) request).setURI(URI.create(uri));
                ((RequestWrapper) request).resetHeaders();//Must ensure Host header properly set
            }
            // Subclass hook, called on every request that gets past the readiness check, after the
            // host rewrite; the default does nothing.
            this.initialize(config);

            // The thread's context receives the consumer properties and any token found below, for
            // later calls on the same thread.
            HttpContext oAuthContext = ThreadContext.get();

            // Set OAuth consumer key and secret key
            OAuthContextUtil.setOAuthConsumerProperties(oAuthContext, config.getOAuthConsumerProperties());

            // Get OAuth token
            OAuthAccessToken oAuthToken = OAuthHelper.getAccessTokenFromRequest(request);
            // Tokens are tried in order: first from the request, then from the Authorization
            // header checked against the auth URL, then from a principal. An IOException or other
            // failure from the last two is swallowed and leaves the token null, so the next source
            // is tried.
            if (oAuthToken == null && OAuthHelper.hasAuthorizationHeader(request)) {
                try {
                    oAuthToken = OAuthHelper.getAccessTokenFromAuthorizationHeader(request, null, config.getCheckAuthUrl());
                } catch (IOException e) {
                    // We have no token
                }
            }
            if (oAuthToken == null) {
                try {
                    OAuthHelper.OAuthPrincipal principal = OAuthHelper
                            .getPrincipalFromRequest(request, null, config.getCheckAuthUrl(), config.getOAuthConsumerProperties().consumerKey);
                    oAuthToken = new OAuthAccessToken(principal.getAccessToken(), principal.getTokenSecret());
                } catch (Exception e) {
                    // No principal available to give us an access token
                }
            }

            // With a token found, the token is stored, the CSRF cookie is issued once per session,
            // and the request is passed on.
            if (oAuthToken != null) {
                OAuthContextUtil.setOAuthAccessToken(oAuthContext, oAuthToken);

                // Retrieve the session from the original request and set the CSRF cookie
                // header in the response.
                OAuthFrontService.getSessionAndSetHeader(request, response);

                return false; // ok, proceed on OK token
            }

            // didn't pass OAuth Checks, so attempt to get a login for this request
            HttpUtils.authorizeUser(request, response, config);
        } catch (Error e) {
            // An Error, a RuntimeException or an HttpException is turned into a
            // ServerRuntimeException and reported in the response instead of propagating;
            // IOException is not caught here and leaves the method.
            x = new ServerRuntimeException(e);
        } catch (ServerRuntimeException e) {
            x = e;
        } catch (RuntimeException e) {
            x = new ServerRuntimeException(e);
        } catch (HttpException e) {
            x = new ServerRuntimeException(e);
        }
        if (x != null) {
            // HEAD responses must not carry a body, so the error entity is suppressed for HEAD.
            boolean allowEntity = !"HEAD".equalsIgnoreCase(methodName);
            boolean logException = false;
            RequestContext context = RequestContextFactory.createRequestContext(request, response, getServiceRegistrar());
            x.constructErrorResponse(context, allowEntity, HttpUtils.getStringForRequest(request), HttpUtils.isOslcRequest(request), logException);
        }

        // Subclasses that turn off gzip through enableGzip get the marker header on each response
        // that reaches this point.
        if (!enableGzip()) {
            response.setHeader("X-Jfs-AppContainerServlet-DisableGzip", "true");
        }

        return true;
    }

    /**
     * Reads the servlet request from the request parameters and adds a cookie named CSRF_COOKIE
     * whose value is the session ID. With a context path of /app and a session ID of S1 over
     * https, the header value is "vvc-csrf-prevent=S1; Path=/app; secure".
     */
    private static void getSessionAndSetHeader(HttpRequest request, HttpResponse response) {
        // Ensure that the cookie with the HttpSession ID is set if necessary in the response.
        HttpServletRequest httpServletRequest = (HttpServletRequest) request.getParams().getParameter("com.ibm.team.jfs.servlet.request");

        HttpSession session = httpServletRequest.getSession();
        if (session != null) {
            // ensure we only do this once for a given session
            Boolean csrfInitialized = (Boolean) session.getAttribute(VVC_CSRF_INITIALIZED);
            // A missing flag or any value other than TRUE counts as not yet initialized.
            if (csrfInitialized == null || !csrfInitialized.equals(Boolean.TRUE)) {
                session = httpServletRequest.getSession();
                String contextPath = (String) request.getParams().getParameter("com.ibm.team.jfs.request.context.path");
                // add the custom cookie carrying the session id into the set-cookie header.
                String cookie = String.format("%s=%s; Path=%s", CSRF_COOKIE, session.getId(), contextPath); //$NON-NLS-1$
                // if we're using SSL, add secure flag to cookie
                if (request.getRequestLine().getUri().startsWith("https")) { //$NON-NLS-1$
                    cookie = cookie.concat("; secure"); //$NON-NLS-1$
                }
                LOG.trace(String.format("Set cookie header to add to response for cookie %s with path %s", CSRF_COOKIE, contextPath)); //$NON-NLS-1$
                response.addHeader("set-cookie", cookie);
                LOG.trace(String.format("Set cookie header added to response for cookie %s", CSRF_COOKIE)); //$NON-NLS-1$
                // Setting the flag after the header is added keeps later requests in the same
                // session from sending the cookie again.
                session.setAttribute(VVC_CSRF_INITIALIZED, Boolean.TRUE);
            }
        }
    }

    // Checks CSRF protection for the request, letting verified internal REST calls through.
    public static void preventCSRF(HttpRequest request) {
        TeamServiceContext context = TeamServiceContext.duplicateContext();
        HttpServletRequest httpServletRequest = (HttpServletRequest) request.getParams().getParameter("com.ibm.team.jfs.servlet.request");
        context.setHttpServletRequest(httpServletRequest);
        TeamServiceContext cur = TeamServiceContext.setCurrent(context);
        try {

            SecurityHelper.preventCSRF();

        } catch (CSRFException e) {

            try {
                checkForInternalRestCall(request);
                LOG.debug("Allowing request to proceed. Lacked CSRF prevention header but was a verified internal REST call.");
            } catch (ServerRuntimeException se) {
                throw new ServerRuntimeException(e);
            }

        } finally {
            TeamServiceContext.setCurrent(cur);
        }
    }

    /**
     * Accepts a request as internal when the internal header is present with any value, or when
     * there is no Referer header and the User-Agent equals the client string checked below or
     * contains the substring checked below. Anything else, including a request that sends a
     * Referer along with a matching User-Agent, gets a 403 with INTERNAL_CALL_VIOLATION.
     */
    public static final void checkForInternalRestCall(HttpRequest request) {

        if (request.getFirstHeader(X_IBM_RMPS_INTERNAL) != null) {
            return;
        }

        Header referrerHeader = request.getFirstHeader("Referer");
        if (referrerHeader == null) {
            // Allow Jazz Http client requests through.
            Header userAgent = request.getFirstHeader("User-Agent");

            if (userAgent != null) {
                if ("JazzHttpClient".equals(userAgent.getValue())) {
                    return;
                }
                if (userAgent.getValue().contains("Jakarta")) {
                    return;
                }
            }
        }

        // Not a verified internal call, reject it.
        throw new ServerRuntimeException(403, ServerRuntimeException.ServerErrorCodes.INTERNAL_CALL_VIOLATION,
                "The request " + request.getRequestLine().getUri() + " is product internal"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Subclass hook; returning false makes service and appService add the header that disables
     * gzip for the response.
     */
    protected boolean enableGzip() {
        return true;
    }

    /**
     * Registrar used to build every RequestContext in this class; subclasses may supply another.
     */
    protected ServiceRegistrar getServiceRegistrar() {
        return ServiceProviderImpl.getInstance();
    }

    /**
     * Subclass hook called from service with the ready configuration; the default does nothing.
     */
    protected void initialize(ConfigService configService) {

    }

    /**
     * Dispatches a request to the appropriate target method. Provides exception handling for the
     * <code>ServerRuntimeException</code> thrown by the target method. A <code>ServerRuntimeException</code> will be
     * thrown if the target method generates a failure status
     */
    private void appService(HttpMethod method, HttpRequest request, HttpResponse response) throws IOException {

        // log a trace message if LOG is trace enabled
        long start = 0;
        // start stays 0 when trace is off; the elapsed time is only logged under the same trace
        // check.
        if (LOG.isTraceEnabled()) {
            start = System.currentTimeMillis();
        }
        RequestContext requestContext = RequestContextFactory.createRequestContext(request, response, getServiceRegistrar());

        // A ClientThreadId header turns on diagnostics for this request: the metrics are locked
        // and reset here, and the log is flushed under the header's value after dispatch.
        Header clientThreadIdHeader = request.getFirstHeader("ClientThreadId");
        if (clientThreadIdHeader != null) {
            JfsMetrics.instance.lock();
            JfsMetrics.instance.reset();
            DiagnosticLogger.log("handling request");
        }
        try {
            Throwable x = null;
            try {
                // The registration check runs before any handler, so an unregistered path (403) or
                // a method not allowed for it (405) is reported through the catch blocks below.
                isRegisteredOperation(request);
                switch (method) {
                    case OPTIONS:
                        appOptions(requestContext);
                        break;
                    case GET:
                        appGet(requestContext);
                        break;
                    case HEAD:
                        appHead(requestContext);
                        break;
                    case POST:
                        appPost(requestContext);
                        break;
                    case PUT:
                        appPut(requestContext);
                        break;
                    case DELETE:
                        appDelete(requestContext);
                        break;
                    case TRACE:
                        appTrace(requestContext);
                        break;
                    case CONNECT:
                        appConnect(requestContext);
                        break;
                }

                // A handler that sets a status of 400 or more without throwing is turned into an
                // error, so every failure goes through the same error-response path.
                if (response.getStatusLine().getStatusCode() >= 400) {
                    throw new ServerRuntimeException("Application service should use ServerRuntimeException to report >= 400 problems: " + request.getRequestLine().toString());
                }

            } catch (ServerRuntimeException e) {
                Throwable cause = e.getRuntimeCause();
                // An invalid or expired OAuth token restarts the login flow instead of producing
                // an error response, and the status is not reset in this case.
                if (cause instanceof OAuthInvalidOrExpiredTokenException) {
                    HttpUtils.authorizeUser(request, response, RequestContextFactory.getSystemContext().getConfigService());
                } else {
                    // Incorporate (i.e. reset status) and report
                    response.setStatusCode(e.getStatusCode());
                    x = e;
                }
            } catch (Exception e) {
                x = e;
            } catch (Error e) {
                x = e;
            }
            if (x != null) {
                // Exceptions and Errors other than ServerRuntimeException are wrapped so that one
                // error-response builder handles them all.
                if (!(x instanceof ServerRuntimeException)) {
                	x = new ServerRuntimeException(x);
                }
                boolean allowEntity = !HttpConstants.HttpMethod.HEAD.equals(method);
                boolean logException = false;
                boolean isOslc = HttpUtils.isOslcRequest(request);
                ((ServerRuntimeException) x).constructErrorResponse(requestContext, allowEntity, HttpUtils.getStringForRequest(request), isOslc, logException);
            }
        } finally {
            // In finally, so request-local state is cleared even if building the error response
            // throws.
            cleanUp(request);
            if (LOG.isTraceEnabled()) {
                long diff = System.currentTimeMillis() - start;
                LOG.trace(method.toString() + " " + request.getRequestLine().getUri() + " COMPLETED " + diff + " ms");
            }
        }

        if (!enableGzip()) {
            response.setHeader("X-Jfs-AppContainerServlet-DisableGzip", "true");
        }
        if (clientThreadIdHeader != null) {
            DiagnosticLogger.flush(clientThreadIdHeader.getValue());
        }
        // Session metrics are recorded for each request that reaches this point, whether it
        // succeeded or failed.
        SessionMetrics.instance.addInfo(requestContext.getSessionMetricsInfo());

    }

    /**
     * After this runs, the path info parameter is gone and getRequestLocalObject returns null for
     * this request.
     */
    protected void cleanUp(HttpRequest request) {
        // remove the path info parameter set for this request
        request.getParams().removeParameter("com.ibm.team.jfs.request.path.info");
        // Very important to clear out the request/thread local hashmap
        synchronized (requestLocalObjects) {
            requestLocalObjects.remove(request);
        }
    }

    /**
     * Returns null both when the request has no map yet and when the name was never set.
     */
    protected Object getRequestLocalObject(HttpRequest request, String name) {
        synchronized (requestLocalObjects) {
            Map<String, Object> props = requestLocalObjects.get(request);
            if (props == null) {
                return null;
            }
            return props.get(name);
        }
    }

    /**
     * Creates the request's map on first use; setting an existing name replaces its value.
     */
    protected void setRequestLocalObject(HttpRequest request, String name, Object value) {
        synchronized (requestLocalObjects) {
            Map<String, Object> props = requestLocalObjects.get(request);
            if (props == null) {
                props = new HashMap<String, Object>();
                requestLocalObjects.put(request, props);
            }
            props.put(name, value);
        }
    }

    /**
     * DELETE, POST and PUT run the CSRF check first; a failure there leaves this method before
     * appService, so no error response is built here and cleanUp does not run.
     */
    public final void doDelete(HttpRequest request, HttpResponse response) throws IOException {
        preventCSRF(request);
        appService(HttpMethod.DELETE, request, response);

    }

    /**
     * GET, HEAD, OPTIONS and TRACE are dispatched without a CSRF check.
     */
    public final void doGet(HttpRequest request, HttpResponse response) throws IOException {
        appService(HttpMethod.GET, request, response);
    }

    public final void doHead(HttpRequest request, HttpResponse response) throws IOException {
        appService(HttpMethod.HEAD, request, response);
    }

    public final void doOptions(HttpRequest request, HttpResponse response) throws IOException {
        appService(HttpMethod.OPTIONS, request, response);
    }

    public final void doPost(HttpRequest request, HttpResponse response) throws IOException {
        preventCSRF(request);
        appService(HttpMethod.POST, request, response);
    }

    public final void doPut(HttpRequest request, HttpResponse response) throws IOException {
        preventCSRF(request);
        appService(HttpMethod.PUT, request, response);
    }

    /**
     * Any other method name is dispatched to the CONNECT handler. The registration check reads the
     * method from the request line, so a method name that HttpMethod.fromString does not recognize
     * is rejected with 405 first.
     */
    public final void doOther(String method, HttpRequest request, HttpResponse response) throws IOException {
        appService(HttpMethod.CONNECT, request, response);
    }

    public final void doTrace(HttpRequest request, HttpResponse response) throws IOException {
        appService(HttpMethod.TRACE, request, response);
    }

    /**
     * Node of the path tree: children are keyed by path segment, and methods holds the HTTP
     * methods registered for the path that ends at this node.
     */
    private static final class MapNode {
        final Map<String, MapNode> recursiveMap;
        final Set<HttpConstants.HttpMethod> methods = new HashSet<HttpConstants.HttpMethod>();

        MapNode() {
            recursiveMap = new HashMap<String, MapNode>();
        }
    }

    protected final void registerAppService(HttpMethod httpMethod, String... path) {

        MapNode current = serviceMap;
        for (String segment : path) {
            Map<String, MapNode> rm = current.recursiveMap;
            current = rm.get(segment);
            if (current == null) {
                current = new MapNode();
                rm.put(segment, current);
            }
            if ("**".equals(segment)) {
                break;
            }
        }
        current.methods.add(httpMethod);
    }

    /**
     * Matches each request segment against an exact child first, then "*", then "**". "*" matches
     * exactly one segment, while "**" matches the remaining segments and stops the walk. With GET
     * registered at "projects","*": ["projects","42"] passes for GET, gets 405 for POST,
     * ["projects","42","x"] gets 403 because the "*" node has no children, and ["other"] gets 403.
     */
    protected void isRegisteredOperation(HttpRequest request) {

        // Check if the service has been registered for this request. If not, then return 403 (Forbidden).
        // If the operation is not requested for the service, then return 405 (Method not allowed).
        String pathInfo = (String) request.getParams().getParameter("com.ibm.team.jfs.request.path.info");
        String methodString = request.getRequestLine().getMethod();
        HttpMethod method = HttpMethod.fromString(methodString);
        // A method name that HttpMethod cannot parse gets 405 before the tree is consulted.
        if (method == null) {
            throw new ServerRuntimeException(405, "The method " + methodString + " is not allowed for service " + pathInfo);
        }

        MapNode serviceEntry = serviceMap;
        for (String segment : HttpUtils.getServiceSegments(request)) {
            MapNode token = serviceEntry.recursiveMap.get(segment);
            boolean recurse = false;
            if (token == null) {
                token = serviceEntry.recursiveMap.get("*");
                if (token == null) {
                    token = serviceEntry.recursiveMap.get("**");
                    recurse = true;
                }
            }

            if (token == null) {
                throw new ServerRuntimeException(403, ServerRuntimeException.ServerErrorCodes.UNKNOWN_SERVICE, EXCEPTION_NO_REST_SERVICE_HANDLER + pathInfo);
            }
            serviceEntry = token;
            if (recurse) {
                break;
            }
        }

        if (!serviceEntry.methods.contains(method)) {
            // A node with no registered methods, such as an intermediate segment, counts as no
            // service at all (403) rather than a disallowed method (405).
            if (serviceEntry.methods.isEmpty()) {
                throw new ServerRuntimeException(403, EXCEPTION_NO_REST_SERVICE_HANDLER + pathInfo);
            }
            throw new ServerRuntimeException(405, "The method " + methodString + " is not allowed for service " + pathInfo);
        }

    }

    /**
     * Handlers, one per HTTP method, called only after the registration check passes; they report
     * failures by throwing ServerRuntimeException, since a status of 400 or more set without
     * throwing is turned into a generic error.
     */
    protected abstract void appConnect(RequestContext requestContext) throws ServerRuntimeException;

    protected abstract void appDelete(RequestContext requestContext) throws ServerRuntimeException;

    protected abstract void appGet(RequestContext requestContext) throws ServerRuntimeException;

    protected abstract void appHead(RequestContext requestContext) throws ServerRuntimeException;

    protected abstract void appOptions(RequestContext requestContext) throws ServerRuntimeException;

    protected abstract void appPost(RequestContext requestContext) throws ServerRuntimeException;

    protected abstract void appPut(RequestContext requestContext) throws ServerRuntimeException;

    protected abstract void appTrace(RequestContext requestContext) throws ServerRuntimeException;

    /**
     * Session attribute marking that the CSRF cookie has already been sent for this session.
     */
    private static final String VVC_CSRF_INITIALIZED = "vvc-csrf-initialized";

    /**
     * Name of the cookie that carries the session ID.
     */
    private static final String CSRF_COOKIE = "vvc-csrf-prevent";

    /**
     * Header whose presence alone, with any value, makes checkForInternalRestCall accept a
     * request.
     */
    private final static String X_IBM_RMPS_INTERNAL = "X-ibm-rmps-internal"; //$NON-NLS-1$
}
