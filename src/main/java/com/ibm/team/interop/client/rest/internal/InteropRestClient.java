/*
 * Implements a REST client for an interoperability service on a repository server. It creates,
 * reads, updates, deletes and queries external proxies, external states, sync rules and external
 * repository connections, and it also lists project areas, stores content, checks licenses and
 * manages connector users. Each public call builds a path under the repository root with the
 * get*Location helpers and turns it into an HttpClient method with getHttpMethod. It then runs the
 * method through executeHttpMethod, which handles form login, same-host redirects and status
 * checking before the caller parses the JSON body. One lazily built HttpClient, the discovered
 * authentication method and the last Server header are shared by all calls on an instance, and
 * callers release each method's connection in a finally block once the response is read.
 */
package com.ibm.team.interop.client.rest.internal;

import com.ibm.team.interop.client.rest.IInteropAdminRestClient;
import com.ibm.team.interop.client.rest.IInteropContent;
import com.ibm.team.interop.client.rest.IInteropRestClient;
import com.ibm.team.interop.client.rest.IRestExternalProxy;
import com.ibm.team.interop.client.rest.IRestExternalRepositoryConnection;
import com.ibm.team.interop.client.rest.IRestExternalState;
import com.ibm.team.interop.client.rest.IRestSyncRule;
import com.ibm.team.interop.client.rest.InteropClientException;
import com.ibm.team.interop.client.rest.InteropNotLicensedException;
import com.ibm.team.interop.client.rest.json.JSONArray;
import com.ibm.team.interop.client.rest.json.JSONObject;
import com.ibm.team.interop.common.dto.IInteropProjectAreaDTO;
import com.ibm.team.interop.common.dto.IManagerInfoDTO;
import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.common.internal.dto.DtoFactory;
import com.ibm.team.interop.common.internal.dto.DtoPackage;
import com.ibm.team.interop.common.internal.dto.InteropProjectAreaDTO;
import com.ibm.team.interop.common.internal.dto.InteropSyncConfigRequestDTO;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.repository.common.serialize.IDeserializer2;
import com.ibm.team.repository.common.serialize.ISerializer2;
import com.ibm.team.repository.common.serialize.IURISerializer;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.transport.auth.TransportAuthException;
import com.ibm.team.repository.transport.auth.TransportAuthUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Items travel as JSON objects (InteropItem and its Rest* wrappers) built fresh for each call. The
 * only mutable instance state is the lazily created HttpClient, the cached authentication method
 * and the last seen Server header, so every call on one instance shares these three.
 */
public class InteropRestClient implements IInteropAdminRestClient {

    static final String INTEROP_NS = "com.ibm.team.interop";  //$NON-NLS-1$
    static final String PROCESS_NS = "com.ibm.team.process";  //$NON-NLS-1$
    static final String REPOSITORY_NS = "com.ibm.team.repository";  //$NON-NLS-1$

    private static final String HTTP = "http"; //$NON-NLS-1$
    private static final String HTTPS = "https"; //$NON-NLS-1$

    protected static final String GET_METHOD = "GET"; //$NON-NLS-1$
    private static final String POST_METHOD = "POST"; //$NON-NLS-1$
    private static final String PUT_METHOD = "PUT"; //$NON-NLS-1$
    private static final String DELETE_METHOD = "DELETE"; //$NON-NLS-1$

    /**
     * Service prefixes are appended to fRepoPath by getLocation, so each request path starts with
     * the repository's context path rather than a host. Scheme, host and port come from the
     * HttpClient's HostConfiguration instead.
     */
    private static final String ADMIN_REST_SERVICE_PREFIX = "/service/com.ibm.team.repository.service.internal.IAdminRestService/"; //$NON-NLS-1$
    private static final String CONTENT_REST_SERVICE_PREFIX = "/service/com.ibm.team.repository.common.internal.IContentRestService/content"; //$NON-NLS-1$
    private static final String ITEM_REST_SERVICE_PREFIX = "/service/com.ibm.team.repository.common.internal.IItemRestService"; //$NON-NLS-1$
    private static final String LICENSE_ADMIN_REST_SERVICE_PREFIX = "/service/com.ibm.team.repository.service.internal.ILicenseAdminRestService/"; //$NON-NLS-1$
    private static final String VIRTUAL_REST_SERVICE_PREFIX = "/resource"; //$NON-NLS-1$
    private static final String SERVER_CONFIGURATION_REST_SERVICE_PREFIX = "/service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/"; //$NON-NLS-1$

    /**
     * Sub-paths of the item and virtual services. itemCol addresses a collection of one item type,
     * used for create and query. itemName and itemOid address a single item by name, or by type
     * plus id. The virtual variants address DTO types under the /resource service.
     */
    private static final String ITEM_COLLECTION_PREFIX = "/com.ibm.team.repository/itemCol"; //$NON-NLS-1$
    private static final String VIRTUAL_COLLECTION_PREFIX = "/virtualCol"; //$NON-NLS-1$
    private static final String VIRTUAL_PATH_PREFIX = "/virtualPath"; //$NON-NLS-1$
    private static final String ITEM_NAME_PREFIX = "/com.ibm.team.repository/itemName"; //$NON-NLS-1$
    static final String ITEM_OID_PREFIX = "/com.ibm.team.repository/itemOid"; //$NON-NLS-1$

    private static final String ASSIGNED_LICENSES_METHOD = "assignedLicenses"; //$NON-NLS-1$
    private static final String CHECK_LICENSE_METHOD = "checkLicense"; //$NON-NLS-1$

    private static final String CREATE_CONTRIBUTOR_METHOD = "contributor"; //$NON-NLS-1$
    private static final String SEARCH_CONTRIBUTOR_METHOD = "contributors"; //$NON-NLS-1$
    private static final String GET_CONTRIBUTOR_BY_UUID_METHOD = "contributorByUUID"; //$NON-NLS-1$
    private static final String SERVICE_CONFIGURATION_METHOD = "serviceConfiguration"; //$NON-NLS-1$
    private static final String GET_USER_REGISTRY_INFO_METHOD = "userRegistryInfo"; //$NON-NLS-1$

    private static final String LICENSE_STATUS_CODE_NAME = "code"; //$NON-NLS-1$
    private static final String LICENSE_STATUS_MESSAGE_NAME = "message"; //$NON-NLS-1$

    private static final String LICENSE_STATUS_CODE_OK = "OK"; //$NON-NLS-1$

    private static final String NEW_ITEM = "new"; //$NON-NLS-1$

    private static final String ACCEPT_HEADER = "Accept"; //$NON-NLS-1$
    private static final String ACCEPT_CHARSET_HEADER = "Accept-Charset"; //$NON-NLS-1$
    private static final String CONTENT_LENGTH_HEADER = "Content-Length"; //$NON-NLS-1$
    private static final String CONTENT_TYPE_HEADER = "Content-Type"; //$NON-NLS-1$
    private static final String ETAG_HEADER = "ETag"; //$NON-NLS-1$
    private static final String IF_MATCH_HEADER = "If-Match"; //$NON-NLS-1$
    private static final String LOCATION_HEADER = "Location"; //$NON-NLS-1$
    /**
     * Added by getHttpMethod to every request when an authenticator is present, carrying the
     * authenticator's user name.
     */
    private static final String X_USERID_HEADER = "X-com-ibm-team-userid"; //$NON-NLS-1$
    private static final String CONNECTION_HEADER = "Connection"; //$NON-NLS-1$
    /**
     * Set on a method before it is re-executed after a form login or a redirect, so the connection
     * used by the retried request is closed after its response.
     */
    private static final String CLOSE_CONNECTION = "close"; //$NON-NLS-1$
    private static final String SERVER_HEADER = "Server"; //$NON-NLS-1$

    private static final String JSON_MEDIA_TYPE = "text/json"; //$NON-NLS-1$
    private static final String FORM_URLENCODED_MEDIA_TYPE = "application/x-www-form-urlencoded"; //$NON-NLS-1$

    private static final String UTF8_CHARSET_NAME = "UTF-8"; //$NON-NLS-1$

    private static final String LINKURI_PARAM = "linkuri"; //$NON-NLS-1$
    private static final String EXTERNALTYPE_PARAM = "externaltype"; //$NON-NLS-1$
    private static final String PROJECTAREA_PARAM = "projectArea"; //$NON-NLS-1$
    private static final String SYNC_PARAM = "sync"; //$NON-NLS-1$
    /**
     * Carries the caller's checksum on content uploads as a decimal long, e.g. a checksum of 12345
     * gives hashcode=12345.
     */
    private static final String HASH_CODE_PARAM = "hashcode"; //$NON-NLS-1$
    private static final String OPERATION_ID_PARAM = "operationId"; //$NON-NLS-1$
    private static final String SERVICE_NAME_PARAM = "implementationClassName"; //$NON-NLS-1$

    private static final String EQUALS = "="; //$NON-NLS-1$
    private static final String SLASH = "/"; //$NON-NLS-1$

    /**
     * System property read when getHttpClient first builds the client for an https root. Only a
     * value Boolean.parseBoolean reads as true selects the lenient socket factory; anything else,
     * or no value, keeps SSLProtocolSocketFactory.
     */
    private static final String AUTO_ACCEPT_SSL_CONNECTIONS_PROPERTY = "com.ibm.team.interop.autoAcceptSSLConnections"; //$NON-NLS-1$

    /**
     * Default headers for JSON requests to the item, virtual, admin and license services. They ask
     * for a text/json reply in UTF-8 and declare a UTF-8 JSON body. The map is static, so all
     * instances send the same entries.
     */
    public static final Map<String, String> ITEM_REST_SERVICE_HEADERS = new HashMap<String, String>();
    static {
        ITEM_REST_SERVICE_HEADERS.put(ACCEPT_HEADER, JSON_MEDIA_TYPE);
        ITEM_REST_SERVICE_HEADERS.put(ACCEPT_CHARSET_HEADER, UTF8_CHARSET_NAME);
        ITEM_REST_SERVICE_HEADERS.put(CONTENT_TYPE_HEADER,
                String.format("%s;charset=%s", JSON_MEDIA_TYPE, UTF8_CHARSET_NAME)); //$NON-NLS-1$
    }

