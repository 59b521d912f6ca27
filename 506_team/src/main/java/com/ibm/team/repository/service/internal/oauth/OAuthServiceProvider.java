/*
 * Implements an OAuth 1.0a service provider. HTTP requests are routed by path to the
 * request-token, authorize, access-token, consumer self-registration or protected-resource
 * handlers. An issued token's OAuthAccessor moves from pendingRequestTokens once a user approves
 * it to acceptedRequestTokens, and is consumed from there when an access token is placed in
 * accessorTokens. Consumer registrations are stored as repository items and rebuilt into
 * OAuthConsumer objects in consumerCache, which every save path refreshes or evicts.
 * Self-registrations wait in provisionalRegistrations until an administrator approves them.
 * Protected requests are validated, checked for idle timeout, and passed on to the wrapped handler
 * under the token's user identity, with the consumer key exposed per thread.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.OAuthConsumerRegistration;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.model.query.BaseOAuthConsumerRegistrationQueryModel;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.IComponentProperties;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.IInternalContentService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;
import com.ibm.team.repository.service.internal.identity.UserIdentity;
import com.ibm.team.repository.service.internal.identity.UserIdentityHelper;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.util.Template;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;
import net.oauth.server.OAuthServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serves as both the HTTP-facing provider and the administrative API over the same in-memory token
 * maps and consumer cache. activate must run before any request is handled, because the secret
 * generator, the realm and the consumers-agent registry are only created there.
 */
public class OAuthServiceProvider extends AbstractService implements IOAuthProviderService, IOAuthImplicitKeyService, IInternalOAuthServiceProvider {

    /**
     * Read as a long on activation and on every configuration change and handed to the Validator
     * as its nonce cache period.
     */
    private static final String PROPERTY_NONCE_TRACKING_PERIOD = "oauth.nonceTrackingPeriod"; //$NON-NLS-1$

    /**
     * Comma-separated list of absolute base URLs, split by getTrustedWhiteListUrls and matched by
     * path prefix in isTrustedCallbackUrl.
     */
    private static final String PROPERTY_TRUSTED_CALLBACKS = "oauth.trustedAuthorizedCallbacks"; //$NON-NLS-1$

    private static Log LOG = LogFactory.getLog(OAuthServiceProvider.class);

    /**
     * Accessor property key holding the UserIdentity a token acts as; the key string is used only
     * through this constant, so its spelling only has to stay consistent within this class.
     */
    private static final String PROPERTY_USER_IDENTITY = "userIdenity"; //$NON-NLS-1$

    /**
     * Consumer property keys filled by cacheConsumerRegistration: the trusted value is a Boolean,
     * the name and component id come from the registration's string extensions and may be null.
     */
    private static final String PROPERTY_TRUSTED = "trusted"; //$NON-NLS-1$

    private static final String PROPERTY_NAME = "name"; //$NON-NLS-1$

    /**
     * Consumer property holding a UserIdentity when the registration has a user id extension; its
     * presence alone makes a consumer pre-authorized.
     */
    private static final String PROPERTY_PRE_AUTHORIZED_USER = "preAuthorizedUser"; //$NON-NLS-1$

    /**
     * Accessor property holding a Long of System.currentTimeMillis, set when an access token is
     * issued and refreshed on each proxied request to implement the idle timeout.
     */
    private static final String PROPERTY_ACCESS_TIME = "accessTime"; //$NON-NLS-1$

    private static final String PROPERTY_COMPONENTID = "componentId"; //$NON-NLS-1$

    private static final String OAUTH_CALLBACK = "oauth_callback"; //$NON-NLS-1$

    /**
     * Path patterns are anchored at the start but tested with find(), so they match prefixes, and
     * "/secure/oauth-request-token/extra" still routes to the request-token handler.
     */
    private static final Pattern PATTERN_OAUTH_REQUEST = Pattern.compile("^/(secure/)?oauth-request-token");

    private static final Pattern PATTERN_OAUTH_AUTHORIZE = Pattern.compile("^/(secure/)?oauth-authorize");

    private static final Pattern PATTERN_OAUTH_ACCESS = Pattern.compile("^/(secure/)?oauth-access-token");

    private static final Pattern PATTERN_OAUTH_REGISTER = Pattern.compile("^/(secure/)?oauth-request-consumer");

    /**
     * Matches the "oauth/" API prefix; this is checked before PATTERN_BAD_REQUEST, which would
     * otherwise also match it.
     */
    private static final Pattern PATTERN_OAUTH_API = Pattern.compile("^/(secure/)?oauth/");

    /**
     * Catch-all for any remaining path starting with "oauth", such as "/oauth-foo", which is
     * answered with an error instead of being proxied.
     */
    private static final Pattern PATTERN_BAD_REQUEST = Pattern.compile("^/(secure/)?oauth.*");

    /**
     * String extension keys stored on OAuthConsumerRegistration items; the same keys are read back
     * when building cached consumers and DTOs.
     */
    private static final String CONSUMER_EXTENSION_NAME = "name"; //$NON-NLS-1$

    private static final String USERID_EXTENSION_NAME = "userId"; //$NON-NLS-1$

    private static final String COMPONENTID_EXTENSION_NAME = "componentId"; //$NON-NLS-1$

    /**
     * Placeholder email given to contributors created for pre-authorized user ids.
     */
    private static final String DEFAULT_EMAIL_ADDRESS = "unknown";

    /**
     * Shared across all requests; it holds the nonce cache, so replay detection spans every
     * handler that calls validateMessage.
     */
    private Validator validator = new Validator();

    /**
     * Created in activate and stays null until then; supplies request-token, access-token and
     * generated consumer secrets.
     */
    private SecureTokenGenerator secretGenerator;

    /**
     * Passed as the realm to OAuthServlet.handleException whenever an OAuth problem is reported to
     * the client.
     */
    private String realm;

    /**
     * Consumer key to OAuthConsumer, filled lazily by lookupConsumer and replaced on every
     * saveRegistration; it is also the lock used in createNewConsumerForComponentId.
     */
    private ConcurrentMap<String, OAuthConsumer> consumerCache = new ConcurrentHashMap<String, OAuthConsumer>();

    /**
     * Request token to accessor for tokens issued but not yet approved or denied;
     * markTokenApproval removes entries atomically.
     */
    private ConcurrentMap<String, OAuthAccessor> pendingRequestTokens = new ConcurrentHashMap<String, OAuthAccessor>();

    /**
     * Access token to accessor, filled by handleAccessToken and read by getAccessor; expiry is
     * checked on use by handleProxiedRequest rather than by removal here.
     */
    private ConcurrentMap<String, OAuthAccessor> accessorTokens = new ConcurrentHashMap<String, OAuthAccessor>();

    /**
     * Approved request tokens carrying the approving user's identity, consumed exactly once by
     * handleAccessToken; getAuthorizedRequestToken also inserts here directly.
     */
    private ConcurrentMap<String, OAuthAccessor> acceptedRequestTokens = new ConcurrentHashMap<String, OAuthAccessor>();

    /**
     * Self-registered consumers awaiting administrator approval, keyed by the consumer key already
     * returned to the client; they exist only in memory.
     */
    private ConcurrentMap<String, ProvisionRegistration> provisionalRegistrations = new ConcurrentHashMap<String, ProvisionRegistration>();

    /**
     * Consumer key of the request being serviced on this thread, set only for the duration of the
     * delegated handler call.
     */
    private ThreadLocal<String> currentConsumers = new ThreadLocal<String>();

    /**
     * Created and started in activate, stopped and cleared in deactivate, so a later activation
     * starts a fresh registry.
     */
    private ConsumersAgentRegistry consumersAgentRegistry = null;

    /**
     * JVM system property; anything that does not parse as true turns the callback trust check
     * off, and an absent property counts as true.
     */
    private static final String SYSTEM_PROPERTY_CALLBACK_TRUST_CHECK = "com.ibm.team.repository.service.internal.oauth.OAuthServiceProvider.callbackTrustCheckEnabled";

    @Override
    protected void activate() {
        // Registry is created only when absent, so a repeated activate does not start a second
        // one; the nonce period is applied here and again in configurationChanged.
        super.activate();
        if (this.consumersAgentRegistry == null) {
            this.consumersAgentRegistry = new ConsumersAgentRegistry();
            this.consumersAgentRegistry.start();
        }
        long nonceTrackingPeriod = getLongConfigProperty(PROPERTY_NONCE_TRACKING_PERIOD);
        this.validator.setNonceCachePeriod(nonceTrackingPeriod);
        this.realm = "Jazz Team Server";
        this.secretGenerator = new SecureTokenGenerator();
    }

    @Override
    protected void deactivate() {
        // Stops the registry before the superclass deactivates, and nulls it so
        // isTrustedCallbackUrl cannot reach a stopped registry through a stale reference after
        // reactivation.
        if (this.consumersAgentRegistry != null) {
            this.consumersAgentRegistry.stop();
            this.consumersAgentRegistry = null;
        }
        super.deactivate();
    }

    @Override
    protected void configurationChanged() {
        // Re-reads the period so configuration edits take effect in the shared Validator without
        // reactivation.
        long nonceTrackingPeriod = getLongConfigProperty(PROPERTY_NONCE_TRACKING_PERIOD);
        this.validator.setNonceCachePeriod(nonceTrackingPeriod);
        super.configurationChanged();
    }

