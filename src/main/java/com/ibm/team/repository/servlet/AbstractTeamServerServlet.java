/*
 * Routes each HTTP request to a registered team service and writes that service's reply or a
 * marshalled fault. service() is the entry point: it works out the service interface from the
 * path, checks remoteability and the client's version header, wraps the implementation in a
 * LocalTeamService and fills the current TeamServiceContext. It then resolves the contributor and
 * dispatches to a REST or modelled-REST handler, or to doGet, doPost or doPut for content and RPC
 * services. doGet, doPost and doPut read the service back from that context, so they depend on
 * service() having filled it first. Timing and byte counters are recorded when a counter service
 * is registered, and warnings carry client details with repeated stack traces logged only once.
 */
package com.ibm.team.repository.servlet;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.WebServicesMarshaller;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.IDirectWritingContentService;
import com.ibm.team.repository.common.transport.ITeamContentService;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.common.transport.ITeamRestService;
import com.ibm.team.repository.common.transport.ITeamService;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.transport.ParameterWrapperHandler;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.ServiceNotAvailableException;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.VersionMismatchException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.common.transport.internal.services.Request;
import com.ibm.team.repository.common.transport.services.LocalTeamService;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.HashUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IItemRenderService;
import com.ibm.team.repository.service.ITeamServerStatusContentService;
import com.ibm.team.repository.service.internal.IInternalContributorService;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.servlet.internal.CountingInputStream;
import com.ibm.team.repository.servlet.internal.CountingOutputStream;
import com.ibm.team.repository.servlet.internal.IServletConfigurationService;
import com.ibm.team.repository.servlet.internal.Messages;
import com.ibm.team.repository.servlet.internal.ModelledRestServiceMethodInfo;
import com.ibm.team.repository.servlet.internal.TeamLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.miberel.schemas.soap.envelope.EnvelopePackage;

/**
 * This servlet dispatches an incoming HTTP request to a service.
 */

public abstract class AbstractTeamServerServlet extends HttpServlet {

    //  The following are Constants.
    private static final String NLS_EXCEPTION_PROCESSING_REQUEST = Messages.getServerString("AbstractTeamServerServlet.ExceptionProcessingRequest"); //$NON-NLS-1$
    /**
     * Most NLS_ constants below are message keys resolved through Messages.getServerString at the
     * point of use; NLS_LINE_ENDING_PUNCTUATION, like NLS_EXCEPTION_PROCESSING_REQUEST above, is
     * already resolved text when the class loads, so it is used directly.
     */
    private static final String NLS_INVALID_METHOD_INFO = "AbstractTeamServerServlet.InvalidMethodInfo"; //$NON-NLS-1$
    private static final String NLS_LINE_ENDING_PUNCTUATION = Messages.getServerString("_NoId.AbstractTeamServerServlet.LineEndPunctuation"); //$NON-NLS-1$
    private static final String NLS_MARSHALLING_EXCEPTION_FOR_SERVICE = "AbstractTeamServerServlet.MarshallingExceptionForService"; //$NON-NLS-1$
    private static final String NLS_NEW_STACK_HASH = "AbstractTeamServerServlet.NewStackHash"; //$NON-NLS-1$
    private static final String NLS_PREVIOUSLY_SEEN_STACK_HASH = "AbstractTeamServerServlet.PreviouslySeenStackHash"; //$NON-NLS-1$
    private static final String NLS_REMOTE_EXECUTION_NOT_ALLOWED = "AbstractTeamServerServlet.RemoteExecutionNotAllowed"; //$NON-NLS-1$
    private static final String NLS_REQUESTER_DETAILS = "AbstractTeamServerServlet.RequesterDetails"; //$NON-NLS-1$
    private static final String NLS_REQUEST_NOT_SUPPORTED = "AbstractTeamServerServlet.RequestNotSupported"; //$NON-NLS-1$
    private static final String NLS_SERVICE_DOES_NOT_HAVE_IMPLEMENTATION_CLASS =
            "AbstractTeamServerServlet.ServiceDoesNotHaveImplementationClass"; //$NON-NLS-1$
    private static final String NLS_SERVICE_DOES_NOT_HAVE_METHOD = "AbstractTeamServerServlet.ServiceDoesNotHaveMethod"; //$NON-NLS-1$
    private static final String NLS_SERVICE_NOT_AVAILABLE = "AbstractTeamServerServlet.ServiceNotAvailable"; //$NON-NLS-1$
    private static final String NLS_SERVICE_NOT_FOUND = "AbstractTeamServerServlet.ServiceNotFound"; //$NON-NLS-1$
    private static final String NLS_UNABLE_TO_GET_METHOD_INOF = "AbstractTeamServerServlet.UnableToGetMethodInof"; //$NON-NLS-1$
    private static final String NLS_UNKNOWN_METHOD_NAME = "_NoId.AbstractTeamServerServlet.UnknownMethodName"; //$NON-NLS-1$
    private static final String NLS_UNKNOWN_USER_ID = "_NoId.AbstractTeamServerServlet.UnknownUserId"; //$NON-NLS-1$
    private static final String NLS_VERSION_MISMATCH = "AbstractTeamServerServlet.VersionMismatch"; //$NON-NLS-1$
    /**
     * Names one counter per service method: binding service "com.x.IFoo" and method "get" gives
     * "com.x.IFoo.get()", the name under which all three facets below are created and looked up.
     */
    private static final String COUNTER_NAME_TEMPLATE = "{0}.{1}()"; //$NON-NLS-1$
    private static final String HEADER_CONTENT_ENCODING = "Content-Encoding"; //$NON-NLS-1$
    private static final String SERVICE_METHOD_GET = "get"; //$NON-NLS-1$
    private static final String SERVICE_METHOD_PUT = "put"; //$NON-NLS-1$
    private static final String CONTENT_TYPE_APPLICATION_OCTET_STREAM = "application/octet-stream"; //$NON-NLS-1$
    private static final String CONTENT_TYPE_TEXT_JSON = "text/json"; //$NON-NLS-1$
    /**
     * Sent for JSON replies from modelled REST services; the bare CONTENT_TYPE_TEXT_JSON is also
     * the substring searched for in Accept headers.
     */
    private static final String CONTENT_TYPE_TEXT_JSON_UTF_8 = CONTENT_TYPE_TEXT_JSON + "; charset=utf-8"; //$NON-NLS-1$
    private static final String CONTENT_TYPE_TEXT_XML_UTF_8 = "text/xml; charset=utf-8"; //$NON-NLS-1$
    private static final String GZIP = "gzip"; //$NON-NLS-1$
    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding"; //$NON-NLS-1$
    private static final String HEADER_ACCEPT = "Accept"; //$NON-NLS-1$
    private static final String HEADER_LAST_MODIFIED = "Last-Modified"; //$NON-NLS-1$
    /**
     * Lets a client tunnel another HTTP verb through the real request method; only doRestService
     * reads it.
     */
    private static final String HEADER_X_METHOD_OVERRIDE = "X-Method-Override"; //$NON-NLS-1$
    /**
     * The charset that service() sets on every request before anything reads its parameters or
     * body.
     */
    private static final String UTF8_ENCODING = HttpUtil.CharsetEncoding.UTF8.toString();
    private static final String COUNTER_GROUP = "web service"; //$NON-NLS-1$
    /**
     * Elapsed-time values are recorded in seconds, derived from millisecond differences divided by
     * 1000.
     */
    private static final String COUNTER_FACET_TIME = "1. elapsed time (seconds)"; //$NON-NLS-1$
    private static final String COUNTER_FACET_SENT = "2. bytes sent to client"; //$NON-NLS-1$
    private static final String COUNTER_FACET_RCVD = "3. bytes received from client"; //$NON-NLS-1$
    private static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
    private static final String EMPTY_STRING = new String();
    /**
     * Always used with a split limit so that everything after the service segment stays in one
     * piece, slashes included.
     */
    private static final Pattern PATTERN_SLASH = Pattern.compile("/"); //$NON-NLS-1$
    /**
     * Leading path segments that getCleanPath removes and that getRepoURL keeps as part of the
     * repository URL.
     */
    private static final String PATH_TEAM = "team/"; //$NON-NLS-1$
    private static final String PATH_SECURE = "secure/"; //$NON-NLS-1$
    private static final String PATH_PUBLIC = "public/"; //$NON-NLS-1$
    private static final String URI_ADMIN = "admin"; //$NON-NLS-1$
    private static final String URI_WEB = "web"; //$NON-NLS-1$
    private static final String SERVICE_TYPE_RPC = "RPC"; //$NON-NLS-1$
    private static final String SERVICE_TYPE_CONTENT = "content"; //$NON-NLS-1$
    private static final char FORWARD_SLASH = '/';