    /**
     * Role list given to a newly created connector user, serialized with toString(false) into the
     * jsonRoles form field.
     */
    private static final JSONArray NEW_USER_ROLES;
    static {
        NEW_USER_ROLES = new JSONArray();
        NEW_USER_ROLES.add("JazzUsers"); //$NON-NLS-1$
    }

    /**
     * Roles checked by connectorUserExists. Holding any one of them, not all, is enough for the
     * user to pass.
     */
    private static final JSONArray REQUIRED_USER_ROLES;
    static {
        REQUIRED_USER_ROLES = new JSONArray();
        REQUIRED_USER_ROLES.add("JazzAdmins");  //$NON-NLS-1$
        REQUIRED_USER_ROLES.add("JazzUsers");  //$NON-NLS-1$
    }

    /**
     * Keys of the JSON error body the server sends with an unexpected status. createException
     * reads the message, the marshalled trace with its per-frame class, method, file and line
     * keys, and a nested error, recursively.
     */
    public static final String ERROR_CODE_KEY = "errorCode"; //$NON-NLS-1$
    public static final String ERROR_MSG_KEY = "errorMessage"; //$NON-NLS-1$
    public static final String ERROR_TRACE_KEY = "errorTrace"; //$NON-NLS-1$
    public static final String ERROR_TRACE_MARSHALL_KEY = "errorTraceMarshall"; //$NON-NLS-1$
    public static final String ERROR_TRACE_CLASSNAME = "errorTraceClassName"; //$NON-NLS-1$
    public static final String ERROR_TRACE_METHODNAME = "errorTraceMethodName"; //$NON-NLS-1$
    public static final String ERROR_TRACE_FILENAME = "errorTraceFileName"; //$NON-NLS-1$
    public static final String ERROR_TRACE_LINENUM = "errorTraceLineNumber"; //$NON-NLS-1$
    public static final String NESTED_ERROR_KEY = "nestedError"; //$NON-NLS-1$

    /**
     * Repository root URL with at most one trailing slash removed. It is reparsed to configure the
     * host and the auth scope, and serves as the base URI for virtual serialization.
     */
    protected final String fServerRootUrl;
    /**
     * Path part of the root URL, e.g. /ccm. getLocation prefixes it to every request path, and it
     * is passed to TransportAuthUtil when detecting and performing authentication.
     */
    private final String fRepoPath;
    private final IInteropRestClient.IAuthenticator fAuthenticator;
    /**
     * Authentication method reported by TransportAuthUtil after the first executed request, then
     * reused for the life of the client. Only the value FORM triggers the login-and-retry branch
     * in executeHttpMethod.
     */
    private String fAuthMethod;
    /**
     * Server header of the most recent request that passed the login and redirect handling.
     * isDevTestEnvironmentServer reads it, so its answer depends on which request ran last, and it
     * is false before any request.
     */
    private Header fServerInfo;
    /**
     * Created lazily by getHttpClient and reused for every request. shutdown closes its connection
     * manager.
     */
    private HttpClient fHttpClient;

    /**
     * Strips one trailing slash and derives fRepoPath from the remaining URL, so a root ending in
     * /ccm/ is stored ending in /ccm and fRepoPath becomes /ccm. A null or empty root, or one that
     * new URL cannot parse, fails here with IllegalArgumentException rather than on the first
     * request. The authenticator may be null, in which case null credentials are set and no user
     * id header is sent.
     */
    public InteropRestClient(String serverRootUrl, IInteropRestClient.IAuthenticator authenticator) {
        if (serverRootUrl == null || serverRootUrl.length() == 0) {
            throw new IllegalArgumentException("The serverRootUrl argument must not be null or empty"); //$NON-NLS-1$
        }
        fAuthenticator = authenticator;
        if (serverRootUrl.charAt(serverRootUrl.length()-1) == '/') {
            fServerRootUrl = serverRootUrl.substring(0, serverRootUrl.length()-1);
        } else {
            fServerRootUrl = serverRootUrl;
        }
        try {
            fRepoPath = getPath(new URL(fServerRootUrl));
        } catch (Exception e) {
            throw new IllegalArgumentException(MessageFormat.format(
                    "Error parsing repository server url: {0}", e.getMessage()), e); //$NON-NLS-1$
        }
    }

    /**
     * Shuts down the connection manager only if a request has already created the HttpClient. The
     * cast holds because getHttpClient builds the client with a
     * MultiThreadedHttpConnectionManager.
     */
    public void shutdown() {
        if (fHttpClient != null) {
            MultiThreadedHttpConnectionManager connectionManager = (MultiThreadedHttpConnectionManager) fHttpClient.getHttpConnectionManager();
            connectionManager.shutdown();
        }
    }

    /**
     * Returns an unsaved proxy. It must be saved through an overload that takes a URI, because the
     * one-argument saveExternalProxy rejects new items.
     */
    public IRestExternalProxy createExternalProxy() {
        return new RestExternalProxy();
    }

    /**
     * Re-reads the proxy from the location derived from its uri, or from its type and id, and
     * returns a fresh wrapper carrying the server's current ETag.
     */
    public IRestExternalProxy getExternalProxy(IRestExternalProxy externalProxy) throws InteropClientException {
        return new RestExternalProxy(getItem((RestExternalProxy) externalProxy));
    }

    /**
     * Queries the ExternalProxy collection with linkuri set to the URL-encoded ASCII form of the
     * URI. It returns the first element, or null when the server returns an empty array.
     */
    public IRestExternalProxy findExternalProxy(URI externalURI) throws InteropClientException {
        if (externalURI == null) {
            throw new IllegalArgumentException("The externalURI argument must not be null"); //$NON-NLS-1$
        }
        String queryParams = new StringBuilder(LINKURI_PARAM).append(EQUALS).append(urlEncode(externalURI.toASCIIString())).toString();
        JSONArray array = findItemsByQuery("com.ibm.team.interop.ExternalProxy", queryParams); //$NON-NLS-1$
        if (array.size() == 0) {
            return null;
        }
        return new RestExternalProxy((JSONObject)array.get(0));
    }

    /**
     * Updates an existing proxy with a PUT and no query string. Unlike the other overloads, it
     * sends no sync flag.
     */
    public void saveExternalProxy(IRestExternalProxy externalProxyParam) throws InteropClientException {

        RestExternalProxy externalProxyItem = (RestExternalProxy)externalProxyParam;

        if (externalProxyItem.isNewItem()) {
            throw new IllegalArgumentException("An ExternalProxy can only be created with a URI"); //$NON-NLS-1$
        }
        saveItem((RestExternalProxy)externalProxyParam,null);
    }

    public void saveExternalProxy(IRestExternalProxy externalProxyParam, URI externalURI, IRestExternalState externalState) throws InteropClientException {
        saveExternalProxy(externalProxyParam, externalURI, externalState, false);
    }

    public void saveExternalProxy(IRestExternalProxy externalProxyParam, URI externalURI, boolean doSync) throws InteropClientException {
        saveExternalProxy(externalProxyParam, externalURI, null, doSync);
    }

    /**
     * Shared path for the public overloads. A URI is accepted only for a new proxy, and its
     * presence decides between a POST that creates the proxy linked to that URI and a PUT that
     * updates an existing one. Any external state given is stored first and then attached, so the
     * proxy sent to the server refers to a saved state.
     */
    private void saveExternalProxy(IRestExternalProxy externalProxyParam, URI externalURI, IRestExternalState externalStateParam, boolean doSync) throws InteropClientException {
        RestExternalProxy externalProxyItem = (RestExternalProxy)externalProxyParam;
        RestExternalState externalState = (RestExternalState)externalStateParam;
        if (externalURI != null && externalProxyItem.isNewItem() == false) {
            throw new IllegalArgumentException(MessageFormat.format("The URI {0} cannot be linked to an existing ExternalProxy object", externalURI)); //$NON-NLS-1$
        }
        if (externalState != null) {
            // A new state is created by POST and then read back by GET from the path of the
            // returned Location, because its server-assigned id and ETag exist only on the server.
            // The refetched copy, not the caller's object, is attached to the proxy.
            if (externalState.isNewItem()) {
                URL url = createItem(externalState,  null);
                JSONObject object = getItem(url.getPath());
                externalState = new RestExternalState(object);
            } else {
                saveItem(externalState,null);
            }
            externalProxyItem.setExternalState(externalState);
        }
        StringBuilder queryParams = new StringBuilder();
        // sync=true is sent whenever a state accompanies the save or the caller asks for it. For
        // example, a new proxy with a state and a URI gets the query sync=true&linkuri=<encoded
        // URI>.
        if (externalState != null || doSync) {
            queryParams.append(SYNC_PARAM);
            queryParams.append('=');
            queryParams.append(Boolean.TRUE.toString());
        }
        if (externalURI != null) {
            if (queryParams.length() != 0) {
                queryParams.append('&');
            }
            queryParams.append(LINKURI_PARAM);
            queryParams.append('=');
            queryParams.append(urlEncode(externalURI.toASCIIString()));
            // The URL returned by createItem is not used here. A caller that needs the stored
            // proxy can look it up with findExternalProxy.
            createItem(externalProxyItem, queryParams.toString());
        } else {
            saveItem(externalProxyItem, queryParams.toString());
        }
    }

    /**
     * Sends DELETE to the proxy's item location and expects 204.
     */
    public void deleteExternalProxy(IRestExternalProxy externalProxyParam) throws InteropClientException {
        RestExternalProxy externalProxyItem = (RestExternalProxy)externalProxyParam;
        deleteItem(externalProxyItem);

    }

    public IRestExternalState createExternalState() {
        return new RestExternalState();
    }

    public IRestExternalState getExternalState(IRestExternalState externalState) throws InteropClientException {
        return new RestExternalState(getItem((RestExternalState) externalState));
    }

    /**
     * Follows the proxy's stored state handle to the full external state. A proxy without a handle
     * yields null without making a request.
     */
    public IRestExternalState getExternalState(IRestExternalProxy externalProxy) throws InteropClientException {
        JSONObject handle =  ((RestExternalProxy) externalProxy).getExternalStateHandle();
        if (handle == null) {
            return null;
        }
        return new RestExternalState(getItem(new InteropItem(handle)));
    }