    /**
     * Dispatches on the servlet path info in the order shown; anything not under an OAuth prefix
     * still goes through handleProxiedRequest, so every other path also needs valid OAuth
     * credentials. For example, "/secure/oauth-access-token" reaches handleAccessToken,
     * "/oauth-foo" gets an error response and any other path is validated and passed on.
     */
    public void handleOAuthRequest(HttpServletRequest request, HttpServletResponse response, IRequestHandler handler) throws IOException {
        String pathInfo = request.getPathInfo();
        try {
            if (PATTERN_OAUTH_REQUEST.matcher(pathInfo).find()) {
                handleRequestToken(request, response);
            } else if (PATTERN_OAUTH_ACCESS.matcher(pathInfo).find()) {
                handleAccessToken(request, response);
            } else if (PATTERN_OAUTH_AUTHORIZE.matcher(pathInfo).find()) {
                handleAuthorize(request, response);
            } else if (PATTERN_OAUTH_REGISTER.matcher(pathInfo).find()) {
                handleRegisterRequest(request, response);
            } else if (PATTERN_OAUTH_API.matcher(pathInfo).find()) {
                handleProxiedRequest(request, response, handler);
            } else if (PATTERN_BAD_REQUEST.matcher(pathInfo).find()) {
                handleException(request, response, 400, "The OAuth request was not valid.", null);
            } else {
                // not on our path. Just pass the request through to the handler
                handleProxiedRequest(request, response, handler);
            }
        } catch (IOException exp) {
            throw exp;
        } catch (Exception e) {
            handleException(request, response, 503, "The OAuth request failed to be processed.", e);
        }
    }