    /** The logger. */
    private static final Log LOGGER = LogFactory.getLog(AbstractTeamServerServlet.class);

    /**
     * Joins servlet path and path info, drops the leading slash and strips at most one of the
     * team/, secure/ or public/ prefixes. For example, servlet path "/secure" with path info
     * "/service/com.x.IFoo/a/b" gives "secure/service/com.x.IFoo/a/b", then
     * "service/com.x.IFoo/a/b".
     */
    private static String getCleanPath(HttpServletRequest request) {
        StringBuffer buffer = new StringBuffer(75);

        String servletPath = request.getServletPath();
        String pathInfo = request.getPathInfo();

        if (servletPath == null) {
            servletPath = EMPTY_STRING;
        }
        if (pathInfo == null) {
            pathInfo = EMPTY_STRING;
        }

        buffer.append(servletPath);
        buffer.append(pathInfo);

        // Guarded because both parts may be null and hence empty, leaving nothing to delete.
        if (buffer.length() > 0) {
            buffer.deleteCharAt(0);
        }

        // Checked in order and only once, so a path like "team/secure/..." keeps its "secure/"
        // segment.
        if (buffer.indexOf(PATH_TEAM) == 0) {
            buffer.delete(0, PATH_TEAM.length());
        } else if (buffer.indexOf(PATH_SECURE) == 0) {
            buffer.delete(0, PATH_SECURE.length());
        } else if (buffer.indexOf(PATH_PUBLIC) == 0) {
            buffer.delete(0, PATH_PUBLIC.length());
        }

        return buffer.toString();
    }

    /**
     * Returns the service interface name from the cleaned path: the second segment after
     * "service/", an empty string for a bare "service" path (which service() turns into the
     * service list), or a name looked up by alias. Null means no service was matched, and
     * service() then redirects to a home page.
     */
    private static String getServiceName(HttpServletRequest request) {
        String uri = getCleanPath(request);
        String[] segments = PATTERN_SLASH.split(uri, 3);

        // Direct form "service/<interface>/<rest>"; splitting "service/com.x.IFoo/a/b" with limit
        // 3 gives ["service", "com.x.IFoo", "a/b"], so "com.x.IFoo" is returned.
        if (segments.length > 0 && segments[0].equals(SERVICE_SEGMENT)) {
            if (segments.length > 1) {
                return segments[1];
            } else {
                return EMPTY_STRING;
            }
        }

        //  URI alias support.
        if (segments.length > 0) {
            // Alias form: the first segment is looked up as a service URI, and an empty version
            // from the component registry or no alias mapping means no service.
            String alias = segments[0];

            String version = ComponentRegistry.INSTANCE.getServiceVersion(alias);
            if (EMPTY_STRING.equals(version)) {
                return null;
            }

            String serviceName = ServiceProviderRegistry.INSTANCE.getServiceNameForAlias(alias);
            if (serviceName == null) {
                return null;
            }

            return serviceName;
        }
        return null;
    }

    /**
     * Returns the part of the path after the service name, which content and REST services receive
     * as their URI; "service/com.x.IFoo/a/b" yields "a/b".
     */
    private static String getServiceRelativePath(HttpServletRequest request) {
        // TODO use api to get this
        String uri = getCleanPath(request);
        String[] segments = PATTERN_SLASH.split(uri, 3);

        // Needs at least three segments, so a path ending at the interface name yields the empty
        // string at the end of the method.
        if (segments.length > 2 && segments[0].equals(SERVICE_SEGMENT)) {
            return segments[2];
        }

        // Support URI aliases...
        if (segments.length > 1) {
            String alias = segments[0];
            String version = ComponentRegistry.INSTANCE.getServiceVersion(alias);
            if (EMPTY_STRING.equals(version)) {
                return EMPTY_STRING;
            }

            // For an alias path only the alias itself is removed: "alias/x/y" split with limit 2
            // gives ["alias", "x/y"], and "x/y" is returned.
            segments = PATTERN_SLASH.split(uri, 2);
            return segments[1];
        }

        return EMPTY_STRING;
    }

    static {
        // Forces the SOAP envelope EMF package to be fully initialized.
        EnvelopePackage.eINSTANCE.eAllContents();
    }

