/*
 * Runs a scripted server setup in the background on behalf of a REST caller. postPerformSetup
 * parses the JSON properties and filter name and copies the caller's cookies and Accept-Language
 * headers. It hands a ScriptableCallback to a ScriptableSetupWizardProcessor that runs inside a
 * SetupProgressMonitorTask, then returns a status URL for that task. The callback answers prompts
 * without user input and creates HTTP clients that share one JazzHttpClient and one cookie-holding
 * HttpContext. Local URLs are OAuth-signed for SETUP_COMPONENT_ID and the setup user, while other
 * URLs are signed only when a friend entry matches. Every client send first waits until the
 * services named in REQUIRED_SERVICES have been acquired; optionalServiceAcquired wakes those
 * waiters.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.jfs.app.automation.AsyncTask;
import com.ibm.team.jfs.app.automation.TaskException;
import com.ibm.team.jfs.app.automation.taskstorage.TaskStatusStorage;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.client.JazzHttpClientParams;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.internal.app.servlet.util.ServletUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.setup.internal.FilterSet;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.InvalidContentLineDelimiter;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.ITaskStatusRestService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.oauth.IOAuthHandler;
import com.ibm.team.repository.service.internal.setup.nls.Messages;
import com.ibm.team.repository.service.internal.setup.processor.IScriptableSetupCallback;
import com.ibm.team.repository.service.internal.setup.processor.ScriptableSetupWizardProcessor;
import com.ibm.team.repository.service.internal.setup.processor.SetupResult;
import com.ibm.team.repository.service.internal.setup.tasks.SetupExecutionContext;
import com.ibm.team.repository.service.internal.setup.tasks.SetupProgressMonitorTask;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServletRequest;

import net.oauth.OAuthException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class ScriptedSetupService extends AbstractService implements IScriptedSetupService
{
    /**
     * Socket read timeout in milliseconds applied to the shared client: 10 * 60 * 1000 = 600000,
     * or ten minutes per blocking read.
     */
    private static final int DEFAULT_SETUP_SOCKET_TIMEOUT = 10 * 60 * 1000;
    public static final String SETUP_COMPONENT_ID = "com.ibm.team.repository.setup"; //$NON-NLS-1$
    private static final Log LOGGER = LogFactory.getLog(ScriptedSetupService.class);
    /**
     * Names of the optional services acquired so far; reads and writes are guarded by
     * servicesLock, and hasAllRequiredServices compares this list against REQUIRED_SERVICES.
     */
    private List<String> acquiredServices = new ArrayList<String>();
    /**
     * Filled once by the static block below and only read afterwards; every name in it must be in
     * acquiredServices before a client may send.
     */
    private static final List<String> REQUIRED_SERVICES = new ArrayList<String>();
    private ReentrantReadWriteLock servicesLock = new ReentrantReadWriteLock();
    /**
     * Monitor used only for wait/notify between service acquisition and waitForServices; it is
     * separate from servicesLock, so a waiter never holds the read-write lock while sleeping.
     */
    private Object serviceNotifier = new Object();

    static
    {
        REQUIRED_SERVICES.add(IOAuthImplicitKeyService.class.getName());
        REQUIRED_SERVICES.add(IOAuthHandler.class.getName());
        REQUIRED_SERVICES.add(IInternalFriendsService.class.getName());
    }

    /**
     * Records the service under the write lock, then calls notify, which wakes at most one thread
     * waiting in waitForServices; any other waiters see the change only when their two-second
     * timed wait runs out.
     */
    @Override
    protected void optionalServiceAcquired(String serviceName, Object service)
    {
        servicesLock.writeLock().lock();

        try
        {
            acquiredServices.add(serviceName);

            synchronized (serviceNotifier)
            {
                serviceNotifier.notify();
            }
        }
        finally
        {
            servicesLock.writeLock().unlock();
        }
    }

    /**
     * Removes the name under the write lock but notifies nobody; waiters are not woken, and the
     * next hasAllRequiredServices call simply reports false again.
     */
    @Override
    protected void optionalServiceReleased(String serviceName, Object service)
    {
        servicesLock.writeLock().lock();

        try
        {
            acquiredServices.remove(serviceName);
        }
        finally
        {
            servicesLock.writeLock().unlock();
        }
    }

    /**
     * Returns true only when each name in REQUIRED_SERVICES is present; the read lock lets several
     * threads check at once while keeping acquire and release updates out for the length of the
     * scan.
     */
    private boolean hasAllRequiredServices()
    {
        servicesLock.readLock().lock();

        try
        {
            /*
             * Check all the required services to see if they are available
             */
            Iterator<String> iterator = REQUIRED_SERVICES.iterator();

            while (iterator.hasNext())
            {
                String requiredService = iterator.next();

                if (acquiredServices.contains(requiredService) == false)
                {
                    return false;
                }
            }

            return true;
        }
        finally
        {
            servicesLock.readLock().unlock();
        }
    }

    @Override
    public String postPerformSetup(final ParmsSetupProperties parm) throws TeamRepositoryException
    {
        final JSONObject properties;
        // A null parameter object or null properties text gives an empty property set, so every
        // getPropertyValue lookup then returns null.
        if (parm == null || parm.basicProperties == null)
            properties = new JSONObject();
        else
        {
            JSONObject temp = new JSONObject();
            // A parse failure is logged and temp keeps its empty object, so the setup still runs,
            // just without properties, instead of failing the call.
            try
            {
                temp = (JSONObject) JSONObject.parse(new StringReader(parm.basicProperties));
            }
            catch (IOException e)
            {
                LOGGER.error("Could not parse the properties for scripted setup", e); //$NON-NLS-1$
            }
            properties = temp;
        }

        String temp = parm != null ? parm.filter : null;
        final String filter = temp;

        TaskStatusStorage store = new TaskStatusStorage();
        SetupProgressMonitorTask.setStore(store);

        final SetupProgressMonitorTask setupTask = new SetupProgressMonitorTask();

        // The user id is read from the TeamServiceContext of the request thread, so it must be
        // captured here rather than inside the callable; the password part is an empty string.
        final IScriptableSetupCallback.Credentials creds = new IScriptableSetupCallback.Credentials(getCurrentUserId(), "");

        /*
         * Save the HttpServletRequest and TeamServiceContext, so we can reconstitute them from outside the service call part of this class
         */
        TeamServiceContext tsContext = TeamServiceContext.getCurrent();
        HttpServletRequest request = tsContext.getHttpServletRequest();

        // Each Accept-Language header value is kept in arrival order; the HTTP clients later add
        // these values to outgoing requests that carry no Accept-Language of their own.
        Enumeration headers = request.getHeaders("Accept-Language"); //$NON-NLS-1$
        final List<String> acceptLanguages = new ArrayList<String>();

        while (headers.hasMoreElements())
            acceptLanguages.add((String) headers.nextElement());

        // The public repository URL passed here becomes the prefix that createClient uses to
        // decide whether a target URL counts as local.
        final ScriptableCallback callback = new ScriptableCallback(getPublicRepositoryURL(), properties, setupTask, filter,
                new SavedRequestItems(request.getCookies(), acceptLanguages));

        final ScriptableSetupWizardProcessor processor = new ScriptableSetupWizardProcessor(getPublicRepositoryURL(), callback, creds);

        // The callable reports failure by returning, not throwing: null on success, a new
        // exception when the SetupResult has errors, or the caught exception. The finally block
        // shuts down the callback's connection manager in all three cases.
        Callable<TeamRepositoryException> c = new Callable<TeamRepositoryException>()
        {

            @Override
            public TeamRepositoryException call() throws TeamRepositoryException
            {
                try
                {
                    SetupResult result = processor.runSetup();

                    if (result.hasErrors())
                    {
                        return new TeamRepositoryException(Messages.getClientString("ScriptedSetupService.SetupCompletedWithErrors")); //$NON-NLS-1$
                    }
                }
                catch (TeamRepositoryException e)
                {
                    return e;
                }
                finally
                {
                    callback.shutdown();
                }
                return null;
            }
        };

        setupTask.setCallable(c);

        try
        {
            // setupMonitoring supplies the path segment that identifies this task to the status
            // service; it is appended to the status service URL below.
            String uri = setupTask.setupMonitoring();

            // A trailing slash is dropped, so the task URI is the repository URL, then
            // "/service/", then the fully qualified ITaskStatusRestService name, then "/" and the
            // segment, with no doubled slash.
            String contextPath = HttpUtil.trimTrailingSlash(this.getRequestRepositoryURL());

            String taskUri = contextPath + "/service/" + ITaskStatusRestService.class.getName() + "/" + uri; //$NON-NLS-1$

            // Put the locale information from the original HTTP request into the SetupExecutionContext instance, so the task can be created with the
            // correct locale.
            SetupExecutionContext exeCtx = new SetupExecutionContext();

            // The caller's locales are copied into the execution context so the task can be
            // created with the request's locale rather than the server's.
            Enumeration<Locale> locales = request.getLocales();
            exeCtx.setLocales(Collections.list(locales));

            // The task runs with the execution context; the status URL returned next lets the
            // caller follow its progress through the task status service.
            new AsyncTask(setupTask).run(exeCtx);

            return taskUri;
        }

        catch (TaskException e)
        {
            // A TaskException from monitoring setup or from starting the task reaches the caller
            // as a TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Blocks the caller until every required service is acquired. Worked through: the first check
     * fails, then up to 20 timed waits of 2000 ms follow, each with a recheck. After the 20th
     * failed recheck the counter reaches 21 and a RuntimeException ends the wait, about 40 seconds
     * in.
     */
    private void waitForServices()
    {
        final int MAX_NUM_ATTEMPTS = 20;
        int numAttempts = 0;
        boolean allAreAvailable = hasAllRequiredServices();

        /*
         * Once all of the required services are registered, we know it's safe to send a request because the necessary services will be available
         */
        while (allAreAvailable == false)
        {
            numAttempts++;

            if (numAttempts > MAX_NUM_ATTEMPTS)
            {
                throw new RuntimeException("The necessary services could not be acquired to safely send a request"); //$NON-NLS-1$
            }

            try
            {
                // The wait is timed because a notify sent between the availability check and this
                // wait is lost; the timeout limits that cost to two seconds per attempt.
                synchronized (serviceNotifier)
                {
                    serviceNotifier.wait(2000);
                }
            }
            catch (InterruptedException e)
            {
                // interruption just triggers another check
            }

            // An interrupted wait lands here early and still counts as one of the 20 attempts.
            allAreAvailable = hasAllRequiredServices();
        }
    }

    /**
     * Only meaningful on a thread with a current TeamServiceContext, which is why postPerformSetup
     * calls it before the task is started.
     */
    private String getCurrentUserId()
    {
        return TeamServiceContext.getCurrent().getUserid();
    }

    /**
     * Declared to throw IllegalArgumentException, which doSend in the local client catches when
     * re-initialization after a 401 cannot reach the key service.
     */
    private IOAuthImplicitKeyService oauthKeyService() throws IllegalArgumentException
    {
        return (IOAuthImplicitKeyService) getService(IOAuthImplicitKeyService.class);
    }

    private IInternalFriendsService friendsService()
    {
        return (IInternalFriendsService) getService(IInternalFriendsService.class);
    }

    /**
     * Non-interactive callback for the wizard processor. Properties come from the parsed JSON,
     * prompts get defaults, validation messages are only logged, and every client it creates
     * shares one JazzHttpClient and one HttpContext, so cookies set by a response are seen by
     * later requests.
     */
    class ScriptableCallback implements IScriptableSetupCallback
    {
        private JSONObject properties = null;
        private String localRepoUrl = null;
        private ISetupProgressMonitor monitor = null;
        private FilterSet filter = null;
        private ScriptableSetupWizardProcessor.IHttpClient client = null;
        private SavedRequestItems savedRequestItems = null;
        /**
         * One client per callback, configured in the constructor and closed by shutdown once the
         * setup callable finishes.
         */
        private JazzHttpClient httpClient = new JazzHttpClient();
        /**
         * Built on the first createClient call and reused afterwards, so the saved cookies are
         * copied into it only once.
         */
        private HttpContext httpContext = null;

        public ScriptableCallback(String localRepoUrl, JSONObject properties, ISetupProgressMonitor monitor, String filter, SavedRequestItems sRequest)
        {
            this.properties = properties;
            this.monitor = monitor;
            this.localRepoUrl = localRepoUrl;
            this.savedRequestItems = sRequest;

            if (filter != null)
            {
                try
                {
                    // Upper-casing with Locale.ROOT matches enum constants the same way under any
                    // default locale; a name that matches no constant leaves filter null.
                    this.filter = FilterSet.valueOf(filter.toUpperCase(Locale.ROOT));
                }

                catch (IllegalArgumentException e)
                {
                    // unknown filter names are ignored
                }
            }

            // Turns on response caching for the shared client and applies the ten-minute socket
            // read timeout.
            JazzHttpClientParams.setHttpCachingEnabled(httpClient.getParams(), true);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), DEFAULT_SETUP_SOCKET_TIMEOUT);
        }

        @Override
        public String getPropertyValue(String propertyName, String sensitivity)
        {
            // Any JSON value type is turned into text with toString; a missing name gives null,
            // and sensitivity is not consulted.
            Object value = properties.get(propertyName);

            return value != null ? value.toString() : null;
        }

        @Override
        public boolean promptForConfirmation(String propertyName, boolean defaultValue) throws IOException
        {
            return defaultValue;
        }

        @Override
        public int promptForInteger(String propertyName, String description, List<String> valuesArg, int defaultArg) throws IOException
        {
            return defaultArg;
        }

        /**
         * Returns null even when a default value is supplied, unlike the confirmation, integer and
         * sensitive prompts, which return their defaults.
         */
        @Override
        public String promptForValue(String displayName, String defaultValue, String description) throws IOException
        {
            return null;
        }

        @Override
        public boolean shouldNotPrompt()
        {
            return false;
        }

        @Override
        public boolean shouldPromptAll()
        {
            return false;
        }

        /**
         * Every call builds a new client object and stores it in client; only the cookie context
         * is shared between calls.
         */
        @Override
        public ScriptableSetupWizardProcessor.IHttpClient createClient(String repositoryUrl, Credentials credentials) throws IOException, TeamRepositoryException
        {
            if (httpContext == null)
            {
                // The repository URL of this first call decides the domain and path of every
                // copied cookie, since this block runs only while httpContext is still null.
                URI repoURI = URI.create(repositoryUrl);

                CookieStore cookieStore = new BasicCookieStore();
                httpContext = new BasicHttpContext();
                httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

                // The servlet API returns null when the request carried no cookies, so the copy
                // loop is skipped and the store starts empty.
                javax.servlet.http.Cookie cookies[] = savedRequestItems.getCookies();

                if (cookies != null)
                {
                    /*
                     * Loop through the available cookies and copy them to the HttpContext
                     */
                    for (javax.servlet.http.Cookie cookie : savedRequestItems.getCookies())
                    {
                        BasicClientCookie newCookie = new BasicClientCookie(cookie.getName(), cookie.getValue());

                        if (cookie.getName().equals("JSESSIONIDSSO") == false) //$NON-NLS-1$
                        {
                            /*
                             * Only copy the context if it isn't the JSESSIONIDSSO cookie, otherwise requests will only work to our host:port, no others
                             */
                            newCookie.setPath(ServletUtil.getContext(repoURI));
                        }

                        // Each copied cookie is scoped to the host of the first repository URL,
                        // whatever domain it had in the original request.
                        newCookie.setDomain(repoURI.getHost());
                        cookieStore.addCookie(newCookie);
                    }
                }
            }

            // A URL counts as local when it begins with the public repository URL given at
            // construction; anything else is treated as remote.
            boolean local = repositoryUrl.startsWith(localRepoUrl);

            if (local)
            {
                try
                {
                    // An OAuthException while fetching the key pair is rethrown as a
                    // TeamRepositoryException; an IllegalArgumentException from the key service is
                    // not caught here and propagates to the caller.
                    client = new LocalScriptedSetupServiceHttpClient(httpClient, httpContext, credentials.userId, savedRequestItems.getAcceptLanguages());
                }

                catch (OAuthException ex)
                {
                    throw new TeamRepositoryException(ex);
                }
            }
            else
            {
                client = new RemoteScriptedSetupServiceHttpClient(httpClient, httpContext, savedRequestItems.getAcceptLanguages());
            }

            return client;
        }

        /**
         * Validation problems are only logged and never shown or returned, matching
         * shouldRePromptOnError returning false.
         */
        @Override
        public void validationError(String service, String error)
        {
            String msg = NLS.bind(Messages.getClientString("ScriptedSetupService.validationError"), service, error); //$NON-NLS-1$
            LOGGER.error(msg);
        }

        @Override
        public void validationWarning(String service, String warning)
        {
            String msg = NLS.bind(Messages.getClientString("ScriptedSetupService.validationWarning"), service, warning); //$NON-NLS-1$
            LOGGER.warn(msg);
        }

        @Override
        public boolean shouldRePromptOnError()
        {
            return false;
        }

        @Override
        public boolean shouldPromptOnWarning()
        {
            return false;
        }

        /**
         * Always returns the SetupProgressMonitorTask passed in, so the processor's progress
         * reports go to the task status storage.
         */
        @Override
        public ISetupProgressMonitor createProgressMonitor()
        {
            return monitor;
        }

        /**
         * Null when no filter was given or the name matched no FilterSet constant.
         */
        @Override
        public FilterSet getFilterSet()
        {
            return filter;
        }

        @Override
        public String promptForSensitiveValue(String displayName, String defaultValue, String description, boolean promptTwice, String propertyName)
                throws IOException
        {
            // Sensitive values are not looked up in the JSON properties; the default passed in is
            // returned as the answer.
            return defaultValue;
        }

        public void shutdown()
        {
            // Closes connections of the shared JazzHttpClient, ending use of every client this
            // callback created.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Template for the setup clients: send is final, so every request waits for services and gets
     * the saved Accept-Language values before the subclass's doSend signs and executes it.
     */
    public abstract class AbstractScriptedSetupHttpClient implements ScriptableSetupWizardProcessor.IHttpClient
    {
        protected JazzHttpClient httpClient = null;
        private HttpContext httpContext = null;
        /**
         * May be null; send then leaves Accept-Language untouched.
         */
        private final List<String> originalAcceptLanguages;

        public AbstractScriptedSetupHttpClient(JazzHttpClient client, HttpContext httpContext, List<String> originalRequestLocales)
        {
            this.httpClient = client;
            this.httpContext = httpContext;
            this.originalAcceptLanguages = originalRequestLocales;
        }

        /**
         * Method to be implemented by calling classes to handle the actual request sending logic, with any necessary modifications to the HttpRequest
         * 
         * @param host
         * @param request
         * @param context
         * @return The HttpResponse from the executed HTTP request
         * @throws TeamRepositoryException
         * @throws IOException
         */
        protected abstract HttpResponse doSend(HttpHost host, HttpRequest request, HttpContext context) throws TeamRepositoryException, IOException;

        @Override
        public final HttpResponse send(HttpHost host, HttpRequest request) throws TeamRepositoryException, IOException
        {
            // Can throw RuntimeException after roughly 40 seconds if a required service never
            // arrives.
            waitForServices();

            Header header = request.getFirstHeader("Accept-Language"); //$NON-NLS-1$

            // Only requests with no Accept-Language header get the saved values; each value is
            // added as its own header, in the original order.
            if (header == null && originalAcceptLanguages != null)
            {
                Iterator<String> iterator = originalAcceptLanguages.iterator();

                while (iterator.hasNext())
                {
                    String lang = iterator.next();
                    request.addHeader("Accept-Language", lang); //$NON-NLS-1$
                }
            }

            // The shared context is passed on so the cookies in its store go with every request.
            return doSend(host, request, httpContext);
        }

        @Override
        public HttpResponse send(HttpRequest request) throws TeamRepositoryException, IOException
        {
            return send(getHostFromRequest(request), request);
        }

        /**
         * Requires an absolute URI in the request line; when the URI has no port, getPort gives
         * -1, which HttpHost takes as the scheme's default port.
         */
        protected HttpHost getHostFromRequest(HttpRequest request)
        {
            URI requestUri = URI.create(request.getRequestLine().getUri());

            return new HttpHost(requestUri.getHost(), requestUri.getPort(), requestUri.getScheme());
        }

        /**
         * Sends without waiting for services, adding saved languages or OAuth signing. The first
         * JSESSIONID cookie whose path prefixes the context path of the request URI supplies the
         * CSRF header; for example, cookie path "/x" matches a derived path "/x/y" through
         * startsWith.
         */
        @Override
        public HttpResponse authorize(HttpRequest request) throws TeamRepositoryException, IOException
        {
            CookieStore cookieStore = (CookieStore) httpContext.getAttribute(ClientContext.COOKIE_STORE);
            String jsessionId = null;
            String path = ServletUtil.getContext(request.getRequestLine().getUri());

            for (Cookie cookie : cookieStore.getCookies())
            {
                String cookiePath = cookie.getPath();

                if (cookie.getName().equals("JSESSIONID") && cookiePath != null && path.startsWith(cookiePath)) //$NON-NLS-1$
                {
                    jsessionId = cookie.getValue();
                    break;
                }
            }

            if (jsessionId != null)
            {
                // A carriage return or line feed in the value would split the header line, so such
                // a value is rejected before the header is added.
                if (jsessionId.indexOf('\r') != -1 || jsessionId.indexOf('\n') != -1)
                {
                    throw new InvalidContentLineDelimiter("Invalid " + "characters found in jsession ID"); //$NON-NLS-1$
                }

                request.addHeader("X-Jazz-CSRF-Prevent", jsessionId); //$NON-NLS-1$
            }

            return httpClient.execute(getHostFromRequest(request), request, httpContext);

        }

        /**
         * Does nothing; the shared connection manager is closed by the callback's shutdown
         * instead.
         */
        @Override
        public void shutdown() throws TeamRepositoryException
        {

        }

    }

    /**
     * Client for non-local URLs: signs a request only when the friends configuration finds a
     * friend for its URI, using that friend's consumer key and secret with an empty access token
     * and secret; requests with no matching friend are sent unsigned, carrying only the context's
     * cookies.
     */
    public class RemoteScriptedSetupServiceHttpClient extends AbstractScriptedSetupHttpClient
    {
        public RemoteScriptedSetupServiceHttpClient(JazzHttpClient client, HttpContext context, List<String> requestLocales)
        {
            super(client, context, requestLocales);
        }

        @Override
        protected HttpResponse doSend(HttpHost host, HttpRequest request, HttpContext context) throws TeamRepositoryException, IOException
        {
            IFriend friend = friendsService().getFriendsConfig().getFriendMatchForOauthDomain(request.getRequestLine().getUri());

            if (friend != null)
            {
                OAuthConsumerProperties props = new OAuthConsumerProperties(friend.getOauthConsumerKey(), friend.getOauthConsumerSecret());

                try
                {
                    OAuthHelper.addAuthorizationHeader(request, host, props, new OAuthAccessToken("", "")); //$NON-NLS-1$ //$NON-NLS-2$
                }
                catch (URISyntaxException e)
                {
                    throw new TeamRepositoryException(e);
                }
            }

            return httpClient.execute(host, request, context);
        }
    }

    /**
     * Keeps the last response handed to processResponse; getResponse returns null until one
     * arrives.
     */
    class ResponseProcessor implements IResponseProcessor
    {
        private HttpResponse response = null;

        @Override
        public void processResponse(HttpResponse parmResponse) throws IOException, TeamRepositoryException
        {

            response = parmResponse;
        }

        public HttpResponse getResponse()
        {
            return response;
        }

    }

    /**
     * A http client appropriate for requests we will make through the ScriptedSetupService to the local server. This guy should have an
     * OAuthConsumerProperties and AccessToken associated with it that are not associated with a friend, but instead with the SETUP_COMPONENT_ID
     * 
     */
    public class LocalScriptedSetupServiceHttpClient extends AbstractScriptedSetupHttpClient
    {

        /**
         * Key pair and access token from initialize; both are replaced when a request comes back
         * with status 401.
         */
        private OAuthConsumerProperties consumerProps = null;
        private OAuthAccessToken accessToken = null;
        private String setupUserId = null;

        /**
         * Construction blocks in waitForServices and contacts the key service, so a missing or
         * failing service surfaces here, before any request is sent.
         */
        public LocalScriptedSetupServiceHttpClient(JazzHttpClient client, HttpContext context, String setupUserId, List<String> requestLocales)
                throws OAuthException, IllegalArgumentException
        {
            super(client, context, requestLocales);
            this.setupUserId = setupUserId;

            initialize();
        }

        /**
         * The key and secret must come first because the access token is looked up by that key and
         * the setup user. The resulting token is paired with the consumer secret, as the code
         * builds it.
         */
        private void initialize() throws OAuthException, IllegalArgumentException
        {
            waitForServices();
            IOAuthImplicitKeyService.KeyAndSecret keyAndSecret = oauthKeyService().getKeyAndSecret(SETUP_COMPONENT_ID, setupUserId);
            consumerProps = new OAuthConsumerProperties(keyAndSecret.key, keyAndSecret.secret);
            String token = oauthKeyService().getAccessToken(keyAndSecret.key, setupUserId);
            accessToken = new OAuthAccessToken(token, keyAndSecret.secret);
        }

        /**
         * Signs and sends; on status 401 it reloads the keys, re-signs and sends once more,
         * returning the second response whatever its status. Any other status, such as 200 or 403,
         * is returned right away.
         */
        @Override
        public HttpResponse doSend(HttpHost host, HttpRequest request, HttpContext context) throws TeamRepositoryException, IOException
        {

            try
            {
                OAuthHelper.addAuthorizationHeader(request, host, consumerProps, accessToken);
            }
            catch (URISyntaxException ex)
            {
                throw new TeamRepositoryException(ex);
            }

            HttpResponse response = httpClient.execute(host, request, context);
            int rc = response.getStatusLine().getStatusCode();

            if (rc == 401)
            {
                try
                {
                    initialize();
                }
                catch (OAuthException ex)
                {
                    throw new TeamRepositoryException(ex);
                }
                catch (IllegalArgumentException e)
                {
                    // the oauth implicit key service is not available or can't perform the function for some reason
                    LOGGER.error("Could not re-initialize the oauth key/secret for this client after authorization failure because the IOauthImplicitKeyService is down"); //$NON-NLS-1$
                    return response;
                }

                // The stale signature is removed first so the retried request carries only the new
                // Authorization header.
                request.removeHeaders("Authorization"); //$NON-NLS-1$

                try
                {
                    OAuthHelper.addAuthorizationHeader(request, host, consumerProps, accessToken);
                }
                catch (URISyntaxException ex)
                {
                    throw new TeamRepositoryException(ex);
                }

                response = httpClient.execute(host, request, context);
            }

            return response;

        }
    }

    /**
     * Wrapper that reads the entire wrapped body into memory when constructed, so getContent can
     * hand out a new stream over the same bytes on each call and isRepeatable can report true.
     */
    class RetryableEntity extends HttpEntityWrapper
    {
        /**
         * Holds the full body; stays null if reading the wrapped stream throws.
         */
        byte content[] = null;

        public RetryableEntity(HttpEntity entity) throws IOException
        {
            super(entity);
            readEntity(entity);
        }

        private void readEntity(HttpEntity entity) throws IOException
        {
            InputStream stream = entity.getContent();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try
            {
                // Reads in chunks of up to 500 bytes until end of stream; a 1200-byte body takes
                // at least three reads of 500, 500 and 200.
                byte buffer[] = new byte[500];
                int readCount = -1;

                while ((readCount = stream.read(buffer)) != -1)
                {
                    outputStream.write(buffer, 0, readCount);
                }

                content = outputStream.toByteArray();
            }
            finally
            {
                // Only the in-memory output stream is closed here; the wrapped entity's input
                // stream has been read to its end.
                outputStream.close();
            }
        }

        public boolean isRepeatable()
        {
            return true;
        }

        @Override
        public InputStream getContent() throws IOException
        {
            // Each call returns an independent stream starting at byte zero, which lets the body
            // be sent again.
            return new ByteArrayInputStream(content);
        }
    }
}