    /**
     * Accepts a JSON self-registration body, parks it as a ProvisionRegistration under a freshly
     * generated key, and answers with a JSON object holding only that key. The
     * ProvisionRegistration constructor rejects bodies lacking a usable secret type or secret, and
     * that exception ends up in handleOAuthRequest's generic catch.
     */
    private void handleRegisterRequest(HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException, IOException {
        JSONObject object;
        {
            // The reader is closed before the raw input stream; read failures are rethrown as
            // TeamRepositoryException so the caller reports them as an error response.
            InputStream input = request.getInputStream();
            try {
                // fall back to UTF-8 when the request does not name a charset
                String encoding = request.getCharacterEncoding();
                if (encoding == null) {
                    encoding = "UTF-8";
                }
                Reader reader = new InputStreamReader(input, encoding);
                try {
                    object = (JSONObject) JSONObject.parse(reader);
                } finally {
                    reader.close();
                }
            } catch (IOException exp) {
                throw new TeamRepositoryException("The registration request body could not be read.", exp);
            } finally {
                input.close();
            }
        }
        // When the body names no consumer, the caller's remote host is resolved to a canonical
        // host name; any failure in the lookup is swallowed, leaving the remote host string as
        // reported by the container.
        String requestedName = (String) object.get("name");
        if (requestedName == null) {
            // if the client does not specify a name try to get the host name
            String incomingHost = request.getRemoteHost();
            try {
                InetAddress inetAddress = InetAddress.getByName(incomingHost);
                incomingHost = inetAddress.getCanonicalHostName();
            } catch (Throwable t) {
                // If we can't figure out the hostname just return the IP address
            }
            object.put("name", incomingHost);
        }
        // The key is stored before the response is written, so a client that receives the key can
        // already be approved by an administrator.
        String newConsumerKey = generateNewConsumerKey();
        ProvisionRegistration registration = new ProvisionRegistration(newConsumerKey, object);
        this.provisionalRegistrations.put(newConsumerKey, registration);
        // return the consumer key as JSON
        response.setContentType(HttpUtil.MediaType.JSON.toString());
        response.setCharacterEncoding("UTF-8");
        JSONObject consumerInfo = new JSONObject();
        consumerInfo.put("key", newConsumerKey);

        // The writer is flushed and closed through its own finally before the underlying stream is
        // closed.
        OutputStream output = response.getOutputStream();
        try {
            Writer writer = new OutputStreamWriter(output, HttpUtil.CharsetEncoding.UTF8.toCharset());
            try {
                consumerInfo.serialize(writer);
            } finally {
                writer.close();
            }
        } finally {
            output.close();
        }
    }

    /**
     * Writes the error through ServerHttpUtil using the repository URL and the cause, then logs
     * the message and cause at info level.
     */
    private void handleException(HttpServletRequest request, HttpServletResponse response, @SuppressWarnings("unused") int status, String message, Exception e)
            throws IOException {
        ServerHttpUtil.serializeError(request, response, getRepositoryURL(), e);
        LOG.info(message, e);
    }

    /**
     * Resolves the accessor for a signed protected-resource request and validates the signature
     * against it. A pre-authorized consumer sending an empty token gets a fresh accessor with an
     * empty token secret that acts as the consumer's pre-authorized user, with no access time set.
     * Otherwise the token must be in accessorTokens; for a trusted consumer its token, secret,
     * identity and access time are copied onto a new accessor bound to the requesting consumer, so
     * the signature is checked with that consumer's secret and later updates to the copy do not
     * reach the map entry.
     */
    private OAuthAccessor getAccessor(HttpServletRequest request) throws OAuthException, TeamRepositoryException, IOException {
        OAuthMessage requestMessage = getOAuthMessage(request);
        String consumerKey = requestMessage.getConsumerKey();
        // Both checks raise PARAMETER_ABSENT before any lookup, so an unsigned or incomplete
        // request never touches the cache or the database.
        if (consumerKey == null) {
            throw new OAuthProblemException(OAuth.Problems.PARAMETER_ABSENT);
        }
        String token = requestMessage.getToken();
        if (token == null) {
            throw new OAuthProblemException(OAuth.Problems.PARAMETER_ABSENT);
        }
        OAuthConsumer consumer = lookupConsumer(consumerKey);
        if (consumer == null) {
            throw new OAuthProblemException("invalid_consumer_key");
        }
        OAuthAccessor accessor;
        if (isConsumerPreAuthorized(consumer) && token.equals("")) {
            accessor = new OAuthAccessor(consumer);
            accessor.accessToken = token;
            accessor.tokenSecret = "";
            // If the consumer is pre-authorized, then create the accessor with user details
            accessor.setProperty(PROPERTY_USER_IDENTITY, consumer.getProperty(PROPERTY_PRE_AUTHORIZED_USER));
        } else {
            accessor = this.accessorTokens.get(token);
            if (accessor == null) {
                throw new OAuthProblemException("invalid_expired_token");
            }
            if (isConsumerTrusted(consumer)) {
                // create a new accessor object based on the oauth token that uses the current consumer
                OAuthAccessor newAccessor = new OAuthAccessor(consumer);
                newAccessor.accessToken = accessor.accessToken;
                newAccessor.tokenSecret = accessor.tokenSecret;
                newAccessor.setProperty(PROPERTY_USER_IDENTITY, accessor.getProperty(PROPERTY_USER_IDENTITY));
                newAccessor.setProperty(PROPERTY_ACCESS_TIME, accessor.getProperty(PROPERTY_ACCESS_TIME));
                accessor = newAccessor;
            }
        }
        // Validation runs last, after the accessor is chosen, because the signature depends on the
        // accessor's consumer secret and token secret.
        validateMessage(requestMessage, accessor);
        return accessor;
    }

    /**
     * Builds the OAuthMessage used for signature checks. When the manual host-header property is
     * on, the authority of the request URL is replaced by the Host header so the signature base
     * string matches what the client signed; for example, a request URL with authority
     * internal:9443 and Host header edge becomes the same URL with authority edge. With the
     * property off, or no Host header, the URL stays null and the library derives it from the
     * request.
     */
    private OAuthMessage getOAuthMessage(HttpServletRequest request) {
        String URL = null;
        IComponentProperties repoProperties = RepositoryServiceProperties.INSTANCE;
        if (repoProperties.getBooleanProperty("com.ibm.team.repository.service.internal.manuallyProcessHostHeader")) {
            String hostHeader = request.getHeader("Host");
            URL = request.getRequestURL().toString();
            if (hostHeader != null) {
                URL = URL.replaceFirst("://[^/]*/", "://" + hostHeader + "/");
            }
        }
        OAuthMessage requestMessage = OAuthServlet.getMessage(request, URL);
        return requestMessage;
    }

    /**
     * Only a Boolean TRUE counts; a missing property, as on a consumer built before the flag was
     * set, means untrusted.
     */
    private boolean isConsumerTrusted(OAuthConsumer consumer) {
        return Boolean.TRUE.equals(consumer.getProperty(PROPERTY_TRUSTED));
    }

    private boolean isConsumerPreAuthorized(OAuthConsumer consumer) {
        if (consumer.getProperty(PROPERTY_PRE_AUTHORIZED_USER) != null) {
            return true;
        }
        return false;
    }

    /**
     * Uses an atomic remove so two concurrent requests cannot both consume the same token; the
     * loser gets invalid_expired_token.
     */
    private <E> E lookupAndRemoveToken(String token, ConcurrentMap<String, E> lookupTable) throws OAuthProblemException {
        E e = lookupTable.remove(token);
        if (e == null) {
            OAuthProblemException problem = new OAuthProblemException("invalid_expired_token");
            throw problem;
        }
        return e;
    }

    /**
     * OAuthExceptions pass through so handlers can answer with an OAuth problem response; anything
     * else is wrapped and ends up in handleOAuthRequest's generic error path.
     */
    private void validateMessage(OAuthMessage requestMessage, OAuthAccessor accessor) throws OAuthException, TeamRepositoryException {
        try {
            this.validator.validateMessage(requestMessage, accessor);
        } catch (OAuthException e) {
            throw e;
        } catch (Exception e) {
            throw new TeamRepositoryException("The OAuth request failed to be validated.", e);
        }
    }

    /**
     * Authenticates a protected request and replays it to the wrapped handler. OAuth problems,
     * including an expired token, are answered with an OAuth error and stop here.
     */
    @SuppressWarnings("nls")
    private void handleProxiedRequest(HttpServletRequest request, HttpServletResponse response, IRequestHandler servlet) throws TeamRepositoryException,
            ServletException, IOException {
        OAuthAccessor accessor;
        UserIdentity identity;
        {
            try {
                accessor = getAccessor(request);
                // check if the token is expired
                Long accessTime = (Long) accessor.getProperty(PROPERTY_ACCESS_TIME);
                Long timeout = getLongConfigProperty("oauth.accessToken.timeout");
                if (timeout > 0 && (System.currentTimeMillis() - accessTime.longValue() > timeout.longValue() * 1000)) {
                    // The token is expired so throw the exception.
                    throw new OAuthProblemException("invalid_expired_token");
                }
                // The token is valid so mark access time based on the configured timeout interval.
                accessor.setProperty(PROPERTY_ACCESS_TIME, new Long(System.currentTimeMillis()));

                identity = (UserIdentity) accessor.getProperty(PROPERTY_USER_IDENTITY);
            } catch (OAuthException e) {
                OAuthServlet.handleException(response, e, this.realm);
                return;
            }
        }
        // disable the CSRF check while the delegated request is serviced
        Boolean oldValue = SecurityHelper.setCouldBeSCRFAttack(false);
        try {
            // set the currentConsumer property to allow runtime client code know where the request came from
            this.currentConsumers.set(accessor.consumer.consumerKey);
            try {
                // The handler receives a wrapper carrying the token's UserIdentity in place of the
                // original request.
                request = new DelegatedOAuthRequest(request, identity);
                // pass the request to the subservlet
                servlet.service(request, response);
            } finally {
                this.currentConsumers.set(null);
            }
        } finally {
            SecurityHelper.setCouldBeSCRFAttack(oldValue);
        }
    }

    /**
     * First leg of the flow: validates a consumer-signed request that carries no token, then
     * issues a request token and secret in form-encoded form. The new accessor waits in
     * pendingRequestTokens until handleAuthorize or authorizeRequestToken decides on it; the
     * callback is read later, from the authorize request.
     */
    private void handleRequestToken(HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException, ServletException {
        OAuthMessage requestMessage = getOAuthMessage(request);
        OAuthAccessor accessor;
        {
            try {
                String consumerKey = requestMessage.getConsumerKey();
                if (consumerKey == null) {
                    throw new OAuthProblemException(OAuth.Problems.PARAMETER_ABSENT);
                }
                OAuthConsumer consumer = lookupConsumer(consumerKey);
                if (consumer == null) {
                    throw new OAuthProblemException("invalid_consumer_key");
                }
                // The accessor has no token secret yet, so validation checks the signature with
                // the consumer secret alone.
                accessor = new OAuthAccessor(consumer);
                validateMessage(requestMessage, accessor);
            } catch (OAuthException exp) {
                OAuthServlet.handleException(response, exp, this.realm);
                return;
            }
        }
        // generate a random request token secret
        String newRequestSecret = this.secretGenerator.getNextToken();
        accessor.tokenSecret = newRequestSecret;
        String newRequestToken;
        // Tokens are 32 hex digits from a random UUID; putIfAbsent retries on the rare collision
        // so an existing pending accessor is never overwritten.
        do {
            UUID newUUID = UUID.randomUUID();
            newRequestToken = newUUID.toString().replaceAll("-", "");
            accessor.requestToken = newRequestToken;
        } while (this.pendingRequestTokens.putIfAbsent(newRequestToken, accessor) != null);
        response.setContentType("application/x-www-form-urlencoded");
        response.setCharacterEncoding("UTF-8");
        OutputStream out = response.getOutputStream();
        try {
            // The body has the form oauth_token=...&oauth_token_secret=..., which the client signs
            // with in later legs.
            OAuth.formEncode(OAuth.newList(OAuth.OAUTH_TOKEN, accessor.requestToken, OAuth.OAUTH_TOKEN_SECRET, accessor.tokenSecret), out);
        } finally {
            out.close();
        }
    }

    /**
     * Cache first, then the database; returns null for an unknown key. Two concurrent misses may
     * both load the registration, and the later put simply replaces the earlier identical
     * consumer.
     */
    private OAuthConsumer lookupConsumer(String consumerKey) throws TeamRepositoryException {
        OAuthConsumer consumer = this.consumerCache.get(consumerKey);
        if (consumer == null) {
            OAuthConsumerRegistration registration = loadConsumerRegistration(consumerKey);
            if (registration != null) {
                consumer = cacheConsumerRegistration(registration);
            }
        }
        return consumer;
    }

    /**
     * Queries registrations by exact key with a page size of one and returns the first hit fully
     * fetched, or null when none match.
     */
    private OAuthConsumerRegistration loadConsumerRegistration(String consumerKey) throws TeamRepositoryException {
        IQueryService queryService = getService(IQueryService.class);
        BaseOAuthConsumerRegistrationQueryModel.OAuthConsumerRegistrationQueryModel r = BaseOAuthConsumerRegistrationQueryModel.OAuthConsumerRegistrationQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(r);
        IStringInputArg keyArg = query.newStringArg();
        query.filter(r.key()._eq(keyArg));
        IItemQueryPage page = (IItemQueryPage) queryService.queryItems(query, new Object[] { consumerKey }, 1);
        if (page.getResultSize() > 0) {
            IItemHandle handle = (IItemHandle) page.getItemHandles().get(0);
            return fetchRegistrationFromHandle(handle);
        }
        return null;
    }

    /**
     * Used by the admin paths, which report a null or unknown key as IllegalArgumentException
     * rather than as a null result.
     */
    private OAuthConsumerRegistration loadConsumerRegistrationNotNull(String consumerKey) throws TeamRepositoryException {
        // Be sure to fail as quickly as possible.
        if (consumerKey == null) {
            throw new IllegalArgumentException("The consumerKey must not be null");
        }
        OAuthConsumerRegistration registration = loadConsumerRegistration(consumerKey);
        if (registration == null) {
            throw new IllegalArgumentException("The consumerKey does not match an existing consumer registration");
        }
        return registration;
    }

    /**
     * The fetch runs inside OAuthItemAccessController.allowOAuthItemAccess. Since Runnable.run
     * cannot throw checked exceptions, the result and any TeamRepositoryException are passed out
     * through one-element arrays and rethrown after the call returns, which relies on the Runnable
     * having run synchronously.
     */
    private OAuthConsumerRegistration fetchRegistrationFromHandle(final IItemHandle handle) throws TeamRepositoryException {
        final OAuthConsumerRegistration[] result = new OAuthConsumerRegistration[1];
        final TeamRepositoryException[] exp = new TeamRepositoryException[1];
        OAuthItemAccessController.allowOAuthItemAccess(new Runnable() {
            public void run() {
                try {
                    result[0] = (OAuthConsumerRegistration) getRepositoryService().fetchItem(handle, IRepositoryItemService.COMPLETE);
                } catch (TeamRepositoryException e) {
                    exp[0] = e;
                }
            }
        });
        if (exp[0] != null) {
            throw exp[0];
        }
        return result[0];
    }

    /**
     * Handles the user-approval leg. A GET normally shows the HTML authorization page, while a
     * POST, such as the page's own form submission to the same URI, must carry an authorize
     * parameter. A pending token from a trusted consumer is approved automatically. The exception
     * is a non-POST request with a callback, where the page is still shown unless
     * isTrustedCallbackUrl accepts the callback. An unknown token leaves the default consumer name
     * and is settled by markTokenApproval.
     */
    private void handleAuthorize(HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException, ServletException, IOException {
        OAuthMessage message = getOAuthMessage(request);
        String token = message.getToken();
        String consumerName = Messages.getClientString("OAuthServiceProvider.Authorization_UnknownServer");
        if (token == null) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "The token parameter is missing");
            return;
        }

        // get the flag whether to present the authorization page to the user
        boolean presentAuthorizationDialogToUser = false;
        if ("GET".equals(request.getMethod()))
            presentAuthorizationDialogToUser = true;

        OAuthAccessor accessor = this.pendingRequestTokens.get(token);
        boolean trustedConsumer = false;
        if (accessor != null) {
            OAuthConsumer consumer = lookupConsumer(accessor.consumer.consumerKey);
            trustedConsumer = isConsumerTrusted(consumer);
            if (trustedConsumer) {
                // Injects authorize=true so the approval branch below treats a trusted consumer as
                // approved without user input.
                message.addParameter("authorize", Boolean.TRUE.toString());
                presentAuthorizationDialogToUser = false;
            }

            String tempName = (String) consumer.getProperty(PROPERTY_NAME);
            if (tempName != null)
                consumerName = tempName;
        }

        // check if the callback is trusted
        String callbackURL = message.getParameter(OAUTH_CALLBACK);
        if (callbackURL == null)
            callbackURL = "";
        callbackURL = callbackURL.trim();
        // Example: a trusted consumer with a GET and a callback on the whitelist skips the page
        // and redirects at once; the same request with an unknown callback logs a warning and
        // shows the page.
        if (trustedConsumer && callbackURL.length() > 0 && !"POST".equalsIgnoreCase(request.getMethod())) {
            debug("Testing specified callback trust");
            boolean isTrustedCallback = isTrustedCallbackUrl(callbackURL);
            if (!isTrustedCallback) {
                String msg = NLS.bind(Messages.getServerString("OAuthServiceProvider.Authorization_UntrustedConsumerWarning"), consumerName, //$NON-NLS-1$
                        callbackURL, getClass().getSimpleName());
                warn(msg);
            }

            // present authorization dialog to user unless callback url is trusted
            presentAuthorizationDialogToUser = !isTrustedCallback;
        }

        // ask user to authorize consumer if necessary
        if (presentAuthorizationDialogToUser) {
            // The page shows the request token, the callback and this request's URI, so submitting
            // it re-enters this method as a POST with the user's choice.
            String repoURL = getRepositoryURL();
            // getRemoteUser may be null on an unauthenticated request, and the text is bound with
            // that value.
            String userId = request.getRemoteUser();
            Template authorizationTemplate = readAuthorizeHtml();
            authorizationTemplate.substitute("oauth-request-token", token); //$NON-NLS-1$
            authorizationTemplate.substitute("oauth-callback", callbackURL); //$NON-NLS-1$
            authorizationTemplate.substitute("authorize-url", request.getRequestURI()); //$NON-NLS-1$

            authorizationTemplate.substitute("no-button-text", Messages.getClientString("OAuthServiceProvider.Authorization_NoButton")); //$NON-NLS-1$
            authorizationTemplate.substitute("yes-button-text", Messages.getClientString("OAuthServiceProvider.Authorization_YesButton")); //$NON-NLS-1$
            String moreDetailsText = NLS.bind(Messages.getClientString("OAuthServiceProvider.Authorization_MoreDetailsText"), consumerName, new String[] { //$NON-NLS-1$
                    repoURL, userId });
            authorizationTemplate.substitute("more-text-details", moreDetailsText); //$NON-NLS-1$
            authorizationTemplate.substitute("more-text-label", Messages.getClientString("OAuthServiceProvider.Authorization_MoreDetailLabel")); //$NON-NLS-1$
            authorizationTemplate.substitute("title", Messages.getClientString("OAuthServiceProvider.Authorization_Title")); //$NON-NLS-1$
            authorizationTemplate.substitute("directions-text", Messages.getClientString("OAuthServiceProvider.Authorization_Directions")); //$NON-NLS-1$
            String collaborationText = NLS.bind(Messages.getClientString("OAuthServiceProvider.Authorization_Summary"), consumerName, new String[] { repoURL, //$NON-NLS-1$
                    userId });
            authorizationTemplate.substitute("collaboration-text", collaborationText); //$NON-NLS-1$

            response.setCharacterEncoding(HttpUtil.CharsetEncoding.UTF8.toString());
            response.setContentType(HttpUtil.MediaType.HTML.toString());

            ServletOutputStream outputStream = response.getOutputStream();
            try {
                outputStream.write(authorizationTemplate.getBytes(HttpUtil.CharsetEncoding.UTF8.toString()));
            } finally {
                outputStream.close();
            }

            return;
        }

        // the consumer is trusted or no authorization is required
        try {
            // If the consumer is trusted then the authorize dialog does not have to be shown to the user
            String authorizeString = message.getParameter("authorize");
            if (authorizeString == null) {
                throw new OAuthProblemException(OAuth.Problems.PARAMETER_ABSENT);
            }
            // Any value other than a case-insensitive "true" counts as a denial.
            boolean authorize = Boolean.parseBoolean(authorizeString);
            // The identity is taken from the request before approval, so addUserDetails records
            // this user's roles at approval time.
            final UserIdentity identity = UserIdentityHelper.getUserIdentity(request);
            IUserInfoProvider provider = new IUserInfoProvider() {
                public boolean isUserInRole(String role) {
                    return identity.isUserInRole(role);
                }

                public String getUserId() {
                    return identity.getUserId();
                }
            };
            markTokenApproval(token, provider, authorize);
            // Without a callback the response is a bare 200; otherwise a 302 whose Location has
            // oauth_token appended to the callback's query.
            if (callbackURL.length() == 0) {
                response.setStatus(HttpServletResponse.SC_OK);
            } else { // OAuth redirect callback
                callbackURL = addTokenToCallbackURL(token, callbackURL);
                response.setHeader("Location", callbackURL); //$NON-NLS-1$
                response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
            }
        } catch (OAuthException exp) {
            OAuthServlet.handleException(response, exp, this.realm);
            return;
        }
    }

    /**
     * Decides whether a callback may skip the approval page, in this order: the trust check
     * disabled by system property gives true; any registered consumers agent that knows the URL
     * gives true; an unparsable or relative URL gives false; a whitelist entry that startsWith
     * accepts gives true; otherwise false. Callers must pass a non-empty URL, and handleAuthorize
     * checks this after trimming.
     */
    private boolean isTrustedCallbackUrl(String url) {
        if (url == null || url.trim().length() == 0)
            throw new IllegalArgumentException("url must not be null or empty");

        debug("Testing if callback URL \"%s\" is trusted", url);

        // Test the system property for the trust check
        String trustCheck = System.getProperty(SYSTEM_PROPERTY_CALLBACK_TRUST_CHECK, "true");
        debug("Value of \"%s\": \"%s\"", SYSTEM_PROPERTY_CALLBACK_TRUST_CHECK, trustCheck); //$NON-NLS-1$
        if (!Boolean.parseBoolean(trustCheck)) {
            debug("Callback trust check disabled - returning 'true'");
            return true;
        }

        // loop thru all of the registered consumers agents and see if the callback url is known. Note that in a very
        // unlikely circumstance that two agents might be managing the same url, all you got to do is get one to say
        // that the url is known and it passes
        for (IOAuthConsumersAgent consumerAgent : this.consumersAgentRegistry.getAllAgents()) {
            if (consumerAgent.isKnownCallbackUrl(url)) {
                debug("The callback url is recognized by this provider's registered consumers");
                return true;
            }
        }

        // make sure the URL is absolute.
        debug("The callback url is not recognized by this provider's registered consumers - testing whitelist");
        URI uriToTest = null;
        try {
            uriToTest = new URI(url);
        } catch (URISyntaxException e) {
            info("The specified URL \"%s\" is not a syntactically valid URL: \"%s\"", url, e.getMessage());
            return false;
        }
        if (!uriToTest.isAbsolute()) {
            debug(String.format("Returning false from isTrustedCallbackUrl - the callbackUrl '%s' is not absolute", url));
            return false;
        }

        // Invalid or relative whitelist entries are skipped with a warning rather than failing the
        // check, so one bad entry does not stop later ones from matching.
        for (String whitelistUrl : getTrustedWhiteListUrls()) {
            // make sure the whitelist entry is syntactically valid
            URI whitelistBase = null;
            try {
                whitelistBase = new URI(whitelistUrl);
            } catch (URISyntaxException e) {
                warn(String.format("The URL \"%s\" in the OAuth trusted consumer callback whitelist contains a syntax error - ignoring.", whitelistUrl));
                continue;
            }
            if (!whitelistBase.isAbsolute()) {
                warn(String.format("The URL \"%s\" in the OAuth trusted consumer callback whitelist must be absolute - ignoring.", whitelistUrl));
            } else if (startsWith(uriToTest, whitelistBase)) {
                // all is good!
                debug("Trusted url \"%s\" found in whitelist - returning true", uriToTest);
                return true;
            }
        }
        debug("Trusted url \"%s\" not found in whitelist - returning false", url);
        return false;
    }

    /**
     * Splits the comma-separated property into trimmed entries. Consecutive commas produce no
     * token, but an entry of only spaces becomes an empty string, which parses as a relative URI
     * and is then ignored with a warning in isTrustedCallbackUrl.
     */
    private String[] getTrustedWhiteListUrls() {
        ArrayList<String> whitelist = new ArrayList<String>(5);
        String whitelistProp = getStringConfigProperty(PROPERTY_TRUSTED_CALLBACKS);
        if (whitelistProp == null || whitelistProp.length() == 0) {
            debug("Whitelist is empty");
            return new String[0];
        }
        StringTokenizer tokenizer = new StringTokenizer(whitelistProp, ",");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken().trim();
            debug("Whitelist entry: \"%s\"", token);
            whitelist.add(token);
        }
        String[] urls = whitelist.toArray(new String[whitelist.size()]);
        // The array is wrapped so the varargs call treats it as one format argument rather than
        // spreading it.
        debug("Whitelisted urls: %s", new Object[] { urls });
        return urls;
    }