    public IRestExternalState findExternalState(URI externalURI) throws InteropClientException {
        if (externalURI == null) {
            throw new IllegalArgumentException("The externalURI argument must not be null"); //$NON-NLS-1$
        }
        String queryParams = new StringBuilder(LINKURI_PARAM).append(EQUALS).append(urlEncode(externalURI.toASCIIString())).toString();
        JSONArray array = findItemsByQuery("com.ibm.team.interop.ExternalState", queryParams); //$NON-NLS-1$
        if (array.size() == 0) {
            return null;
        }
        return new RestExternalState((JSONObject)array.get(0));
    }

    /**
     * Updates an existing state with sync=true on the PUT. New states are refused here because
     * they are created only through saveExternalProxy together with a proxy.
     */
    public void saveExternalState(IRestExternalState externalStateParam) throws InteropClientException {

        RestExternalState externalStateItem = (RestExternalState)externalStateParam;

        if (externalStateItem.isNewItem() == true) {
            throw new IllegalStateException("An ExternalState object can only be created with an ExternalProxy object"); //$NON-NLS-1$
        }
        saveItem((RestExternalState)externalStateParam, new StringBuilder(SYNC_PARAM).append(EQUALS).append(Boolean.TRUE.toString()).toString());
    }

    public IRestSyncRule createSyncRule() {
        return new RestSyncRule();
    }

    public IRestSyncRule getSyncRule(IRestSyncRule syncRule) throws InteropClientException {
        return new RestSyncRule(getItem((RestSyncRule)syncRule));
    }

    /**
     * Follows the proxy's sync rule handle to the full rule. A proxy without a handle yields null
     * without a request.
     */
    public IRestSyncRule getSyncRule(IRestExternalProxy externalProxy) throws InteropClientException {
        JSONObject handle =  ((RestExternalProxy) externalProxy).getSyncRuleHandle();
        if (handle == null) {
            return null;
        }
        return new RestSyncRule(getItem(new InteropItem(handle)));
    }

    /**
     * Queries the whole SyncRule collection with no query string and wraps each JSON element. An
     * empty server array gives an empty list.
     */
    public List<IRestSyncRule> getAllSyncRules() throws InteropClientException {
        JSONArray array = findItemsByQuery("com.ibm.team.interop.SyncRule", null); //$NON-NLS-1$
        List<IRestSyncRule> syncRules = new ArrayList<IRestSyncRule>(array.size());
        for (Iterator<?> iter = array.iterator(); iter.hasNext(); ) {
            JSONObject object = (JSONObject)iter.next();
            syncRules.add(new RestSyncRule(object));
        }
        return syncRules;
    }

    /**
     * POSTs a new rule and PUTs an existing one. The Location returned by a create is not read
     * back into the rule object.
     */
    public void saveSyncRule(IRestSyncRule syncRuleParam) throws InteropClientException {
        RestSyncRule syncRuleItem = (RestSyncRule)syncRuleParam;
        if (syncRuleItem.isNewItem()) {
            createItem(syncRuleItem,null);
        } else {
            saveItem(syncRuleItem,null);
        }
    }