    /**
     * Added to POST replies and to XML replies from modelled REST services, but not to JSON
     * replies or content downloads.
     */
    private void addMarshallingHeader(HttpServletResponse response) {
        // Marshaller version advertised to clients.
        response.addHeader("X-com-ibm-team-marshaller-version", "0.2"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Asks the counter service to create the time, sent and received facets under one counter
     * name; does nothing when no counter service is registered, which every caller relies on
     * instead of checking first.
     */
    private void createCounters(ICounterService counterService, String classAndMethod) {
        if (counterService == null) {
            return;
        }
        counterService.createRangeCounter(COUNTER_GROUP, classAndMethod, COUNTER_FACET_TIME);
        counterService.createRangeCounter(COUNTER_GROUP, classAndMethod, COUNTER_FACET_SENT);
        counterService.createRangeCounter(COUNTER_GROUP, classAndMethod, COUNTER_FACET_RCVD);
    }

    /**
     * Wraps the implementation in a LocalTeamService after checking that it is non-null and
     * actually implements the interface class; any failed check throws IllegalArgumentException.
     */
    private ITeamService createTeamService(Class serviceClass, Object implementation, String version) {
        if (serviceClass == null) {
            //  TODO we could get the interfaces and assume the first one is the right one.
            throw new IllegalArgumentException("serviceClass must not be null"); //$NON-NLS-1$
        }
        if (implementation == null) {
            //  TODO we could look up the service implementation now.
            throw new IllegalArgumentException("implementation must not be null"); //$NON-NLS-1$
        }
        if (!serviceClass.isInstance(implementation)) {
            throw new IllegalArgumentException("implementation does not implement serviceClass=" + serviceClass + " implementation=" + implementation); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        Class implementationClass = implementation.getClass();
        // The implementation's own class loader is handed on, not this servlet's, so that the
        // implementation's classes are loaded in its own context.
        ClassLoader serviceClassLoader = implementationClass.getClassLoader();
        ITeamService service = new LocalTeamService(serviceClass, implementation, serviceClassLoader, version);
        return service;
    }

    /**
     * @see HttpServlet#destroy()
     */
    public void destroy() {
        // Stops the service registry that init() started before the container discards the
        // servlet.
        TeamServiceRegistry.INSTANCE.stop();
        super.destroy();
    }

    /**
     * Executed when a GET request is received. The request URI identifies the
     * content to return in the response.
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     * @exception ServletException
     * @exception IOException
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Serves a content download; the start time is taken first so that the elapsed-time
        // counter covers service lookup as well as streaming. Non-content services only get a
        // logged warning here, and no response is written.
        long timeStart = now();
        ITeamService teamService = getTeamService();
        Class teamServiceClass = teamService.getServiceClass();
        final String teamServiceName = teamServiceClass.getName();
        Object implementation = teamService.getImplementation();
        boolean isContentService = implementation instanceof ITeamContentService;
        if (!isContentService) {
            String message = NLS.bind(Messages.getServerString(NLS_REQUEST_NOT_SUPPORTED), new Object[] { request.getMethod(), SERVICE_TYPE_RPC, teamServiceName });
            logWarningWithClientDetails(message, request);
            return;
        }
        // don't use the parameter wrapper here as this might be large
        // streams...
        final ITeamContentService teamContentService = (ITeamContentService) implementation;
        // The relative path identifies the content, for example "a/b" for
        // "service/com.x.IFoo/a/b".
        String uri = getServiceRelativePath(request);
        // set up context...
        final TeamServiceContext teamServiceContext = TeamServiceContext.getCurrent();
        // Records the operation name on the shared context before calling the service, which may
        // read it.
        teamServiceContext.setMethod(SERVICE_METHOD_GET);
        TeamContent teamContent = null;
        try {
            // Direct-writing services push content through the receiver callback instead of
            // returning it, and each delivered TeamContent is streamed by sendBackContent as it
            // arrives.
            if (teamContentService instanceof IDirectWritingContentService) {
                ((IDirectWritingContentService) teamContentService).getWithReceiver(uri, new IDirectWritingContentService.ITeamContentReceiver() {
                    public void receiveContent(TeamContent tc) throws IOException, InternalRepositoryException {
                        sendBackContent(tc, teamServiceName, timeStart, response);
                    }
                });
            } else {
                teamContent = teamContentService.get(uri);
                sendBackContent(teamContent, teamServiceName, timeStart, response);
            }
        } catch (Throwable exception) {
            // Any Throwable, including errors from the callback path, ends in a marshalled fault;
            // logging depends on the servlet configuration.
            final boolean logging = isLoggingExceptions();
            if (logging) {
                String exceptionClassName = getClassName(exception);
                String message = NLS.bind(NLS_EXCEPTION_PROCESSING_REQUEST, new Object[] { exceptionClassName, request.getMethod(), teamServiceClass, SERVICE_METHOD_GET });
                logWarningWithClientDetails(message, request, exception);
            }

            final String methodName = request.getMethod();
            // The HTTP status is derived from the exception type by ServerHttpUtil, and
            // sendFaultResponse closes the response stream after writing the fault.
            int returnCode = ServerHttpUtil.toHttpStatusCode(exception);

            sendFaultResponse(response, methodName, teamServiceName, exception, ServerHttpUtil.getCharset(request).toCharset(), returnCode);

            // Closes the request body even though a GET normally has none, so nothing is left open
            // after a failure.
            final InputStream inputStream = request.getInputStream();
            inputStream.close();
            return;
        }
    }

    /**
     * Streams one TeamContent to the client with its media type, Last-Modified date and length, or
     * answers 404 when the content is null. The finally block records elapsed time from the
     * caller's start time on every path, including when the response was already committed and
     * nothing is sent.
     */
    private void sendBackContent(TeamContent teamContent, String teamServiceName, long timeStart, HttpServletResponse response) throws IOException {
        ICounterService counterService = getCounterService();
        String counterName = NLS.bind(COUNTER_NAME_TEMPLATE, new Object[] { teamServiceName, SERVICE_METHOD_GET });
        createCounters(counterService, counterName);
        // Once the response is committed headers can no longer change, so the method returns and
        // writes nothing more.
        boolean committed = response.isCommitted();
        try {
            if (committed) {
                return;
            }
            if (teamContent != null) {
                final String contentType = getMediaType(teamContent);
                response.setContentType(contentType);

                long lastModifiedTime = getLastModifiedTime(teamContent);
                response.setDateHeader(HEADER_LAST_MODIFIED, lastModifiedTime);

                // The content length comes from the TeamContent size, so it must match what
                // pumpBytes writes or the client will see a truncated or overlong body.
                int contentLength = teamContent.getSize();
                response.setContentLength(contentLength);

                OutputStream responseStream = response.getOutputStream();
                // Wraps the output in a counting stream tied to the bytes-sent facet, only when a
                // counter service exists.
                if (counterService != null) {
                    IRangeCounter counter = (IRangeCounter) counterService.getCounter(COUNTER_GROUP, counterName, COUNTER_FACET_SENT);
                    responseStream = new CountingOutputStream(counterService, counter, responseStream);
                }
                teamContent.pumpBytes(responseStream, -1);
                responseStream.close();
                return;
            } else {
                // A null content, from either a get or the receiver callback, means the URI names
                // nothing.
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } finally {
            // Dividing milliseconds by 1000 stores seconds: 1500 ms elapsed is recorded as 1.5.
            if (counterService != null) {
                long now = now();
                long timeElapsed = now - timeStart;
                IRangeCounter counter = (IRangeCounter) counterService.getCounter(COUNTER_GROUP, counterName, COUNTER_FACET_TIME);
                counterService.updateCounter(counter, timeElapsed / 1000d);
            }
        }
    }

    /**
     * <p>
     * Execute a <i>modelled</i> REST service request.
     * </p>
     *
     * @param restService          an {@link ITeamModelledRestService} to service the request.
     * @param teamServiceContext   the context of the request being processed.
     */
    private void doModelledRestService(ITeamModelledRestService restService, ITeamServiceContext teamServiceContext) throws IOException {
        // Invokes a modelled REST method picked by service class, HTTP method and relative URI,
        // then marshals its return value as JSON or XML. Lookup failures answer 400, errors are
        // answered with JSON error bodies or plain HTTP errors, and the finally block closes an
        // uncommitted response with status 200.
        HttpServletRequest request = teamServiceContext.getHttpServletRequest();
        HttpServletResponse response = teamServiceContext.getHttpServletResponse();
        Class restServiceClass = restService.getClass();
        String requestMethod = request.getMethod();
        String uri = getServiceRelativePath(request);

        // A null info means no method matches this combination; an info that exists but is not
        // valid is rejected separately.
        ModelledRestServiceMethodInfo info = ModelledRestServiceMethodInfo.get(restServiceClass, requestMethod, uri);
        if (info == null) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getServerString(NLS_UNABLE_TO_GET_METHOD_INOF));
            return;
        }

        boolean valid = info.isValid();
        if (!valid) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getServerString(NLS_INVALID_METHOD_INFO));
            return;
        }

        boolean useJson = false;
        // JSON is chosen when any Accept header contains "text/json" anywhere, so
        // "application/xml, text/json" also selects JSON.
        Enumeration headers = request.getHeaders(HEADER_ACCEPT);
        while (headers.hasMoreElements()) {
            String header = (String) headers.nextElement();
            int index = header.indexOf(CONTENT_TYPE_TEXT_JSON);
            if (index >= 0) {
                useJson = true;
            }
        }

        ICounterService counterService = getCounterService();
        ITeamService teamService = teamServiceContext.getTeamService();
        Class teamServiceClass = teamService.getServiceClass();
        String teamServiceName = teamServiceClass.getName();
        Method method = info.getMethod();
        String methodName = method.getName();
        String counterName = NLS.bind(COUNTER_NAME_TEMPLATE, new Object[] { teamServiceName, methodName });
        if (counterService != null) {
            createCounters(counterService, counterName);
        }

        Object result = null;
        try {
            // Either no arguments or a single parameter wrapper built from the request; see
            // getParameters.
            Object[] parameters = getParameters(request, info);

            // Only the reflective call is timed here, not parameter building or marshalling.
            long timeStart = now();
            try {
                result = method.invoke(restService, parameters);
            } finally {
                if (counterService != null) {
                    long timeStop = now();
                    long timeElapsed = timeStop - timeStart;
                    IRangeCounter counter = (IRangeCounter) counterService.getCounter(COUNTER_GROUP, counterName, COUNTER_FACET_TIME);
                    counterService.updateCounter(counter, timeElapsed / 1000d);
                }
            }

            // The literal content type is set first; ServerHttpUtil.setContentType then applies
            // the same media type with the request's charset, and the marshaller writes using that
            // same charset.
            response.setStatus(HttpServletResponse.SC_OK);
            String contentType = useJson ? CONTENT_TYPE_TEXT_JSON_UTF_8 : CONTENT_TYPE_TEXT_XML_UTF_8;
            response.setContentType(contentType);

            // Determine the media type.
            HttpUtil.MediaType mtype = HttpUtil.MediaType.JSON;
            if (!useJson) {
                addMarshallingHeader(response);
                mtype = HttpUtil.MediaType.XML;
            }
            // Set it
            HttpUtil.CharsetEncoding encoding = ServerHttpUtil.getCharset(request);
            // The request's charset also drives the marshaller below, so the declared and actual
            // encodings agree.
            ServerHttpUtil.setContentType(mtype, encoding, response);
            WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
            // The marshaller takes 1 for JSON and 0 for XML; executeMethod and the fault path
            // always pass 0.
            int marshalType = useJson ? 1 : 0;
            Class<?> returnType = method.getReturnType();
            webServicesMarshaller.marshalServiceResponse(methodName, teamServiceName, returnType, result, marshalType, response.getOutputStream(), encoding.toCharset());
        } catch (Exception e) {
            // Reflection wraps exceptions thrown by the service method, so the cause is unwrapped
            // for logging and for the JSON error body.
            Throwable source = e;
            if (e instanceof InvocationTargetException) {
                source = ((InvocationTargetException) e).getCause();
            }
            String exceptionClassName = getClassName(source);
            String message = NLS.bind(NLS_EXCEPTION_PROCESSING_REQUEST, new Object[] { exceptionClassName, requestMethod, teamServiceName, methodName });
            if (isLoggingExceptions()) {
                logWarningWithClientDetails(message, request, source);
            }
            // JSON clients get a serialized error body that includes the repository URL; XML
            // clients get only an HTTP error status.
            if (useJson) {
                ServerHttpUtil.serializeError(request, response, getRepoURL(request), source);
            } else {
                response.sendError(ServerHttpUtil.toHttpStatusCode(e));
            }
        } finally {
            // Ensures every request ends with a closed stream; status 200 is set only if nothing
            // was committed, which covers a service that wrote nothing.
            boolean committed = response.isCommitted();
            if (!committed) {
                response.setStatus(HttpServletResponse.SC_OK);
                response.getOutputStream().close();
            }
        }
    }