    /**
     * True when HostUtil.authorityEquiv accepts the two authorities and the target path lies under
     * the base path. A trailing slash is added to both before comparing: a base of /app becomes
     * /app/, so a target of /app/x or /app matches while /application does not. Query and fragment
     * are not compared, and an opaque URI with a null path never matches.
     */
    private boolean startsWith(URI uriToTest, URI baseUri) {
        debug("Testing if URL \"%s\" starts with \"%s\"", uriToTest, baseUri);
        final String SLASH = "/";

        if (HostUtil.authorityEquiv(baseUri, uriToTest)) {
            String basePath = baseUri.getPath();
            String targetPath = uriToTest.getPath();

            if (basePath != null && targetPath != null) {
                if (!basePath.endsWith(SLASH))
                    basePath += SLASH;
                if (!targetPath.endsWith(SLASH))
                    targetPath += SLASH;

                if (targetPath.startsWith(basePath)) {
                    debug("\"%s\" URL to test matches that of base URL \"%s\"", uriToTest, baseUri);
                    return true;
                }
            }
        }
        debug("\"%s\" URL to test does not match that of base URL \"%s\"", uriToTest, baseUri);
        return false;
    }

    @SuppressWarnings("nls")
    private String addTokenToCallbackURL(String token, String callbackURL) throws TeamRepositoryException {
        // first encode the token as a part of a query parameter
        // The callback url could have the following format:
        // [protocol://server[:port]/url1/url2/url3][?name1=value1...&namen=valuen][#anchor]

        // At the end we have to get something like this
        // [protocol://server[:port]/url1/url2/url3]?name1=value1...&namen=valuen&oauth_token=token][#anchor]

        Pattern queryPattern = Pattern.compile("^(.*?)([?][^#]*)?(#.*)?$");
        Matcher matches = queryPattern.matcher(callbackURL);
        matches.matches();
        String prefix = matches.group(1);
        String query = matches.group(2);
        String fragment = matches.group(3);
        if (fragment == null) {
            fragment = "";
        }
        String newParam = "oauth_token=" + UriUtil.encode(token);

        // Examples with token abc: "cb" becomes "cb?oauth_token=abc", and "cb?x=1#top" becomes
        // "cb?x=1&oauth_token=abc#top". A bare "?" counts as a query, so "cb?" becomes
        // "cb?&oauth_token=abc".
        if (query == null || query.trim().length() <= 0) {
            query = "?" + newParam;
        } else {
            query += '&' + newParam;
        }
        return prefix + query + fragment;
    }

