/*
 * Sets up the application's shared HTTP client, logging and OAuth context, then decides whether
 * the server is registered, needs finalization or is ready for business. One lazily created
 * instance holds the HttpParams and the application context. bootstrap must finish first: it
 * publishes both to HttpParamsSingleton, builds the client with its interceptor chain and stores
 * the client, its cache and an admin context in the application context. initialize calls
 * bootstrap when needed, then loads properties, friends config, the discovery URL, OAuth settings
 * and the storage-area check, and records each failure in ConfigurationState instead of throwing
 * it. destroy stops the change-event monitor and clears the singleton.
 */
package com.ibm.team.lpa.common;

import com.ibm.team.jfs.app.ConfigUtil;
import com.ibm.team.jfs.app.IAppStaticContext;
import com.ibm.team.jfs.app.InitializationException;
import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHttpResponseInterceptor;
import com.ibm.team.jfs.app.oauth.OAuthInvalidConsumerKeyException;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jfs.app.oauth.OAuthParams;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.taskstorage.TaskStatusStorage;
import com.ibm.team.lpa.common.auth.OAuthRequestInterceptor;
import com.ibm.team.lpa.common.clients.CommonHttpClient;
import com.ibm.team.lpa.common.clients.FriendsClient;
import com.ibm.team.lpa.common.clients.LpaPropertiesClient;
import com.ibm.team.lpa.common.http.ContentNegotiationParams;
import com.ibm.team.lpa.common.http.Whitelist;
import com.ibm.team.lpa.common.http.client.cache.ChangeEventMonitor;
import com.ibm.team.lpa.common.http.params.JfsAppParams;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.jfs.resources.JfsTaskStatusStorage;
import com.ibm.team.lpa.common.services.AdminServiceInterceptor;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.NLS;
import com.ibm.team.lpa.common.util.ServerRenameUtil;
import com.ibm.team.lpa.common.util.StorageUtil;
import com.ibm.team.lpa.common.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.RequestAddCookies;
import org.apache.http.client.protocol.ResponseProcessCookies;
import org.apache.http.params.DefaultedHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.DefaultedHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.PropertyConfigurator;

/**
 * Lazily created singleton; the first instance(params, appContext) call fixes the params and
 * context that every later step reads and writes.
 */
public class CommonInitializer {
    /**
     * Keys into the server message bundle; most are resolved through Messages.getServerString, and
     * several are also passed as ConfigurationState.Message ids along with the bundle name.
     */
    private static final String MSG_INVALID_CONSUMER_SECRET = "LpaInit.InvalidConsumerSecret"; //$NON-NLS-1$
    private static final String MSG_INVALID_CONSUMER_KEY = "LpaInit.InvalidConsumerKey"; //$NON-NLS-1$
    private static final String MSG_INVALID_OAUTH_DETECTED = "LpaInit.InvalidOAuthDetected"; //$NON-NLS-1$
    private static final String MSG_UNKNOWN_ERROR_REG_REQUIRED = "LpaInit.UnknownErrorRegRequired"; //$NON-NLS-1$
    private static final String MSG_UNKNOWN_ERROR = "LpaInit.UnknownError"; //$NON-NLS-1$
    private static final String MSG_BAD_CONSUMER_KEY_REG_REQUIRED = "LpaInit.BadConsumerKeyRegRequired"; //$NON-NLS-1$
    private static final String MSG_BAD_CONSUMER_KEY = "LpaInit.BadConsumerKey"; //$NON-NLS-1$
    private static final String MSG_CONNECT_FAILED_REG_REQUIRED = "LpaInit.ConnectFailedRegRequired"; //$NON-NLS-1$
    private static final String MSG_CONNECT_FAILED = "LpaInit.ConnectFailed"; //$NON-NLS-1$
    private static final String MSG_NO_FRIEND = "LpaInit.NoFriend"; //$NON-NLS-1$
    private static final String MSG_NO_DISCOVERY_REG_REQUIRED = "LpaInit.NoDiscoveryRegRequired"; //$NON-NLS-1$
    private static final String MSG_NO_DISCOVERY = "LpaInit.NoDiscovery"; //$NON-NLS-1$
    private static final String MSG_LOG_SETUP_FAILED = "LpaInit.LogSetupFailed"; //$NON-NLS-1$
    private static final String MSG_LOG_READ_ONLY = "LpaInit.LogReadOnly"; //$NON-NLS-1$
    private static final String MSG_SERVER_STARTED = "LpaInit.ServerStarted"; //$NON-NLS-1$
    private static final String MSG_INIT_FAILED = "LpaInit.InitFailed"; //$NON-NLS-1$
    private static final String MSG_INIT_FAILED_REG_REQUIRED = "LpaInit.InitFailedRegRequired"; //$NON-NLS-1$
    private static final String MSG_FRIEND_FAILED = "LpaInit.FriendFailed"; //$NON-NLS-1$
    private static final String MSG_VERSION_FILE_UNRESOLVED = "LpaInit.VersionFileUnresolved"; //$NON-NLS-1$
    private static final String MSG_VERSION_FILE_NOT_FOUND = "LpaInit.VersionFileNotFound"; //$NON-NLS-1$
    private static final String MSG_VERSION_FILE_OPEN_FAILED = "LpaInit.VersionFileOpenFailed"; //$NON-NLS-1$
    private static final String MSG_VERSION_FILE_READ_FAILED = "LpaInit.VersionFileReadFailed"; //$NON-NLS-1$
    private static final String MSG_VERSION_FILE_INVALID_SYNTAX = "LpaInit.VersionFileInvalidSyntax"; //$NON-NLS-1$
    private static final String MSG_BUILD = "LpaInit.BuildId"; //$NON-NLS-1$
    private static final String MSG_BUILD_ERROR = "LpaInit.BuildIdError"; //$NON-NLS-1$
    private static final String MSG_BUILD_UNKNOWN = "LpaInit.BuildIdUnknown"; //$NON-NLS-1$
    private static final String MSG_INVALID_TARGET_HOST = "LpaInit.InvalidTargetHost"; //$NON-NLS-1$
    private static final String MSG_DEFAULT = "LpaInit.Default"; //$NON-NLS-1$
    private static final String MSG_INVALID_HOST_CONFIG = "LpaInit.InvalidHostConfig"; //$NON-NLS-1$
    private static final String MSG_INVALID_SOCKET_TIMEOUT = "LpaInit.InvalidSocketTimeout"; //$NON-NLS-1$