    /**
     * Executed when a POST request is received. The request content (data
     * stream) is parsed to obtain the method to be executed and the parameters
     * to be passed in.
     *
     * @see HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Handles an RPC call whose body names the method and its arguments: it demarshals the
        // request, runs it through executeMethod and sends any failure back as a marshalled fault.
        // Content services are refused with 500 because their uploads go through doPut. Both body
        // streams are counted so that the finally block can record bytes received and sent.
        long timeStart = now();
        ITeamService teamService = getTeamService();
        Class teamServiceClass = teamService.getServiceClass();
        String teamServiceName = teamServiceClass.getName();
        Object implementation = teamService.getImplementation();
        boolean isContentService = implementation instanceof ITeamContentService;
        if (isContentService) {
            String message = NLS.bind(Messages.getServerString(NLS_REQUEST_NOT_SUPPORTED), new Object[] { request.getMethod(), SERVICE_TYPE_CONTENT, teamServiceName });
            logWarningWithClientDetails(message, request);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }

        WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        // The counting streams sit directly on the container streams, beneath any GZIP wrapper, so
        // the sent count measures compressed bytes when compression is used.
        CountingInputStream countingRequestStream = new CountingInputStream(request.getInputStream());
        CountingOutputStream countingResponseStream = new CountingOutputStream(response.getOutputStream());
        InputStream requestStream = countingRequestStream;
        OutputStream responseStream = countingResponseStream;
        Request serviceRequest;
        try {
            // A body that cannot be demarshalled ends the request with 500 before any context is
            // set or any service code runs.
            serviceRequest = webServicesMarshaller.demarshalInputStreamToServiceRequest(requestStream, ServerHttpUtil.getCharset(request).toCharset());
        } catch (MarshallingException marshallingException) {
            String message = NLS.bind(Messages.getServerString(NLS_MARSHALLING_EXCEPTION_FOR_SERVICE), new Object[] { teamServiceName });
            handleException(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message, marshallingException);
            return;
        }

        TeamServiceContext teamServiceContext = TeamServiceContext.getCurrent();
        // The demarshalled method name is stored on the shared context for the service to see.
        teamServiceContext.setMethod(serviceRequest.getMethod());

        boolean useGzip = false;
        boolean useGzipConfiguration = useGzipConfiguration();
        if (useGzipConfiguration) {
            // check if the client is handling gzip encoding
            Enumeration headers = request.getHeaders(HEADER_ACCEPT_ENCODING);
            // Compression needs both the configuration switch and a client Accept-Encoding header
            // containing "gzip"; the loop stops at the first match.
            while (!useGzip && headers.hasMoreElements()) {
                String value = (String) headers.nextElement();
                int index = value.indexOf(GZIP);
                useGzip = index >= 0;
            }
        }
        addMarshallingHeader(response);
        Charset charset = ServerHttpUtil.getCharset(request).toCharset();

        if (useGzip) {
            response.setHeader(HEADER_CONTENT_ENCODING, GZIP);
            // An 8 KiB GZIP buffer; the compressed output is only complete once this stream is
            // closed in the finally block.
            responseStream = new GZIPOutputStream(responseStream, 8 * 1024);
        } else {
            // The XML content type is set only on the uncompressed path; the gzip path sets only
            // Content-Encoding.
            ServerHttpUtil.setContentType(request, response, HttpUtil.MediaType.XML);
        }
        String method = serviceRequest.getMethod();

        try {
            Throwable caughtException = null;
            try {
                // Reflection failures arrive as InvocationTargetException and are unwrapped so
                // that the fault reports the service's own exception.
                executeMethod(teamService, serviceRequest, response, responseStream, charset);
            } catch (InvocationTargetException exception) {
                caughtException = exception.getTargetException();
            } catch (Exception exception) {
                caughtException = exception;
            }

            if (caughtException != null) {
                // Service triggered an exception
                String serviceInterface = serviceRequest.getInterface();
                final boolean logging = isLoggingExceptions();
                if (logging) {
                    String exceptionClassName = getClassName(caughtException);
                    String message = NLS.bind(NLS_EXCEPTION_PROCESSING_REQUEST, new Object[] { exceptionClassName, request.getMethod(), serviceInterface, method });
                    logWarningWithClientDetails(message, request, caughtException);
                }
                // RPC faults are sent with status 200 and the fault carried in the marshalled
                // body, unlike the content paths, which use a status derived from the exception.
                sendFaultResponse(response, webServicesMarshaller, method, serviceInterface, caughtException, responseStream, charset, HttpServletResponse.SC_OK);
            }
        } finally {
            ICounterService counterService = getCounterService();
            String counterName = NLS.bind(COUNTER_NAME_TEMPLATE, new Object[] { teamServiceName, method });

            // Close the request stream before the response stream.
            requestStream.close();
            // Closing the response stream also writes the GZIP trailer when compression is on, so
            // it has to run even after a fault.
            responseStream.close();

            // Counters are created after the call because the method name is known only once the
            // body has been demarshalled.
            createCounters(counterService, counterName);
            if (counterService != null) {
                long now = now();
                long timeElapsed = now - timeStart;
                IRangeCounter counter = (IRangeCounter) counterService.getCounter(COUNTER_GROUP, counterName, COUNTER_FACET_TIME);
                counterService.updateCounter(counter, timeElapsed / 1000d);
                counter = (IRangeCounter) counterService.getCounter(COUNTER_GROUP, counterName, COUNTER_FACET_RCVD);
                // The received and sent totals are read from the counting streams only after both
                // are closed, so all bytes are included.
                counterService.updateCounter(counter, countingRequestStream.getBytesTransmitted());
                counter = (IRangeCounter) counterService.getCounter(COUNTER_GROUP, counterName, COUNTER_FACET_SENT);
                counterService.updateCounter(counter, countingResponseStream.getBytesTransmitted());
            }
        }
    }

    /**
     * Executed when a PUT request is received. The request content is handed
     * to the content service.
     */
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Stores an upload through a content service: a TeamContent is built from the URI, request
        // headers and a request body stream, then handed to put. Time is recorded in the finally
        // block whether or not put succeeds, and on success an uncommitted response is closed with
        // 200.
        long timeStart = now();
        ITeamService teamService = getTeamService();
        Class teamServiceClass = teamService.getServiceClass();
        String teamServiceName = teamServiceClass.getName();
        Object implementation = teamService.getImplementation();
        boolean isContentService = implementation instanceof ITeamContentService;
        if (!isContentService) {
            String message = NLS.bind(Messages.getServerString(NLS_REQUEST_NOT_SUPPORTED), new Object[] { request.getMethod(), SERVICE_TYPE_RPC, teamServiceName });
            logWarningWithClientDetails(message, request);
            return;
        }

        // don't use the parameter wrapper here as this might be large
        // streams...
        ITeamContentService teamContentService = (ITeamContentService) implementation;
        String uri = getServiceRelativePath(request);

