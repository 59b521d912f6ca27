/*
 * An abstract HTTP servlet that routes each request to a team service found by name and writes
 * that service's answer back to the client. service() runs first: it fills the per-thread servlet
 * and TeamServiceContext state, computes three repository URLs, checks the client's
 * service-version header, and runs authentication handlers or identity assertion. It then calls
 * handleRequest2, which resolves the service, checks that it is remoteable, builds a
 * LocalTeamService, resolves the caller's contributor record, and dispatches to REST, modelled
 * REST or HttpServlet.service. HttpServlet.service reaches doGet, doPost or doPut, and most paths
 * record elapsed time and bytes in per-method range counters. init must run before any request,
 * because it creates the host-name cache, runs startup checkers and starts the shared service
 * registry that destroy later stops.
 */
package com.ibm.team.repository.servlet;

import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.internal.app.servlet.util.ServletDispatchingHandler;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.WebServicesMarshaller;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.model.ContributorIdentity;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.service.IPermissionService;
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
import com.ibm.team.repository.common.transport.internal.services.Request;
import com.ibm.team.repository.common.transport.services.LocalTeamService;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.HashUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.internal.servlet.registry.AuthAdvisorRegistry;
import com.ibm.team.repository.service.IItemRenderService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITeamServerStatusContentService;
import com.ibm.team.repository.service.auth.IAuthHandler;
import com.ibm.team.repository.service.internal.ComponentConfigurationContext;
import com.ibm.team.repository.service.internal.IInternalContributorService;
import com.ibm.team.repository.service.internal.IServletConfigurationService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.auth.TeamServletUtil;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.identity.AdminAccessOverride;
import com.ibm.team.repository.service.internal.identity.UserIdentityHelper;
import com.ibm.team.repository.service.internal.startup.IStartupChecker;
import com.ibm.team.repository.service.internal.startup.StartupCheckerRegistry;
import com.ibm.team.repository.service.internal.util.IRequestHandler;
import com.ibm.team.repository.service.permission.SecurityHelper;
import com.ibm.team.repository.service.productregistry.ProductRegistry;
import com.ibm.team.repository.servlet.internal.CountingInputStream;
import com.ibm.team.repository.servlet.internal.CountingOutputStream;
import com.ibm.team.repository.servlet.internal.Messages;
import com.ibm.team.repository.servlet.internal.ModelledRestServiceMethodInfo;
import com.ibm.team.repository.servlet.internal.TeamLogger;
import com.ibm.team.repository.servlet.internal.batch.BatchRequestProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.MessageFormat;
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
 * Subclasses must override getContributorRecord, because the base version returns null, and
 * handleRequest2 answers 403 to every service call whose record is null or has no identities. All
 * other request handling is done here, including the fallback 500 sent when a handler leaves the
 * response uncommitted.
 */
@SuppressWarnings("restriction")
public abstract class AbstractTeamServerServlet extends HttpServlet {

	/*
	 * Static Constants
	 */

    private static final String NLS_EXCEPTION_PROCESSING_REQUEST = Messages.getServerString("AbstractTeamServerServlet.ExceptionProcessingRequest"); //$NON-NLS-1$
    /**
     * These constants are message keys, looked up through Messages.getServerString when they are
     * used; the exception-processing text above is already resolved when the class loads and is
     * passed straight to NLS.bind.
     */
    private static final String NLS_INVALID_METHOD_INFO = "AbstractTeamServerServlet.InvalidMethodInfo"; //$NON-NLS-1$
    private static final String LINE_ENDING_PUNCTUATION = "."; //$NON-NLS-1$
    private static final String NLS_MARSHALLING_EXCEPTION_FOR_SERVICE = "AbstractTeamServerServlet.MarshallingExceptionForService"; //$NON-NLS-1$
    private static final String NLS_NEW_STACK_HASH = "AbstractTeamServerServlet.NewStackHash"; //$NON-NLS-1$
    private static final String NLS_PREVIOUSLY_SEEN_STACK_HASH = "AbstractTeamServerServlet.PreviouslySeenStackHash"; //$NON-NLS-1$
    private static final String NLS_REMOTE_EXECUTION_NOT_ALLOWED = "AbstractTeamServerServlet.RemoteExecutionNotAllowed"; //$NON-NLS-1$
    private static final String NLS_REQUESTER_DETAILS = "AbstractTeamServerServlet.RequesterDetails"; //$NON-NLS-1$
    private static final String NLS_REQUEST_NOT_SUPPORTED = "AbstractTeamServerServlet.RequestNotSupported"; //$NON-NLS-1$
    private static final String NLS_SERVICE_DOES_NOT_HAVE_IMPLEMENTATION_CLASS = "AbstractTeamServerServlet.ServiceDoesNotHaveImplementationClass"; //$NON-NLS-1$
    private static final String NLS_SERVICE_DOES_NOT_HAVE_METHOD = "AbstractTeamServerServlet.ServiceDoesNotHaveMethod"; //$NON-NLS-1$
    private static final String NLS_SERVICE_NOT_AVAILABLE = "AbstractTeamServerServlet.ServiceNotAvailable"; //$NON-NLS-1$
    private static final String NLS_SERVICE_NOT_FOUND = "AbstractTeamServerServlet.ServiceNotFound"; //$NON-NLS-1$
    private static final String NLS_UNABLE_TO_GET_METHOD_INOF = "AbstractTeamServerServlet.UnableToGetMethodInof"; //$NON-NLS-1$
    /**
     * Stands in for the method name in logWarningProcessingRequest, where only the service name
     * can be taken from the path.
     */
    private static final String NLS_UNKNOWN_METHOD_NAME = "_NoId.AbstractTeamServerServlet.UnknownMethodName"; //$NON-NLS-1$
    /**
     * Used in place of the user in log lines when getRemoteUser returns null.
     */
    private static final String NLS_UNKNOWN_USER_ID = "_NoId.AbstractTeamServerServlet.UnknownUserId"; //$NON-NLS-1$
    private static final String NLS_VERSION_MISMATCH = "AbstractTeamServerServlet.VersionMismatch"; //$NON-NLS-1$

    /**
     * NLS.bind fills {0} with the service class name and {1} with the method, so "a.b.IService"
     * and "fetch" give the counter name "a.b.IService.fetch()".
     */
    private static final String COUNTER_NAME_TEMPLATE = "{0}.{1}()"; //$NON-NLS-1$

    private static final String HEADER_CONTENT_ENCODING = "Content-Encoding"; //$NON-NLS-1$
    private static final String SERVICE_METHOD_GET = "get"; //$NON-NLS-1$
    private static final String SERVICE_METHOD_PUT = "put"; //$NON-NLS-1$
    private static final String CONTENT_TYPE_TEXT_JSON = "text/json"; //$NON-NLS-1$
    /**
     * The bare "text/json" is also the substring that detectShouldUseJson looks for in Accept
     * headers; this variant with a charset is the response content type.
     */
    private static final String CONTENT_TYPE_TEXT_JSON_UTF_8 = CONTENT_TYPE_TEXT_JSON
            + "; charset=utf-8"; //$NON-NLS-1$
    private static final String CONTENT_TYPE_TEXT_XML_UTF_8 = "text/xml; charset=utf-8"; //$NON-NLS-1$
    private static final String GZIP = "gzip"; //$NON-NLS-1$
    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding"; //$NON-NLS-1$
    private static final String HEADER_ACCEPT = "Accept"; //$NON-NLS-1$
    private static final String HEADER_LAST_MODIFIED = "Last-Modified"; //$NON-NLS-1$
    private static final String HEADER_X_METHOD_OVERRIDE = "X-Method-Override"; //$NON-NLS-1$
    /**
     * Passed to request.setCharacterEncoding in service() before any body is read.
     */
    private static final String UTF8_ENCODING = HttpUtil.CharsetEncoding.UTF8
            .toString();

    /**
     * Every counter name gets three range counters in this group, one per facet below. Time is
     * recorded in seconds and the other two facets in bytes.
     */
    private static final String COUNTER_GROUP = "web service"; //$NON-NLS-1$
    private static final String COUNTER_FACET_TIME = "1. elapsed time (seconds)"; //$NON-NLS-1$
    private static final String COUNTER_FACET_SENT = "2. bytes sent to client"; //$NON-NLS-1$
    private static final String COUNTER_FACET_RCVD = "3. bytes received from client"; //$NON-NLS-1$

    /**
     * Returned by getParameters when a modelled REST method takes no parameter object, so
     * Method.invoke is called with zero arguments.
     */
    private static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
    private static final String EMPTY_STRING = new String();
    /**
     * Used with split limits: a limit of 3 yields at most three parts, and the last part keeps any
     * further slashes.
     */
    private static final Pattern PATTERN_SLASH = Pattern.compile("/"); //$NON-NLS-1$

    /**
     * Suffixes appended to the unqualified repository URL when the root path is redirected in
     * handleRequest2.
     */
    private static final String URI_ADMIN = "admin"; //$NON-NLS-1$
    private static final String URI_WEB = "web"; //$NON-NLS-1$
    /**
     * Compared with the whole path info by equals, so only exactly "/bulk" goes to the batch
     * processor.
     */
    private static final String URI_BULK = "/bulk"; //$NON-NLS-1$

    /**
     * Labels put into the "request not supported" warnings: RPC for GET and PUT on non-content
     * services, content for POST on content services.
     */
    private static final String SERVICE_TYPE_RPC = "RPC"; //$NON-NLS-1$
    private static final String SERVICE_TYPE_CONTENT = "content"; //$NON-NLS-1$

    private static final char FORWARD_SLASH = '/';

    /*
     * Static Variables
     */
    private final static Log LOGGER = LogFactory
            .getLog(AbstractTeamServerServlet.class);
    /**
     * Maps a stack-trace hash to the moment it was first logged, so that repeats of the same
     * failure are logged without their stack trace. Each servlet instance has its own map, and
     * logWarningWithClientDetails synchronizes on the map for every read and write.
     */
    private final WeakHashMap<String, PreviousLogEntry> loggedExceptions = new WeakHashMap<String, PreviousLogEntry>();

    /*
     * The default segment name for services that must accept a URL of the form .../rss, where there is no
     * service name supplied in the standard /service/<servicename>/<servicepath> position of the URL
     */
    private static final String DEFAULT_SERVICE_SEGMENT_NAME = "{default}"; //$NON-NLS-1$

    /**
     * Handles "/bulk" requests when the batch pipeline is enabled; it is given the handler below
     * so that each sub-request can be served through this servlet.
     */
    private BatchRequestProcessor batchProcessor = new BatchRequestProcessor();
    
    /**
     * Callback given to authentication handlers and to the batch processor. service() calls both
     * of those while its TeamServiceContext is current, so requests sent back through this
     * callback reuse that context and skip the version and session steps at the top of service().
     */
    private IRequestHandler handler = new IRequestHandler()
    {
        public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
        {
            AbstractTeamServerServlet.this.handleRequest(request, response);
        }

        public void handleException(HttpServletRequest request, HttpServletResponse response, int statusCode, String message, Throwable exp, boolean shouldLog) throws IOException
        {
            AbstractTeamServerServlet.this.handleException(request, response, statusCode, message, exp, shouldLog);
        }
    };