    private Template readAuthorizeHtml() throws IOException {
        // Loaded relative to this class on every call, so each page render starts from a fresh
        // template before substitution.
        return Template.loadTemplate("authorize.html", getClass());
    }

    /**
     * Outcomes for a token: pending and approved moves it with the user's identity into
     * acceptedRequestTokens; pending and denied just drops it, so a later access-token exchange
     * fails. A token no longer pending but already accepted is a no-op on approval and an
     * oauth_parameters_rejected problem on denial. An unknown token is silently ignored on denial
     * and reported as invalid_expired_token on approval.
     */
    private void markTokenApproval(String token, IUserInfoProvider provider, boolean approve) throws OAuthProblemException {
        OAuthAccessor accessor = null;
        try {
            accessor = lookupAndRemoveToken(token, this.pendingRequestTokens);
        } catch (OAuthProblemException e) {
            // is this acceptedRequestToken map, if so then the token has been previously accepted and just needs to be removed in a later operation.
            if (this.acceptedRequestTokens.containsKey(token)) {
                if (!approve)
                    throw new OAuthProblemException("oauth_parameters_rejected");
                return; // make it a no-op so no user details are reput the acceptedRequestMap
            }
            if (!approve)
                return;
            throw e;
        }
        if (approve) {
            addUserDetails(accessor, provider);
            this.acceptedRequestTokens.put(token, accessor);
        }
    }

    private void addUserDetails(OAuthAccessor accessor, IUserInfoProvider infoProvider) {
        // Only roles from IPermissionService.ALL_GROUPS that the user holds are kept; the set is a
        // snapshot, so later role changes do not affect this token.
        Set<String> roles = new HashSet<String>(IPermissionService.ALL_GROUPS.length * 2);
        for (String roleName : IPermissionService.ALL_GROUPS) {
            if (infoProvider.isUserInRole(roleName)) {
                roles.add(roleName);
            }
        }
        UserIdentity identity = new UserIdentity(infoProvider.getUserId(), roles);
        accessor.setProperty(PROPERTY_USER_IDENTITY, identity);
    }

    /**
     * Programmatic counterpart of the authorize page, approving or denying as the user of the
     * current service context; OAuth problems are wrapped as TeamRepositoryException.
     */
    public void authorizeRequestToken(String requestToken, boolean approve) throws TeamRepositoryException {
        try {
            markTokenApproval(requestToken, getInfoProviderFromContext(), approve);
        } catch (OAuthProblemException e) {
            throw new TeamRepositoryException("The OAuth token could not be marked for approval, or denial, because of an OAuth problem", e);
        }
    }