        ICounterService counterService = getCounterService();
        String counterName = NLS.bind(COUNTER_NAME_TEMPLATE, new Object[] { teamServiceName, SERVICE_METHOD_PUT });
        createCounters(counterService, counterName);
        Throwable exception = null;
        try {
            final TeamContent teamContent = new TeamContent(uri);

            String contentType = request.getContentType();
            teamContent.setContentType(contentType);

            // getDateHeader returns -1 when the header is absent, which becomes a timestamp one
            // millisecond before the epoch.
            long lastModifiedTime = request.getDateHeader(HEADER_LAST_MODIFIED);
            final Timestamp lastModified = new Timestamp(lastModifiedTime);
            teamContent.setLastModified(lastModified);

            // The servlet API reports -1 when the length is unknown, and that value is stored
            // unchanged as the size.
            int size = request.getContentLength();
            teamContent.setSize(size);

            InputStream inputStream = request.getInputStream();
            // The counting stream is given the bytes-received facet; unlike doPost, no byte total
            // is recorded here after the call.
            if (counterService != null) {
                IRangeCounter counter = (IRangeCounter) counterService.getCounter(COUNTER_GROUP, counterName, COUNTER_FACET_RCVD);
                inputStream = new CountingInputStream(counterService, counter, inputStream);
            }
            teamContent.setInputStream(inputStream);

            TeamServiceContext teamServiceContext = TeamServiceContext.getCurrent();
            teamServiceContext.setMethod(SERVICE_METHOD_PUT);

            // The service reads the body itself from the TeamContent stream.
            teamContentService.put(teamContent);
        } catch (Throwable throwable) {
            exception = throwable;
            final boolean logging = isLoggingExceptions();
            if (logging) {
                String exceptionClassName = getClassName(exception);
                Class serviceClass = teamService.getServiceClass();
                String message = NLS.bind(NLS_EXCEPTION_PROCESSING_REQUEST, new Object[] { exceptionClassName, request.getMethod(), serviceClass, SERVICE_METHOD_PUT });
                logWarningWithClientDetails(message, request, exception);
            }
            // The status comes from the exception type, and the fault is marshalled as XML and the
            // stream closed by sendFaultResponse.
            int returnCode = ServerHttpUtil.toHttpStatusCode(exception);
            // send response
            sendFaultResponse(response, request.getMethod(), teamService.getServiceClass().getName(), exception, ServerHttpUtil.getCharset(request).toCharset(),
                returnCode);

            InputStream inputStream = request.getInputStream();
            inputStream.close();
            return;
        } finally {
            // Runs on success and on the failure path's early return alike.
            if (counterService != null) {
                long now = now();
                long timeElapsed = now - timeStart;
                IRangeCounter counter = (IRangeCounter) counterService.getCounter(COUNTER_GROUP, counterName, COUNTER_FACET_TIME);
                counterService.updateCounter(counter, timeElapsed / 1000d);
            }
        }