    // make sure the SOAP envelope package is initialized
    static {
        EnvelopePackage.eINSTANCE.eAllContents();
    }
    
    /**
     * Returns the part of the cleaned path that comes after the service name. For example,
     * "service/a.b.IFoo/x/y" splits into ["service", "a.b.IFoo", "x/y"] and gives "x/y". For
     * another path of two or more segments, the first segment is treated as an alias: if its
     * registered version is the empty string, the result is empty; otherwise the result is
     * everything after the first slash, so "alias/x/y" gives "x/y". A path of one segment gives
     * the empty string.
     */
    private static String getServiceRelativePath(HttpServletRequest request) {
        String uri = TeamServletUtil.getCleanPath(request);
        String segments[] = PATTERN_SLASH.split(uri, 3);
        if (segments.length > 2 && segments[0].equals("service")) { //$NON-NLS-1$
            return segments[2];
        }
        if (segments.length > 1) {
            String alias = segments[0];
            String version = ComponentRegistry.INSTANCE.getServiceVersion(alias);
            if (EMPTY_STRING.equals(version)) {
                return EMPTY_STRING;
            }
            segments = PATTERN_SLASH.split(uri, 2);
            return segments[1];
        }
        return EMPTY_STRING;
    }

    /**
     * Creates a new AbstractTeamServerServlet.
     */
    protected AbstractTeamServerServlet() {
        // Marks the servlet as not initialized, so the first call to init does the full setup.
        setInitialized(false);
    }