    /**
     * Final leg: exchanges an approved request token for an access token and secret. The request
     * token is removed before the signature is checked, so each one can be exchanged at most once,
     * and a request that then fails validation has still used it up.
     */
    private void handleAccessToken(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, TeamRepositoryException {
        OAuthMessage message = getOAuthMessage(request);
        OAuthAccessor accessor;
        {
            try {
                String token = message.getToken();
                if (token == null) {
                    throw new OAuthProblemException(OAuth.Problems.PARAMETER_ABSENT);
                }
                String consumerKey = message.getConsumerKey();
                if (consumerKey == null) {
                    throw new OAuthProblemException(OAuth.Problems.PARAMETER_ABSENT);
                }
                // The accessor comes from acceptedRequestTokens, so it already carries the
                // approving user's identity and its token secret is the request-token secret the
                // client signs with here.
                accessor = lookupAndRemoveToken(token, this.acceptedRequestTokens);
                accessor.setProperty(PROPERTY_ACCESS_TIME, new Long(System.currentTimeMillis()));
                validateMessage(message, accessor);
            } catch (OAuthException exp) {
                OAuthServlet.handleException(response, exp, this.realm);
                return;
            }
        }
        // create the access token based on the request token only if
        // the request token exists in the server
        accessor.requestToken = null;
        accessor.accessToken = null;
        accessor.tokenSecret = null;
        String newAccessSecret = this.secretGenerator.getNextToken();
        accessor.tokenSecret = newAccessSecret;
        String newAccessToken;
        // Same collision-retry scheme as for request tokens: 32 hex digits, retried until
        // putIfAbsent finds the slot free.
        do {
            UUID newUUID = UUID.randomUUID();
            newAccessToken = newUUID.toString().replaceAll("-", "");
            accessor.accessToken = newAccessToken;
        } while (this.accessorTokens.putIfAbsent(newAccessToken, accessor) != null);
        response.setContentType("application/x-www-form-urlencoded");
        response.setCharacterEncoding("UTF-8");
        OutputStream out = response.getOutputStream();
        try {
            OAuth.formEncode(OAuth.newList(OAuth.OAUTH_TOKEN, accessor.accessToken, OAuth.OAUTH_TOKEN_SECRET, accessor.tokenSecret), out);
        } finally {
            out.close();
        }
    }

    /**
     * Creates and saves a new application-managed registration with a generated key and the given
     * secret; saveRegistration also caches it, so the key is usable at once.
     */
    public String registerConsumer(OAuthSecretType secretType, String consumerSecret) throws TeamRepositoryException {
        // First generate the consumerKey
        String newConsumerKey = generateNewConsumerKey();
        // Create a new consumer registration and store it in the database
        OAuthConsumerRegistration registration = (OAuthConsumerRegistration) OAuthConsumerRegistration.ITEM_TYPE.createItem();
        registration.setKey(newConsumerKey);
        registration.setSecretType(secretType);
        registration.setContextId(IContext.APPLICATION_MANAGED);
        IContent secretContent = convertSecretToContent(secretType, consumerSecret);
        registration.setSecret(secretContent);
        saveRegistration(registration);
        return newConsumerKey;
    }

    /**
     * Sets or, with null, clears the pre-authorized identity on the cached consumer, loading it
     * from the database first if not cached.
     */
    private void updatePreAuthorizationIdInCache(String consumerKey, UserIdentity identity) throws TeamRepositoryException {
        OAuthConsumer consumer = lookupConsumer(consumerKey);
        if (consumer == null)
            throw new TeamRepositoryException("Could not find consumer");
        consumer.setProperty(PROPERTY_PRE_AUTHORIZED_USER, identity);
    }

    /**
     * Updates go through a working copy of the loaded item, as in the other admin setters, then
     * saveRegistration stores and re-caches it.
     */
    private void updatePreAuthorizationIdInDb(String consumerKey, UserIdentity identity) throws TeamRepositoryException {
        OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(consumerKey);
        registration = (OAuthConsumerRegistration) registration.getWorkingCopy();
        registration.getStringExtensions().put(USERID_EXTENSION_NAME, identity.getUserId());
        saveRegistration(registration);
    }

    private void removePreAuthorizationIdInDb(String consumerKey) throws TeamRepositoryException {
        OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(consumerKey);
        registration = (OAuthConsumerRegistration) registration.getWorkingCopy();
        registration.getStringExtensions().remove(USERID_EXTENSION_NAME);
        saveRegistration(registration);
    }

    /**
     * Admin-only. Pre-authorizes the consumer to act as the given user with the administrator
     * role, so that a request with an empty token is accepted as that user by getAccessor. The
     * database is written before the cache, and a contributor record is created for the user id
     * when none exists.
     */
    public void setConsumerPreAuthorizationId(String consumerKey, String userId) throws TeamRepositoryException {
        // Assert that the current user is an administrator
        assertAdminUser();
        UserIdentity identity = createUserIdentityWithJazzAdminRole(userId);
        updatePreAuthorizationIdInDb(consumerKey, identity);
        updatePreAuthorizationIdInCache(consumerKey, identity);

        // create a contributor for userid if one does not already exist
        createContributorIfNecessary(userId);
    }

    /**
     * Admin-only. Removing the extension and re-caching already drops the pre-authorized identity;
     * the explicit null update keeps the cached entry in line either way.
     */
    public void unsetConsumerPreAuthorizationId(String consumerKey) throws TeamRepositoryException {
        // Assert that the current user is an administrator
        assertAdminUser();
        removePreAuthorizationIdInDb(consumerKey);
        updatePreAuthorizationIdInCache(consumerKey, null);
    }

    /**
     * The identity carries exactly one role, the same group name that assertAdminUser checks.
     */
    private UserIdentity createUserIdentityWithJazzAdminRole(String userId) {
        // Create a UserIdentity object
        Set roles = new HashSet(1);
        roles.add("JazzAdmins");
        UserIdentity identity = new UserIdentity(userId, roles);
        return identity;
    }

    /**
     * Keys are 32 hex digits from a random UUID; unlike token generation there is no retry against
     * existing keys.
     */
    private String generateNewConsumerKey() {
        UUID newUUID = UUID.randomUUID();
        String newConsumerKey = newUUID.toString().replaceAll("-", "");
        return newConsumerKey;
    }

    /**
     * Each save rebuilds the cache entry from the registration just saved, so trust, name,
     * component id and pre-authorized user take effect immediately.
     */
    private void saveRegistration(OAuthConsumerRegistration registration) throws TeamRepositoryException {
        IRepositoryItemService repoService = getRepositoryService();
        repoService.saveItem(registration);
        cacheConsumerRegistration(registration);
    }

    /**
     * Admin-only; the new trust flag is re-cached by saveRegistration and applies to the
     * consumer's next request.
     */
    public void setConsumerTrust(String consumerKey, boolean trusted) throws TeamRepositoryException {
        assertAdminUser();
        OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(consumerKey);
        registration = (OAuthConsumerRegistration) registration.getWorkingCopy();
        registration.setTrusted(trusted);
        saveRegistration(registration);
    }

    public void setConsumerName(String consumerKey, String consumerName) throws TeamRepositoryException {
        assertAdminUser();
        OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(consumerKey);
        registration = (OAuthConsumerRegistration) registration.getWorkingCopy();
        registration.getStringExtensions().put(CONSUMER_EXTENSION_NAME, consumerName);
        saveRegistration(registration);
    }

    /**
     * Stores the secret as repository content according to the secret type's integer value. Value
     * 0 stores the string as plain text. Value 1 base64-decodes it to bytes, hashes them, and
     * stores the bytes as binary content. Any other value is unsupported.
     */
    private IContent convertSecretToContent(OAuthSecretType secretType, String consumerSecret) throws TeamRepositoryException {
        IContentService contentService = getContentService();
        switch (secretType.getValue()) {
        case 0:
            return contentService.storeText("text/plain", consumerSecret, null);
        case 1:
            byte[] bytes = getContentBytesForPublicKey(consumerSecret);

            HashCode hash;
            try {
                hash = HashCode.createHashCode(new ByteArrayInputStream(bytes));
            } catch (IOException e) {
                throw new TeamRepositoryException("Error computing hascode", e);
            }
            // create the input stream post the hash code computation or it'll get reset
            ByteArrayInputStream input = new ByteArrayInputStream(bytes);
            return contentService.storeContent3("application/unknown", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, input, bytes.length, null, hash);
        default:
            throw new UnsupportedOperationException(MessageFormat.format("The OAuth secret type \"{0}\" cannot be converted to a content object", secretType));
        }
    }

    @SuppressWarnings({ "static-method", "nls" })
    private byte[] getContentBytesForPublicKey(String publicKeyObject) throws TeamRepositoryException {
        byte[] derEncodedKey;
        try {
            byte[] b64Encoded = publicKeyObject.getBytes("ASCII");
            derEncodedKey = Base64.decode(b64Encoded);
        } catch (UnsupportedEncodingException e) {
            throw new TeamRepositoryException("Could not get ASCII encoding", e);
        }
        return derEncodedKey;
    }

    /**
     * Thin lookups of platform services, resolved on each call rather than held in fields.
     */
    private IRepositoryItemService getRepositoryService() {
        IRepositoryItemService repoService = getService(IRepositoryItemService.class);
        return repoService;
    }

    private IContentService getContentService() {
        IContentService contentService = getService(IContentService.class);
        return contentService;
    }

    private IInternalContentService getInternalContentService() {
        IInternalContentService contentService = getService(IInternalContentService.class);
        return contentService;
    }

    private IContributorService getContributorService() {
        IContributorService contributorService = getService(IContributorService.class);
        return contributorService;
    }

    @SuppressWarnings("boxing")
    private OAuthConsumer cacheConsumerRegistration(OAuthConsumerRegistration registration) throws TeamRepositoryException {
        String consumerKey = registration.getKey();

        // Get the secret from the content object
        IContent secretContent = registration.getSecret();
        ByteArrayOutputStream secretBytes = new ByteArrayOutputStream();
        getInternalContentService().retrieveApplicationManagedContent(secretContent, secretBytes);
        OAuthConsumer consumer;
        OAuthSecretType secretType = registration.getSecretType();
        byte[] bytes = secretBytes.toByteArray();
        if (OAuthSecretType.STRING_LITERAL.equals(secretType)) {
            String secretEncoding = secretContent.getCharacterEncoding();
            String consumerSecret;
            try {
                consumerSecret = new String(bytes, secretEncoding);
            } catch (UnsupportedEncodingException e) {
                throw new InternalRepositoryException("The consumer secret could not be decoded", e);
            }
            consumer = new OAuthConsumer(null, consumerKey, consumerSecret, null);
        } else if (OAuthSecretType.RSA_PUBLIC_KEY_LITERAL.equals(secretType)) {
            try {
                KeyFactory factory = KeyFactory.getInstance("RSA");
                PublicKey key = factory.generatePublic(new X509EncodedKeySpec(bytes));
                consumer = new OAuthConsumer(null, consumerKey, null, null);
                consumer.setProperty("RSA-SHA1.PublicKey", key);
            } catch (GeneralSecurityException exp) {
                throw new TeamRepositoryException("The consumer's public key could not be decoded", exp);
            }
        } else {
            throw new UnsupportedOperationException(MessageFormat.format("The consumer secret type {0} is not supported yet", secretType));
        }

        // cache the consumer registration
        consumer.setProperty(PROPERTY_TRUSTED, registration.isTrusted());
        // There may not be a name attribute set
        consumer.setProperty(PROPERTY_NAME, registration.getStringExtensions().get(CONSUMER_EXTENSION_NAME));
        consumer.setProperty(PROPERTY_COMPONENTID, registration.getStringExtensions().get(COMPONENTID_EXTENSION_NAME));
        // A user id extension turns the consumer into a pre-authorized one acting with the
        // administrator role.
        String userId = (String) registration.getStringExtensions().get(USERID_EXTENSION_NAME);
        if (userId != null) {
            UserIdentity identity = createUserIdentityWithJazzAdminRole(userId);
            consumer.setProperty(PROPERTY_PRE_AUTHORIZED_USER, identity);
        }

        // cache the consumer by consumer key
        this.consumerCache.put(consumerKey, consumer);
        return consumer;
    }

    /**
     * Mints a request token that is already approved for the current service-context user,
     * skipping the request and authorize legs. The token secret is the consumer secret, so the
     * client signs the access-token exchange with the consumer secret as the token secret.
     */
    public String getAuthorizedRequestToken(String consumerKey) throws TeamRepositoryException {
        if (consumerKey == null) {
            throw new IllegalArgumentException("The consumer key cannot be null");
        }
        OAuthConsumer consumer = lookupConsumer(consumerKey);
        if (consumer == null) {
            throw new IllegalArgumentException("The consumer key does not match a registred consumer");
        }
        OAuthAccessor accessor = new OAuthAccessor(consumer);
        accessor.tokenSecret = consumer.consumerSecret;
        IUserInfoProvider provider = getInfoProviderFromContext();
        addUserDetails(accessor, provider);
        String newRequestToken;
        do {
            UUID newUUID = UUID.randomUUID();
            newRequestToken = newUUID.toString().replaceAll("-", "");
            accessor.requestToken = newRequestToken;
        } while (this.acceptedRequestTokens.putIfAbsent(newRequestToken, accessor) != null);
        return accessor.requestToken;

    }

    /**
     * The context is captured when the provider is created, so later calls answer for that
     * context.
     */
    private IUserInfoProvider getInfoProviderFromContext() {
        final TeamServiceContext currentContext = TeamServiceContext.getCurrent();
        IUserInfoProvider provider = new IUserInfoProvider() {
            public boolean isUserInRole(String role) {
                return currentContext.isUserInRole(role);
            }

            public String getUserId() {
                return currentContext.getUserid();
            }
        };
        return provider;
    }

    /**
     * Admin-only. The provisional entry is removed whether accepted or not, so a rejection just
     * discards it. On acceptance it becomes a saved registration under the same key with the
     * requested secret and the trust flag given here. A requested user id also makes it
     * pre-authorized, which repeats the admin check.
     */
    public void approveProvisionalRegistration(String consumerKey, boolean accept, boolean trusted) throws TeamRepositoryException {
        // First assert that the current user is in fact an administrator
        assertAdminUser();
        if (consumerKey == null) {
            throw new IllegalArgumentException("The consumer key cannot be null");
        }
        ProvisionRegistration provRegistration = this.provisionalRegistrations.remove(consumerKey);
        if (provRegistration == null) {
            throw new IllegalArgumentException(MessageFormat.format("The consumer key \"{0}\" does not map to a provisional consumer registration", consumerKey));
        }
        if (accept) {
            // Convert the data in the provisional registration into a OAuthConsumerRegistration item
            OAuthConsumerRegistration registration = (OAuthConsumerRegistration) OAuthConsumerRegistration.ITEM_TYPE.createItem();
            registration.setKey(provRegistration.getConsumerKey());
            OAuthSecretType secretType = provRegistration.getSecretType();
            registration.setSecretType(secretType);
            registration.setTrusted(trusted);
            registration.setSecret(convertSecretToContent(secretType, provRegistration.getSecret()));
            registration.setContextId(IContext.APPLICATION_MANAGED);

            // Save the new registration
            saveRegistration(registration);
            String userId = provRegistration.getUserId();
            if (userId != null) {
                setConsumerPreAuthorizationId(consumerKey, userId);
            }
        }
    }

    /**
     * Looks up by user id and creates a contributor only when none exists.
     */
    private void createContributorIfNecessary(String userId) throws TeamRepositoryException {
        // See if the contributor already exists
        IContributorService contributorService = getContributorService();
        IContributorHandle contrib = contributorService.fetchContributorByUserId(userId);
        if (contrib == null) {
            createContributor(userId);
        }
    }

    /**
     * A StaleDataException on save is taken to mean the contributor was created concurrently and
     * is ignored.
     */
    private void createContributor(String userId) throws TeamRepositoryException {
        IContributor contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
        contributor.setUserId(userId);
        // The user id is used as the name.
        contributor.setName(userId);
        contributor.setEmailAddress(DEFAULT_EMAIL_ADDRESS);

        try {
            getContributorService().saveContributor(contributor);
        } catch (StaleDataException exp) {
            // Another process concurrently created the contributor
        }

    }

    /**
     * Admin views of provisional entries expose only key, trust flag and name, never the submitted
     * secret.
     */
    public OAuthConsumerRegistrationDTO getProvisionalRegistration(String consumerKey) throws TeamRepositoryException {
        if (consumerKey == null) {
            throw new IllegalArgumentException("The consumer key cannot be null");
        }
        ProvisionRegistration provRegistration = this.provisionalRegistrations.get(consumerKey);
        if (provRegistration == null) {
            throw new IllegalArgumentException(MessageFormat.format("The consumer key \"{0}\" does not map to a provisional consumer registration", consumerKey));
        }
        OAuthConsumerRegistrationDTO dto = convertToProvisionalDTO(consumerKey, provRegistration);
        return dto;
    }

    /**
     * Throws PermissionDeniedException unless the current user holds the administrator group.
     */
    private void assertAdminUser() throws PermissionDeniedException {
        // First assert that the current user is in fact an administrator
        IPermissionService permService = getService(IPermissionService.class);
        permService.assertPermission("JazzAdmins");
    }

    public OAuthConsumerRegistrationDTO[] getProvisionalRegistrations() throws TeamRepositoryException {
        List<OAuthConsumerRegistrationDTO> result = new ArrayList<OAuthConsumerRegistrationDTO>();
        Set<Map.Entry<String, ProvisionRegistration>> entries = this.provisionalRegistrations.entrySet();
        for (Map.Entry<String, ProvisionRegistration> entry : entries) {
            String consumerKey = entry.getKey();
            ProvisionRegistration provisionalRegistration = entry.getValue();
            OAuthConsumerRegistrationDTO dto = convertToProvisionalDTO(consumerKey, provisionalRegistration);
            result.add(dto);
        }
        return result.toArray(new OAuthConsumerRegistrationDTO[entries.size()]);
    }

    /**
     * The name may be null when the registration JSON had none and the host lookup did not run.
     */
    private OAuthConsumerRegistrationDTO convertToProvisionalDTO(String consumerKey, ProvisionRegistration provisionalRegistration) {
        OAuthConsumerRegistrationDTO dto = DtoFactory.eINSTANCE.createOAuthConsumerRegistrationDTO();
        dto.setKey(consumerKey);
        dto.setTrusted(provisionalRegistration.isTrusted());
        dto.setName(provisionalRegistration.getName());
        return dto;
    }

    /**
     * Walks every registration page by page, 100 handles at a time, fetching each item to copy
     * key, trust, name and user id into a DTO.
     */
    public OAuthConsumerRegistrationDTO[] getConsumers() throws TeamRepositoryException {
        List<OAuthConsumerRegistrationDTO> result = new ArrayList<OAuthConsumerRegistrationDTO>();
        // Query for all of the consumer registrations
        IQueryService queryService = getService(IQueryService.class);
        BaseOAuthConsumerRegistrationQueryModel.OAuthConsumerRegistrationQueryModel r = BaseOAuthConsumerRegistrationQueryModel.OAuthConsumerRegistrationQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(r);
        final int pageSize = 100;
        IItemQueryPage page = (IItemQueryPage) queryService.queryItems(query, new Object[0], pageSize);
        while (page != null) {
            List<IItemHandle> handles = page.getItemHandles();
            for (IItemHandle handle : handles) {
                OAuthConsumerRegistration registration = fetchRegistrationFromHandle(handle);
                OAuthConsumerRegistrationDTO dto = DtoFactory.eINSTANCE.createOAuthConsumerRegistrationDTO();
                dto.setKey(registration.getKey());
                dto.setTrusted(registration.isTrusted());
                String name = (String) registration.getStringExtensions().get(CONSUMER_EXTENSION_NAME);
                if (name != null)
                    dto.setName(name);
                String userId = (String) registration.getStringExtensions().get(USERID_EXTENSION_NAME);
                if (userId != null)
                    dto.setUserId(userId);
                result.add(dto);
            }
            if (page.hasNext()) {
                page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(), pageSize);
            } else {
                page = null;
            }
        }
        return result.toArray(new OAuthConsumerRegistrationDTO[result.size()]);
    }