        // A service that wrote its own reply has already committed the response, so only an
        // untouched response gets the default 200.
        boolean committed = response.isCommitted();
        if (!committed) {
            response.setStatus(HttpServletResponse.SC_OK);
            response.getOutputStream().close();
        }
    }

    /**
     * <p>
     * Execute a standard REST service request.
     * </p>
     *
     * @param restService an {@link ITeamRestService} to service the request.
     * @param teamServiceContext the context of the request being processed.
     */
    private void doRestService(ITeamRestService restService, ITeamServiceContext teamServiceContext) throws IOException {
        // Hands a plain REST request to the service with its relative URI and the raw request and
        // response, timing the call under a counter named after the real HTTP method.
        HttpServletRequest request = teamServiceContext.getHttpServletRequest();
        String uri = getServiceRelativePath(request);

        ICounterService counterService = getCounterService();
        // The counter name uses request.getMethod(), so a POST carrying an override header is
        // counted under POST, not under the overriding verb.
        String counterName = NLS.bind(COUNTER_NAME_TEMPLATE, new Object[] {
            teamServiceContext.getTeamService().getServiceClass().getName(), request.getMethod() });
        if (counterService != null) {
            createCounters(counterService, counterName);
        }

        long timeStart = now();
        try {
            // An 'X-Method-Override' header, when present, replaces the HTTP method.
            String methodName = request.getMethod();
            // The override is uppercased, so "delete" sent on a POST reaches the service as
            // "DELETE".
            String override = request.getHeader(HEADER_X_METHOD_OVERRIDE);
            if (override != null) {
                methodName = override.toUpperCase();
            }

            restService.service(methodName, uri, teamServiceContext.getHttpServletRequest(), teamServiceContext.getHttpServletResponse());
        } finally {
            if (counterService != null) {
                long now = now();
                long timeElapsed = now - timeStart;
                IRangeCounter counter = (IRangeCounter) counterService.getCounter(COUNTER_GROUP, counterName, COUNTER_FACET_TIME);
                counterService.updateCounter(counter, timeElapsed / 1000d);
            }
        }
    }

    /**
     * Runs one demarshalled RPC call: finds the named method on the team service, demarshals its
     * arguments by parameter type, invokes it and marshals the return value as XML to the given
     * stream. A missing implementation or method throws ServiceNotAvailableException, which doPost
     * turns into a fault.
     */
    private void executeMethod(ITeamService teamService, Request request, HttpServletResponse response, OutputStream responseOutputStream, Charset charset) throws Exception {
        Object implementation = teamService.getImplementation();
        if (implementation == null) {
            String message = NLS.bind(Messages.getServerString(NLS_SERVICE_DOES_NOT_HAVE_IMPLEMENTATION_CLASS), new Object[] { teamService.getServiceClass().getName() });
            throw new ServiceNotAvailableException(message);
        }

        String requestMethodName = request.getMethod();
        // Methods are looked up by name only; the argument types come from the Method that is
        // found.
        Method method = teamService.getMethod(requestMethodName);

        if (method == null) {
            String message = NLS.bind(Messages.getServerString(NLS_SERVICE_DOES_NOT_HAVE_METHOD), new Object[] { teamService.getServiceClass().getName(), request.getMethod() });
            throw new ServiceNotAvailableException(message);
        }

        // TODO should have one marshaller for all requests.
        WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        Class[] parameterTypes = method.getParameterTypes();
        // Arguments are demarshalled from the Request using the method's declared parameter types,
        // so their order must match the signature.
        Object[] parameters = webServicesMarshaller.getRequestParameters(request, parameterTypes);

        TeamServiceContext teamServiceContext = TeamServiceContext.getCurrent();
        // service() has already set the user id, so this resolves the contributor again; for an
        // empty or null id the contributor set by service() stays in place.
        String userId = teamServiceContext.getUserid();
        // Resolve the contributor for the user id already set on the context.
        if (userId != null && userId.length() != 0) {
            UUID contributor = getContributor(teamServiceContext, userId);
            if (contributor == null) {
                // Ends the call with 401 and no marshalled body; doPost sees no exception and
                // sends no fault.
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            } else {
                // set the contributor
                teamServiceContext.setUserid(userId);
                teamServiceContext.setContributorUUID(contributor);
            }
        }
        // Exceptions from the service method leave here as InvocationTargetException, which doPost
        // unwraps.
        Object result = handleMethod(method, implementation, parameters);

        // make sure the response is not committed yet
        boolean committed = response.isCommitted();
        // A service that wrote directly to the response has committed it, so no marshalled result
        // is added.
        if (committed) {
            return;
        }

        // everything fine so far
        response.setStatus(HttpServletResponse.SC_OK);

        // The response is marshalled as XML.
        response.setContentType(CONTENT_TYPE_TEXT_XML_UTF_8);
        Class<?> returnType = method.getReturnType();
        String interfaceName = request.getInterface();

        // Type 0 selects XML, matching the content type set above; the stream may be the GZIP
        // wrapper created in doPost.
        webServicesMarshaller.marshalServiceResponse(requestMethodName, interfaceName, returnType, result, 0,
            responseOutputStream, charset);
    }

    /**
     * Redirects to the server status content service, which lists the
     * services of this repository.
     */
    private void generateServiceList(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.sendRedirect(//
            getRepoURL(request) + SERVICE_SEGMENT + FORWARD_SLASH + //
                ITeamServerStatusContentService.class.getName() + FORWARD_SLASH);
    }

    /**
     * Return the non-qualified class name of the specified object.
     *
     * @param object	the object in the exception stack
     * @return String
     */
    private String getClassName(Object object) {
        // Keeps the text after the last dot: "java.io.IOException" has its last dot at index 7, so
        // the substring from 8 is "IOException"; a name without a dot gives index 0 and is kept
        // whole.
        Class clazz = object.getClass();
        String fullyQualifiedClassName = clazz.getName();
        int index = fullyQualifiedClassName.lastIndexOf('.') + 1;
        String name = fullyQualifiedClassName.substring(index);
        return name;
    }

    /**
     * Get the hostname that was statically configured.
     */
    private String getConfiguredHostName() {
        // Reads the configured host name on each call; a null from the configuration lets
        // getHostName fall back to the request's host.
        IServletConfigurationService service = getServletConfigurationService();
        final String hostName = service.getHostName();
        return hostName;
    }

    /**
     * An empty or missing content type is replaced by application/octet-stream and also written
     * back onto the TeamContent.
     */
    private String getMediaType(TeamContent teamContent) {
        String mediaType = teamContent.getContentType();
        if (mediaType == null || mediaType.length() == 0) {
            mediaType = CONTENT_TYPE_APPLICATION_OCTET_STREAM;
            teamContent.setMediaType(mediaType);
        }
        return mediaType;
    }

    /**
     * Method intended for overriding by subclasses.
     */
    protected UUID getContributor(ITeamServiceContext teamServiceContext, String userId) throws TeamRepositoryException {
        // Returns null here, and service() answers 401 for a null contributor, so every service
        // request is rejected unless a subclass resolves the user.
        return null;
    }

    // BEGIN: Code added for counters.
    private boolean counterServiceObtained = false;
    private ICounterService counterService;

    /**
     * Looks up the counter service at most once per servlet; the flag stops repeated registry
     * lookups when none is registered, so a null result is kept too.
     */
    private ICounterService getCounterService() {
        if (counterService != null) {
            return counterService;
        }
        if (counterServiceObtained) {
            return counterService;
        }
        counterServiceObtained = true;
        counterService = (ICounterService) TeamServiceRegistry.INSTANCE.getService(ICounterService.class);
        return counterService;
    }

    // END: Code added for counters.

    /**
     * Determines the host name to use for the repository URL.
     *
     * @param request the the HTTP servlet request.
     * @return the host name of the repository URL.
     */
    private String getHostName(HttpServletRequest request) {
        // Order of preference: configured host name, then a cached value for the request's server
        // name, then that name or its canonical form resolved through DNS.
        final String LOCALHOST = "localhost"; //$NON-NLS-1$

        if (request == null) {
            return LOCALHOST;
        }

        // A configured name wins for every request, whatever host the client used.
        String value = getConfiguredHostName();
        if (value != null) {
            return value;
        }

        String hostName = request.getServerName();
        if (hostName == null) {
            return LOCALHOST;
        }

        // The map comes from init(); locking it serializes the DNS lookup, so concurrent requests
        // for a name not yet seen wait for the first resolution.
        Map<String, String> map = getHostNameMap();
        synchronized (map) {
            value = map.get(hostName);
            if (value != null) {
                return value;
            }

            value = hostName;

            // When canonical names are on, "h" may be stored as its fully qualified form; a name
            // that cannot be resolved is stored unchanged.
            boolean useCanonicalHostName = useCanonicalHostName();
            if (useCanonicalHostName) {
                try {
                    InetAddress inetAddress = InetAddress.getByName(hostName);
                    value = inetAddress.getCanonicalHostName();
                } catch (UnknownHostException ex) {
                    // Ignore this since if the name cannot be resolved we
                    // cannot
                    // get the canonical name.
                }
            }
            // The result is cached with no expiry, so DNS runs at most once per distinct server
            // name.
            map.put(hostName, value);
            return value;
        }
    }

    /**
     * Returns the map that init() created, or null before init() has run.
     */
    private Map<String, String> getHostNameMap() {
        return hostNameMap;
    }

    /**
     * Gets the IInternalContributorService.
     *
     * @return the IInternalContributorService.
     */
    protected final IInternalContributorService getInternalContributorService() {
        // Looked up from the registry on every call, for subclasses; no result is cached.
        IInternalContributorService service = (IInternalContributorService) TeamServiceRegistry.INSTANCE.getService(IInternalContributorService.class);
        return service;
    }

    /**
     * Returns the last modification timestamp for the team content.
     *
     */
    private long getLastModifiedTime(TeamContent teamContent) {
        // Requires the TeamContent to carry a last-modified timestamp; the value is in epoch
        // milliseconds, as setDateHeader expects.
        Timestamp timestamp = teamContent.getLastModified();
        long time = timestamp.getTime();
        return time;
    }

    /**
     * Returns an array of objects, the first of which may optionally be a parameter wrapper.
     *
     * @param request the servlet request.
     * @param info the method information.
     * @return an array of objects, possibly empty but never <code>null</code>.
     */
    private Object[] getParameters(HttpServletRequest request, ModelledRestServiceMethodInfo info) {
        // A null parameter class means the method takes no arguments; otherwise one wrapper is
        // built from the request's parameters.
        Class parameterClass = info.getParameterClass();
        if (parameterClass == null) {
            return EMPTY_OBJECT_ARRAY;
        }
        Object parameter = ParameterWrapperHandler.createParameterWrapperFromRequest(parameterClass, request);
        Object[] parameters = new Object[] { parameter };
        return parameters;
    }

    /**
     * Builds up the correct URL for this repository.
     *
     * @return the repo URL
     */
    private String getRepoURL(HttpServletRequest request) {
        StringBuffer buffer = new StringBuffer(30);

        String servletPath = request.getServletPath();
        String pathInfo = request.getPathInfo();

        if (servletPath == null) {
            servletPath = EMPTY_STRING;
        }
        if (pathInfo == null) {
            pathInfo = EMPTY_STRING;
        }

        String servletURI = servletPath + pathInfo;

        buffer.append(request.getScheme());
        buffer.append("://"); //$NON-NLS-1$
        String serverName = getHostName(request);
        buffer.append(serverName);

        IServletConfigurationService service = getServletConfigurationService();
        Integer bigPort = null;

        // If http then prefer the configured value
        if (request.getScheme().equals("http")) { //$NON-NLS-1$
            // A configured port replaces the request's port for its scheme; other schemes always
            // use the request's port.
            bigPort = service.getHttpPort();
        }
        // If https then prefer the configured value
        else if (request.getScheme().equals("https")) { //$NON-NLS-1$
            bigPort = service.getHttpsPort();
        }

        // The port is appended whenever it is positive, even for scheme defaults such as 443.
        int port = -1;
        // Use the request port if there is no configured port
        if (bigPort == null) {
            port = request.getServerPort();
        } else {
            port = bigPort;
        }

        if (port > 0) {
            buffer.append(':');
            buffer.append(port);
        }
        buffer.append(request.getContextPath());

        // The prefix is found on the joined servlet path and path info, but what is appended is
        // the servlet path followed by "/" and the prefix.
        if (servletURI.indexOf(FORWARD_SLASH + PATH_TEAM) == 0) {
            buffer.append(servletPath);
            buffer.append('/');
            buffer.append(PATH_TEAM);
        } else if (servletURI.indexOf(FORWARD_SLASH + PATH_SECURE) == 0) {
            buffer.append(servletPath);
            buffer.append('/');
            buffer.append(PATH_SECURE);
        } else if (servletURI.indexOf(FORWARD_SLASH + PATH_PUBLIC) == 0) {
            buffer.append(servletPath);
            buffer.append('/');
            buffer.append(PATH_PUBLIC);
        }

        String repoURL = buffer.toString();
        int lastSegmentIndex = repoURL.lastIndexOf(FORWARD_SLASH);
        if (lastSegmentIndex != repoURL.length() - 1) {
            buffer.append('/');
        }

        String result = buffer.toString();
        return result;
    }

    /**
     * Fetched from the registry on every call, so configuration readers always see the currently
     * registered service.
     */
    private IServletConfigurationService getServletConfigurationService() {
        IServletConfigurationService service = (IServletConfigurationService) TeamServiceRegistry.INSTANCE.getService(IServletConfigurationService.class);
        return service;
    }

    /**
     * Returns the team service for the request currently being processed.
     *
     * @return the team service.
     */
    private ITeamService getTeamService() {
        // Reads the service that service() stored on the current context; doGet, doPost and doPut
        // rely on this, as they are reached only through service().
        ITeamServiceContext serviceContext = getTeamServiceContext();
        ITeamService service = serviceContext.getTeamService();
        return service;
    }

    /**
     * Returns information about the servlet request currently being processed.
     *
     * @return the team service context.
     */
    private ITeamServiceContext getTeamServiceContext() { // TODO who ought to be able to see all that context?
        ITeamServiceContext context = TeamServiceContext.getCurrent();
        return context;
    }

    /**
     * Return the user identifier for the specified request.
     *
     * @param request   HttpServletRequest
     * @return String
     */
    protected String getUserId(HttpServletRequest request) {
        // The container-authenticated user name, or null for an unauthenticated request.
        String userId = request.getRemoteUser();
        return userId;
    }

    /**
     * Return the user identifier for the request of the specified context.
     *
     * @param teamServiceContext   ITeamServiceContext
     * @return String
     */
    protected String getUserId(ITeamServiceContext teamServiceContext) {
        // Subclasses can override either overload; a null context yields null instead of throwing.
        if (teamServiceContext == null) {
            return null;
        }
        HttpServletRequest request = teamServiceContext.getHttpServletRequest();
        return getUserId(request);
    }

    /**
     * Logs the warning unconditionally before answering.
     */
    private void handleException(final HttpServletRequest request, final HttpServletResponse response, int statusCode, String message, Throwable exp) throws IOException {
        handleException(request, response, statusCode, message, exp, true);
    }

    private void handleException(final HttpServletRequest request, final HttpServletResponse response, int statusCode, String message, Throwable exp, boolean shouldLog)
            throws IOException {
        // Log and return the error code
        if (shouldLog) {
            logWarningWithClientDetails(message, request, exp);
        }
        // A request whose "http.useragent" header equals this literal gets a marshalled fault it
        // can demarshal; any other client gets a plain HTTP error with the message.
        final String expectedUserAgent = "com.ibm.team.repository.transport.client.RemoteTeamService"; //$NON-NLS-1$
        if (expectedUserAgent.equals(request.getHeader("http.useragent")) //$NON-NLS-1$
        ) {
            sendFaultResponse(response, null, null, exp, ServerHttpUtil.getCharset(request).toCharset(), statusCode);
        } else {
            response.sendError(statusCode, message);
        }
    }

    /**
     * Plain reflective invoke; the service's own exceptions come back wrapped in
     * InvocationTargetException.
     */
    private Object handleMethod(Method method, Object implementation, Object[] parameters) throws Exception {
        return method.invoke(implementation, parameters);
    }

    /**
     * Idempotent under the servlet's lock: the first call sets up logging, creates the host-name
     * cache and starts the service registry, and later calls return at once.
     */
    public void init() {
        synchronized (this) {
            boolean initialized = isInitialized();
            if (initialized) {
                return;
            }
            // initialize logging
            TeamLogger.init();
            // Must exist before any request reaches getHostName, which locks on this map.
            setHostNameMap(new HashMap<String, String>(17));
            TeamServiceRegistry.INSTANCE.start();
            setInitialized(true);
        }
    }

    /**
     * Returns whether access to admin pages is allowed.
     *
     * @return <code>true</code> if access to admin pages is allowed, <code>false</code> if not.
     */
    protected final boolean isAdminAccessAllowed() {
        // Protected helpers for subclasses; each call reads the live configuration.
        IServletConfigurationService service = getServletConfigurationService();
        boolean allowed = service.isAdminAccessAllowed();
        return allowed;
    }

    /**
     * Returns whether identity assertion is allowed.
     *
     * @return <code>true</code> if identity assertion is allowed, <code>false</code> if not.
     */
    protected final boolean isIdentityAssertionAllowed() {
        // Each call reads the live configuration, so changes apply to the next request.
        IServletConfigurationService service = getServletConfigurationService();
        boolean allowed = service.isIdentityAssertionAllowed();
        return allowed;
    }

    private boolean isInitialized() {
        return initialized;
    }

    /**
     * Decides whether handler failures are logged; the faults themselves are sent either way.
     */
    private boolean isLoggingExceptions() {
        IServletConfigurationService service = getServletConfigurationService();
        boolean logging = service.isLoggingExceptions();
        return logging;
    }

    /**
     * Used when dispatch fails outside a handler's own error path; the method is not known, so a
     * fixed unknown-method text stands in its place.
     */
    private void logWarningProcessingRequest(Exception exception, HttpServletRequest request) {
        String exceptionName = getClassName(exception);
        String methodName = request.getMethod();
        String interfaceClassName = getServiceName(request);
        String message =
                NLS.bind(NLS_EXCEPTION_PROCESSING_REQUEST, new Object[] { exceptionName, methodName, interfaceClassName,
                        Messages.getServerString(NLS_UNKNOWN_METHOD_NAME) });
        logWarningWithClientDetails(message, request, exception);
    }

    private void logWarningWithClientDetails(String message, HttpServletRequest request) {
        logWarningWithClientDetails(message, request, null);
    }

    /**
     * Builds one warning from the message, a sentence ending, the requesting user and remote host,
     * and a stack-trace hash when an exception is given. The full stack is logged only the first
     * time a hash is seen; later occurrences log the hash and the date it was first seen.
     */
    private void logWarningWithClientDetails(String message, HttpServletRequest request, Throwable exp) {
        String user = getUserId(request);
        if (user == null) {
            user = Messages.getServerString(NLS_UNKNOWN_USER_ID);
        }
        String remoteHost = request.getRemoteHost();
        String remoteCallerDetails = NLS.bind(Messages.getServerString(NLS_REQUESTER_DETAILS), new Object[] { user, remoteHost });
        // Trimming first lets the ending check work on messages that end in whitespace.
        message = message.trim();
        StringBuilder fullMessage = new StringBuilder(message.length() + remoteCallerDetails.length() + 1);
        fullMessage.append(message);
        // Avoids doubling the ending: a message that already ends with the punctuation is left
        // alone.
        if (!message.endsWith(NLS_LINE_ENDING_PUNCTUATION)) {
            fullMessage.append(NLS_LINE_ENDING_PUNCTUATION);
        }
        fullMessage.append(' ');
        fullMessage.append(remoteCallerDetails);
        boolean shouldLogException = true;
        if (exp == null) {
            shouldLogException = false;
        } else {
            // A null hash skips both the hash text and the first-seen bookkeeping, but the stack
            // trace is still logged.
            String hash = HashUtil.getStacktraceHash(exp);
            if (hash != null) {
                fullMessage.append(' ');
                synchronized (loggedExceptions) {
                    PreviousLogEntry previousLog = loggedExceptions.get(hash);
                    // A repeat is logged without its stack trace, keeping the log short for
                    // recurring failures.
                    if (previousLog != null) {
                        String previousDetail = NLS.bind(Messages.getServerString(NLS_PREVIOUSLY_SEEN_STACK_HASH), new Object[] { hash, previousLog.date });
                        fullMessage.append(previousDetail);
                        shouldLogException = false;
                    } else {
                        fullMessage.append(NLS.bind(Messages.getServerString(NLS_NEW_STACK_HASH), new Object[] { hash }));
                        PreviousLogEntry entry = new PreviousLogEntry();
                        entry.date = new Date(System.currentTimeMillis());
                        entry.hashValue = hash;
                        loggedExceptions.put(hash, entry);
                    }
                }
            }
        }
        // The stack trace is attached only for a non-null exception whose hash is new or could not
        // be computed.
        if (shouldLogException) {
            LOGGER.warn(fullMessage.toString(), exp);
        } else {
            LOGGER.warn(fullMessage.toString());
        }
    }

    /**
     * Wall-clock milliseconds; every elapsed-time counter is a difference of two of these values.
     */
    private long now() {
        return System.currentTimeMillis();
    }

    /**
     * Writes a fault to the response's own output stream and closes that stream afterwards, even
     * if marshalling throws.
     */
    private void sendFaultResponse(HttpServletResponse response, String methodName, String interfaceName, Throwable exception, Charset charset, int returnCode) throws IOException {
        WebServicesMarshaller marshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        OutputStream outputStream = response.getOutputStream();
        try {
            sendFaultResponse(response, marshaller, methodName, interfaceName, exception, outputStream, charset, returnCode);
        } finally {
            outputStream.close();
        }
    }

    private void sendFaultResponse(HttpServletResponse response, WebServicesMarshaller marshaller, String methodName, String interfaceName, Throwable exception,
            OutputStream responseOutputStream, Charset charset, int returnCode) {

        // The status and content type are set before the body is written so they are still
        // allowed; the body is always XML (type 0).
        response.setStatus(returnCode);
        response.setContentType(CONTENT_TYPE_TEXT_XML_UTF_8);
        marshaller.marshalFaultServiceResponse(methodName, interfaceName, exception, 0, responseOutputStream, charset);
    }

    // TODO run in context of client to be able to get and set JNDI props.

    /**
     *
     * @see HttpServlet#service(HttpServletRequest, HttpServletResponse)
     */
    protected void service(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        // Main entry for all HTTP methods; it decides between a home-page redirect, the service
        // list, a remoteability refusal, lookup errors, a version mismatch and real dispatch, in
        // that order.
        String interfaceClassName = getServiceName(request);

        // Set before anything reads parameters or the body, because the encoding cannot be changed
        // after reading starts.
        request.setCharacterEncoding(UTF8_ENCODING);

        // With no service in the path, admins go to the admin page; others go to the web page,
        // except that a request for exactly "web" is sent to admin.
        if (interfaceClassName == null) {
            boolean isUserIsAdmin = request.isUserInRole("JazzAdmins");//$NON-NLS-1$
            String homePage = getRepoURL(request);
            if (homePage.endsWith(PATH_SECURE)) {
                homePage = homePage.substring(0, homePage.length() - PATH_SECURE.length());
            }
            if (isUserIsAdmin) {
                homePage += URI_ADMIN;
            } else {
                String requestPath = getCleanPath(request);
                if (URI_WEB.equals(requestPath)) {
                    homePage += URI_ADMIN;
                } else {
                    homePage += URI_WEB;
                }
            }
            response.sendRedirect(homePage);
            return;
        } else if (interfaceClassName.length() == 0) {
            generateServiceList(request, response);
            return;
        }
        // The "{default}" segment maps to the item render service.
        if (interfaceClassName.equals("{default}")) {
            interfaceClassName = IItemRenderService.class.getName();
        }
        if (interfaceClassName != null) {
            // TODO do we want to be auditing event for repo admins when they do things like this....
            boolean remoteable = TeamServiceRegistry.INSTANCE.isServiceRemoteable(interfaceClassName);
            // Services not marked remoteable are refused with 503 before any class lookup happens.
            if (!remoteable) {
                String message = NLS.bind(Messages.getServerString(NLS_REMOTE_EXECUTION_NOT_ALLOWED), new Object[] { interfaceClassName });
                logWarningWithClientDetails(message, request);
                response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, message);
                return;
            }
        }
        Class<?> serviceClass;
        Object implementation;
        try {
            serviceClass = OsgiServicesManager.INSTANCE.getClassForInterface(interfaceClassName);
            // TEMP FIXME REMOVE THIS LINE
            implementation = null;
        } catch (TeamServiceRegistryException notFoundException) {
            // An unknown interface answers 404; an interface that is known but has no running
            // service answers 503 below.
            String message = NLS.bind(Messages.getServerString(NLS_SERVICE_NOT_FOUND), new Object[] { interfaceClassName });
            handleException(request, response, HttpServletResponse.SC_NOT_FOUND, message, notFoundException);
            return;
        }

        try {
            // The implementation is fetched separately from the interface class so that the two
            // failures can be told apart.
            implementation = OsgiServicesManager.INSTANCE.getService(interfaceClassName);
        } catch (TeamServiceRegistryException notAvailableException) {
            String message = NLS.bind(Messages.getServerString(NLS_SERVICE_NOT_AVAILABLE), new Object[] { interfaceClassName });
            handleException(request, response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, message, notAvailableException);
            return;
        }

        // A client that sends no version header, or an empty one, skips the check.
        final String serviceClassVersionOnClient = request.getHeader("X-com-ibm-team-service-version"); //$NON-NLS-1$

        String serviceUri = serviceClass.getName();
        String serviceClassVersionOnServer = ComponentRegistry.INSTANCE.getServiceVersion(serviceUri);

        // Any difference from the server's version for the same service URI is rejected with 400
        // before the service is called.
        if (serviceClassVersionOnClient != null && !serviceClassVersionOnClient.equals(EMPTY_STRING)) {
            if (!serviceClassVersionOnClient.equals(serviceClassVersionOnServer)) {
                String buildId = RepoServiceBundleActivator.getBuildId();
                String serverVersion = RepoServiceBundleActivator.getProductVersion();

                String message = NLS.bind(Messages.getServerString(NLS_VERSION_MISMATCH), new Object[] {
                    interfaceClassName, serviceClassVersionOnServer, serviceClassVersionOnClient, serverVersion, buildId
                });

                // version out of sync!
                VersionMismatchException exp = new VersionMismatchException(message);
                exp.fillInStackTrace();
                // The mismatch is logged only when exception logging is on, but the client is
                // always told.
                handleException(request, response, HttpServletResponse.SC_BAD_REQUEST, message, exp, isLoggingExceptions());
                return;
            }
        }

        // The wrapper carries the server's version, not the client's.
        ITeamService teamService = createTeamService(serviceClass, implementation, serviceClassVersionOnServer);
        TeamServiceContext teamServiceContext = TeamServiceContext.getCurrent();
        // The context is filled before getContributor, REST dispatch or doGet, doPost and doPut
        // run, because they all read from it; the finally block clears it again.
        teamServiceContext.setHttpServlet(this);
        teamServiceContext.setHttpServletRequest(request);
        teamServiceContext.setHttpServletResponse(response);
        teamServiceContext.setTeamService(teamService);
        teamServiceContext.setRepositoryURL(getRepoURL(request));
        String userId = getUserId(teamServiceContext);
        UUID contributor = null;
        try {
            // A null contributor ends the request with 401, and a repository exception ends it
            // with 500 and the exception's message.
            contributor = getContributor(teamServiceContext, userId);
            if (contributor == null) {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
        } catch (TeamRepositoryException exception) {
            String message = exception.getMessage();
            handleException(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message, exception);
            return;
        }
        teamServiceContext.setUserid(userId);
        teamServiceContext.setContributorUUID(contributor);
        implementation = teamService.getImplementation();
        // The checks are made in this order, so an object that is both kinds is handled as a plain
        // REST service.
        boolean isRestService = implementation instanceof ITeamRestService;
        boolean isModelledRestService = implementation instanceof ITeamModelledRestService;

        try {
            // Services that are neither kind go through HttpServlet's method routing to doGet,
            // doPost or doPut.
            if (isRestService) {
                ITeamRestService teamRestService = (ITeamRestService) implementation;
                doRestService(teamRestService, teamServiceContext);
            } else if (isModelledRestService) {
                ITeamModelledRestService teamModelledRestService = (ITeamModelledRestService) implementation;
                doModelledRestService(teamModelledRestService, teamServiceContext);
            } else {
                // TEMP call up
                super.service(request, response);
            }
        } catch (ServletException exception) {
            // These failures are logged and not rethrown, so the container never sees them; the
            // finally block supplies the response.
            logWarningProcessingRequest(exception, request);
        } catch (IOException exception) {
            logWarningProcessingRequest(exception, request);
        } catch (RuntimeException exception) {
            logWarningProcessingRequest(exception, request);
        } finally {
            // Clean up the state on the TeamServiceContext so that the new
            // services (ITeamRestService, ITeamModelledRestService,
            // ITeamContentService) do not need to worry about
            // cleaning up.
            teamServiceContext.clear();
            // Any non-REST path that leaves the response uncommitted, including errors logged just
            // above, ends with 500; plain REST services are left to answer for themselves.
            if (!isRestService) {
                final boolean committed = response.isCommitted();
                if (!committed) {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
            }
        }
    }

    /**
     * Called only from init(), under the servlet's lock.
     */
    private void setHostNameMap(Map<String, String> hostNameMap) {
        this.hostNameMap = hostNameMap;
    }

    /**
     * Set last in init(), after the registry has started.
     */
    private void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Read on each uncached host name, so the setting applies to names not yet in the cache.
     */
    private boolean useCanonicalHostName() {
        IServletConfigurationService service = getServletConfigurationService();
        boolean state = service.useCanonicalHostName();
        return state;
    }

    /**
     * Only the server-side switch; doPost also needs the client's Accept-Encoding header.
     */
    private boolean useGzipConfiguration() {
        IServletConfigurationService service = getServletConfigurationService();
        boolean value = service.useGzipConfiguration();
        return value;
    }

    // name of the service segment in the URI
    private static final String SERVICE_SEGMENT = "service"; //$NON-NLS-1$
    private static final String DEFAULT_SERVICE_SEGMENT_NAME = "{default}"; //$NON-NLS-1$

    /**
     * Guarded by synchronizing on the servlet in init().
     */
    private boolean initialized;
    /**
     * Maps a stack-trace hash to when it was first logged; all access is synchronized on the map
     * itself.
     */
    private final WeakHashMap<String, PreviousLogEntry> loggedExceptions = new WeakHashMap<String, PreviousLogEntry>();
    /**
     * Caches server name to host name; all access is synchronized on the map itself.
     */
    private Map<String, String> hostNameMap;

    /**
     * Records a logged stack-trace hash and the date first seen, which is shown when the same hash
     * recurs.
     */
    class PreviousLogEntry {
        String hashValue;
        Date date;
    }

}