    /**
     * Sent on every XML response from doPost and from modelled REST, so the client knows which
     * marshaller format the body uses.
     */
    private void addMarshallingHeader(HttpServletResponse response) {
        response.addHeader("X-com-ibm-team-marshaller-version", "0.2"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Called before any counter is fetched by name, so that getCounter can find the three facets.
     * It does nothing when no counter service is registered, and every caller then also skips its
     * updates.
     */
    private void createCounters(ICounterService counterService, String classAndMethod) {
        if (counterService == null)
            return;

        // Define the format and units for each counter used by this servlet
        counterService.createRangeCounter(COUNTER_GROUP, classAndMethod, COUNTER_FACET_TIME);
        counterService.createRangeCounter(COUNTER_GROUP, classAndMethod, COUNTER_FACET_SENT);
        counterService.createRangeCounter(COUNTER_GROUP, classAndMethod, COUNTER_FACET_RCVD);
    }

    /**
     * Checks the arguments and wraps the implementation in a LocalTeamService. The class loader
     * handed over is the implementation class's own, not the service interface's. Throws
     * IllegalArgumentException when the implementation does not implement serviceClass, and that
     * exception propagates out of handleRequest2.
     */
    private ITeamService createTeamService(Class serviceClass, Object implementation, String version) {
        if (serviceClass == null)
            throw new IllegalArgumentException("serviceClass must not be null"); //$NON-NLS-1$

        if (implementation == null)
            throw new IllegalArgumentException("implementation must not be null"); //$NON-NLS-1$

        if (serviceClass.isInstance(implementation) == false)
            throw new IllegalArgumentException("implementation does not implement serviceClass=" + serviceClass + " implementation=" + implementation); //$NON-NLS-1$ //$NON-NLS-2$

        Class implementationClass = implementation.getClass();
        ClassLoader serviceClassLoader = implementationClass.getClassLoader();

        ITeamService service = new LocalTeamService(serviceClass, implementation, serviceClassLoader, version);
        return service;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.GenericServlet#destroy()
     */
    @Override
    public void destroy() {
        // Shuts down the identity helper and stops the global TeamServiceRegistry that init
        // started, before the container finishes destroying the servlet.
        identityHelper.shutdown();
        TeamServiceRegistry services = TeamServiceRegistry.INSTANCE;
        services.stop();
        super.destroy();
    }

    /**
     * Process an HTTP Get request for content.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Taken before the service lookup, so the elapsed time that sendBackContent records covers
        // the whole GET.
        long timeStart = now();

        ITeamService teamService = getTeamService();
        Class teamServiceClass = teamService.getServiceClass();
        String teamServiceName = teamServiceClass.getName();
        Object implementation = teamService.getImplementation();
        boolean isContentService = implementation instanceof ITeamContentService;
        // Only content services answer GET. For RPC services this logs and returns without writing
        // anything, so the finally block in handleRequest2 sends 500 because the response is still
        // uncommitted.
        if (isContentService == false) {
            String message = NLS.bind(Messages.getServerString(NLS_REQUEST_NOT_SUPPORTED), request.getMethod(), new Object[] { SERVICE_TYPE_RPC,
                    teamServiceName });
            logWarningWithClientDetails(message, request);
            return;
        }

        // Content is served when either the service class or the request passes the SecurityHelper
        // check; otherwise the warning page is written in place of the content.
        if(!(SecurityHelper.isSafeToAllowDirectContentFetch(teamServiceClass) 
                || SecurityHelper.isSafeToAllowDirectContentFetch(request))) {
            SecurityHelper.showContentWarningDialog(request, response);
            return;
        }
        
        ITeamContentService teamContentService = (ITeamContentService) implementation;
        String uri = getServiceRelativePath(request);

        TeamServiceContext teamServiceContext = TeamServiceContext.getCurrent();
        teamServiceContext.setMethod(SERVICE_METHOD_GET);

        //by default private caching is used; public caching only if the license is granted
        boolean cachePrivate = true;
        try {
            // Only a failed service lookup or a refused license is caught. Both leave cachePrivate
            // true and are logged at debug level only.
            ILicenseService licenseService = (ILicenseService) OsgiServicesManager.INSTANCE.getServiceByClass(ILicenseService.class);
            licenseService.assertLicense("com.ibm.team.repository.support.httpCaching"); //$NON-NLS-1$
            cachePrivate = false;
        } catch (TeamServiceRegistryException e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("Error retrieving license service: %s", e.getMessage())); //$NON-NLS-1$
            }
        } catch (LicenseNotGrantedException e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("httpcaching license not available: %s", e.getMessage())); //$NON-NLS-1$
            }
        }
        TeamContent teamContent = null;
        try {
            // Direct-writing services push their content through the receiver callback, possibly
            // after the get call has started writing. The flag is copied to a final local because
            // cachePrivate is reassigned above, and an anonymous class may only capture variables
            // that are effectively final.
            if (teamContentService instanceof IDirectWritingContentService) {
                final boolean finalPrivateCache = cachePrivate;
                ((IDirectWritingContentService)teamContentService).getWithReceiver(uri, new IDirectWritingContentService.ITeamContentReceiver(){

                    public void receiveContent(TeamContent tc) throws IOException, InternalRepositoryException
                    {
                        sendBackContent(tc, teamServiceName, timeStart, response, finalPrivateCache);
                    }});
            } else {
                // Other content services return their content at once; a null result becomes a 404
                // in sendBackContent.
                teamContent = teamContentService.get(uri);
                sendBackContent(teamContent, teamServiceName, timeStart, response, cachePrivate);
            }
        } catch (Throwable exception) {
            // Catches any Throwable, including failures inside sendBackContent after part of the
            // body may already be written. The fault body's status comes from
            // ServerHttpUtil.toHttpStatusCode, and the request stream is closed afterwards.
            boolean logging = isLoggingExceptions();
            if (logging) {
                String exceptionClassName = getClassName(exception);
                String message = NLS.bind(NLS_EXCEPTION_PROCESSING_REQUEST, exceptionClassName, new Object[] { request.getMethod(), teamServiceClass, SERVICE_METHOD_GET });
                logWarningWithClientDetails(message, request, exception);
            }

            String methodName = request.getMethod();
            int returnCode = ServerHttpUtil.toHttpStatusCode(exception);
            sendFaultResponse(response, methodName, teamServiceName, exception, ServerHttpUtil.getCharset(request).toCharset(), returnCode);
            InputStream inputStream = request.getInputStream();
            inputStream.close();
        }
    }
    
    /**
     * Writes one content item as the GET response and counts the bytes sent and the elapsed
     * seconds under "<service>.get()". If the response is already committed, nothing is written,
     * but the finally block still records the time. Null content produces a 404.
     */
    private void sendBackContent(TeamContent teamContent, String teamServiceName, long timeStart, HttpServletResponse response, boolean privateCacheHeaders) throws IOException {
        ICounterService counterService = getCounterService();
        String counterName = NLS.bind(COUNTER_NAME_TEMPLATE, teamServiceName, new Object[] { SERVICE_METHOD_GET });
        createCounters(counterService, counterName);
        boolean committed = response.isCommitted();
        try {
            if (committed) {
                return;
            }

            if (teamContent != null) {
                String contentType = getMediaType(teamContent);
                response.setContentType(contentType);

                String disposition = teamContent.getContentDisposition();
                // The comparison is by reference, so only the DISPOSITION_NONE constant object
                // itself suppresses the Content-Disposition header.
                if (disposition != TeamContent.DISPOSITION_NONE)
                    response.setHeader("Content-Disposition", disposition); //$NON-NLS-1$

                setCacheHeaders(teamContent, response, privateCacheHeaders);

                // The content length header comes from the size reported by the TeamContent, not
                // from the bytes actually pumped.
                int contentLength = teamContent.getSize();
                response.setContentLength(contentLength);
                OutputStream responseStream = response.getOutputStream();
                // Wrapping the stream makes every byte written update the sent-bytes counter as it
                // goes.
                if (counterService != null) {
                    IRangeCounter counter = (IRangeCounter) counterService.getCounter(COUNTER_GROUP, counterName, COUNTER_FACET_SENT);
                    responseStream = new CountingOutputStream(counterService, counter, responseStream);
                }

                teamContent.pumpBytes(responseStream, -1);
                responseStream.close();
            } else {
                ServerHttpUtil.sendError(response, 404);
            }

        } finally {
            if (counterService != null) {
                long now = now();
                long timeElapsed = now - timeStart;
                IRangeCounter counter = (IRangeCounter) counterService.getCounter(COUNTER_GROUP, counterName, COUNTER_FACET_TIME);
                // Milliseconds are divided by 1000.0 to match the seconds facet; for example, 1500
                // ms is recorded as 1.5.
                counterService.updateCounter(counter, (double) timeElapsed / 1000.0);
            }
        }
    }
    
    /**
     * Gives every served item the same caching treatment. Last-Modified comes from the content
     * rounded to whole seconds, Expires is set a fixed offset after the current time,
     * cacheNeverExpires gets the private or public choice, and the ETag is the constant
     * "immutable" for all content.
     */
    private void setCacheHeaders(TeamContent teamContent, HttpServletResponse response, boolean cachePrivate) {
        long lastModifiedTime = getLastModifiedTime(teamContent);
        response.setDateHeader(HEADER_LAST_MODIFIED, lastModifiedTime);
        response.setDateHeader("Expires", System.currentTimeMillis() + 31104000L); //$NON-NLS-1$
        ServerHttpUtil.cacheNeverExpires(response, cachePrivate);
        response.setHeader("ETag", "immutable"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Serves a modelled REST call. Method info is looked up from the service class, the HTTP
     * method and the relative path, and a missing or invalid entry gives 400. The method is
     * invoked reflectively with at most one wrapper parameter, and the result is marshalled as
     * JSON or XML depending on the Accept header. Failures are logged, and the client gets a JSON
     * error or an HTTP error status.
     */
    private void doModelledRestService(ITeamModelledRestService restService, ITeamServiceContext teamServiceContext) throws IOException {
        HttpServletRequest request = teamServiceContext.getHttpServletRequest();
        HttpServletResponse response = teamServiceContext.getHttpServletResponse();
        Class restServiceClass = restService.getClass();
        String requestMethod = request.getMethod();
        String uri = getServiceRelativePath(request);
        ModelledRestServiceMethodInfo info = ModelledRestServiceMethodInfo.get(restServiceClass, requestMethod, uri);

        if (info == null) {
            ServerHttpUtil.sendError(response, 400, Messages.getServerString(NLS_UNABLE_TO_GET_METHOD_INOF));
            return;
        }

        boolean valid = info.isValid();
        if (valid == false) {
            ServerHttpUtil.sendError(response, 400, Messages.getServerString(NLS_INVALID_METHOD_INFO));
            return;
        }

        // Decided once, before the call, so the success body and any error body use the same
        // format.
        boolean useJson = detectShouldUseJson(request);

        ICounterService counterService = getCounterService();
        ITeamService teamService = teamServiceContext.getTeamService();
        Class teamServiceClass = teamService.getServiceClass();
        String teamServiceName = teamServiceClass.getName();
        Method method = info.getMethod();
        String methodName = method.getName();
        String counterName = NLS.bind(COUNTER_NAME_TEMPLATE, teamServiceName, new Object[] { methodName });
        // Counters are created for "<service>.<javaMethodName>()", so each Java method gets its
        // own counters, separate from other methods of the same service.
        if (counterService != null) {
            createCounters(counterService, counterName);
        }

        Object result = null;
        try {
            // Parameter building sits inside the outer try, so a failure to build the wrapper from
            // the request is reported like a failure of the call itself.
            Object[] parameters = getParameters(request, info);
            // Only the reflective invoke is timed; parameter building and marshalling are left
            // out, whereas doPost times the whole request.
            long timeStart = now();
            try {
                result = method.invoke(restService, parameters);
            } finally {
                if (counterService != null) {
                    long timeStop = now();
                    long timeElapsed = timeStop - timeStart;
                    IRangeCounter counter = (IRangeCounter) counterService.getCounter(COUNTER_GROUP, counterName, COUNTER_FACET_TIME);
                    counterService.updateCounter(counter, (double) timeElapsed / 1000.0);
                }
            }

            response.setStatus(HttpServletResponse.SC_OK);
            // The content type is first set to a fixed UTF-8 value and then handed again to
            // ServerHttpUtil.setContentType with the request's charset; the XML marshaller header
            // is added only for XML.
            String contentType = useJson ? CONTENT_TYPE_TEXT_JSON_UTF_8 : CONTENT_TYPE_TEXT_XML_UTF_8;
            response.setContentType(contentType);
            HttpUtil.MediaType mtype = HttpUtil.MediaType.JSON;
            if (!useJson) {
                addMarshallingHeader(response);
                mtype = HttpUtil.MediaType.XML;
            }
            HttpUtil.CharsetEncoding encoding = ServerHttpUtil.getCharset(request);
            ServerHttpUtil.setContentType(mtype, encoding, response); 

            WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
            // The marshaller gets 1 when JSON was chosen and 0 otherwise, the same 0 that the XML
            // RPC and fault paths pass.
            int marshalType = useJson ? 1 : 0;
            Class<?> returnType = method.getReturnType();
            webServicesMarshaller.marshalServiceResponse(methodName, teamServiceName, returnType, result, marshalType, response.getOutputStream(), encoding.toCharset());
        } catch (Exception e) {
            // A failure thrown by the service method arrives wrapped in InvocationTargetException;
            // it is unwrapped so that the log and the JSON error name the service's own exception.
            // The XML branch computes its status from the caught exception as it is.
            Throwable source = e;
            if (e instanceof InvocationTargetException) {
                source = e.getCause();
            }
            String exceptionClassName = getClassName(source);
            String message = NLS.bind(NLS_EXCEPTION_PROCESSING_REQUEST, exceptionClassName, new Object[] { requestMethod, teamServiceName, methodName });
            if (isLoggingExceptions()) {
                logWarningWithClientDetails(message, request, source);
            }
            if (useJson) {
            	ServerHttpUtil.serializeError(request, response, getRepoURL(request, true), source);
            } else {
                ServerHttpUtil.sendError(response, ServerHttpUtil.toHttpStatusCode(e));
            }
        } finally {
            // If nothing has committed the response yet, closing the output stream finishes it
            // here.
            boolean committed = response.isCommitted();
            if (!committed) {
                response.getOutputStream().close();
            }
        }
    }

    private boolean detectShouldUseJson(HttpServletRequest request) {
        Enumeration headers = request.getHeaders(HEADER_ACCEPT);
        while ( headers.hasMoreElements() ) {
            String header = (String)headers.nextElement();
            int rv = header.indexOf(CONTENT_TYPE_TEXT_JSON);
            if ( rv >= 0 ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Process an http Post request.
     * 
     * @param request
     *            input request.
     * @param response
     *            [out] the response is paired with the request and returned
     *            directly to the sender of the request.
     * @exception ServletException
     *                when a servlet problem occurs.
     * @exception IOException
     *                when an IO problem occurs.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Taken before demarshalling, so the elapsed time recorded in the finally block covers the
        // whole POST.
        long timeStart = now();

        ITeamService teamService = getTeamService();
        Class teamServiceClass = teamService.getServiceClass();
        String teamServiceName = teamServiceClass.getName();
        Object implementation = teamService.getImplementation();
        boolean isContentService = implementation instanceof ITeamContentService;
        // POST is for RPC services only; content services are refused with a logged warning and a
        // 500.
        if (isContentService) {
            String message = NLS.bind(Messages.getServerString(NLS_REQUEST_NOT_SUPPORTED), request.getMethod(), new Object[] { SERVICE_TYPE_CONTENT,
                    teamServiceName });
            logWarningWithClientDetails(message, request);
            ServerHttpUtil.sendError(response, 500);
            return;
        }

        WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);

        // The counting wrappers sit closest to the container streams, so they count the raw bytes
        // on the wire. When gzip wraps the response below, the sent count is the compressed size.
        CountingInputStream countingRequestStream = new CountingInputStream(request.getInputStream());
        CountingOutputStream countingResponseStream = new CountingOutputStream(response.getOutputStream());

        // Step 1: get the XML data from the request and build the service
        // request object
        InputStream requestStream = countingRequestStream;
        OutputStream responseStream = countingResponseStream;
        Request serviceRequest;
        try {
            // The body is parsed using the request's charset; a parse failure ends the request
            // with 500 through handleException.
            serviceRequest = webServicesMarshaller.demarshalInputStreamToServiceRequest(requestStream, ServerHttpUtil.getCharset(request).toCharset());
        } catch (MarshallingException marshallingException) {
            String message = NLS.bind(Messages.getServerString(NLS_MARSHALLING_EXCEPTION_FOR_SERVICE), teamServiceName, new Object[0]);
            handleException(request, response, 500, message, marshallingException);
            return;
        }

        try {
	        // The demarshalled request is adjusted by this helper call using the item service;
	        // failing to obtain that service, or any repository exception from the call, ends the
	        // request with 500.
	        HelperParametersFromOldClientsFixer.fixServiceRequest(serviceRequest, getItemService());
        } catch (TeamServiceRegistryException e) {
            String message = NLS.bind(Messages.getServerString(NLS_MARSHALLING_EXCEPTION_FOR_SERVICE), teamServiceName, new Object[0]);
            handleException(request, response, 500, message, e);
            return;
        }
        catch (TeamRepositoryException e) {
            String message = NLS.bind(Messages.getServerString(NLS_MARSHALLING_EXCEPTION_FOR_SERVICE), teamServiceName, new Object[0]);
            handleException(request, response, 500, message, e);
            return;
        }

        TeamServiceContext teamServiceContext = TeamServiceContext.getCurrent();
        // Records the called method name on the per-thread context before the service runs.
        teamServiceContext.setMethod(serviceRequest.getMethod());

        // Gzip is used only when the configuration allows it and some Accept-Encoding value
        // contains "gzip"; "deflate, gzip" qualifies. The loop stops at the first match.
        boolean useGzip = false;
        boolean useGzipConfiguration = useGzipConfiguration();
        if (useGzipConfiguration) {
            Enumeration headers = request.getHeaders(HEADER_ACCEPT_ENCODING);
            while (useGzip == false && headers.hasMoreElements()) {
                String value = (String) headers.nextElement();
                int index = value.indexOf(GZIP);
                useGzip = index >= 0;
            }
        }

        // Standard pre-processing
        addMarshallingHeader(response);
        Charset charset = ServerHttpUtil.getCharset(request).toCharset();
        // With gzip, Content-Encoding is set and the counting stream is wrapped in an 8192-byte
        // gzip buffer; the XML content type is set only in the other branch, although
        // executeMethod sets text/xml later when it writes a result.
        if (useGzip) {
            response.setHeader(HEADER_CONTENT_ENCODING, GZIP);
            responseStream = new GZIPOutputStream(responseStream, 8192);
        } else {
            ServerHttpUtil.setContentType(request, response, HttpUtil.MediaType.XML);
        }

        String method = serviceRequest.getMethod();
        try {
            // Step 2: execute the method locally and write response data
            Throwable caughtException = null;
            // InvocationTargetException means the service method itself threw, so its target is
            // reported; any other exception came from lookup, demarshalling or marshalling and is
            // reported as it is.
            try {
                executeMethod(teamService, serviceRequest, response, responseStream, charset);
            } catch (InvocationTargetException exception) {
                caughtException = exception.getTargetException();
            } catch (Exception exception) {
                caughtException = exception;
            }

            // If we have an exception, format an error response
            if (caughtException != null) {
                // The fault names the interface and method taken from the request body. It is sent
                // with status 200, so the client reads the failure from the marshalled fault body
                // and not from the HTTP status.
                String serviceInterface = serviceRequest.getInterface();

                // log the exception
                boolean logging = isLoggingExceptions();
                if (logging) { 
                    String exceptionClassName = getClassName(caughtException);
                    String message = NLS.bind(NLS_EXCEPTION_PROCESSING_REQUEST, exceptionClassName, new Object[] { request.getMethod(), serviceInterface, method });
                    logWarningWithClientDetails(message, request, caughtException);
                }

                // This will leave the stream open so the caller below can close
                // it
                sendFaultResponse(response, webServicesMarshaller, method, serviceInterface, caughtException, responseStream, charset, HttpServletResponse.SC_OK);
            }
        } finally {
            // Runs whether or not the call failed. The counter name uses the method from the
            // request body, for example "a.b.IService.save()".
            ICounterService counterService = getCounterService();
            String counterName = NLS.bind(COUNTER_NAME_TEMPLATE, teamServiceName, new Object[] { method });

            // Closing the response stream finishes the gzip trailer, if any, before the sent-byte
            // count is read below, so the trailer bytes are included.
            requestStream.close();
            responseStream.close();
            // Counters are created only after the work is done, right before they are updated,
            // unlike the GET and PUT paths.
            createCounters(counterService, counterName);
            if (counterService != null) {
                long now = now();
                long timeElapsed = now - timeStart;
                IRangeCounter counter = (IRangeCounter) counterService.getCounter(COUNTER_GROUP, counterName, COUNTER_FACET_TIME);
                counterService.updateCounter(counter, (double) timeElapsed / 1000.0);
                counter = (IRangeCounter) counterService.getCounter(COUNTER_GROUP, counterName, COUNTER_FACET_RCVD);
                counterService.updateCounter(counter, countingRequestStream.getBytesTransmitted());
                counter = (IRangeCounter) counterService.getCounter(COUNTER_GROUP, counterName, COUNTER_FACET_SENT);
                counterService.updateCounter(counter, countingResponseStream.getBytesTransmitted());
            }
        }
    }

    /**
     * Process an HTTP Put request.
     */
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Taken before any lookup, so the time recorded in the finally block covers the whole PUT.
        long timeStart = now();

        ITeamService teamService = getTeamService();
        Class teamServiceClass = teamService.getServiceClass();
        String teamServiceName = teamServiceClass.getName();
        Object implementation = teamService.getImplementation();
        boolean isContentService = implementation instanceof ITeamContentService;

        // Only content services answer PUT. For RPC services this logs and returns, leaving the
        // uncommitted response to the 500 fallback in handleRequest2.
        if (isContentService == false) {
            String message = NLS.bind(Messages.getServerString(NLS_REQUEST_NOT_SUPPORTED), request.getMethod(), new Object[] { SERVICE_TYPE_RPC, teamServiceName }); //$NON-NLS-1$
            logWarningWithClientDetails(message, request);
            return;
        }

        ITeamContentService teamContentService = (ITeamContentService) implementation;
        String uri = getServiceRelativePath(request);
        ICounterService counterService = getCounterService();
        String counterName = NLS.bind(COUNTER_NAME_TEMPLATE, teamServiceName, new Object[] { SERVICE_METHOD_PUT });    //$NON-NLS-1$
        createCounters(counterService, counterName);

        try {
            // Builds the upload from request metadata. Under the servlet API, getDateHeader
            // returns -1 when Last-Modified is absent and getContentLength returns -1 when the
            // length is unknown, so those values reach the content unchanged.
            TeamContent teamContent = new TeamContent(uri);

            String contentType = request.getContentType();
            teamContent.setContentType(contentType);

            long lastModifiedTime = request.getDateHeader(HEADER_LAST_MODIFIED);
            Timestamp lastModified = new Timestamp(lastModifiedTime);
            teamContent.setLastModified(lastModified);

            int size = request.getContentLength();
            teamContent.setSize(size);

            InputStream inputStream = request.getInputStream();
            // The service reads the body through this wrapper, so received bytes are counted as it
            // consumes them.
            if (counterService != null) {
                IRangeCounter counter = (IRangeCounter) counterService.getCounter(COUNTER_GROUP, counterName, COUNTER_FACET_RCVD);
                inputStream = new CountingInputStream(counterService,counter,inputStream);
            }
            teamContent.setInputStream(inputStream);

            TeamServiceContext teamServiceContext = TeamServiceContext.getCurrent();
            teamServiceContext.setMethod(SERVICE_METHOD_PUT);

            
            // The service consumes the input stream itself; no response body is written on
            // success.
            teamContentService.put(teamContent);

        } catch (Throwable t) {
            // Any Throwable from building the content or from put is logged, when exception
            // logging is enabled, and turned into an XML fault whose status comes from the
            // exception. The request input is then closed.
            boolean logging = isLoggingExceptions();
            if (logging) {
                String exceptionClassName = getClassName(t);
                Class serviceClass = teamService.getServiceClass();
                String message = NLS.bind(NLS_EXCEPTION_PROCESSING_REQUEST, exceptionClassName, new Object[] { request.getMethod(), serviceClass, SERVICE_METHOD_PUT });
                logWarningWithClientDetails(message, request, t);
            }
            
            int returnCode = ServerHttpUtil.toHttpStatusCode(t); 
            sendFaultResponse(response, request.getMethod(), teamService.getServiceClass().getName(), t, ServerHttpUtil.getCharset(request).toCharset(), returnCode);
            request.getInputStream().close();
        } finally {
            if (counterService != null) {
                long now = now();
                long timeElapsed = now - timeStart;
                IRangeCounter counter = (IRangeCounter) counterService.getCounter(COUNTER_GROUP, counterName, COUNTER_FACET_TIME);
                counterService.updateCounter(counter, (double) timeElapsed / 1000.0);
            }
        }

        // After a successful put with no output, closing the stream sends an empty body with
        // whatever status is already set.
        boolean committed = response.isCommitted();
        if (!committed) {
            response.getOutputStream().close();
        }
    }

    /**
     * Hands the whole exchange to a hand-written REST service and times the call. The counter name
     * uses the real HTTP method, while the service is given the override method when there is one.
     */
    private void doRestService(ITeamRestService restService, ITeamServiceContext teamServiceContext) throws IOException {
        HttpServletRequest request = teamServiceContext.getHttpServletRequest();
        String uri = getServiceRelativePath(request);
        ICounterService counterService = getCounterService();
        String counterName = NLS.bind(COUNTER_NAME_TEMPLATE, teamServiceContext.getTeamService().getServiceClass().getName(), new Object[] { request.getMethod() });
        if (counterService != null) {
            createCounters(counterService, counterName);
        }

        long timeStart = now();
        try {
            String methodName = request.getMethod();
            // An X-Method-Override header replaces the HTTP method and is upper-cased, so a POST
            // carrying "delete" reaches the service as "DELETE".
            String override = request.getHeader(HEADER_X_METHOD_OVERRIDE);
            if (override != null) {
                methodName = override.toUpperCase();
            }
            restService.service(methodName, uri, request, teamServiceContext.getHttpServletResponse());
        } finally {
            if (counterService != null) {
                long now = now();
                long timeElapsed = now - timeStart;
                IRangeCounter counter = (IRangeCounter) counterService.getCounter(COUNTER_GROUP, counterName, COUNTER_FACET_TIME);
                counterService.updateCounter(counter, (double) timeElapsed / 1000.0);
            }
        }
    }

    /**
     * Copies the contributor's identity ids into an array in list order. Callers use element 0 as
     * the contributor UUID, so they first check that the list is not empty.
     */
    private static UUID[] getIdentities(ContributorRecord contributorRecord) {
        UUID[] result = new UUID[contributorRecord.getIdentities().size()];

        int i = 0;
        for (Object o : contributorRecord.getIdentities()) {
            result[i++] = ((ContributorIdentity)o).getId();
        }

        return result;
    }

    /**
     * Runs one RPC call from a demarshalled request. It answers 501 when the implementation or the
     * named method is missing. Otherwise it demarshals the arguments by the method's parameter
     * types, re-checks the caller's contributor record, invokes the method and marshals the result
     * as XML unless the service has already committed the response.
     */
    private void executeMethod(ITeamService teamService, Request request, HttpServletResponse response, OutputStream responseOutputStream, Charset charset) throws Exception {
        Object implementation = teamService.getImplementation();
        if (implementation == null) {
            String message = NLS.bind(Messages.getServerString(NLS_SERVICE_DOES_NOT_HAVE_IMPLEMENTATION_CLASS), teamService.getServiceClass().getName(), new Object[0]);
            throw new ServiceNotAvailableException(message, HttpServletResponse.SC_NOT_IMPLEMENTED);
        }

        String requestMethodName = request.getMethod();
        // The lookup is by method name only, as carried in the request body.
        Method method = teamService.getMethod(requestMethodName);
        if (method == null) {
            String message = NLS.bind(Messages.getServerString(NLS_SERVICE_DOES_NOT_HAVE_METHOD), teamService.getServiceClass().getName(), new Object[] { request.getMethod() });
            throw new ServiceNotAvailableException(message, HttpServletResponse.SC_NOT_IMPLEMENTED);
        }

        WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        Class[] parameterTypes = method.getParameterTypes();
        Object[] parameters = webServicesMarshaller.getRequestParameters(request, parameterTypes);

        TeamServiceContext teamServiceContext = TeamServiceContext.getCurrent();
        String userId = teamServiceContext.getUserid();
        // Runs only when the context has a non-empty user id; anonymous calls skip the re-check
        // and keep the contributor data that handleRequest2 stored.
        if (userId != null && userId.length() != 0) {
            ContributorRecord contributorRecord = getContributorRecord(teamServiceContext, userId);

            // A missing record or one without identities gives 403 before the service method is
            // invoked; doPost then only closes the streams.
            if (contributorRecord == null || contributorRecord.getIdentities().isEmpty()) {
                ServerHttpUtil.sendError(response, 403);
                return;
            }

            teamServiceContext.setUserid(userId);

            UUID[] identities = getIdentities(contributorRecord);
            teamServiceContext.setContributorUUID(identities[0]);
            teamServiceContext.setContributorRecordUUID(contributorRecord.getItemId());
            teamServiceContext.setContributorIdentities(identities);
        }

        Object result = handleMethod(method, implementation, parameters);

        // If the service wrote its own response and committed it, the marshalled result is not
        // written.
        boolean committed = response.isCommitted();
        if (!committed) {
            response.setContentType(CONTENT_TYPE_TEXT_XML_UTF_8);
            Class<?> returnType = method.getReturnType();
            String interfaceName = request.getInterface();
            // Tells the marshaller whether the method declares TeamRepositoryException, along with
            // the requesting configuration.
            boolean canThrowTRE = methodCanThrowTRE(method);
            webServicesMarshaller.marshalServiceResponse(requestMethodName, interfaceName, returnType, result, 0, responseOutputStream, charset, ComponentConfigurationContext.requestingConfiguration(), canThrowTRE);
        }

    }

    /**
     * Matches the exact class only. A method declaring "throws TeamRepositoryException" gives
     * true; one declaring only a subclass of it gives false.
     */
    private boolean methodCanThrowTRE(Method method) {
        for(Class exception : method.getExceptionTypes()){
            if (exception == TeamRepositoryException.class){
                return true;
            }
        }
        return false;
    }

    /**
     * Redirects a request with an empty service name to the status content service. For an
     * unqualified repository URL of "/ctx/", the target is "/ctx/service/" followed by that
     * service's class name and a slash.
     */
    private void generateServiceList(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Redirect to the server status service.
        StringBuilder builder = new StringBuilder();

        builder.append(getRepoURL(request, false));
        builder.append("service"); //$NON-NLS-1$
        builder.append(FORWARD_SLASH);
        builder.append(ITeamServerStatusContentService.class.getName());
        builder.append(FORWARD_SLASH);

        response.sendRedirect(builder.toString());
    }

    /**
     * Returns the class name after the last dot; for example, "java.io.IOException" gives
     * "IOException". With no dot, lastIndexOf gives -1, the start index becomes 0, and the whole
     * name is returned.
     */
    private String getClassName(Object object) {
        Class clazz = object.getClass();
        String fullyQualifiedClassName = clazz.getName();
        int index = fullyQualifiedClassName.lastIndexOf('.') + 1;
        String name = fullyQualifiedClassName.substring(index);

        return name;
    }

    /**
     * Host name from the servlet configuration; getHostName prefers it over anything taken from
     * the request.
     */
    private String getConfiguredHostName() {
        IServletConfigurationService service = getServletConfigurationService();
        String hostName = service.getHostName();

        return hostName;
    }

    /**
     * Content without a type is served as application/octet-stream, and that value is also stored
     * back on the content as its media type.
     */
    private String getMediaType(TeamContent teamContent) {
        String contentType = teamContent.getContentType();
        if (contentType == null || contentType.length() == 0) {
            // TODO: compute media type
            String mediaType = "application/octet-stream"; //$NON-NLS-1$
            teamContent.setMediaType(mediaType);
            return mediaType;
        }
        return contentType;
    }

    /**
     * Hook for subclasses to look up the contributor for a user id, which may be null for
     * anonymous access. Returning null makes handleRequest2 and executeMethod answer 403.
     */
    protected ContributorRecord getContributorRecord(ITeamServiceContext teamServiceContext, String userId) throws TeamRepositoryException {
        return null;
    }

    /**
     * Cached after the first lookup; the companion flag stops repeated registry lookups when no
     * counter service is registered.
     */
    private ICounterService counterService;
    private boolean counterServiceObtained = false;

    /**
     * The first call looks the service up in the registry; later calls return the cached result,
     * which may be null.
     */
    private ICounterService getCounterService() {

        if (counterService != null)
            return counterService;

        if (counterServiceObtained)
            return counterService;

        // The flag is set before the lookup, so a null result is also remembered and is never
        // looked up again.
        counterServiceObtained = true;
        counterService = (ICounterService) TeamServiceRegistry.INSTANCE.getService(ICounterService.class);

        return counterService;
    }

    /**
     * Finds the port for a qualified URL. With useLocalPort it is the server's local port.
     * Otherwise an explicit port in the Host header wins, so "host:9443" gives 9443. Without one,
     * the port comes from the request URL, which is -1 when that URL has none; the URI constructor
     * then leaves the port out.
     */
    private int getRequestPort(HttpServletRequest request, boolean useLocalPort) {
        int port = -1;
        if (useLocalPort) {
            port = request.getLocalPort();
        } else {
            String hostString = request.getHeader("Host"); //$NON-NLS-1$
            if (hostString != null) {
                try {
                    URI uri = new URI("http://" + hostString); //$NON-NLS-1$
                    if (uri.getPort() != -1) {
                        return uri.getPort();
                    }
                } catch (URISyntaxException e) {
                    String msg = String.format("URISyntaxException parsing Host header: \"%s\"", e.getMessage()); //$NON-NLS-1$
                    logWarningWithClientDetails(msg, request, e);
                }
            }
            // Also reached when the Host header has no explicit port, as with plain "host".
            URI uri = null;
            try {
                uri = new URI(request.getRequestURL().toString());
            } catch (URISyntaxException use) {
                String msg = String.format("URISyntaxException parsing requestURL: \"%s\"", use.getMessage()); //$NON-NLS-1$
                logWarningWithClientDetails(msg, request, use);
                return -1;
            }
            port = uri.getPort();
        }

        return port;
    }

    /**
     * Host name as the client addressed it. The Host header is parsed behind a dummy scheme, so
     * "host:9443" gives "host". A header with no usable host, or one that does not parse, throws
     * IllegalStateException. Without the header, the trimmed host of the request URL is used, and
     * a missing host there also throws.
     */
    private String getRequestHostname(HttpServletRequest request) {
        String hostname = null;
        String hostString = request.getHeader("Host"); //$NON-NLS-1$
        if (hostString != null) {
            try {
                URI host = new URI("https://" + hostString); //$NON-NLS-1$
                String tempHost = host.getHost();
                if(tempHost == null){
                    // this is invalid
                    throw new IllegalStateException(NLS.bind("The incoming Host header value, {0}, is not valid", hostString, new Object[0])); //$NON-NLS-1$
                }
                return tempHost;
            } catch (URISyntaxException e) {
                throw new IllegalStateException(NLS.bind("The incoming Host header value, {0}, is not valid", hostString, new Object[0])); //$NON-NLS-1$
            }
        }

        StringBuffer requestURL = request.getRequestURL();
        URI uri = null;
        try {
            uri = new URI(requestURL.toString());
        } catch (URISyntaxException use) {
            throw new IllegalStateException(String.format("URI syntax error on incoming request URL '%s': \"%s\"", requestURL, use.getMessage())); //$NON-NLS-1$
        }
        hostname = uri.getHost();
        if (hostname == null) {
            throw new IllegalStateException(String.format("Incoming request on URI '%s' has no host specified", requestURL)); //$NON-NLS-1$
        }
        return hostname.trim();
    }

    /**
     * Host name for qualified URLs. The order is: localhost for a null request, then the
     * configured name, then the request's server name (localhost when null). That server name is
     * looked up in a cache and, when configured, replaced by its canonical DNS name. init must
     * have created the map, since it is used without a null check.
     */
    private String getHostName(HttpServletRequest request) {

        String LOCALHOST = "localhost"; //$NON-NLS-1$

        if (request == null) {
            return LOCALHOST;
        }

        String value = getConfiguredHostName();
        if (value != null) {
            return value;
        }

        // Get the hostname as seen by the client.
        String hostName = request.getServerName();
        if (hostName == null) {
            return LOCALHOST;
        }

        Map<String, String> map = getHostNameMap();
        // The whole check-lookup-store sequence holds the map lock, so a DNS lookup for a new name
        // blocks other requests that need a name from the cache.
        synchronized (map) {
            value = map.get(hostName);
            if (value != null) {
                return value;
            }

            value = hostName;

            boolean useCanonicalHostName = useCanonicalHostName();
            // A failed DNS lookup keeps the client-visible name, and that name is cached as if it
            // were the answer.
            if (useCanonicalHostName) {
                try {
                    InetAddress inetAddress = InetAddress.getByName(hostName);
                    value = inetAddress.getCanonicalHostName();
                } catch (UnknownHostException e) {
                    // keep the host name as seen by the client
                }
            }

            // Entries are never removed, so each distinct server name is resolved at most once per
            // servlet instance.
            map.put(hostName, value);
        }

        return value;
    }

    private Map<String, String> getHostNameMap() {
        return hostNameMap;
    }

    /**
     * Looked up on each call from the OSGi services manager; a missing service surfaces as
     * TeamServiceRegistryException.
     */
    protected final IInternalContributorService getInternalContributorService()
            throws TeamServiceRegistryException {
        IInternalContributorService service = (IInternalContributorService) OsgiServicesManager.INSTANCE.getService(IInternalContributorService.class, null);

        return service;
    }
    
    
    protected final IRepositoryItemService getItemService()
    throws TeamServiceRegistryException {
        return (IRepositoryItemService) OsgiServicesManager.INSTANCE.getService(IRepositoryItemService.class, null);
    }

    /**
     * Rounds the content's timestamp to whole seconds, so Last-Modified matches the one-second
     * resolution of HTTP dates. The content must carry a timestamp.
     */
    private long getLastModifiedTime(TeamContent teamContent) {
        Timestamp timestamp = teamContent.getLastModified();
        long time = timestamp.getTime();
        time = ServerHttpUtil.roundToSeconds(time);
        return time;
    }

    /**
     * Modelled REST methods take either no arguments or one wrapper object built from the
     * request's parameters.
     */
    private Object[] getParameters(HttpServletRequest request, ModelledRestServiceMethodInfo info) {
        Class parameterClass = info.getParameterClass();
        if (parameterClass == null) {
            return EMPTY_OBJECT_ARRAY;
        }

        Object parameter = ParameterWrapperHandler.createParameterWrapperFromRequest(parameterClass, request);
        Object[] parameters = new Object[] { parameter };
        return parameters;
    }

    /**
     * Uses the configured choice between the Host-header name and the resolved server name, and
     * never the local host name.
     */
    private String getRepoURL(HttpServletRequest request, boolean qualifiedWithHostname) {
        return getRepoURL(request, qualifiedWithHostname, useRequestHostName(), false);
    }

    private String getRepoURL(HttpServletRequest request, boolean qualifiedWithHostname, boolean useRequestHostname, boolean useLocalHostname) {

        StringBuffer buffer = new StringBuffer(30);

        String servletPath = request.getServletPath();
        String pathInfo = request.getPathInfo();

        // Null parts become empty, so the prefix checks below work on whatever is present.
        if (servletPath == null)
            servletPath = EMPTY_STRING;

        if (pathInfo == null)
            pathInfo = EMPTY_STRING;

        String servletURI = new StringBuilder().append(servletPath).append(pathInfo).toString();

        if (qualifiedWithHostname) {
            //
            // Get qualified path information.
            //
            String serverName = null;
            // The host source is chosen in this order: the local host name, then the Host-header
            // name, then the configured or resolved name. The port follows the same choice of
            // local versus request.
            if (useLocalHostname) {
                serverName = getRequestLocalHostname(request);
            } else if (useRequestHostname) {
                serverName = getRequestHostname(request);
            } else {
                serverName = getHostName(request);
            }
            int port = getRequestPort(request, useLocalHostname);

            try {
                URI uri = new URI(request.getScheme(), null, serverName, port, null, null, null);
                buffer.append(uri.toString());
            } catch (URISyntaxException e) {
                String message = "Failed to generate URI from incoming request data"; //$NON-NLS-1$
                LOGGER.warn(message, e);
                throw new RuntimeException(message, e);
            }
        }

        //
        // Get the regular url.
        //
        buffer.append(request.getContextPath());

        // indexOf(...) == 0 is a prefix test. The oauth branch appends its segment without a
        // trailing slash, and the check below adds one, so that branch ends in "oauth/".
        if (servletURI.indexOf("/team/") == 0) { //$NON-NLS-1$
            buffer.append(servletPath);
            buffer.append(FORWARD_SLASH);
            buffer.append("team/"); //$NON-NLS-1$
        } else if (servletURI.indexOf("/secure/") == 0) { //$NON-NLS-1$
            buffer.append(servletPath);
            buffer.append(FORWARD_SLASH);
            buffer.append("secure/"); //$NON-NLS-1$
        } else if (servletURI.indexOf("/public/") == 0) { //$NON-NLS-1$
            buffer.append(servletPath);
            buffer.append(FORWARD_SLASH);
            buffer.append("public/"); //$NON-NLS-1$
        } else if (servletURI.indexOf("/oauth/") == 0) { //$NON-NLS-1$
            buffer.append(servletPath);
            buffer.append(FORWARD_SLASH);
            buffer.append("oauth"); //$NON-NLS-1$
        }

        String repoURL = buffer.toString();
        // Makes sure the URL ends with a slash, for example "/ctx" becomes "/ctx/". An empty
        // buffer also passes the check, because -1 equals length - 1, so it stays empty.
        if (repoURL.lastIndexOf(FORWARD_SLASH) != repoURL.length() - 1) {
            buffer.append(FORWARD_SLASH);
        }

        String result = buffer.toString();
        return result;
    }

    // lock to avoid double call of InetAddress.getLocalHost
    private final static Object _lock = new Object();
    
    /**
     * Shared by every instance once resolved; if resolution fails it stays null and the next
     * request for the wildcard address tries again.
     */
    private static String LOCAL_HOSTNAME = null;
    
    private String getRequestLocalHostname(HttpServletRequest request) {
        String serverName = request.getLocalName();
        if (serverName.trim().equals("0.0.0.0")) { //$NON-NLS-1$
            if (LOCAL_HOSTNAME != null) {
                serverName = LOCAL_HOSTNAME;
            } else {
                // serialize the lookup of the local host name
                
                synchronized (_lock) {
                    try {
                        LOCAL_HOSTNAME = java.net.InetAddress.getLocalHost().getCanonicalHostName();
                    } catch (UnknownHostException uhe) {
                        LOGGER.warn(String.format("UnknownHostException thrown while determining local hostname: %s", uhe.getMessage())); //$NON-NLS-1$
                    }
                    _lock.notifyAll();
                }

                if (LOCAL_HOSTNAME != null) {
                    serverName = LOCAL_HOSTNAME;
                } else {
                    LOGGER.warn("Unable to determine local hostname from InetAddress.getLocalHost() - using 127.0.0.1"); //$NON-NLS-1$
                    serverName = "127.0.0.1"; //$NON-NLS-1$
                }
            }
        }

        return serverName;
    }

    /**
     * Fetched from the registry on every call; the configuration getters below each go through it,
     * so configuration is read per request.
     */
    private IServletConfigurationService getServletConfigurationService() {
        IServletConfigurationService service = (IServletConfigurationService) TeamServiceRegistry.INSTANCE.getService(IServletConfigurationService.class);
        return service;
    }

    /**
     * Reads the service stored on the current thread's context; it is only valid while
     * handleRequest2 has set it for the running request.
     */
    private ITeamService getTeamService() {
        ITeamServiceContext serviceContext = getTeamServiceContext();
        ITeamService service = serviceContext.getTeamService();
        return service;
    }

    private ITeamServiceContext getTeamServiceContext() {
        ITeamServiceContext context = TeamServiceContext.getCurrent();
        return context;
    }

    /**
     * Protected so subclasses can get the user from another source than the container's remote
     * user.
     */
    protected String getUserId(HttpServletRequest request) {
        String userId = request.getRemoteUser();
        return userId;
    }

    /**
     * A null context gives null; otherwise the user is read from the request held by the context.
     */
    protected String getUserId(ITeamServiceContext teamServiceContext) {
        if (teamServiceContext == null) {
            return null;
        }

        HttpServletRequest request = teamServiceContext.getHttpServletRequest();
        return getUserId(request);
    }

    /**
     * Always logs the message before responding.
     */
    private void handleException(HttpServletRequest request, HttpServletResponse response, int statusCode, String message, Throwable exp) throws IOException {
    	handleException(request, response, statusCode, message, exp, true);
    }
    
    /**
     * Logs the message if asked and picks one of three error bodies. An XML fault is sent when
     * there is an exception and the custom "http.useragent" header names the remote client class;
     * a JSON error is sent when Accept asks for text/json; otherwise the container's error page is
     * sent with the message. A null exception therefore never produces the XML fault.
     */
    private void handleException(HttpServletRequest request, HttpServletResponse response, int statusCode, String message, Throwable exp, boolean shouldLog) throws IOException {
        
        if(shouldLog)
        	logWarningWithClientDetails(message, request, exp);
        
        //by default, return the standard error XML in the response
        boolean serialize = false;
        //special handling for RemoteTeamService
        if ( exp != null
             && ("com.ibm.team.repository.transport.client.RemoteTeamService".equals(request.getHeader("http.useragent"))) ) { //$NON-NLS-1$ //$NON-NLS-2$
            serialize = true;
        }
        if (serialize) {
            sendFaultResponse(response, null, null, exp, ServerHttpUtil.getCharset(request).toCharset(), statusCode);
        } else if ( detectShouldUseJson(request) ){
        	ServerHttpUtil.serializeError(request, response, getRepoURL(request, true), exp, statusCode);
        } else {
            ServerHttpUtil.sendError(response, statusCode, message);
        }
    }

    /**
     * Exceptions thrown by the service arrive wrapped in InvocationTargetException, which doPost
     * unwraps.
     */
    private Object handleMethod(Method method, Object implementation, Object[] parameters) throws Exception {
        Object result = method.invoke(implementation, parameters);
        return result;
    }

    /**
     * Initialize this servlet.
     */
    @Override
    public void init() {
        // Locked on the servlet so concurrent init calls set up only once. The flag is set last,
        // so if any step throws, the next init call repeats every step.
        synchronized (this) {

            // Nothing to do if already fully initialized.
            boolean initialized = isInitialized();
            if (initialized)
                return;
            
            TeamLogger.init();

            // The host-name cache must exist before any request, because getHostName uses it
            // without a null check.
            setHostNameMap(new HashMap<String, String>(17));
            runStartupChecks();
            
            TeamServiceRegistry services = TeamServiceRegistry.INSTANCE; 
            // Starts the process-wide registry that destroy stops.
            services.start(new String[0]);
          
            setInitialized(true);
        }
    }

    /**
     * Starts a checker registry, runs each non-null checker and always stops the registry. A
     * TeamRepositoryException is logged and the next checker still runs; any other exception
     * propagates out of init after the registry is stopped.
     */
    private void runStartupChecks() {
        StartupCheckerRegistry registry = new StartupCheckerRegistry();
        registry.start();
        try {
	        for (IStartupChecker checker : registry.getStartupCheckers()) {
	        	try {
		        	if (checker != null) {
		        		checker.run();
			       	}
	        	} catch (TeamRepositoryException ex) {
	        		LOGGER.error("Error running startup checker",ex); //$NON-NLS-1$
	        	}
	       	}
        } finally {
        	registry.stop();
        }
    }

    /**
     * One helper per servlet; service() uses it to detect the authentication method and to force a
     * login, and destroy shuts it down.
     */
    private UserIdentityHelper identityHelper = new UserIdentityHelper();

    /**
     * A non-null override from AdminAccessOverride wins over the servlet configuration.
     */
    protected final boolean isAdminAccessAllowed() {
        final Boolean overrideValue = AdminAccessOverride.getAdminAccessAllowed();
        if (overrideValue != null) {
            return overrideValue.booleanValue() ;
        }
        
        IServletConfigurationService service = getServletConfigurationService();
        boolean allowed = service.isAdminAccessAllowed();

        return allowed;
    }

    /**
     * Read only inside init's synchronized block.
     */
    private boolean isInitialized() {
        return initialized;
    }

    /**
     * Checked at each failure, so a configuration change affects exception logging from the next
     * failing request.
     */
    private boolean isLoggingExceptions() {
        IServletConfigurationService service = getServletConfigurationService();
        boolean logging = service.isLoggingExceptions();

        return logging;
    }

    /**
     * Used for failures that escape the service dispatch, where the method name is unknown and
     * only the service name can be taken from the path.
     */
    private void logWarningProcessingRequest(Exception exception, HttpServletRequest request) {
        if (!isLoggingExceptions()) {
            return;
        }
        String exceptionName = getClassName(exception);
        String methodName = request.getMethod();
        String interfaceClassName = TeamServletUtil.getServiceName(request);
        String message = NLS.bind(NLS_EXCEPTION_PROCESSING_REQUEST, exceptionName, new Object[] { methodName, interfaceClassName,
                Messages.getServerString(NLS_UNKNOWN_METHOD_NAME) });
        logWarningWithClientDetails(message, request, exception);
    }

    /**
     * Same as the three-argument form with no exception, so no stack trace is logged and no stack
     * hash is added.
     */
    private void logWarningWithClientDetails(String message, HttpServletRequest request) {
        logWarningWithClientDetails(message, request, null);
    }

    /**
     * Builds a warning as the trimmed message, a period if it lacks one, a space and the requester
     * details. For example, "Failed" becomes "Failed. " followed by the requester details. When
     * the exception has a stack hash, a note is added: the first time a hash is seen the full
     * trace is logged and the time is stored; later times only the message and the first-seen date
     * are logged. An exception with no hash is logged with its trace and no note.
     */
    private void logWarningWithClientDetails(String message, HttpServletRequest request, Throwable exp) {
        String user = getUserId(request);
        if (user == null) {
            user = Messages.getServerString(NLS_UNKNOWN_USER_ID);
        }
        String remoteHost = request.getRemoteHost();
        String remoteCallerDetails = NLS.bind(Messages.getServerString(NLS_REQUESTER_DETAILS), user, new Object[] { remoteHost });

        // create the message that will be displayed
        message = message.trim();
        StringBuilder fullMessage = new StringBuilder(message.length() + remoteCallerDetails.length() + 1);
        fullMessage.append(message);
        if (!message.endsWith(LINE_ENDING_PUNCTUATION)) {
            fullMessage.append(LINE_ENDING_PUNCTUATION);
        }
        fullMessage.append(' ');
        fullMessage.append(remoteCallerDetails);

        boolean shouldLogException = true;
        if (exp == null) {
            shouldLogException = false; // no exception to log
        } else {
            // see if we've seen this stack exception before
            String hash = HashUtil.getStacktraceHash(exp);
            if (hash != null) {
                fullMessage.append(' ');
                // The map is shared by all request threads of this servlet, so the check and the
                // insert are done under one lock.
                synchronized (loggedExceptions) {
                    PreviousLogEntry previousLog = loggedExceptions.get(hash);
                    if (previousLog != null) {
                        // since we've seen it before, don't show the stack
                        // trace for it
                        String previousDetail = NLS.bind(Messages.getServerString(NLS_PREVIOUSLY_SEEN_STACK_HASH), hash, new Object[] { previousLog.date });
                        fullMessage.append(previousDetail);
                        shouldLogException = false; // we've seen it before
                    } else {
                        String previousDetail = NLS.bind(Messages.getServerString(NLS_NEW_STACK_HASH), hash, new Object[0]);
                        fullMessage.append(previousDetail);

                        // update log exception seen
                        PreviousLogEntry entry = new PreviousLogEntry();
                        entry.date = new Date(System.currentTimeMillis());
                        entry.hashValue = hash;

                        loggedExceptions.put(hash, entry);
                    }
                }

            }
        }

        // The trace is attached only for a new hash, or when no hash could be computed.
        if (shouldLogException) {
            LOGGER.warn(fullMessage.toString(), exp);
        } else {
            LOGGER.warn(fullMessage.toString());
        }
    }

    private long now() {
        return System.currentTimeMillis();
    }

    /**
     * Writes an XML fault to the response's own output stream and closes it even if marshalling
     * throws. Used by GET, PUT and handleException, where the response stream has no wrapper.
     */
    private void sendFaultResponse(HttpServletResponse response, String methodName, String interfaceName, Throwable exception, java.nio.charset.Charset charset,
            int returnCode) throws IOException {
        WebServicesMarshaller marshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        OutputStream outputStream = response.getOutputStream();
        try {
            sendFaultResponse(response, marshaller, methodName, interfaceName, exception, outputStream, charset, returnCode);
        } finally {
            outputStream.close();
        }
    }

    /**
     * Sets the status and the XML content type before writing the fault, then marshals with type 0
     * and the requesting client configuration. It leaves the stream open for the caller. Method
     * and interface names may be null when called from handleException.
     */
    private void sendFaultResponse(HttpServletResponse response, WebServicesMarshaller marshaller, String methodName, String interfaceName, Throwable exception,
            OutputStream responseOutputStream, Charset charset, int returnCode) {
        response.setStatus(returnCode);
        response.setContentType(CONTENT_TYPE_TEXT_XML_UTF_8);
        Map<String, String> clientConfig = ComponentConfigurationContext.requestingConfiguration();
        marshaller.marshalFaultServiceResponse(methodName, interfaceName, exception, 0, responseOutputStream, charset, clientConfig);
    }

    /**
     * True only when the path info starts with one fixed integration-service path; service()
     * creates no session for those requests.
     */
    private boolean isRQMClientRequest(HttpServletRequest request) {
        String pathInfo = request.getPathInfo();
        if (pathInfo == null) {
            return false;
        }

        // requests to the RQM integration service do not get a session
        if (pathInfo.startsWith("/secure/service/com.ibm.rqm.integration.service.IIntegrationService")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }
       
    /**
     * Entry point for every request. It fills the thread-local servlet context, forces UTF-8
     * decoding and installs a fresh TeamServiceContext. It then computes repository URLs, checks
     * the version header and handles authentication before handleRequest. The previous team
     * context is restored and the servlet context cleared even when a step returns early or
     * throws.
     */
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ServletThreadContext servletThreadContext = ServletThreadContext.getCurrent();
        servletThreadContext.setServlet(this);
        servletThreadContext.setServletRequest(request);
        servletThreadContext.setServletResponse(response);
        servletThreadContext.setServletDispatchingHandler(ServletDispatchingHandler.INSTANCE);

        // An authenticated user gets an HTTP session, except on the integration-service path.
        if (request.getRemoteUser() != null && !isRQMClientRequest(request)) {
            // ensure we have a session for this user
            request.getSession(true);
        }

        String contentEncoding = ServerHttpUtil.getContentEncoding(request);
            
        // must tell the HttpServletRequest to use UTF-8 for any data that comes
        // in. The data will not be converted until the server code calls 
        // getReader() or getInputStream(), according to the servlet
        // specification, so it is safe to make this call here.
        request.setCharacterEncoding(UTF8_ENCODING);
        
        // Create a clean request context for this service request. This context
        // variable is used by TeamServiceContext.getCurrent(). Note that the
        // request may not ever get executed if the user is not logged in, or 
        // if the client requested a list of available services. See method
        // handleRequest(), which does the actual work of servicing the request.
        TeamServiceContext teamServiceContext = TeamServiceContext.duplicateContext();
        // The duplicated context is cleared so that no values from an earlier request on this
        // thread carry over; setCurrent returns the old context so the finally block can put it
        // back.
        teamServiceContext.clear();
        TeamServiceContext savedContext = TeamServiceContext.setCurrent(teamServiceContext);
        try {
            // save the request, response and servlet information that will be 
            // needed later
            teamServiceContext.setHttpServlet(this);
            teamServiceContext.setHttpServletRequest(request);
            teamServiceContext.setHttpServletResponse(response);
            teamServiceContext.setServletUriQueryString(request.getQueryString());
            teamServiceContext.setContentEncoding(contentEncoding);

            // Three base URLs are stored: the configured form, one built from the Host header, and
            // one built from the local host name and local port.
            teamServiceContext.setRepositoryURL(getRepoURL(request, true));

            teamServiceContext.setRequestRepositoryURL(getRepoURL(request, true, true, false));

            teamServiceContext.setLocalServerURL(getRepoURL(request, true, false, true));

            String pathInfo = request.getPathInfo();
            if (pathInfo == null) {
                pathInfo = EMPTY_STRING;
            }
            
            // Check that the client and service versions match. The check is case-sensitive.
            // If the client and service versions do not match, an error message is sent
            // to the client and this method returns.
            if (compareClientServerVersions(request, response) == false) {
                return;
            }

            IAuthHandler authHandler;
            // Allow authentication handlers an opportunity to intervene
            if (TeamServletUtil.shouldAttemptAuthentication(request)) {
                // Delegate processing of request to a handler if there is one
                authHandler = null;
                try {
                    authHandler = AuthAdvisorRegistry.INSTANCE.getAuthHandler(request);
                } catch (TeamServiceRegistryException e) {
                    String msg = NLS.bind(Messages.getServerString("AbstractTeamServerServlet.AuthHandlerError"), request.getRequestURL().toString(), new Object[0]); //$NON-NLS-1$
                    handleException(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, msg, e);
                    return;
                }
                // A handler that returns true has fully answered the request, possibly by calling
                // back through the handler field; a registry failure while looking it up gives
                // 500.
                if (authHandler != null && authHandler.handleRequest(request, response, handler)) {
                    return;
                }
            }

            // An unauthenticated request to a protected path must either assert an identity or be
            // asked to log in. An authenticated one must hold at least one recognised role, or it
            // gets 403.
            if (TeamServletUtil.requiresAuthentication(request)) {
                if (request.getRemoteUser() == null) {
                    // Check to see if authentication headers are provided and return
                    // an unauthenticated identity if they are.
                    UserIdentityHelper.AuthType authMethod = identityHelper.getAuthMethod(request);
                    HttpServletRequest newRequest = null;
                    
                    // When assertion is not possible for the detected authentication method, the
                    // client is asked to log in and nothing else runs.
                    boolean assertionPossible = TeamServletUtil.isIdentityAssertionPossible(request, authMethod);
                    if (!assertionPossible) {
                        identityHelper.forceAuthenticate(request,response);
                        return;
                    }
                    try {
                        // A missing contributor service gives 503; a null result means no user was
                        // set, so the client is asked to log in.
                        newRequest = TeamServletUtil.handleIdentityAssertion(request, authMethod, getInternalContributorService());
                    } catch (TeamServiceRegistryException e) {
                        // The request isn't going to be processed because 1) we don't have a ICS service
                        // and 2) identity assertion was requested.  Return an error
                        String message = "The request would not be processed because identity assertion was requested but the IInternalContributorService could not be loaded."; //$NON-NLS-1$
                        handleException(request, response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, message, e, isLoggingExceptions());
                        return;
                    }
                    if(newRequest == null) {
                        // didn't actually set the userid
                        identityHelper.forceAuthenticate(request, response);
                        return;
                    }
                    // The wrapped request carries the asserted user and is used for the rest of
                    // the request. handleRequest2 stores it in the context again, since the
                    // context still holds the original.
                    request = newRequest;
                } else {
                    // We have authenticated and the user is not null.  We now must check to see if they
                    // are in a group that we recognize as needing at least read access to the web
                    if (!isUserInAtLeastOneGroup(request)) {
                        // If we get here, by definition, they are not a member of any group, so we will return "forbidden"
                        String message = MessageFormat.format(Messages.getClientString("AbstractTeamServerServlet.UserIsNotAMemberOfJ2EERoles"), request.getRemoteUser()); //$NON-NLS-1$
                        ServerHttpUtil.sendError(response, HttpServletResponse.SC_FORBIDDEN, message);
                        return;
                    }
                }
            }

            // A form-login post that reaches this servlet is answered with an empty 200 when form
            // authentication is in use; with other methods it falls through to normal handling.
            if (pathInfo.endsWith("/j_security_check")) { //$NON-NLS-1$
    	        UserIdentityHelper.AuthType authMethod = identityHelper.getAuthMethod(request);
    	        if (UserIdentityHelper.AuthType.Type.Form.equals(authMethod.getType())) {
                    response.setStatus(HttpServletResponse.SC_OK);
                    return;
                }
            }


            // Handle the client request now
            handleRequest(request, response);

        } finally {
            // restore the previous team service context
            TeamServiceContext.setCurrent(savedContext);
            // clear the servlet context from thread-local storage
            servletThreadContext.clear();
        }
    }

    /**
     * True as soon as the container reports the user in any role from
     * IPermissionService.ALL_GROUPS.
     */
    private boolean isUserInAtLeastOneGroup(HttpServletRequest request) {
        for (String group : IPermissionService.ALL_GROUPS) { 
            if (request.isUserInRole(group)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Early version check in service(). A request with no service name passes, and so does one
     * whose interface cannot be resolved, leaving handleRequest2 to answer 404 for it. Otherwise
     * the client header is compared with the version registered for the resolved class name.
     */
    private boolean compareClientServerVersions(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String interfaceClassName = TeamServletUtil.getServiceName(request);

        if (interfaceClassName != null && interfaceClassName.length() != 0) {

            OsgiServicesManager instance = OsgiServicesManager.INSTANCE;

            Class<?> serviceClass;
            try {
                serviceClass = instance.getClassForInterface(interfaceClassName);
            } catch (TeamServiceRegistryException e) {
                return true;
            }

            // We now have an interface request for a real service. Return no results if the client and server versions do not match.
            String serviceClassVersionOnClient = request.getHeader("X-com-ibm-team-service-version"); //$NON-NLS-1$
            String serviceUri = serviceClass.getName();
            String serviceClassVersionOnServer = ComponentRegistry.INSTANCE.getServiceVersion(serviceUri);

            return doCompareClientServerVersions(request, response, interfaceClassName, serviceClassVersionOnClient, serviceClassVersionOnServer);
        }
        return true;
    }

    /**
     * Fails only when the client sent a non-empty version header that differs, case-sensitively,
     * from the server's. A missing or empty header always passes, while a client "2" against
     * server "3", or against a null server version, fails. On failure a 400 is sent through
     * handleException and false is returned so the caller stops.
     */
    private boolean doCompareClientServerVersions(HttpServletRequest request, HttpServletResponse response, String interfaceClassName, String serviceClassVersionOnClient, String serviceClassVersionOnServer) throws IOException {
        if (serviceClassVersionOnClient != null && !serviceClassVersionOnClient.equals(EMPTY_STRING) && !serviceClassVersionOnClient.equals(serviceClassVersionOnServer)) {

            String buildId = ProductRegistry.getBuildId();
            String serverVersion = ProductRegistry.getProductVersion();

            // Create a message and throw an exception
            String message = NLS.bind(Messages.getServerString(NLS_VERSION_MISMATCH), interfaceClassName, new Object[] { serviceClassVersionOnServer, serviceClassVersionOnClient, serverVersion, buildId });
            //since we may be sending a soap message indicate a faulty request
            //instead of a HttpServletResponse.SC_UNAUTHORIZED
            int responseCode = HttpServletResponse.SC_BAD_REQUEST;
            // The exception is built so that handleException can log its trace and, for the remote
            // client, serialize it as a fault.
            VersionMismatchException exp = new VersionMismatchException(message, responseCode);
            exp.fillInStackTrace();
            handleException(request, response, responseCode, message, exp, isLoggingExceptions());

            return false;
        }

        return true;
    }

    /**
     * Shared entry used both by service() and by the handler callback.
     */
    private void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        handleRequest2(request, response);
    }

    /**
     * Resolves and runs the service named in the path. It handles bulk batches, redirects, the
     * service list and the default render service, then checks remoteability, resolves class and
     * implementation and repeats the version check. After resolving the contributor, it dispatches
     * by implementation kind. Exceptions from the dispatch are only logged, and non-REST services
     * that commit nothing get a 500.
     */
    private void handleRequest2(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {    	
        // check for bulk request and pass to processor if so
        if (URI_BULK.equals(request.getPathInfo()) && (useBatchRequestPipeline())) {        	
            batchProcessor.process(request,response,handler);        	
            return;
        }
            
        // Get path portion of URI.
        String interfaceClassName = TeamServletUtil.getServiceName(request);

        // A null service name means a non-service path. The root path is redirected: admins go to
        // the admin page, a cleaned path of "web" also goes there, and everyone else goes to the
        // web page, so a base of "/ctx/" redirects to "/ctx/web". Any other non-service path gets
        // 404.
        if (interfaceClassName == null) {
            // redirect requests for the root to the home page
            String requestedURL = request.getPathInfo(); 
            if (requestedURL == null) {
                requestedURL = "/"; //$NON-NLS-1$
            }
            if ("/".equals(requestedURL)) { //$NON-NLS-1$
                String homePage = getRepoURL(request, false);
                boolean isUserIsAdmin = request.isUserInRole("JazzAdmins"); //$NON-NLS-1$
                if (isUserIsAdmin) {
                    // site admins can go to the admin page
                    homePage += URI_ADMIN;
                } else {
                    String requestPath = TeamServletUtil.getCleanPath(request);
                    if (URI_WEB.equals(requestPath)) {
                        // requests for the web path go to the admin page
                        homePage += URI_ADMIN;
                    } else {
                        // send everyone else to the standard web page
                        homePage += URI_WEB;
                    }
                }
                response.sendRedirect(homePage);
            } else {
                ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_FOUND);
            }
            return;
        }

        // An empty service name, as opposed to a null one, means the service list was asked for.
        if (interfaceClassName.length() == 0) {
            generateServiceList(request, response);
            return;
        } 

        /*
         * Retrieve the default rendering service if the interface name is {default}. The 'default' service is defined by the implementation of the IItemRenderService 
         * interface and is used for services that must accept URL's in the form .../rss, where there is no supplied service name.
         */
        if (interfaceClassName.equals(DEFAULT_SERVICE_SEGMENT_NAME)) {
            interfaceClassName = IItemRenderService.class.getName();
        }

        // perform the request
        if (interfaceClassName != null) {
            // Log an error and return if remote execution is not allowed.
            boolean remoteable = TeamServiceRegistry.INSTANCE.isServiceRemoteable(interfaceClassName);
            // A service not registered as remoteable gets 503. The null exception means the XML
            // fault branch of handleException is never taken here.
            if (!remoteable) {
                String message = NLS.bind(Messages.getServerString(NLS_REMOTE_EXECUTION_NOT_ALLOWED), interfaceClassName, new Object[0]);
                handleException(request, response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, message, null, isLoggingExceptions());
                return;
            }
        }

        // Get the service class.
        Class<?> serviceClass;
        Object implementation;
        try {
            // An interface that does not resolve gives 404, while one that resolves but has no
            // available implementation gives 503.
            serviceClass = OsgiServicesManager.INSTANCE.getClassForInterface(interfaceClassName);
            implementation = null;
        } catch (TeamServiceRegistryException classLookupException) {
            String message = NLS.bind(Messages.getServerString(NLS_SERVICE_NOT_FOUND), interfaceClassName, new Object[0]);
            handleException(request, response, HttpServletResponse.SC_NOT_FOUND, message, classLookupException, isLoggingExceptions());
            return;
        }

        // We now have an interface request for a real service. Return no
        // results if the service is not available.
        try {
            implementation = OsgiServicesManager.INSTANCE.getServiceForRemoteAccess(interfaceClassName);
        } catch (TeamServiceRegistryException serviceException) {
            String message = NLS.bind(Messages.getServerString(NLS_SERVICE_NOT_AVAILABLE), interfaceClassName, new Object[0]);
            handleException(request, response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, message, serviceException, isLoggingExceptions());
            return;
        }

        // Get the service class version.
        String serviceUri = serviceClass.getName();
        String serviceClassVersionOnServer = ComponentRegistry.INSTANCE.getServiceVersion(serviceUri);

        // Check that the client and service versions match. The check is case-sensitive.
        String serviceClassVersionOnClient = request.getHeader("X-com-ibm-team-service-version"); //$NON-NLS-1$
        // Compares the client header with the version registered for the resolved service class,
        // which is also the version given to the LocalTeamService below.
        boolean clientServerVersionsCompatible = doCompareClientServerVersions(request, response, interfaceClassName, serviceClassVersionOnClient, serviceClassVersionOnServer);
        if (!clientServerVersionsCompatible) {
            return;
        }

        ITeamService teamService = createTeamService(serviceClass, implementation, serviceClassVersionOnServer);

        TeamServiceContext teamServiceContext = TeamServiceContext.getCurrent();
        // The context is refreshed with the current request, which may be the wrapper created by
        // identity assertion, and with the service that getTeamService will return.
        teamServiceContext.setHttpServlet(this);
        teamServiceContext.setHttpServletRequest(request);
        teamServiceContext.setHttpServletResponse(response);
        teamServiceContext.setServletUriQueryString(request.getQueryString());
        teamServiceContext.setTeamService(teamService);

        String userId = getUserId(teamServiceContext);
        ContributorRecord contributorRecord = null;
        try {
            contributorRecord = getContributorRecord(teamServiceContext, userId);
            // If the user has no usable record and the path does not require authentication, the
            // lookup is retried with a null user; still nothing gives 403. A repository failure
            // gives 500 with the exception's message.
            if (contributorRecord == null || contributorRecord.getIdentities().isEmpty()) {
                // Servlet was not protected, try it as the group null
                if (!TeamServletUtil.requiresAuthentication(request)) {
                    contributorRecord = getContributorRecord(teamServiceContext, null);
                }
                if (contributorRecord == null || contributorRecord.getIdentities().isEmpty()) {
                    ServerHttpUtil.sendError(response, HttpServletResponse.SC_FORBIDDEN);
                    return; 
                }
            }

        } catch (TeamRepositoryException exception) {
            String message = exception.getMessage();
            handleException(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message, exception);
            return;
        }

        UUID[] identities = getIdentities(contributorRecord);

        // The user id may be null here when the anonymous record was used; identities is known to
        // be non-empty, so element 0 exists.
        teamServiceContext.setUserid(userId);
        teamServiceContext.setContributorUUID(identities[0]);
        teamServiceContext.setContributorRecordUUID(contributorRecord.getItemId());
        teamServiceContext.setContributorIdentities(identities);

        implementation = teamService.getImplementation();

        try
        {
            // Hand-written and modelled REST services are served directly; any other
            // implementation goes through HttpServlet.service, which routes GET, POST and PUT to
            // the overrides above by HTTP method.
            if (implementation instanceof ITeamRestService) {
                // REST

                ITeamRestService teamRestService = (ITeamRestService) implementation;
                doRestService(teamRestService, teamServiceContext);
            } else if (implementation instanceof ITeamModelledRestService) {
                // modelled REST

                ITeamModelledRestService teamModelledRestService = (ITeamModelledRestService) implementation;
                doModelledRestService(teamModelledRestService, teamServiceContext);
            } else {
                // NOT REST
                super.service(request, response);
            }
        }
        catch(ServletException exception)
        {
            // Servlet, IO and runtime failures are logged but not rethrown; the finally block then
            // decides the response.
            logWarningProcessingRequest(exception, request);
        }
        catch(IOException exception)
        {
            logWarningProcessingRequest(exception, request);
        }
        catch(RuntimeException exception)
        {
            logWarningProcessingRequest(exception, request);
        }
        finally
        {
            // The context is cleared before service() restores the saved one. For every kind
            // except hand-written REST, an uncommitted response becomes a 500, which also covers
            // handlers that returned without writing.
            teamServiceContext.clear();
            if (!(implementation instanceof ITeamRestService)) {
                boolean committed = response.isCommitted();
                if (!committed) {
                    ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
            }
    
        }
    }

    /**
     * Set false by the constructor and true at the end of a successful init.
     */
    private boolean initialized;

    /**
     * Created in init and reached through getHostNameMap; getHostName synchronizes on it.
     */
    private Map<String, String> hostNameMap;

    private void setHostNameMap(Map<String, String> hostNameMap) {
        this.hostNameMap = hostNameMap;
    }

    private void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * When true, getHostName replaces the client-visible name with its canonical DNS name.
     */
    private boolean useCanonicalHostName() {
        IServletConfigurationService service = getServletConfigurationService();
        boolean state = service.useCanonicalHostName();
        return state;
    }

    /**
     * When true, the repository URL takes its host from the Host header and not from the
     * configured or resolved name.
     */
    private boolean useRequestHostName() {
        IServletConfigurationService service = getServletConfigurationService();
        boolean state = service.useRequestHostName();
        return state;
    }

    /**
     * Permits gzip in doPost; the client must still send a matching Accept-Encoding header.
     */
    private boolean useGzipConfiguration() {
        IServletConfigurationService service = getServletConfigurationService();
        boolean value = service.useGzipConfiguration();

        return value;
    }

    /**
     * Must be true for "/bulk" requests to go to the batch processor; otherwise they are handled
     * as ordinary paths.
     */
    private final boolean useBatchRequestPipeline() {
        IServletConfigurationService service = getServletConfigurationService();
        boolean state = service.useBatchRequestPipeline();

        return state;
    }

    
    /*
     * Inner classes
     */
    class PreviousLogEntry {
        /**
         * Value stored in loggedExceptions: the date is shown in "previously seen" messages, and
         * the hash is the same string as the map key.
         */
        String hashValue;
        Date   date;
    }
}