    /**
     * Admin-only; the item is deleted before the cache entry is evicted, so a lookup in between
     * can still see the old consumer.
     */
    public void deleteConsumer(String consumerKey) throws TeamRepositoryException {
        assertAdminUser();
        OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(consumerKey);
        // Remove the consumer from the database
        getRepositoryService().deleteItem(registration);
        // Remove the consumer from the cached consumers
        this.consumerCache.remove(consumerKey);
    }

    /**
     * Admin-only. Unlike the other setters it saves directly and evicts the cache entry instead of
     * re-caching, so the next lookupConsumer reloads the consumer with the new secret.
     */
    public void setConsumerSecret(String consumerKey, OAuthSecretType secretType, String consumerSecret) throws TeamRepositoryException {
        assertAdminUser();
        OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(consumerKey);
        registration = (OAuthConsumerRegistration) registration.getWorkingCopy();
        // Set the new type and value for the secret and
        // remove the consumer from the cached consumers
        // so that it can get recreated with the new settings
        IContent secretContent = convertSecretToContent(secretType, consumerSecret);
        registration.setSecretType(secretType);
        registration.setSecret(secretContent);
        getRepositoryService().saveItem(registration);
        // Remove the consumer from the cached consumers
        this.consumerCache.remove(consumerKey);
    }

    /**
     * Returns the key and secret of the consumer tied to a component id: the cache is checked
     * first, then the database, and a new registration is created only when neither has one.
     */
    public IOAuthProviderService.KeyAndSecret getKeyAndSecret(String componentId) throws TeamRepositoryException {
        if (componentId == null) {
            throw new IllegalArgumentException("componentId must not be null");
        }
        // First see if the registration exists in the consumer cache
        IOAuthProviderService.KeyAndSecret found = findComponentIdInCache(componentId);
        if (found != null)
            return found;

        // Is not in cache, so check the db
        found = findComponentIdInDatabase(componentId);
        if (found != null)
            return found;

        // Does not exist in the db, so create it

        return createNewConsumerForComponentId(componentId);
    }