    /**
     * 1000 * 60 * 20 = 1,200,000 ms, i.e. 20 minutes; the http.socket.timeout property read in
     * initialize can replace it.
     */
    private static final int SOCKET_TIMEOUT_MILLIS = 1000 * 60 * 20;
    
    private static final ILog _logger = LoggingConcerns.CONFIG;
    private static final String _log4PropFileName = "log4j.properties";
    
    /**
     * Used with matches(), so the whole value must equal CHANGE_ME or DUMMY, in any letter case,
     * to be rejected; "dummy" fails the check but "dummy1" passes.
     */
    private static final Pattern _oauthParamTestPattern = Pattern.compile( "(CHANGE_ME|DUMMY)", Pattern.CASE_INSENSITIVE );

    /**
     * Parameter names that JfsAppParams.validate must find in params during initialize; a missing
     * one sends initialize into its registration-required path.
     */
    private static final String[] _requiredPNames = new String[] { 
        "com.ibm.team.jfs.app.context.frontside.url", "com.ibm.team.jfs.app.context.jfs.rootservices.url", "com.ibm.team.jfs.app.context.storage.area.name", "com.ibm.team.jfs.app.context.storage.area.label"
    };
    
    /**
     * Written only under instanceLock in the two-argument instance(); the no-argument accessor
     * reads it without the lock.
     */
    private static CommonInitializer instance;
    private static final Object instanceLock = new Object();
    
    /**
     * Set only as the last step of bootstrap, so if bootstrap throws partway, the next bootstrap
     * or initialize call runs it again from the start.
     */
    private boolean bootstrapped = false;
    
    /**
     * Splits host:port/path. For "host:9443/jts" the groups are host, 9443 and /jts. The port
     * group is greedy, so only the last "/..." becomes the path. For "h:9443/a/b", the port group
     * holds 9443/a and Integer.valueOf then fails.
     */
    private static final Pattern HOST_PATTERN = Pattern.compile("^(.+):(.+)(/.+)$");
    private static final String VERSION_FILE = "/WEB-INF/built-on.txt";
    /**
     * matches() must cover the whole file text, and '.' does not cross line breaks by default, so
     * the id is taken from text like "compiled build: X7", which yields X7.
     */
    private static final Pattern BUILD_PATTERN = Pattern.compile("^.*build: (.+)$");
    
    private final HttpParams params;
    private final IAppStaticContext appContext;
    private final HttpContext context;
    /**
     * Built at the end of bootstrap; stays null until then, so setReadyForBusiness and the storage
     * check depend on bootstrap having completed.
     */
    private HttpContext adminContext;
    /**
     * Starts at the 20-minute default and changes only when initialize parses a valid
     * http.socket.timeout value.
     */
    private int socketTimeoutMillies = SOCKET_TIMEOUT_MILLIS;
    
    private CommonInitializer( HttpParams params, IAppStaticContext appContext ) {
        this.params = params;
        this.appContext = appContext;
        // The same object serves as both the static context and the HttpContext, so the client,
        // cache and admin context stored on context are visible through appContext.
        this.context = appContext;
    }
    