    /**
     * Looks the rule up by name through the itemName path. A 404 from the server becomes null;
     * other unexpected statuses throw.
     */
    public IRestSyncRule findSyncRule(String name) throws InteropClientException {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("The name argument must not be null or empty"); //$NON-NLS-1$
        }
        JSONObject object = findItemByName("com.ibm.team.interop.SyncRule", name); //$NON-NLS-1$
        if (object == null) {
            return null;
        }
        return new RestSyncRule(object);
    }

    /**
     * Filters sync rules by external type, by project area, or by both, and at least one must be
     * non-empty. For example, type T and area A give externaltype=T&projectArea=A, while only A
     * gives projectArea=A.
     */
    public List<IRestSyncRule> findSyncRulesForExternalType(String externalTypeName, String projectAreaId) throws InteropClientException {
        if ((externalTypeName == null || externalTypeName.length() == 0) &&
            (projectAreaId == null || projectAreaId.length() == 0)) {
            throw new IllegalArgumentException("At least one of externalTypeName and projectAreaId arguments must not be null or empty"); //$NON-NLS-1$
        }
        StringBuilder queryParams = new StringBuilder();
        if (externalTypeName != null && externalTypeName.length() != 0) {
            queryParams.append(EXTERNALTYPE_PARAM);
            queryParams.append(EQUALS);
            queryParams.append(urlEncode(externalTypeName));
        }
        if (projectAreaId != null && projectAreaId.length() != 0) {
            if (queryParams.length() != 0) {
                queryParams.append('&');
            }
            queryParams.append(PROJECTAREA_PARAM);
            queryParams.append(EQUALS);
            queryParams.append(urlEncode(projectAreaId));
        }

        JSONArray array = findItemsByQuery("com.ibm.team.interop.SyncRule", queryParams.toString()); //$NON-NLS-1$
        List<IRestSyncRule> syncRules = new ArrayList<IRestSyncRule>(array.size());
        for (Iterator<?> iter = array.iterator(); iter.hasNext(); ) {
            JSONObject object = (JSONObject)iter.next();
            syncRules.add(new RestSyncRule(object));
        }
        return syncRules;
    }

    /**
     * Unlike the public finder, this checks no arguments. It is called with the item id of a
     * project area that has just been fetched.
     */
    private List<IRestSyncRule> findSyncRulesForProjectArea(String projectAreaId) throws InteropClientException {
        StringBuilder queryParams = new StringBuilder(PROJECTAREA_PARAM).append(EQUALS).append(urlEncode(projectAreaId));
        JSONArray array = findItemsByQuery("com.ibm.team.interop.SyncRule", queryParams.toString()); //$NON-NLS-1$
        List<IRestSyncRule> syncRules = new ArrayList<IRestSyncRule>(array.size());
        for (Iterator<?> iter = array.iterator(); iter.hasNext(); ) {
            JSONObject object = (JSONObject)iter.next();
            syncRules.add(new RestSyncRule(object));
        }
        return syncRules;
    }

    /**
     * Resolves the rule's project area handle to the full item and marks the DTO as configured,
     * since a sync rule referring to that area exists. A rule without a handle gives null.
     */
    public IInteropProjectAreaDTO getProjectArea(IRestSyncRule syncRule) throws InteropClientException {
        JSONObject handle =  ((RestSyncRule) syncRule).getProjectAreaHandle();
        if (handle == null) {
            return null;
        }
        InteropItem item = new InteropItem(getItem(new InteropItem(handle)));
        InteropProjectAreaDTO projectArea = projectAreaDTOFromItem(item);
        projectArea.setConfigured(true);
        return projectArea;
    }

    /**
     * Uploads raw content with a POST to the content service, passing the checksum as hashcode and
     * the length as an explicit Content-Length header. The server must answer 201 with a Location
     * header. The last path segment of that value becomes the content id, e.g. a Location ending
     * in /content/abc gives abc.
     */
    public IInteropContent storeContent(String contentType, String characterEncoding, InputStream inputStream,
            long length, long checksum) throws InteropClientException {

        if (contentType == null || contentType.length() == 0) {
            throw new IllegalArgumentException("The contentType argument must not be null or empty"); //$NON-NLS-1$
        }
        if (characterEncoding == null || characterEncoding.length() == 0) {
            throw new IllegalArgumentException("The characterEncoding argument must not be null or empty"); //$NON-NLS-1$
        }
        if (inputStream == null) {
            throw new IllegalArgumentException("The inputStream argument must not be null"); //$NON-NLS-1$
        }
        if (length < 0) {
            throw new IllegalArgumentException("The length argument must not be negative"); //$NON-NLS-1$
        }
        String checksumParam = new StringBuilder(HASH_CODE_PARAM).append(EQUALS).append(Long.toString(checksum)).toString();
        String path = getContentCollectionLocation(checksumParam);
        Map<String, String> requestHeaders = new HashMap<String, String>();
        requestHeaders.put(CONTENT_TYPE_HEADER, String.format("%s;charset=%s", contentType, characterEncoding)); //$NON-NLS-1$
        requestHeaders.put(CONTENT_LENGTH_HEADER, Long.toString(length));
        HttpMethod method = null;
        String newLocation;
        try {
            method = doOutputMethod(POST_METHOD, path, requestHeaders, inputStream, HttpStatus.SC_CREATED);
            // The Location header is read before the connection is released in the finally block.
            newLocation = method.getResponseHeader(LOCATION_HEADER).getValue();
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
        if (newLocation == null || newLocation.length() == 0) {
            throw new RuntimeException("No Location header returned for content after creation"); //$NON-NLS-1$
        }
        int index = newLocation.lastIndexOf('/');
        if (index == -1) {
            throw new RuntimeException("Invalid Location header value returned"); //$NON-NLS-1$
        }
        String contentId = newLocation.substring(index+1);
        return new InteropContent(contentId, contentType, characterEncoding, length, checksum);
    }

    /**
     * Asks the license admin service whether the current user may perform operationId. The reply's
     * modelled value must carry the code OK. Any other code throws InteropNotLicensedException,
     * whose message includes the authenticator's user name, the operation and the server's
     * message.
     */
    public void checkLicense(String operationId) throws InteropClientException {
        if (operationId == null || operationId.length() == 0) {
            throw new IllegalArgumentException("The operationId argument must not be null or empty"); //$NON-NLS-1$
        }
        String query = new StringBuilder(OPERATION_ID_PARAM).append(EQUALS).append(urlEncode(operationId)).toString();
        String path = this.getLicenseAdminLocation(CHECK_LICENSE_METHOD, query);
        HttpMethod method = this.getHttpMethod(GET_METHOD, path, ITEM_REST_SERVICE_HEADERS);
        JSONObject response;
        try {
            this.executeHttpMethod(method, HttpStatus.SC_OK);
            response = getJSONResponse(method);
        } finally {
            method.releaseConnection();
        }
        String status = null;
        response = (JSONObject)getModelledResponseValue(response, false);
        if (response != null) {
            status = (String)response.get(LICENSE_STATUS_CODE_NAME);
        }
        if (status == null || ! status.equals(LICENSE_STATUS_CODE_OK)) {
            String message = MessageFormat.format(Messages.getString("InteropRestClient.ERROR_NOT_LICENSED"), //$NON-NLS-1$
                    fAuthenticator.getPasswordAuthentication().getUserName(), operationId, response.get(LICENSE_STATUS_MESSAGE_NAME));
            throw new InteropNotLicensedException(message);
        }
    }

    /**
     * Lists project areas from the virtual project area collection, taking item id, name and the
     * configured flag from each JSON element.
     */
    public List<IInteropProjectAreaDTO> getProjectAreas() throws InteropClientException {
        JSONArray array = findVirtualItemsByQuery(IInteropProjectAreaDTO.VIRTUAL_TYPE, null);
        List<IInteropProjectAreaDTO> projectAreas = new ArrayList<IInteropProjectAreaDTO>(array.size());
        for (Iterator<?> iter = array.iterator(); iter.hasNext(); ) {
            InteropItem item = new InteropItem((JSONObject)iter.next());
            projectAreas.add(projectAreaDTOFromItem(item));
        }
        return projectAreas;
    }

    /**
     * Fetches one project area by name through the virtual path and deserializes it with the
     * platform JSON deserializer. The cast relies on that deserializer returning the DTO type for
     * IInteropProjectAreaDTO.VIRTUAL_TYPE. A 404 gives null.
     */
    public IInteropProjectAreaDTO findProjectArea(String name) throws InteropClientException {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("The name argument must not be null or empty"); //$NON-NLS-1$
        }
        IVirtual virtual = findVirtualItemByName(IInteropProjectAreaDTO.VIRTUAL_TYPE, name);
        if (virtual == null) {
            return null;
        }
        return (IInteropProjectAreaDTO) virtual;
    }

    /**
     * Reads the writable flag from the admin service's user registry info. A missing modelled
     * value or a missing flag is reported as not writable.
     */
    public boolean isUserRegistryWritable() throws InteropClientException {
        String path = this.getAdminLocation(GET_USER_REGISTRY_INFO_METHOD, null);
        HttpMethod method = null;
        JSONObject response = null;
        try {
            method = this.getHttpMethod(GET_METHOD, path, ITEM_REST_SERVICE_HEADERS);
            this.executeHttpMethod(method, HttpStatus.SC_OK);
            response = getJSONResponse(method);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
        JSONObject value = (JSONObject) getModelledResponseValue(response, false);
        if ( value == null ) {
            return false;
        }
        Boolean writable = (Boolean) value.get("writable"); //$NON-NLS-1$
        if ( writable == null) {
            return false;
        }
        return writable;
    }

    /**
     * Creates a contributor through a form POST to the admin service. userId, userName and
     * emailAddress are required, the password is sent only when non-null, and the new user gets
     * the roles in NEW_USER_ROLES. The reply must have status 200 and is parsed as JSON, so a body
     * that is not JSON fails the call.
     */
    public void createConnectorUser(String userId, String password,
            String userName, String emailAddress, String licenseId)
    throws InteropClientException {

        if (userId == null || userId.length() == 0) {
            throw new IllegalArgumentException("The userId argument must not be null or empty"); //$NON-NLS-1$
        }
        if (userName == null || userName.length() == 0) {
            throw new IllegalArgumentException("The userName argument must not be null or empty"); //$NON-NLS-1$
        }
        if (emailAddress == null || emailAddress.length() == 0) {
            throw new IllegalArgumentException("The emailAddress argument must not be null or empty"); //$NON-NLS-1$
        }

        StringBuilder query = new StringBuilder(String.format("itemId=%s&userId=%s&name=%s&emailAddress=%s&jsonRoles=%s", //$NON-NLS-1$
                NEW_ITEM, urlEncode(userId), urlEncode(userName), urlEncode(emailAddress), NEW_USER_ROLES.toString(false)));

        if (password != null) {
            query.append("&password="); //$NON-NLS-1$
            query.append(urlEncode(password));
        }

        // A license is requested only when an id is given and isDevTestEnvironmentServer is false.
        // If no request has run on this client yet, fServerInfo is null and the license is
        // requested. The field value is {"add":[id],"remove":[]}, URL-encoded.
        if (licenseId != null && licenseId.length() != 0) {
            if ( ! isDevTestEnvironmentServer() ) {
                // Outside a Jetty test server, assume the server uses user licensing
                JSONArray addLicenses = new JSONArray();
                addLicenses.add(licenseId);
                JSONArray removeLicenses = new JSONArray();
                JSONObject licenses = new JSONObject();
                licenses.put("add", addLicenses); //$NON-NLS-1$
                licenses.put("remove", removeLicenses); //$NON-NLS-1$
                query.append("&jsonLicenses="); //$NON-NLS-1$
                query.append(urlEncode(licenses.toString(false)));
            }
        }

        String path = this.getAdminLocation(CREATE_CONTRIBUTOR_METHOD,null);
        HttpMethod method = null;
        try {
            method = this.doFormSubmitMethod(path, query.toString(), 200);
            this.getJSONResponse(method);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    /**
     * Checks that the user search reports exactly one non-archived match for userId, then that
     * this user holds a required role and, unless isDevTestEnvironmentServer is true, one of the
     * listed licenses. A count of zero returns false. Several matches, a missing role or a missing
     * license throw, so true means every check passed.
     */
    public boolean connectorUserExists(String userId, List<String> listOfValidLicenseIDs) throws InteropClientException {

        if (userId == null || userId.length() == 0) {
            throw new IllegalArgumentException("The userId argument must not be null or empty"); //$NON-NLS-1$
        }

        // The decision below uses the count field of the reply, not the number of returned
        // elements, which the page size caps at 10.
        String query = String.format("searchTerm=%s&searchField=userId&hideArchivedUsers=true&pageSize=10", urlEncode(userId)); //$NON-NLS-1$
        String path = this.getAdminLocation(SEARCH_CONTRIBUTOR_METHOD,query.toString());
        HttpMethod method = null;
        JSONObject response = null;
        try {
            method = this.getHttpMethod(GET_METHOD, path, ITEM_REST_SERVICE_HEADERS);
            this.executeHttpMethod(method, HttpStatus.SC_OK);
            response = getJSONResponse(method);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
        JSONObject value = (JSONObject) getModelledResponseValue(response, false);
        if ( value == null ) {
            throw new InteropClientException(MessageFormat.format("Invalid response returned from {0}:\n{1}", path, response)); //$NON-NLS-1$
        } else {
            Number resultCount = (Number) value.get("count"); //$NON-NLS-1$
            if (resultCount == null) {
                throw new InteropClientException(MessageFormat.format("Missing result count from {0}:\n{1}", path, response)); //$NON-NLS-1$
            } else if (resultCount.intValue() == 0) {
                return false;
            } else if (resultCount.intValue() > 1) {
                throw new InteropClientException(MessageFormat.format("There is more than one user account with the id \"{0}\"", userId)); //$NON-NLS-1$
            }
            // With a count of exactly 1, the first element's itemId is used to load the full
            // contributor, and that record's roles list is checked.
            JSONArray results = (JSONArray) value.get("elements"); //$NON-NLS-1$
            JSONObject userInfo = (JSONObject) results.get(0);
            String itemId = (String) userInfo.get("itemId"); //$NON-NLS-1$
            path = this.getAdminLocation(GET_CONTRIBUTOR_BY_UUID_METHOD, String.format("uuid=%s", itemId)); //$NON-NLS-1$
            method = null;
            response = null;
            try {
                method = this.getHttpMethod(GET_METHOD, path, ITEM_REST_SERVICE_HEADERS);
                this.executeHttpMethod(method, HttpStatus.SC_OK);
                response = getJSONResponse(method);
            } finally {
                if (method != null) {
                    method.releaseConnection();
                }
            }
            JSONArray roles = null;
            value = (JSONObject) getModelledResponseValue(response, false);
            if ( value != null ) {
                roles = (JSONArray) value.get("roles"); //$NON-NLS-1$
            }
            boolean foundRole = false;
            if ( roles != null ) {
                for (Iterator<?> iter = REQUIRED_USER_ROLES.iterator(); iter.hasNext();) {
                    String role = (String) iter.next();
                    if (roles.contains(role)) {
                        foundRole = true;
                        break;
                    }
                }
            }
            if (!foundRole) {
                throw new InteropClientException(MessageFormat.format(Messages.getString("InteropRestClient.ERROR_MISSING_USER_ROLES"), userId, REQUIRED_USER_ROLES)); //$NON-NLS-1$
            }
            // The test server check here sees the Server header of the contributor lookup just
            // performed. Licenses are read as a multi-valued reply (values), and the user passes
            // if any assigned license id is in the caller's list.
            if (listOfValidLicenseIDs != null && ! listOfValidLicenseIDs.isEmpty()) {
                if ( ! isDevTestEnvironmentServer() ) {
                    path = this.getLicenseAdminLocation(ASSIGNED_LICENSES_METHOD,String.format("userId=%s", urlEncode(userId))); //$NON-NLS-1$
                    method = null;
                    response = null;
                    try {
                        method = this.getHttpMethod(GET_METHOD, path, ITEM_REST_SERVICE_HEADERS);
                        this.executeHttpMethod(method, HttpStatus.SC_OK);
                        response = getJSONResponse(method);
                    } finally {
                        if (method != null) {
                            method.releaseConnection();
                        }
                    }
                    boolean hasLicense = false;
                    JSONArray licenses = (JSONArray)getModelledResponseValue(response, true);
                    if ( licenses != null ) {
                        for (Iterator<?> iter = licenses.iterator(); iter.hasNext();) {
                            JSONObject license = (JSONObject) iter.next();
                            String licenseId = (String) license.get("id"); //$NON-NLS-1$
                            if ( listOfValidLicenseIDs.contains(licenseId)) {
                                hasLicense = true;
                                break;
                            }
                        }
                    }
                    if ( ! hasLicense ) {
                        throw new InteropClientException(MessageFormat.format(Messages.getString("InteropRestClient.ERROR_MISSING_LICENSE"), userId, listOfValidLicenseIDs)); //$NON-NLS-1$
                    }
                }
            } /* Else no licenses to check */
            return true;
        }
    }

    public IRestExternalRepositoryConnection createExternalRepositoryConnection() {
        return new RestExternalRepositoryConnection();
    }

    /**
     * Same create-or-update choice as saveSyncRule: POST for a new connection, PUT otherwise.
     */
    public void saveExternalRepositoryConnection(IRestExternalRepositoryConnection externalRepositoryConnection) throws InteropClientException {
        RestExternalRepositoryConnection connectionItem = (RestExternalRepositoryConnection)externalRepositoryConnection;
        if (connectionItem.isNewItem()) {
            createItem(connectionItem,null);
        } else {
            saveItem(connectionItem,null);
        }
    }

    /**
     * Looks the connection up by name through the itemName path. A 404 yields null.
     */
    public IRestExternalRepositoryConnection findExternalRepositoryConnection(String name) throws InteropClientException {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("The name argument must not be null or empty"); //$NON-NLS-1$
        }
        JSONObject object = findItemByName("com.ibm.team.interop.ExternalRepositoryConnection", name); //$NON-NLS-1$
        if (object == null) {
            return null;
        }
        return new RestExternalRepositoryConnection(object);
    }

    /**
     * Queries the whole ExternalRepositoryConnection collection and wraps each element. An empty
     * array gives an empty list.
     */
    public List<IRestExternalRepositoryConnection> getAllExternalRepositoryConnections() throws InteropClientException {
        JSONArray array = findItemsByQuery("com.ibm.team.interop.ExternalRepositoryConnection", null); //$NON-NLS-1$
        List<IRestExternalRepositoryConnection> connections = new ArrayList<IRestExternalRepositoryConnection>(array.size());
        for (Iterator<?> iter = array.iterator(); iter.hasNext(); ) {
            JSONObject object = (JSONObject)iter.next();
            connections.add(new RestExternalRepositoryConnection(object));
        }
        return connections;
    }

    /**
     * Unlike the sync rule overload, this one computes the configured flag: the area counts as
     * configured only if at least one sync rule refers to its item id. That check costs one extra
     * query.
     */
    public IInteropProjectAreaDTO getProjectArea(IRestExternalRepositoryConnection connection) throws InteropClientException {
        if (connection == null) {
            throw new IllegalArgumentException("The connection argument must not be null"); //$NON-NLS-1$
        }
        JSONObject handle =  ((RestExternalRepositoryConnection) connection).getProjectAreaHandle();
        if (handle == null) {
            return null;
        }
        InteropItem item = new InteropItem(getItem(new InteropItem(handle)));
        InteropProjectAreaDTO projectArea = projectAreaDTOFromItem(item);
        List<IRestSyncRule> syncRules = findSyncRulesForProjectArea(item.getItemId());
        projectArea.setConfigured(!syncRules.isEmpty());
        return projectArea;
    }

    /**
     * Asks the server to generate a sync configuration by POSTing an InteropSyncConfigRequestDTO
     * to the virtual collection of that type, expecting 201. The request's location is built from
     * the project area name. The manager info is deep-copied, so setting locations on the copy
     * leaves the caller's object unchanged. itemManagerId and connectorUserId are passed through
     * unchecked and may be null.
     */
    public void generateSyncConfiguration(String projectAreaName,
            String externalConnectionName, IManagerInfoDTO externalManagerInfo,
            String itemManagerId, String connectorUserId) throws InteropClientException {

        if (projectAreaName == null || projectAreaName.length() == 0) {
            throw new IllegalArgumentException("The projectAreaName argument must not be null or empty"); //$NON-NLS-1$
        }
        if (externalConnectionName == null || externalConnectionName.length() == 0) {
            throw new IllegalArgumentException("The externalConnectionName argument must not be null or empty"); //$NON-NLS-1$
        }
        if (externalManagerInfo == null) {
            throw new IllegalArgumentException("The externalManagerInfo argument must not be null"); //$NON-NLS-1$
        }
        InteropSyncConfigRequestDTO request = DtoFactory.eINSTANCE.createInteropSyncConfigRequestDTO();
        setVirtualLocation(request, projectAreaName);
        request.setProjectAreaName(projectAreaName);
        request.setExternalConnectionName(externalConnectionName);
        request.setItemManagerId(itemManagerId);
        request.setConnectorUserId(connectorUserId);
        request.setExternalManagerInfo(copyManagerInfo(externalManagerInfo));

        String path = this.getVirtualCollectionLocation(InteropSyncConfigRequestDTO.class.getSimpleName(), null);
        HttpMethod method = null;
        try {
            method = this.getHttpMethod(POST_METHOD, path, ITEM_REST_SERVICE_HEADERS);
            EntityEnclosingMethod writeMethod = (EntityEnclosingMethod) method;
            StringRequestEntity stringEntity = null;
            try {
                // Serialization and encoding failures become InteropClientException before any
                // request is sent.
                stringEntity = new StringRequestEntity(serializeVirtual(request),
                        JSON_MEDIA_TYPE, UTF8_CHARSET_NAME);
            } catch (UnsupportedEncodingException e) {
                String msg = MessageFormat.format(Messages.getString("InteropRestClient.ERROR_UNSUPPORTED_ENCODING"), e.getMessage()); //$NON-NLS-1$
                throw new InteropClientException(msg);
            } catch (Exception e) {
                throw new InteropClientException(e);
            }
            writeMethod.setRequestEntity(stringEntity);
            executeHttpMethod(method,HttpStatus.SC_CREATED);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    /**
     * Builds a project area DTO from the item's id and name and from the JSON entry named after
     * the DTO's configured feature. An absent entry counts as false.
     */
    private InteropProjectAreaDTO projectAreaDTOFromItem(InteropItem item) {
        InteropProjectAreaDTO projectArea = DtoFactory.eINSTANCE.createInteropProjectAreaDTO();
        projectArea.setItemId(item.getItemId());
        projectArea.setName(item.getName());
        Boolean configured = (Boolean) item.get(DtoPackage.eINSTANCE.getInteropProjectAreaDTO_Configured().getName());
        projectArea.setConfigured(configured == null ? false : configured.booleanValue());
        return projectArea;
    }

    /**
     * POSTs the item to its type's collection and expects 201. The absolute Location in the reply
     * is parsed into a URL whose path a caller can GET. An empty Location value throws
     * RuntimeException, and a malformed one throws InteropClientException.
     */
    private URL createItem(InteropItem item, String query) throws InteropClientException {
        String path = getCollectionLocation(urlEncode(item.getItemTypeName()), query);
        HttpMethod method = null;
        String newLocation;
        try {
            method = doItemMethod(POST_METHOD, path, item, HttpStatus.SC_CREATED);
            newLocation = method.getResponseHeader(LOCATION_HEADER).getValue();
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
        if (newLocation == null || newLocation.length() == 0) {
            throw new RuntimeException("No Location header returned for item after creation"); //$NON-NLS-1$
        }
        try {
            return new URL(newLocation);
        } catch (MalformedURLException e) {
            throw new InteropClientException(e.getMessage(), e);
        }
    }

    /**
     * PUTs the item to its own location and expects 204. The item is marked as a working copy
     * before it is serialized. doItemMethod adds If-Match with the item's ETag when it has one, so
     * the server can refuse a write when the stored item has changed since it was read.
     */
    private void saveItem(InteropItem item, String query) throws InteropClientException {
        String path = getItemLocation(item, query);
        item.setWorkingCopy(true);
        HttpMethod method = null;
        try {
            method = doItemMethod(PUT_METHOD, path, item, HttpStatus.SC_NO_CONTENT);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    /**
     * Returns the InteropItem from the path overload typed as JSONObject, which the Rest* wrapper
     * constructors take. Its ETag has already been set from the response.
     */
    private JSONObject getItem(InteropItem item) throws InteropClientException {
        return getItem(getItemLocation(item, null));
    }

    private InteropItem getItem(String path) throws InteropClientException {
        HttpMethod method = null;
        InteropItem item;
        try {
            method = doItemMethod(GET_METHOD, path, null, HttpStatus.SC_OK);
            item = getItemResponse(method);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
        return item;
    }

    /**
     * Passes expected status 0 so executeHttpMethod does not throw, which lets a 404 become null.
     * Any other status is then checked against 200 explicitly.
     */
    private JSONObject findItemByName(String itemType, String name) throws InteropClientException {
        String path = getNamedLocation(itemType, name, null);
        HttpMethod method = null;
        try {
            method = doItemMethod(GET_METHOD, path, null, 0);
            if (method.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                return null;
            }
            generateExceptionIfError(method, HttpStatus.SC_OK);
            return getItemResponse(method);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    /**
     * Uses the same 404 handling as findItemByName, but for virtual types. Every exception in the
     * block, including the status error, is rewrapped in a new InteropClientException.
     */
    private IVirtual findVirtualItemByName(IVirtualType type, String name) throws InteropClientException {
        String path = getVirtualNamedLocation(type.getName(), name, null);
        HttpMethod method = null;
        try {
            method = doItemMethod(GET_METHOD, path, null, 0);
            if (method.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                return null;
            }
            generateExceptionIfError(method, HttpStatus.SC_OK);
            return deserializeVirtual(type, method);
        } catch (Exception e) {
            throw new InteropClientException(e);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    /**
     * Issues a GET expecting 200 at path and parses the body as a JSON array. findItemsByQuery
     * routes every item collection query through here.
     */
    protected JSONArray doItemMethodInternal(String methodName, String path, InteropItem item, int expectedStatus) throws InteropClientException {
        HttpMethod method = null;
        try {
            method = doItemMethod(GET_METHOD, path, null, HttpStatus.SC_OK);
            return JSONArray.parse(getResponseReader(method));
        } catch (IOException e) {
            throw new InteropClientException(e.getMessage(), e);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    /**
     * Encodes the item type into the itemCol path, e.g. com.ibm.team.interop.SyncRule, and appends
     * the optional query string.
     */
    private JSONArray findItemsByQuery(String itemType, String query) throws InteropClientException {
        String path = getCollectionLocation(urlEncode(itemType), query);
        return doItemMethodInternal(GET_METHOD, path, null, HttpStatus.SC_OK);
    }

    private JSONArray findVirtualItemsByQuery(IVirtualType type, String query) throws InteropClientException {
        String path = getVirtualCollectionLocation(type.getName(), query);
        HttpMethod method = null;
        try {
            method = doItemMethod(GET_METHOD, path, null, HttpStatus.SC_OK);
            return JSONArray.parse(getResponseReader(method));
        } catch (IOException e) {
            throw new InteropClientException(e.getMessage(), e);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    private void deleteItem(InteropItem item) throws InteropClientException {
        String path = getItemLocation(item, null);
        HttpMethod method = null;
        try {
            method = doItemMethod(DELETE_METHOD, path, null, HttpStatus.SC_NO_CONTENT);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    /**
     * Looks up a service's configuration and returns the named property's override value, falling
     * back to its default value. An unknown property, or a reply with no properties list, yields
     * null.
     */
    @SuppressWarnings("unused")
    private String getServiceConfigurationPropertyValue(String serviceName, String propertyName) throws InteropClientException {
        String query = new StringBuilder(SERVICE_NAME_PARAM).append(EQUALS).append(urlEncode(serviceName)).toString();
        String path = getServerConfigurationLocation(SERVICE_CONFIGURATION_METHOD, query);
        HttpMethod method = this.getHttpMethod(GET_METHOD, path, ITEM_REST_SERVICE_HEADERS);
        JSONObject response;
        try {
            this.executeHttpMethod(method, HttpStatus.SC_OK);
            response = getJSONResponse(method);
        } finally {
            method.releaseConnection();
        }
        JSONArray properties = null;
        String value = null;
        response = (JSONObject)getModelledResponseValue(response, false);
        if (response != null) {
            properties = (JSONArray) response.get("properties");  //$NON-NLS-1$
        }
        if (properties != null) {
            for (Iterator<?> iter = properties.iterator(); iter.hasNext();) {
                JSONObject property = (JSONObject) iter.next();
                String name = (String) property.get("name"); //$NON-NLS-1$
                if (propertyName.equals(name)) {
                    value = (String) property.get("overrideValue");  //$NON-NLS-1$
                    if ( value == null ) {
                        value = (String) property.get("defaultValue");  //$NON-NLS-1$
                    }
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Copies the response ETag onto the item so that a later saveItem can send it back as
     * If-Match.
     */
    private InteropItem getItemResponse(HttpMethod method) throws InteropClientException {
        JSONObject object = getJSONResponse(method);
        InteropItem item = new InteropItem(object);
        Header eTagHeader = method.getResponseHeader(ETAG_HEADER);
        if (eTagHeader != null) {
            String eTag = eTagHeader.getValue();
            if (eTag != null) {
                item.setETag(eTag);
            }
        }
        return item;
    }

    /**
     * Wraps any parse failure, including runtime errors thrown by the parser, in
     * InteropClientException.
     */
    private JSONObject getJSONResponse (HttpMethod method) throws InteropClientException {
        try {
            return JSONObject.parse(this.getResponseReader(method));
        } catch (Exception e) {
            throw new InteropClientException(e.getMessage(), e);
        }
    }

    /**
     * Unwraps the envelope used by the admin and license services: soapenv:Body, then response,
     * then returnValue, then value, or values when multiple is true. A missing level yields null;
     * for example, a reply without returnValue gives null rather than an exception. The response
     * argument itself must not be null.
     */
    private Object getModelledResponseValue(JSONObject response, boolean multiple) {
        Object value = null;
        response = (JSONObject) response.get("soapenv:Body"); //$NON-NLS-1$
        if (response != null) {
            response = (JSONObject) response.get("response"); //$NON-NLS-1$
        }
        if (response != null) {
            response = (JSONObject) response.get("returnValue");  //$NON-NLS-1$
        }
        if (response != null) {
            value = response.get(multiple ? "values" : "value"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return value;
    }

    /**
     * Builds the method with the JSON headers. PUT and POST require an item, whose JSON text
     * becomes a UTF-8 body and whose ETag, if present, becomes If-Match. GET and DELETE send no
     * body. The method comes back executed but unreleased, so the caller must read the response
     * and then release it.
     */
    protected HttpMethod doItemMethod(String methodName, String path, InteropItem item, int expectedStatus) throws InteropClientException {
        HttpMethod method = getHttpMethod(methodName, path, ITEM_REST_SERVICE_HEADERS);
        if ((method instanceof PutMethod) || (method instanceof PostMethod)) {
            if (item == null) {
                throw new IllegalStateException("item must not be null"); //$NON-NLS-1$
            }
        }
        if ((method instanceof PutMethod) || (method instanceof PostMethod)) {
            if (item.getETag() != null) {
                method.addRequestHeader(IF_MATCH_HEADER, item.getETag());
            }
            EntityEnclosingMethod writeMethod = (EntityEnclosingMethod) method;
            StringRequestEntity stringEntity = null;
            try {
                stringEntity = new StringRequestEntity(item.toString(), JSON_MEDIA_TYPE, UTF8_CHARSET_NAME);
            } catch (UnsupportedEncodingException e) {
                String msg = MessageFormat.format(Messages.getString("InteropRestClient.ERROR_UNSUPPORTED_ENCODING"), e.getMessage()); //$NON-NLS-1$
                throw new InteropClientException(msg);
            }
            writeMethod.setRequestEntity(stringEntity);
        }
        executeHttpMethod(method, expectedStatus);
        return method;
    }

    /**
     * An expected status of 0 disables the check. Otherwise a mismatched status reads the body as
     * a JSON error and builds an exception from it. If that parse fails with IOException, the
     * message gives the method name, the actual status and the expected status.
     */
    private void generateExceptionIfError(HttpMethod method, int expectedStatus) throws InteropClientException {
        int statusCode = method.getStatusCode();
        if (expectedStatus != 0 && statusCode != expectedStatus) {
            InteropClientException ex = null;
            // Try to parse server error response as JSON object
            JSONObject obj = null;
            try {
                obj = JSONObject.parse(getResponseReader(method));
            } catch (IOException e) {
                // ignore
            }
            // Create the appropriate exception
            if (obj != null) {
                ex = createException(obj);
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(MessageFormat.format(Messages.getString("InteropRestClient.ERROR_UNEXPECTED_HTTP_STATUS"), //$NON-NLS-1$
                        method.getName(), Integer.toString(statusCode), Integer.toString(expectedStatus)));
                ex = new InteropClientException(sb.toString());
            }
            throw ex;
        }
    }

    /**
     * Rebuilds the server's error as a client exception. The message comes from errorMessage, the
     * stack from the marshalled frames, and the cause, recursively, from nestedError. Each frame's
     * line number must arrive as a JSON integer that parses to Long. An empty or absent trace
     * leaves the client-side stack in place.
     */
    private InteropClientException createException(JSONObject obj) {
        if (obj == null) {
            throw new IllegalArgumentException("obj must not be null"); //$NON-NLS-1$
        }

        String msg = (String)obj.get(ERROR_MSG_KEY);

        JSONArray trace = (JSONArray) obj.get(ERROR_TRACE_MARSHALL_KEY);
        ArrayList<StackTraceElement> stackTrace = new ArrayList<StackTraceElement>();
        if (trace != null) {
            for (Object traceElem : trace) {
                if (!(traceElem instanceof JSONObject)) {
                    throw new IllegalStateException(new StringBuilder("Unexpected object in response: ")  //$NON-NLS-1$
                    .append(traceElem.getClass().getName())
                    .toString());
                }
                JSONObject traceObj = (JSONObject) traceElem;
                StackTraceElement elem = new StackTraceElement((String)traceObj.get(ERROR_TRACE_CLASSNAME),
                        (String)traceObj.get(ERROR_TRACE_METHODNAME),
                        (String)traceObj.get(ERROR_TRACE_FILENAME),
                        ((Long)traceObj.get(ERROR_TRACE_LINENUM)).intValue());
                stackTrace.add(elem);
            }
        }

        JSONObject nestedObj = (JSONObject) obj.get(NESTED_ERROR_KEY);
        Exception nestedException = null;
        if (nestedObj != null) {
            nestedException = createException(nestedObj);
        }

        InteropClientException ex = null;
        if (nestedException == null) {
            ex = new InteropClientException(msg);
        } else {
            ex = new InteropClientException(msg, nestedException);
        }

        if (!stackTrace.isEmpty()) {
            ex.setStackTrace(stackTrace.toArray(new StackTraceElement[stackTrace.size()]));
        }

        return ex;
    }

    /**
     * Executes the method with automatic redirects turned off, so 302 replies reach the code
     * below. The first executed request also determines the server's authentication method, which
     * is cached in fAuthMethod from then on.
     */
    private int executeHttpMethod(HttpMethod method, int expectedStatus) throws InteropClientException {
        if (method == null) {
            throw new IllegalArgumentException("httpMethod must not be null"); //$NON-NLS-1$
        }
        int statusCode = 0;
        HttpClient httpClient = getHttpClient();
        try {
            method.setFollowRedirects(false);
            statusCode = httpClient.executeMethod(method);
        } catch (IOException e) {
            throw new InteropClientException(e.getMessage(), e);
        }
        if (fAuthMethod == null) {
            try {
                fAuthMethod = TransportAuthUtil.determineAuthMethod(httpClient, fRepoPath);
            } catch (TransportAuthException e) {
                throw new InteropClientException(e.getMessage(), e.getCause());
            }
        }
        // With form authentication, a login request from the server triggers one login with the
        // stored credentials and one re-execution of the same method. The noRetry header marks
        // that retry, so a second login request on it throws instead of recursing indefinitely.
        // Empty credentials throw a message naming the missing part.
        if (fAuthMethod.equals("FORM") && TransportAuthUtil.formAuthRequested(method)) { //$NON-NLS-1$
            Header noRetryHeader = method.getRequestHeader("X-com-ibm-team-repository.common.remoteaccess.noRetry"); //$NON-NLS-1$
            if (noRetryHeader != null && noRetryHeader.getValue().equals(String.valueOf(true))) {
                String message = MessageFormat.format(Messages.getString("InteropRestClient.ERROR_UNEXPECTED_AUTH_ERROR"), new StringBuilder(String.valueOf(httpClient.getHostConfiguration().getHostURL())).append(method.getPath()).toString()); //$NON-NLS-1$
                throw new InteropClientException(message);
            }
            UsernamePasswordCredentials storedCredentials = (UsernamePasswordCredentials) httpClient.getState().getCredentials(getAuthScope());
            if (TransportAuthUtil.credDefined(storedCredentials)) {
                try {
                    TransportAuthUtil.formBasedAuthenticate(fRepoPath, httpClient, storedCredentials, httpClient.getState());
                } catch (TransportAuthException e) {
                    throw new InteropClientException(e.getMessage(), e.getCause());
                }
            } else {
                throwEmptyCredsException(storedCredentials);
            }
            method.releaseConnection();
            method.setRequestHeader(CONNECTION_HEADER, CLOSE_CONNECTION);
            method.setRequestHeader("X-com-ibm-team-repository.common.remoteaccess.noRetry", String.valueOf(true)); //$NON-NLS-1$
            return executeHttpMethod(method, expectedStatus);
        }
        // A 302 is followed by hand. getRedirectURL accepts only the same scheme, host and port;
        // the method's path is then replaced by the redirect's path and query, and the method is
        // re-executed. Each further redirect recurses again.
        if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
            // Drop connection, re-form using the redirect URL, then re-execute
            URL url = getRedirectURL(method);
            method.releaseConnection();
            method.setRequestHeader(CONNECTION_HEADER, CLOSE_CONNECTION);
            method.setPath(getPath(url));
            return executeHttpMethod(method, expectedStatus);
        }
        // Only a response that is neither a login request nor a redirect updates fServerInfo and
        // is checked against the expected status.
        fServerInfo = method.getResponseHeader(SERVER_HEADER);
        generateExceptionIfError(method, expectedStatus);
        return statusCode;
    }

    /**
     * Validates the Location of a 302. A move from http to https is refused with its own message;
     * otherwise scheme, host and port must all match the client's host configuration. A missing
     * port counts as the scheme default, so a redirect to the same host without :443 matches an
     * https client on port 443.
     */
    private URL getRedirectURL(HttpMethod method) throws InteropClientException {
        String location = method.getResponseHeader(LOCATION_HEADER).getValue();
        if (location == null) {
            String msg = Messages.getString("InteropRestClient.ERROR_EMPTY_REDIRECT_LOCATION"); //$NON-NLS-1$
            throw new InteropClientException(msg);
        }
        URL url = null;
        try {
            url = new URL(location);
        } catch (MalformedURLException e) {
            throw new InteropClientException(e.getMessage(), e);
        }
        HostConfiguration hostConfiguration = getHttpClient().getHostConfiguration();
        if (hostConfiguration.getProtocol().getScheme().equals(HTTP) && url.getProtocol().equals(HTTPS)) {
            throw new InteropClientException(MessageFormat.format(Messages.getString("InteropRestClient.ERROR_INSECURE_HTTP_CONNECTION"), HTTP, HTTPS)); //$NON-NLS-1$
        }
        // A redirect URL without an explicit port uses the protocol's default port
        int redirectPort = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
        if (!hostConfiguration.getProtocol().getScheme().equals(url.getProtocol()) || !hostConfiguration.getHost().equals(url.getHost())
                || hostConfiguration.getPort() != redirectPort) {
            throw new InteropClientException(MessageFormat.format(Messages.getString("InteropRestClient.ERROR_UNSUPPORTED_REDIRECT"), location)); //$NON-NLS-1$
        }
        return url;
    }

    /**
     * Decodes the body with the charset the response declares. The cast holds for methods from
     * getHttpMethod, whose four HttpClient method classes all extend HttpMethodBase.
     */
    private Reader getResponseReader(HttpMethod method) throws IOException {
        String charset = ((HttpMethodBase)method).getResponseCharSet();
        return new InputStreamReader(method.getResponseBodyAsStream(), charset);
    }

    /**
     * Treats empty strings as absent and picks one of three messages: both parts absent, user name
     * absent, or otherwise password absent. For example, user "" with password "x" reports a
     * missing user name. It throws in every case.
     */
    private static void throwEmptyCredsException(UsernamePasswordCredentials storedCredentials) throws InteropClientException {
        String username = null;
        String password = null;
        if (storedCredentials != null) {
            username = storedCredentials.getUserName();
            password = storedCredentials.getPassword();
            if (username.length() == 0) {
                username = null;
            }
            if (password.length() == 0) {
                password = null;
            }
        }
        String msg = null;
        if (username == null && password == null) {
            msg = Messages.getString("InteropRestClient.ERROR_MISSING_USERNAME_PASSWORD"); //$NON-NLS-1$
        } else if (username == null) {
            msg = Messages.getString("InteropRestClient.ERROR_MISSING_USERNAME"); //$NON-NLS-1$
        } else {
            msg = Messages.getString("InteropRestClient.ERROR_MISSING_PASSWORD"); //$NON-NLS-1$
        }
        throw new InteropClientException(msg);
    }

    /**
     * Sends the stream as the body of a POST with the given headers and checks the expected
     * status. The returned method is unreleased, so the caller reads the response and then
     * releases it.
     */
    private HttpMethod doOutputMethod(String methodName, String path, Map<String, String> requestHeaders, InputStream inputStream, int expectedStatus)
    throws InteropClientException {
        if (path == null) {
            throw new IllegalArgumentException("path must not be null"); //$NON-NLS-1$
        }
        if (inputStream == null) {
            throw new IllegalArgumentException("inputStream must not be null"); //$NON-NLS-1$
        }
        EntityEnclosingMethod method = (EntityEnclosingMethod) getHttpMethod(POST_METHOD, path, requestHeaders);
        InputStreamRequestEntity request = new InputStreamRequestEntity(inputStream);
        method.setRequestEntity(request);
        executeHttpMethod(method, expectedStatus);
        return method;
    }

    /**
     * Encodes the form body as UTF-8 first, so Content-Length counts bytes rather than characters.
     * The headers ask for a JSON reply in UTF-8.
     */
    private HttpMethod doFormSubmitMethod(String path, String params, int expectedStatus) throws InteropClientException {
        byte[] queryBytes;
        try {
            queryBytes = params.toString().getBytes(UTF8_CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            throw new InteropClientException("Unexpected encoding error", e); //$NON-NLS-1$
        }
        ByteArrayInputStream inputStream = new ByteArrayInputStream(queryBytes);
        Map<String, String> requestHeaders = new HashMap<String, String>();
        requestHeaders.put(CONTENT_TYPE_HEADER, String.format("%s;charset=%s", FORM_URLENCODED_MEDIA_TYPE, UTF8_CHARSET_NAME)); //$NON-NLS-1$
        requestHeaders.put(CONTENT_LENGTH_HEADER, Long.toString(queryBytes.length));
        requestHeaders.put(ACCEPT_HEADER, JSON_MEDIA_TYPE);
        requestHeaders.put(ACCEPT_CHARSET_HEADER, UTF8_CHARSET_NAME);
        return doOutputMethod(POST_METHOD, path, requestHeaders, inputStream, expectedStatus);
    }

    /**
     * Deep-copies the manager info with EcoreUtil.copy, then sets a virtual location on the copy
     * and on each of its type and property infos: the manager by its id, and types and properties
     * by name. The caller's object keeps its original locations.
     */
    private IManagerInfoDTO copyManagerInfo(IManagerInfoDTO managerInfo) {
        IManagerInfoDTO managerInfoCopy = (IManagerInfoDTO) EcoreUtil.copy((EObject)managerInfo);
        setVirtualLocation(managerInfoCopy, managerInfo.getId());
        for (ITypeInfoDTO typeInfo : managerInfoCopy.getTypeInfo()) {
            setVirtualLocation(typeInfo, typeInfo.getName());
            List<IPropertyInfoDTO> propertyInfoList = typeInfo.getProperties();
            for (IPropertyInfoDTO propertyInfo : propertyInfoList) {
                setVirtualLocation(propertyInfo, propertyInfo.getName());
            }
        }
        return managerInfoCopy;
    }

    /**
     * Stores, as a relative URI string, a one-segment path location of the object's virtual type.
     * The cast requires the object to be a VirtualImpl.
     */
    private void setVirtualLocation(IVirtual virtual, String name) {
        Location loc = Location.pathLocation(virtual.getVirtualType(), null, new String[]{name});
        ((VirtualImpl)virtual).setLocation(loc.toRelativeUri().toString());
    }

    /**
     * Serializes to JSON with fServerRootUrl as the base and sVirtualUriSerializer to supply each
     * nested virtual object's resource URI.
     */
    private String serializeVirtual(IVirtual virtual) throws TeamRepositoryException, IOException {
        ISerializer2 serializer = ISerializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, fServerRootUrl, false, sVirtualUriSerializer);
        StringWriter writer = new StringWriter();
        serializer.serialize(virtual, writer);
        return writer.toString();
    }

    /**
     * Parses the response body as JSON into a virtual object of the given type, using the
     * response's declared charset.
     */
    private IVirtual deserializeVirtual(IVirtualType type, HttpMethod method) throws SerializeException, IOException {
        IDeserializer2 deserializer = IDeserializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, null);
        return deserializer.deserializeVirtual(type, getResponseReader(method));
    }

    /**
     * Uses the uri carried by the item when there is one, appended after a slash without encoding.
     * Otherwise it builds itemOid/<encoded type>/<id>.
     */
    private String getItemLocation(InteropItem item, String query) {
        String path = item.getUri();
        if (path != null) {
            return getLocation(ITEM_REST_SERVICE_PREFIX, new StringBuilder(SLASH).append(path).toString(), query);
        }
        return getLocation(ITEM_REST_SERVICE_PREFIX, new StringBuilder(ITEM_OID_PREFIX).append(SLASH)
                .append(urlEncode(item.getItemTypeName())).append(SLASH)
                .append(item.getItemId()).toString(), query);
    }

    private String getNamedLocation(String itemTypeName, String name, String query) {
        return getLocation(ITEM_REST_SERVICE_PREFIX, new StringBuilder(ITEM_NAME_PREFIX).append(SLASH)
                .append(urlEncode(itemTypeName)).append(SLASH)
                .append(urlEncode(name)).toString(), query);
    }

    private String getVirtualNamedLocation(String typeName, String name, String query) {
        return getLocation(VIRTUAL_REST_SERVICE_PREFIX, new StringBuilder(VIRTUAL_PATH_PREFIX).append(SLASH)
            .append(urlEncode(typeName)).append(SLASH)
            .append(urlEncode(name)).toString(), query);
    }

    /**
     * Public, and unlike the other path builders it does not encode itemTypeName. createItem and
     * findItemsByQuery pass the type already encoded.
     */
    public String getCollectionLocation(String itemTypeName, String query) {
        return getLocation(ITEM_REST_SERVICE_PREFIX, new StringBuilder(ITEM_COLLECTION_PREFIX).append(SLASH).append(itemTypeName).toString(), query);
    }

    private String getVirtualCollectionLocation(String typeName, String query) {
        return getLocation(VIRTUAL_REST_SERVICE_PREFIX, new StringBuilder(VIRTUAL_COLLECTION_PREFIX).append(SLASH).append(urlEncode(typeName)).toString(), query);
    }

    private String getContentCollectionLocation(String query) {
        return getLocation(CONTENT_REST_SERVICE_PREFIX, null, query);
    }

    private String getLicenseAdminLocation(String method, String query) {
        return getLocation(LICENSE_ADMIN_REST_SERVICE_PREFIX, method, query);
    }

    private String getServerConfigurationLocation(String method, String query) {
        return getLocation(SERVER_CONFIGURATION_REST_SERVICE_PREFIX, method, query);
    }

    private String getAdminLocation(String method, String query) {
        return getLocation(ADMIN_REST_SERVICE_PREFIX, method, query);
    }

    /**
     * Joins repo path, service prefix, optional relative path and optional query. For example,
     * fRepoPath /ccm, the item service, the itemCol path for a type T and the query a=b give
     * /ccm/service/...IItemRestService/com.ibm.team.repository/itemCol/T?a=b. An empty query adds
     * no question mark.
     */
    private String getLocation(String service, String serviceRelPath, String query) {
        StringBuilder s = new StringBuilder(fRepoPath);
        s.append(service);
        if (serviceRelPath != null) {
            s.append(serviceRelPath);
        }
        if (query != null && query.length() != 0) {
            s.append('?');
            s.append(query);
        }
        return s.toString();
    }

    /**
     * Encodes with URLEncoder and then turns the plus signs it produces for spaces into %20.
     * Literal plus signs were already encoded as %2B, so "a b+c" becomes "a%20b%2Bc".
     */
    private String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, UTF8_CHARSET_NAME).replaceAll("\\+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is known to be supported
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the shared client on first use; the method is synchronized so concurrent first calls
     * create only one client. The connection manager allows up to 1000 connections in total and
     * per host, disables Nagle's algorithm and checks connections for staleness before reuse. The
     * port comes from the URL or the scheme default, e.g. 443 for https with no port. Credentials
     * are read from the authenticator once, at creation.
     */
    private synchronized HttpClient getHttpClient() throws InteropClientException {
        if (fHttpClient != null) {
            return fHttpClient;
        }
        URL url = null;
        try {
            url = new URL(fServerRootUrl);
        } catch (MalformedURLException e) {
            throw new InteropClientException(e.getMessage(), e);
        }
        String repoProtocol = url.getProtocol();
        String repoHost = url.getHost();
        int defaultPort = url.getDefaultPort();
        int repoPort = url.getPort();
        if (repoPort == -1) {
            repoPort = defaultPort;
        }
        HttpConnectionManagerParams connectionManagerParams = new HttpConnectionManagerParams();
        connectionManagerParams.setDefaultMaxConnectionsPerHost(1000);
        connectionManagerParams.setMaxTotalConnections(1000);
        connectionManagerParams.setTcpNoDelay(true);
        connectionManagerParams.setLinger(-1);
        connectionManagerParams.setStaleCheckingEnabled(true);
        MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        connectionManager.setParams(connectionManagerParams);
        HostConfiguration hostConfiguration = new HostConfiguration();
        // For an https root, the system property chooses LenientSecureProtocolSocketFactory when
        // true, and the standard SSLProtocolSocketFactory otherwise.
        if (HTTPS.equalsIgnoreCase(repoProtocol)) {
            String autoAccept = System.getProperty(AUTO_ACCEPT_SSL_CONNECTIONS_PROPERTY, Boolean.FALSE.toString());
            ProtocolSocketFactory socketFactory = null;
            if (Boolean.parseBoolean(autoAccept)) {
                socketFactory = LenientSecureProtocolSocketFactory.getFactory();
            } else {
                socketFactory = new SSLProtocolSocketFactory();
            }
            Protocol httpsProtocol = new Protocol(HTTPS, socketFactory, defaultPort);
            hostConfiguration.setHost(repoHost, repoPort, httpsProtocol);
        } else {
            Protocol protocol = new Protocol(HTTP, new DefaultProtocolSocketFactory(), defaultPort);
            hostConfiguration.setHost(repoHost, repoPort, protocol);
        }
        fHttpClient = new HttpClient(connectionManager);
        fHttpClient.setHostConfiguration(hostConfiguration);
        String userid = null;
        String password = null;
        if (fAuthenticator != null) {
            userid = fAuthenticator.getPasswordAuthentication().getUserName();
            password = String.valueOf(fAuthenticator.getPasswordAuthentication().getPassword());
        }
        TransportAuthUtil.setCredentials(fHttpClient, getAuthScope(), userid, password);
        return fHttpClient;
    }

    /**
     * Scopes the credentials to the root's host and port for any realm. A missing port falls back
     * to the scheme default, so the -1 check below fails only for schemes that have no default.
     */
    private AuthScope getAuthScope() {
        URL url = null;
        try {
            url = new URL(fServerRootUrl);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(MessageFormat.format("URL \"{0}\" is malformed: {1}", fServerRootUrl, e.getMessage())); //$NON-NLS-1$
        }
        String repoProtocol = url.getProtocol();
        String repoHost = url.getHost();
        int repoPort = url.getPort();

        if (-1 == repoPort) {
            repoPort = url.getDefaultPort();
        }
        if (repoProtocol == null) {
            throw new IllegalArgumentException(MessageFormat.format("URL \"{0}\" must have a protocol defined", url)); //$NON-NLS-1$
        }
        if (repoHost == null) {
            throw new IllegalArgumentException(MessageFormat.format("URL \"{0}\" must have a host defined", url)); //$NON-NLS-1$
        }
        if (-1 == repoPort) {
            throw new IllegalArgumentException(MessageFormat.format("URL \"{0}\" must have a port defined", url)); //$NON-NLS-1$
        }
        return new AuthScope(repoHost, repoPort, AuthScope.ANY_REALM);
    }

    /**
     * Maps the method name to an HttpClient method class, sets the path, and adds the given
     * headers plus the user id header. An unrecognized name throws IllegalStateException.
     */
    private HttpMethod getHttpMethod(String methodName, String path, Map<String, String> requestHeaders) {
        HttpMethod method = null;
        if (methodName.equals(GET_METHOD)) {
            method = new GetMethod();
        } else if (methodName.equals(DELETE_METHOD)) {
            method = new DeleteMethod();
        } else if (methodName.equals(PUT_METHOD)) {
            method = new PutMethod();
        } else if (methodName.equals(POST_METHOD)) {
            method = new PostMethod();
        } else {
            throw new IllegalStateException("Unrecognized method name"); //$NON-NLS-1$
        }
        method.setPath(path);
        for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
            method.addRequestHeader(header.getKey(), header.getValue());
        }
        if (fAuthenticator != null) {
            method.addRequestHeader(X_USERID_HEADER, fAuthenticator.getPasswordAuthentication().getUserName());
        }
        return method;
    }

    /**
     * Keeps only the path, query and fragment of the URL and drops scheme, host and port; for
     * example, a root URL whose path is /ccm gives /ccm.
     */
    private String getPath(URL loc) throws InteropClientException {
        assert(loc != null);
        try {
            URI uri = loc.toURI();
            return new URI(null, null, uri.getPath(), uri.getQuery(), uri.getFragment()).toString();
        } catch (URISyntaxException e1) {
            throw new InteropClientException(e1.getMessage(), e1);
        }
    }

    /**
     * True when the most recent Server header contains Jetty. With no request made yet, it is
     * false.
     */
    private boolean isDevTestEnvironmentServer() {
        if (fServerInfo != null && fServerInfo.getValue().contains("Jetty")) { //$NON-NLS-1$
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gives each virtual object a relative resource URI with a single name segment. Project areas,
     * type infos and property infos use their name, and sync config requests use their project
     * area name. Other types get no URI. Types are compared by identity against each VIRTUAL_TYPE
     * constant.
     */
    private static final IURISerializer sVirtualUriSerializer = new IURISerializer() {

        public URI getUri(Object object) throws SerializeException {
            IVirtual virtual = (IVirtual) object;
            IVirtualType type = virtual.getVirtualType();
            String name = null;
            if (type == IInteropProjectAreaDTO.VIRTUAL_TYPE) {
                name = ((IInteropProjectAreaDTO)virtual).getName();
            } else if (type == IPropertyInfoDTO.VIRTUAL_TYPE) {
                name = ((IPropertyInfoDTO)virtual).getName();
            } else if (type == ITypeInfoDTO.VIRTUAL_TYPE) {
                name = ((ITypeInfoDTO)virtual).getName();
            } else if (type == InteropSyncConfigRequestDTO.VIRTUAL_TYPE) {
                name = ((InteropSyncConfigRequestDTO)virtual).getProjectAreaName();
            } else {
                return null;  // default is no resource id
            }
            Location loc = Location.pathLocation(type, null, new String[]{name});
            return loc.toRelativeUri();
        }

        // No item handles or types are resolved from URIs; serializing the virtual requests here
        // uses only getUri.
        public IItemHandle getItemHandle(URI loc) throws SerializeException {
            return null;  // default is null item handle
        }

        public IType getType(URI loc) throws SerializeException {
            return null;  // default is null type
        }

    };

}