    /**
     * Runs the block as another user: the current context is duplicated for restoring, then
     * switched to the user id, with the original contributor remembered and impersonation flagged.
     * An unknown user id or any exception from the block is reported as OAuthException. The
     * finally block clears the context and reinstates the saved copy.
     */
    private <V> V runAsUser(Callable<V> block, String userId) throws OAuthException {
        // Save and replace the current context with a new context
        TeamServiceContext saved = TeamServiceContext.duplicateContext();
        TeamServiceContext current = TeamServiceContext.getCurrent();
        current.setUserid(userId);
        current.setOrginalContributorUUID(saved.getContributorUUID());
        // check that the userId exists in the database
        IContributorHandle contrib;
        try {
            contrib = getContributorService().fetchContributorByUserId(userId);
        } catch (TeamRepositoryException e) {
            throw new OAuthException(e);
        }
        if (contrib == null) {
            String msg = NLS.bind("The user \"{0}\" does not exist in the database", userId);
            throw new OAuthException(msg);
        }
        current.setContributorUUID(contrib.getItemId());
        current.setImpersonatingUser(true);

        try {
            return block.call();
        } catch (Exception e) {
            throw new OAuthException(e);
        } finally {
            // restore the saved context
            current.clear();
            TeamServiceContext.setCurrent(saved);
        }
    }

    /**
     * Variant for callers naming a user: the lookup or creation runs impersonating that user, and
     * the result is repacked into the other interface's KeyAndSecret type.
     */
    public IOAuthImplicitKeyService.KeyAndSecret getKeyAndSecret(final String componentId, final String userId) throws OAuthException {
        Callable<IOAuthImplicitKeyService.KeyAndSecret> c = new Callable<IOAuthImplicitKeyService.KeyAndSecret>() {
            public IOAuthImplicitKeyService.KeyAndSecret call() throws Exception {
                IOAuthProviderService.KeyAndSecret ks = OAuthServiceProvider.this.getKeyAndSecret(componentId);
                return new IOAuthImplicitKeyService.KeyAndSecret(ks.key, ks.secret);
            }
        };
        return runAsUser(c, userId);
    }

    /**
     * Same impersonation wrapper around getAuthorizedRequestToken, so the token is approved for
     * the named user rather than the caller.
     */
    public String getAuthorizedRequestToken(final String consumerKey, String userId) throws OAuthException {
        Callable<String> c = new Callable<String>() {
            public String call() throws Exception {
                return OAuthServiceProvider.this.getAuthorizedRequestToken(consumerKey);
            }
        };
        return runAsUser(c, userId);
    }

    /**
     * Creates a string-secret consumer for the component. The secret is generated outside the
     * lock; the cache is searched again inside it so concurrent callers in this service return one
     * registration. The componentId extension is then saved and the friendly name set;
     * setConsumerName checks administrator permission, so the current user must pass it.
     */
    private IOAuthProviderService.KeyAndSecret createNewConsumerForComponentId(String componentId) throws TeamRepositoryException {
        String secret = this.secretGenerator.getNextToken();
        // Synchronize on the consumerCache so concurrent callers create only one registration
        synchronized (this.consumerCache) {
            // retest for this componentId in the consumerCache
            {
                IOAuthProviderService.KeyAndSecret found = findComponentIdInCache(componentId);
                if (found != null)
                    return found;
            }
            String key = registerConsumer(OAuthSecretType.STRING_LITERAL, secret);
            // load the consumer object again and set the componentId
            OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(key);
            registration = (OAuthConsumerRegistration) registration.getWorkingCopy();
            registration.getStringExtensions().put(COMPONENTID_EXTENSION_NAME, componentId);
            saveRegistration(registration);
            // also set the friendly name of the consumer to be the same as the component id
            setConsumerName(key, componentId);
            return new IOAuthProviderService.KeyAndSecret(key, secret);
        }
    }

    /**
     * Linear scan of the cache returning the first consumer whose component id property matches;
     * the secret is null for a key-based consumer.
     */
    private IOAuthProviderService.KeyAndSecret findComponentIdInCache(String componentId) {
        for (OAuthConsumer consumer : this.consumerCache.values()) {
            if (componentId.equals(consumer.getProperty(PROPERTY_COMPONENTID))) {
                return new IOAuthProviderService.KeyAndSecret(consumer.consumerKey, consumer.consumerSecret);
            }
        }
        return null;
    }

    /**
     * A page size of two is enough to tell none, one, or duplicate registrations for a component
     * id; duplicates raise IllegalStateException. A single match is cached and then returned from
     * the cache.
     */
    private IOAuthProviderService.KeyAndSecret findComponentIdInDatabase(String componentId) throws TeamRepositoryException {
        IQueryService queryService = (IQueryService) getService(IQueryService.class);
        BaseOAuthConsumerRegistrationQueryModel.OAuthConsumerRegistrationQueryModel r = BaseOAuthConsumerRegistrationQueryModel.OAuthConsumerRegistrationQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(r);
        query.filter(r.stringExtensions()._eqKeyValue(COMPONENTID_EXTENSION_NAME, componentId));

        IItemQueryPage page = (IItemQueryPage) queryService.queryItems(query, new Object[0], 2);
        if (page.getSize() == 0) {
            return null;
        } else if (page.getSize() > 1) {
            throw new IllegalStateException("Found two registrations for the same component id");
        } else {
            IItemHandle handle = (IItemHandle) page.getItemHandles().get(0);
            OAuthConsumerRegistration registration = fetchRegistrationFromHandle(handle);
            // also add the consumer to the cache, since there is no need to re-create it
            cacheConsumerRegistration(registration);
            OAuthConsumer consumer = lookupConsumer(registration.getKey());
            return new IOAuthProviderService.KeyAndSecret(consumer.consumerKey, consumer.consumerSecret);
        }
    }

    /**
     * Null on any thread that is not inside handleProxiedRequest's delegated call.
     */
    public String getCurrentConsumer() {
        return this.currentConsumers.get();
    }

    /**
     * Lets token approval read a user's id and roles from either an HTTP request identity or the
     * current service context.
     */
    static interface IUserInfoProvider {
        boolean isUserInRole(String role);

        String getUserId();
    }

    /**
     * Wraps a self-registration JSON body. The constructor rejects a null body or key and
     * validates eagerly, so a stored instance always has a supported secret type and a secret.
     */
    static class ProvisionRegistration {
        private static final long serialVersionUID = -5825851649380415436L;

        private static final String ATTR_SECRET_TYPE = "secretType";

        private static final String ATTR_SECRET = "secret";

        private static final String ATTR_TRUSTED = "trusted";

        private static final String ATTR_NAME = "name";

        private static final String ATTR_USER_ID = "userId";

        private JSONObject request;

        private String key;

        public ProvisionRegistration(String key, JSONObject request) {
            if (request == null) {
                throw new IllegalArgumentException("The request cannot be null");
            }
            if (key == null) {
                throw new IllegalArgumentException("The key cannot be null");
            }
            this.request = request;
            this.key = key;
            validate();
        }

        /**
         * Case-insensitive: "string" and "rsa" are accepted, so "RSA" also gives the public-key
         * type; anything else or a missing attribute throws IllegalArgumentException.
         */
        public OAuthSecretType getSecretType() {
            String secretType = (String) this.request.get(ATTR_SECRET_TYPE);
            if (secretType == null) {
                throw new IllegalArgumentException("The request must contain a \"" + ATTR_SECRET_TYPE + "\" attribute");
            }
            if (secretType.equalsIgnoreCase("string")) {
                return OAuthSecretType.STRING_LITERAL;
            }
            if (secretType.equalsIgnoreCase("rsa")) {
                return OAuthSecretType.RSA_PUBLIC_KEY_LITERAL;
            }
            throw new IllegalArgumentException(MessageFormat.format("The secret type \"{0}\" is not a supported type", secretType));
        }

        /**
         * Calls both getters only for their exceptions, so bad bodies fail at construction rather
         * than at approval.
         */
        private void validate() {
            getSecretType(); // Verify the secret type
            getSecret();
        }

        public String getSecret() {
            String secret = (String) this.request.get(ATTR_SECRET);
            if (secret == null) {
                throw new IllegalArgumentException("The request must contain a \"" + ATTR_SECRET + "\" attribute");
            }
            return secret;
        }

        /**
         * A missing trusted attribute means false; only a JSON boolean is read.
         */
        public boolean isTrusted() {
            Boolean trusted = (Boolean) this.request.get(ATTR_TRUSTED);
            if (trusted == null)
                return false;
            return trusted.booleanValue();
        }

        public String getConsumerKey() {
            return this.key;
        }

        /**
         * May be the caller's host name, filled in by handleRegisterRequest when the body had no
         * name.
         */
        public String getName() {
            return (String) this.request.get(ATTR_NAME);
        }

        public String getUserId() {
            return (String) this.request.get(ATTR_USER_ID);
        }
    }

    /**
     * String.format runs only when arguments are given and debug is enabled, so a message logged
     * without arguments may contain a literal percent sign.
     */
    private void debug(String message, Object... args) {
        if (message == null)
            return;
        if (LOG.isDebugEnabled()) {
            if (args == null || args.length == 0) {
                LOG.debug(message);
            } else {
                LOG.debug(String.format(message, args));
            }
        }
    }

    /**
     * Same formatting rules as debug, at info level.
     */
    private void info(String message, Object... args) {
        if (message == null)
            return;
        if (LOG.isInfoEnabled()) {
            if (args == null || args.length == 0) {
                LOG.info(message);
            } else {
                LOG.info(String.format(message, args));
            }
        }
    }

    /**
     * Same formatting rules as debug, at warn level.
     */
    private void warn(String message, Object... args) {
        if (message == null)
            return;
        if (LOG.isWarnEnabled()) {
            if (args == null || args.length == 0) {
                LOG.warn(message);
            } else {
                LOG.warn(String.format(message, args));
            }
        }
    }
}