    /**
     * Returns null until the two-argument overload has run once.
     */
    public static CommonInitializer instance() {
        return instance;
    }
    
    /**
     * Only the first call's arguments are used; later calls get the existing instance and their
     * params and context are ignored.
     */
    public static CommonInitializer instance( HttpParams params, IAppStaticContext appContext ) {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new CommonInitializer(params, appContext);
            }
            return instance;
        }
    }
    
    public void bootstrap() throws InitializationException, IOException {
        // Makes repeated calls no-ops once a full bootstrap has succeeded.
        if (bootstrapped)
            return;

        // Set system params and context
        HttpParamsSingleton.INSTANCE.setHttpParams(params);
        // Published before logging and client setup so code that reads these singletons during the
        // later steps finds them set.
        HttpParamsSingleton.INSTANCE.setHttpContext(context);

        Properties log4jProps = null;
        try {
            // Any failure here is swallowed; a null result is the signal to fall back to the file
            // under WEB-INF.
            log4jProps = ConfigUtil.getAppConfigProps(RequestParams.getAppStaticContext(params), _log4PropFileName);
        } catch (Exception e) {}
        
        if (null == log4jProps) {
            // fall back to the default location under WEB-INF
            ServletThreadContext ctx = ServletThreadContext.getCurrent();
            String log4PropPath = "/WEB-INF/" + _log4PropFileName;
            // getRealPath returns null when the servlet container cannot map the path to a file;
            // logging then stays unconfigured and only a fatal message is emitted.
            String log4PropFilePath = ctx.getServlet().getServletContext().getRealPath(log4PropPath);
            if (null != log4PropFilePath) {
                PropertyConfigurator.configure(log4PropFilePath);
                _logger.warn(Messages.getServerString(MSG_LOG_READ_ONLY));
            } else {
                _logger.fatal(Messages.getServerString(MSG_LOG_SETUP_FAILED));
            }
        } else {
            PropertyConfigurator.configure(log4jProps);
        }
        
        // Try to get the build id
        String buildId = MSG_BUILD_UNKNOWN;
        // Each problem below becomes a plain Exception that is caught at the end of the block and
        // logged only at debug level, so a missing or malformed version file never stops
        // bootstrap.
        try {
            ServletThreadContext ctx = ServletThreadContext.getCurrent();
            String versionFilePath = ctx.getServlet().getServletContext().getRealPath(VERSION_FILE);
            if (versionFilePath == null) {
                throw new Exception(NLS.bind(
                        Messages.getServerString(MSG_VERSION_FILE_UNRESOLVED), VERSION_FILE)); 
            }
            File versionFile = new File(versionFilePath);
            if (versionFile.exists() == false) {
                throw new Exception(NLS.bind(
                        Messages.getServerString(MSG_VERSION_FILE_NOT_FOUND), versionFilePath));  
            }
            // A FileNotFoundException here also falls into the outer catch; once the stream is
            // open, the finally block closes it and ignores close errors.
            InputStream is = new FileInputStream(versionFile);
            StringBuilder sb = new StringBuilder();
            try {
                StreamUtil.readStream(is, sb);
            } catch (Exception e) {
                throw new Exception(NLS.bind(
                        Messages.getServerString(MSG_VERSION_FILE_READ_FAILED), versionFilePath));                 
            } finally {
                try {
                    is.close();
                } catch (Exception e) {}
            }
            String builtOn = sb.toString();
            _logger.debug(builtOn);
            Matcher matcher = BUILD_PATTERN.matcher(builtOn);
            if (!matcher.matches()) {
                throw new Exception(NLS.bind(
                        Messages.getServerString(MSG_VERSION_FILE_INVALID_SYNTAX), builtOn));
            }
            // BUILD_PATTERN matches the whole text, so the last "build: " occurrence wins because
            // the leading ".*" is greedy.
            String match = matcher.group(1);
            if (match == null || match.length() == 0) {
                throw new Exception(NLS.bind(
                        Messages.getServerString(MSG_VERSION_FILE_INVALID_SYNTAX), builtOn));
            }
            buildId = match;
        } catch (Exception e) {
            _logger.debug(Messages.getServerString(MSG_BUILD_ERROR), e);
        }
        
        _logger.debug(NLS.bind(
                Messages.getServerString(MSG_BUILD), buildId));
        
        // Setup the HTTP client
        CommonHttpClient httpClient = new CommonHttpClient(params);

        // Add request interceptor to set the OAuth info from context
        httpClient.addRequestInterceptor( new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext context)
                    throws HttpException, IOException {

                // Get request URI
                URI requestUri = URI.create(request.getRequestLine().getUri());
                // A relative request-line URI is rebuilt against the target host from the
                // execution context; if that fails, a warning is logged and the relative URI is
                // still used for the friend lookup.
                if (!requestUri.isAbsolute()) {
                    HttpHost targetHost = (HttpHost) context
                            .getAttribute(ExecutionContext.HTTP_TARGET_HOST);
                    try {
                        requestUri = HostUtil.hostToUri(targetHost, request
                                .getRequestLine().getUri());
                    } catch (URISyntaxException e) {
                        _logger.warn(NLS.bind(Messages
                                .getServerString(MSG_INVALID_TARGET_HOST),
                                request.getRequestLine().getUri()));
                    }
                }
                String uri = requestUri.toString();

                IFriend friend = FriendsConfig.getFriendsConfig()
                        .getFriendMatchForOauthDomain(requestUri);
                if (friend != null) {
                    try {
                        Map<IFriend, OAuthAccessToken> accessTokenMap = CommonContextUtil
                                .getOAuthAccessTokenMap(context);
                        OAuthAccessToken accessToken = OAuthContextUtil
                                .getOAuthAccessToken(context);

                        // Precedence for the token: one already in the context, then the friend's
                        // entry in the per-context token map, then a placeholder
                        // "invalid"/"invalid" token. The placeholder is deliberately not the empty
                        // token that marks sudo mode, so the response interceptor passes its token
                        // errors through unchanged.
                        if (accessToken == null) {
                            if (accessTokenMap != null
                                    && accessTokenMap.get(friend) != null) {
                                // If we have an access token map and an access
                                // token for the target, then use it
                                accessToken = accessTokenMap.get(friend);
                                OAuthContextUtil.setOAuthAccessToken(context,
                                        accessToken);
                            } else {
                                // Otherwise set a placeholder access token
                                OAuthContextUtil.setOAuthAccessToken(context,
                                        new OAuthAccessToken("invalid",
                                                "invalid"));
                            }
                        }

                        // testConsumerKey and testConsumerSecret throw InitializationException for
                        // an empty or placeholder value; the catch below then turns OAuth header
                        // handling off for this request instead of failing it.
                        final OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(
                                testConsumerKey(friend.getOauthConsumerKey(),
                                        uri),
                                testConsumerSecret(
                                        friend.getOauthConsumerSecret(), uri));
                        OAuthContextUtil.setOAuthConsumerProperties(context,
                                consumerProperties);

                        // Provider endpoints come from the friend's own root services document, so
                        // each friend's request uses that friend's token URLs.
                        RootServicesUtil friendRootServices = RootServicesUtil
                                .instance(friend.getRootServicesLocation()
                                        .toString());
                        OAuthContextUtil
                                .setOAuthProviderProperties(
                                        context,
                                        new OAuthProviderProperties(
                                                friendRootServices
                                                        .getOauthRequestTokenUrl(),
                                                friendRootServices
                                                        .getOauthUserAuthorizationUrl(),
                                                friendRootServices
                                                        .getOauthAccessTokenUrl()));
                        // The flag is written into the initializer's shared params, not the
                        // request, so each request sets it afresh before OAuthRequestInterceptor
                        // reads it.
                        OAuthParams.setOAuthHeaderHandlingEnabled(params, true);
                    } catch (Exception e) {
                        _logger.warn(e);
                        OAuthParams.setOAuthHeaderHandlingEnabled(params, false);
                    }
                } else {
                    if (_logger.isDebugEnabled()) {
                        _logger.debug("Missing friend for target " + uri);
                    }
                    OAuthParams.setOAuthHeaderHandlingEnabled(params, false);
                }
            }
        });

        // Add request interceptor to enforce whitelist at the start of the chain
        httpClient.addRequestInterceptor(new Whitelist(), 0);
        
        // Add request interceptor to append OAuth header
        httpClient.addRequestInterceptor( new OAuthRequestInterceptor());

        // Add OAuth processing to client
        httpClient.addResponseInterceptor(new OAuthHttpResponseInterceptor() {
            @Override
            public void process(HttpResponse response, HttpContext context)
                    throws HttpException, IOException {
                try {
                    super.process(response, context);
                } catch (OAuthInvalidOrExpiredTokenException e) {
                    OAuthAccessToken accessToken = OAuthContextUtil
                            .getOAuthAccessToken(context);

                    if (accessToken != null
                            && "".equals(accessToken.token)
                            && "".equals(accessToken.secret)) {
                        throw new HttpInternalServerErrorException(
                                Messages.getServerString(MSG_INVALID_OAUTH_DETECTED),
                                e);
                    } else {
                        throw e;
                    }
                }
            }
        });
        // Remove the apache cookie request interceptor
        httpClient.removeRequestInterceptorByClass(RequestAddCookies.class);
        // Remove the apache cookie response processing interceptor
        httpClient.removeResponseInterceptorByClass(ResponseProcessCookies.class);
        // Don't let the client follow redirects
        HttpClientParams.setRedirecting(params, false);
        // Set default socket timeout
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MILLIS);
        HttpParams clientDefaults = httpClient.getParams();
        // Lookups now hit the shared params first and fall back to the client's original defaults,
        // so later writes to params, such as the OAuth flag or the socket timeout, take effect on
        // this client.
        httpClient.setParams(new DefaultedHttpParams(params, clientDefaults));
        // Set HttpClient in context
        CommonContextUtil.setHttpClient(this.context, httpClient);
        // Set HttpCache in context
        CommonContextUtil.setHttpCache(this.context, httpClient.getCache());

        // Default preferred response media type if it is acceptable
        ContentNegotiationParams.setDefaultResponseContentType( params, "application/json" ); //$NON-NLS-1$
        // UTF-8 is the preferred charset if is is supported
        ContentNegotiationParams.setDefaultResponseContentCharset( params,
                "UTF-8" ); //$NON-NLS-1$
        List<String> supportedContentTypes = new ArrayList<String>();
        // Add supported types from JSONEntity
        for ( String curType : JSONEntity.SUPPORTED_CONTENT_TYPES ) {
            supportedContentTypes.add( curType );
        }
        // Additional supported response types
        supportedContentTypes.add( "application/rdf\\+xml" ); //$NON-NLS-1$
        supportedContentTypes.add( "text/xml" ); //$NON-NLS-1$
        supportedContentTypes.add( "application/x-jazz-compact-rendering" ); //$NON-NLS-1$
        ContentNegotiationParams.setSupportedResponseContentTypes( params,
                supportedContentTypes.toArray( new String[supportedContentTypes.size()] ) );
        
        // Charsets supported by JSONEntity
        ContentNegotiationParams
                .setSupportedResponseContentCharsets( params,
                        JSONEntity.SUPPORTED_CONTENT_CHARSETS );
        // Only WWW-Form URL Encoding, for now.
        ContentNegotiationParams
                .setSupportedRequestContentTypes( params,
                        new String[] {
                            "application/x-www-form-urlencoded" //$NON-NLS-1$
                        } );

        // Create base service context
        ServiceContextBean baseContext = new ServiceContextBean(this.context);
        baseContext.addRequestInterceptor( new AdminServiceInterceptor() );
        // Attribute lookups try a fresh default context of the client first and then the shared
        // context, while attributes set on adminContext, such as the token below, stay local and
        // do not leak into the shared context.
        adminContext = new DefaultedHttpContext(httpClient.createDefaultHttpContext(), this.context);
        // The empty token and secret are the marker the response interceptor checks to turn token
        // errors into internal server errors.
        OAuthContextUtil.setOAuthAccessToken(adminContext, new OAuthAccessToken("","")); // indicates sudo mode
        CommonContextUtil.setAdminContext(this.context, adminContext);

        // Reached only if no step above threw, so a failed bootstrap leaves the flag false.
        bootstrapped = true;
    }

    /**
     * Returns true only if every phase succeeds and the storage check gives a non-null answer. A
     * failure in the properties phase or the friends-config phase makes it return false before
     * discovery. A missing discovery URL returns false at once. An OAuth-phase failure still lets
     * the storage check run but keeps the result false. Each failure path records a
     * ConfigurationState message.
     */
    public boolean initialize() {
        boolean success = true;

        String jfsRootServicesUrl = null;
        RootServicesUtil jfsRootServices = null; 
        boolean missingRequiredParameter = false;

        try {
            // Exceptions from bootstrap land in the catch below and are reported like any other
            // properties-phase failure.
            if (!bootstrapped)
                bootstrap();

            // Load LPA Properties
            LpaPropertiesClient.instance(appContext, params).loadLpaProperties();
            Properties lpaProps = LpaPropertiesClient.instance().getLpaProperties();
            // A null result means no properties could be loaded; the server is marked
            // uninitialized, but the friends-config attempt below still runs.
            if (lpaProps == null) {
                ConfigurationState.Message message = new ConfigurationState.Message(
                        MSG_INIT_FAILED,
                        this, 
                        "com.ibm.team.lpa.common.internal.nls.messages");
                ConfigurationState.INSTANCE.setUninitialized(message);
                _logger.error(Messages.getServerString(MSG_INIT_FAILED));
                success = false;
            } else {
                // Handle server rename
                ServerRenameUtil.initialize(appContext, lpaProps.getProperty( "com.ibm.team.jfs.app.context.jfs.rootservices.url") );
                
                // Re-load LPA Properties
                LpaPropertiesClient.instance().loadLpaProperties();
                lpaProps = LpaPropertiesClient.instance().getLpaProperties();

                // Setup target host
                String jtsTargetHost = lpaProps.getProperty("com.ibm.team.lpa.app.jtsTargetHost");
                String jtsVirtualHost = lpaProps.getProperty("com.ibm.team.lpa.app.jtsVirtualHost");
                // A missing value is logged as the MSG_DEFAULT key text.
                _logger.info(MessageFormat.format("{0}={1}", "com.ibm.team.lpa.app.jtsTargetHost", (jtsTargetHost==null?MSG_DEFAULT:jtsTargetHost)));
                _logger.info(MessageFormat.format("{0}={1}", "com.ibm.team.lpa.app.jtsVirtualHost", (jtsVirtualHost==null?MSG_DEFAULT:jtsVirtualHost)));
                // Both values must be present; if only one is set, neither is applied and nothing
                // is logged about it.
                if (jtsTargetHost != null && jtsVirtualHost != null) {
                    try {
                        Matcher targetMatcher = HOST_PATTERN.matcher(jtsTargetHost);
                        Matcher virtualMatcher = HOST_PATTERN.matcher(jtsVirtualHost);
                        // A value that does not fit host:port/path only logs an error and
                        // initialization continues; a port that is not a number throws and is
                        // rethrown as InitializationException.
                        if (targetMatcher.matches() && virtualMatcher.matches()) {
                            String tHost = targetMatcher.group(1);
                            int tPort = Integer.valueOf(targetMatcher.group(2));
                            String tPath = targetMatcher.group(3);
                            CommonContextUtil.setJtsTargetHost(appContext, new HttpHost(tHost, tPort));
                            CommonContextUtil.setJtsTargetHostPath(appContext, tPath);
                            
                            String vHost = virtualMatcher.group(1);
                            int vPort = Integer.valueOf(virtualMatcher.group(2));
                            String vPath = virtualMatcher.group(3);
                            CommonContextUtil.setJtsVirtualHost(appContext, new HttpHost(vHost, vPort));
                            CommonContextUtil.setJtsVirtualHostPath(appContext, vPath);
                        } else {
                            _logger.error(MSG_INVALID_HOST_CONFIG);
                        }
                    } catch (Exception e) {
                        throw new InitializationException(MSG_INVALID_HOST_CONFIG, e);
                    }
                }

                String frontsideUrl = lpaProps.getProperty("com.ibm.team.jfs.app.context.frontside.url");
                String jtsRootServicesUrl = lpaProps.getProperty("com.ibm.team.jfs.app.context.jfs.rootservices.url");

                // Setup socket timeout
                String socketTimeout = lpaProps.getProperty("http.socket.timeout");
                // The value is in milliseconds, e.g. "300000" gives 5 minutes. It is set on the
                // client's params, whose writes go to the shared params, and is kept in
                // socketTimeoutMillies. A non-numeric value only logs a warning and keeps the
                // 20-minute default.
                if (socketTimeout != null) {
                    try {
                        HttpClient client = CommonContextUtil.getHttpClient(this.appContext);
                        socketTimeoutMillies = Integer.parseInt(socketTimeout);
                        HttpConnectionParams.setSoTimeout(client.getParams(), socketTimeoutMillies);
                    } catch (NumberFormatException e) {
                        _logger.warn(MSG_INVALID_SOCKET_TIMEOUT);
                    }
                }
                
                // throws InitializationException if required parameters are missing
                try {
                    JfsAppParams.validate(params, _requiredPNames);
                } catch(InitializationException e) {
                    // Marks this failure so the catch below logs it at info level without a stack
                    // trace, as a registration-required case.
                    missingRequiredParameter = true;
                    throw e;
                }
                
                // Taken from the validated params rather than from lpaProps; it is also the URL
                // used for the OAuth friend lookup and failure messages below.
                jfsRootServicesUrl =JfsAppParams.getAppJfsRootServicesUrl(params);
                
                // Prime the JFS root services document
                jfsRootServices = RootServicesUtil.instance(jfsRootServicesUrl); 
                CommonContextUtil.setJfsRootServicesUtil(context, jfsRootServices);
                
                _logger.info(NLS.bind(Messages.getServerString(MSG_SERVER_STARTED), frontsideUrl, jtsRootServicesUrl));
            }
        } catch (Exception e) {
            // When registration has already been attempted, the failure is logged as an error with
            // its stack trace; otherwise it is logged at info level as registration-required.
            if (ConfigurationState.INSTANCE.registrationAttempted()) {
                _logger.error(Messages.getServerString(MSG_INIT_FAILED), e);
            } else if (missingRequiredParameter) {
                _logger.info(Messages.getServerString(MSG_INIT_FAILED_REG_REQUIRED));
            } else {
                _logger.info(Messages.getServerString(MSG_INIT_FAILED_REG_REQUIRED), e);
            }
            ConfigurationState.Message message = new ConfigurationState.Message(
                    MSG_INIT_FAILED,
                    this, 
                    "com.ibm.team.lpa.common.internal.nls.messages");
            ConfigurationState.INSTANCE.setUninitialized(message);
            success = false;
        }

        // attempt to load friend config using server access token
        try {
            FriendsClient.instance(appContext).loadFriendsConfig();
        } catch (Exception e) {
            ConfigurationState.Message message = new ConfigurationState.Message(
                    MSG_FRIEND_FAILED,
                    this, 
                    "com.ibm.team.lpa.common.internal.nls.messages",
                    jfsRootServicesUrl);
            ConfigurationState.INSTANCE.setUninitialized(message);
            _logger.error(NLS.bind(Messages.getServerString(MSG_FRIEND_FAILED), jfsRootServicesUrl), e);
            success = false;
        }
        // Stops before discovery when either the properties phase or the friends config failed.
        if (!success)
        	return false;

        try {

            String discoveryUrl = LpaParams.getJtsDiscoveryUrl(params);
            // A null or empty discovery URL leaves the server uninitialized and ends
            // initialization with false.
            if (discoveryUrl != null && discoveryUrl.length() > 0){
                Discovery.setDiscoveryServiceUriForAppGroup(discoveryUrl);
            } else {
                // No Discovery Service URL
                ConfigurationState.Message message = new ConfigurationState.Message(
                        MSG_NO_DISCOVERY,
                        this, 
                        "com.ibm.team.lpa.common.internal.nls.messages",
                        jfsRootServicesUrl);
                ConfigurationState.INSTANCE.setUninitialized(message);
                if (ConfigurationState.INSTANCE.registrationAttempted()) {
                    _logger.warn(Messages.getServerString(MSG_NO_DISCOVERY));
                } else {
                    _logger.info(Messages.getServerString(MSG_NO_DISCOVERY_REG_REQUIRED));
                }
                return false;
            }
        } catch (Exception e) {
            ConfigurationState.Message message = new ConfigurationState.Message(
                    MSG_NO_DISCOVERY,
                    this, 
                    "com.ibm.team.lpa.common.internal.nls.messages",
                    jfsRootServicesUrl);
            ConfigurationState.INSTANCE.setUninitialized(message);
            if (ConfigurationState.INSTANCE.registrationAttempted()) {
                _logger.warn(Messages.getServerString(MSG_NO_DISCOVERY), e);
            } else {
                _logger.info(Messages.getServerString(MSG_NO_DISCOVERY_REG_REQUIRED));
            }
            return false;
        }

        try {
            
            // Get consumer key and secret
            IFriend friend = FriendsConfig.getFriendsConfig()
                    .getFriendMatchForOauthDomain(jfsRootServicesUrl);
            if (friend == null) {
            	success = false;
                ConfigurationState.Message message = new ConfigurationState.Message(
                        MSG_NO_FRIEND,
                        this, 
                        "com.ibm.team.lpa.common.internal.nls.messages");
                ConfigurationState.INSTANCE.setUninitialized(message);                
            } else {
                // Throws InitializationException for an empty or placeholder key or secret, which
                // is handled by the catch below.
                final String consumerKey = testConsumerKey(friend.getOauthConsumerKey(),
                        jfsRootServicesUrl);
                final String consumerSecret = testConsumerSecret(friend.getOauthConsumerSecret(),
                        jfsRootServicesUrl);
                CommonContextUtil.setJfsRootServicesUtil(context, jfsRootServices);
                OAuthContextUtil.setOAuthProviderProperties(context, 
                        new OAuthProviderProperties(
                                jfsRootServices.getOauthRequestTokenUrl(), 
                                jfsRootServices.getOauthUserAuthorizationUrl(),
                                jfsRootServices.getOauthAccessTokenUrl()));
                OAuthContextUtil.setOAuthConsumerProperties(context, 
                        new OAuthConsumerProperties( consumerKey, consumerSecret ));
            }
        } catch (InitializationException e) {
        	success = false;
            if (e.getCause() instanceof IllegalStateException) {
                ConfigurationState.Message message = new ConfigurationState.Message(
                        MSG_CONNECT_FAILED,
                        this, 
                        "com.ibm.team.lpa.common.internal.nls.messages",
                        jfsRootServicesUrl);
                ConfigurationState.INSTANCE.setUninitialized(message);
                if (ConfigurationState.INSTANCE.registrationAttempted()) {
                    _logger.warn(NLS.bind(Messages.getServerString(MSG_CONNECT_FAILED), jfsRootServicesUrl), e);
                } else {
                    _logger.info(Messages.getServerString(MSG_CONNECT_FAILED_REG_REQUIRED));
                }
            } else if (e.getCause() instanceof OAuthInvalidConsumerKeyException) {
                ConfigurationState.Message message = new ConfigurationState.Message(
                        MSG_BAD_CONSUMER_KEY,
                        this, 
                        "com.ibm.team.lpa.common.internal.nls.messages",
                        jfsRootServicesUrl);
                ConfigurationState.INSTANCE.setUninitialized(message);
                if (ConfigurationState.INSTANCE.registrationAttempted()) {
                    _logger.warn(NLS.bind(Messages.getServerString(MSG_BAD_CONSUMER_KEY), jfsRootServicesUrl), e);
                } else {
                    _logger.info(Messages.getServerString(MSG_BAD_CONSUMER_KEY_REG_REQUIRED));
                }
            } else {
                ConfigurationState.Message message = new ConfigurationState.Message(
                        MSG_UNKNOWN_ERROR,
                        this, 
                        "com.ibm.team.lpa.common.internal.nls.messages");
                ConfigurationState.INSTANCE.setUninitialized(message);
                if (ConfigurationState.INSTANCE.registrationAttempted()) {
                    _logger.warn(Messages.getServerString(MSG_UNKNOWN_ERROR), e);
                } else {
                    _logger.info(Messages.getServerString(MSG_UNKNOWN_ERROR_REG_REQUIRED));
                }
            }
        }

        // Defaults to true so that an exception from the storage check is treated as storage not
        // yet created.
        boolean finalizationNeeded = true;
        try {
            Boolean areStorageAreasCreated = StorageUtil.areStorageAreasCreated(params, adminContext);
            if (areStorageAreasCreated == null) {
                success = false;
            }
            // Trace: null gives false (and success was already cleared), TRUE gives false so the
            // server goes straight to ready, and FALSE gives true so finalization is required. The
            // null test comes first, so unboxing in "== true" never sees null.
            finalizationNeeded = areStorageAreasCreated == null || areStorageAreasCreated == true ? false : true;
        } catch (Exception e) {
            // nothing to do, finalizationNeeded is true by default
        }

        if (success) {
            // Finalization pending installs a TaskStatusStorage store; the ready path installs
            // JfsTaskStatusStorage through setReadyForBusiness instead.
            if (finalizationNeeded) {
                ConfigurationState.INSTANCE.setFinalizationNeeded();
                CompositeTask.setStore(new TaskStatusStorage());
            } else {
                setReadyForBusiness();
            }
        }

        return success;
    }

    /**
     * Relies on adminContext from bootstrap; it starts the change-event monitor, marks the server
     * ready and switches the task store to the JfsTaskStatusStorage built from params and the
     * admin context.
     */
    public void setReadyForBusiness() {
        ChangeEventMonitor.create(params, adminContext);
        ConfigurationState.INSTANCE.setReadyForBusiness();
        CompositeTask.setStore(JfsTaskStatusStorage.getInstance(params, adminContext));
    }
    
    /**
     * The arguments are not used. The singleton instance and its bootstrapped flag are left
     * unchanged, so a later bootstrap call on it returns at once.
     */
    public void destroy(HttpParams params, HttpContext appCtx) {
        ChangeEventMonitor monitor = ChangeEventMonitor.get();
        if (monitor != null) {
            monitor.shutdown();
        }
        HttpParamsSingleton.INSTANCE.setHttpParams(null);
        HttpParamsSingleton.INSTANCE.setHttpContext(null);
    }

    /**
     * Returns the key unchanged when valid; otherwise throws with a message that names the key and
     * the root services URL.
     */
    protected static String testConsumerKey(String consumerKey,
            String jfsRootServices) throws InitializationException {
        if (isValidOAuthParam(consumerKey)) {
            return consumerKey;
        }
        throw new InitializationException(NLS.bind( Messages
                .getServerString( MSG_INVALID_CONSUMER_KEY ),
                consumerKey, jfsRootServices ));
    }

    /**
     * Same rule as testConsumerKey, applied to the secret.
     */
    protected static String testConsumerSecret(String consumerSecret,
            String jfsRootServices) throws InitializationException {
        if (isValidOAuthParam(consumerSecret)) {
            return consumerSecret;
        }
        throw new InitializationException(NLS.bind( Messages
                .getServerString( MSG_INVALID_CONSUMER_SECRET ),
                consumerSecret, jfsRootServices ));
    }
    
    /**
     * False for null, for an empty string, or for a value that is exactly CHANGE_ME or DUMMY in
     * any letter case; true for anything else.
     */
    protected static boolean isValidOAuthParam( String param ) {
        if ((null == param)
                || (0 == param.length())
                || _oauthParamTestPattern.matcher( param )
                        .matches()) {
            return false;
        }
        return true;
    }
    
    /**
     * The 20-minute default until initialize parses a valid http.socket.timeout.
     */
    public int getSocketTimeoutMillies() {
        return socketTimeoutMillies;
    }

    public IAppStaticContext getAppStaticContext() {
        return appContext;
    }

    /**
     * Null until bootstrap has run to completion.
     */
    public HttpContext getAdminContext() {
        return adminContext;
    }

    public HttpParams getHttpParams() {
        return params;
    }

}
