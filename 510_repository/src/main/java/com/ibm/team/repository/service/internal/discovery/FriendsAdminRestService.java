/*
 * Administers this server's friend applications over REST: adding, testing, updating, listing and
 * deleting friends, and reading OAuth details from a remote server's discovery documents. The add,
 * test and update entry points check their parameters and build an IFriend through
 * createNewFriend. When asked to, createNewFriend fetches the remote rootservices or SCR document
 * as an RDF model via getDiscoveryDocumentModel and executeHttpRequest to collect OAuth domains,
 * then hands the friend to the internal friends service. All outbound HTTP shares the httpClient
 * field, which exists only between activate and deactivate. Local applications are found by
 * walking a configuration folder named by a system property, and a background thread can then
 * request each one's SCR document.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.discovery.IServiceResource;
import com.ibm.team.jfs.app.discovery.IServiceResourceProperty;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.IFriendFactory;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendEx;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendFactoryEx;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.serialize.IDeserializer2;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.internal.friends.model.util.FriendsUtil;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.discovery.nls.Messages;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.FriendDTO;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;
import com.ibm.team.repository.service.internal.util.ThreadHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.oauth.OAuthMessage;
import net.oauth.server.OAuthServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Service component whose only mutable state is the shared HTTP client; every other member is a
 * constant or works on its arguments.
 */
public class FriendsAdminRestService extends AbstractService implements IFriendsAdminRestService {
    
    private static final Log LOG = LogFactory.getLog(FriendsAdminRestService.class);
    
    /**
     * Field names passed to checkNullOrEmpty so that the validation message names the parameter
     * that was missing or blank.
     */
    protected static final String OAUTH_CONSUMER_SECRET = "oauthConsumerSecret";
    private static final String OAUTH_CONSUMER_KEY = "oauthConsumerKey";
    protected static final String TITLE = "title";
    /**
     * Final path segment used whenever a rootservices URL has to be derived from an SCR location
     * or a context root.
     */
    protected static final String ROOTSERVICES_SEGMENT = "rootservices";
    /**
     * Final path segment appended to a local application's context path to form its SCR URL during
     * detection.
     */
    private static final String SCR_SEGMENT = "scr";
    /**
     * Namespace under which the three rootservices properties below are created.
     */
    private static final String NS_URI_JFS_OLD = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/";

    private static final String SERVICE_NAME_REGISTRATION = "registration";
    /**
     * A non-200 response carrying this header makes getDiscoveryDocumentModel return null, which
     * createNewFriend reads as meaning the URL belongs to a discovery service.
     */
    private static final String DISCOVERY_SERVICE_HEADER = "X-Jazz-Discovery-Service";
    /**
     * Used as the replacement when the ".war" suffix is stripped from a folder path in
     * getContextPathFromFolder.
     */
    protected static final String EMPTY = "";
    private static final String SLASH = "/";
    
    /**
     * Properties read from rootservices documents; the first one supplies OAuth domains, the other
     * two are returned by the admin OAuth lookups.
     */
    private static final Property RS_OAUTH_DOMAIN_PROPERTY = 
        ResourceFactory.createProperty(NS_URI_JFS_OLD, "oauthDomain");
    private static final Property RS_OAUTH_REQUEST_CONSUMER_KEY_PROPERTY = 
            ResourceFactory.createProperty(NS_URI_JFS_OLD, "oauthRequestConsumerKeyUrl");
    private static final Property RS_OAUTH_APPROVAL_MODULE_PROPERTY = 
            ResourceFactory.createProperty(NS_URI_JFS_OLD, "oauthApprovalModuleUrl");

    /**
     * Properties read from OAuth service entries in SCR documents, matching the rootservices
     * properties above one for one.
     */
    private static final Property SCR_OAUTH_DOMAIN_PROPERTY = 
            ResourceFactory.createProperty("http://galbenia.net/xmlns/foundation/1.0/oauthDomain");
    private static final Property SCR_OAUTH_REQUEST_CONSUMER_KEY_PROPERTY = 
            ResourceFactory.createProperty("http://galbenia.net/xmlns/foundation/1.0/oauthRequestConsumerKeyUrl");
    private static final Property SCR_OAUTH_APPROVAL_MODULE_PROPERTY = 
            ResourceFactory.createProperty("http://galbenia.net/xmlns/foundation/1.0/oauthApprovalModuleUrl");
    /**
     * Properties of Application service entries in SCR documents, tried in this order by
     * getRootServicesFromSCR before it falls back to editing the SCR URL.
     */
    private static final Property SCR_CONTEXT_ROOT_PROPERTY = 
            ResourceFactory.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot");
    private static final Property SCR_ROOT_SERVICES_PROPERTY = 
            ResourceFactory.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/rootServices");

    /**
     * Read in getAppRegistrationHandler both as the rootservices property and as the SCR
     * Application property.
     */
    private static final Property REGISTRATION_PROPERTY = 
            ResourceFactory.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", SERVICE_NAME_REGISTRATION);
    

    /**
     * Publisher property whose value getAboutServiceContent takes as the URL of the about service
     * to fetch.
     */
    private static final Property PUBLISHER_PROPERTY = 
            ResourceFactory.createProperty("http://open-services.net/ns/core#", "publisher");
    
    /**
     * Milliseconds, as HttpConnectionParams expects: 60 * 1000 = 60000 ms, so connecting may take
     * up to one minute.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 60 * 1000;
    
    // Default (max) socket timeout of five minutes
    private static final int DEFAULT_SOCKET_TIMEOUT = 5 * DEFAULT_CONNECTION_TIMEOUT;
    
    /**
     * Null before activate and after deactivate; shared by all request methods and by the warm-up
     * thread, which reads it on each request.
     */
    protected HttpClient httpClient;
    
    /**
     * The client is built first and then configured through its own parameter object, so the
     * timeouts and the redirect setting apply to every later request made with it.
     */
    @Override
    protected void activate() {
        // Parent activation runs before the client exists, so nothing in it can depend on
        // httpClient.
        super.activate();
        
        httpClient = createHttpClient();
        
        HttpParams httpParams = httpClient.getParams();
        
        HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
        
        // Turn off auto-redirect
        httpParams.setBooleanParameter("http.protocol.handle-redirects", false);
    }
    
    /**
     * Registers plain http on port 80 and https on port 443 with the library's default SSL socket
     * factory; the thread-safe connection manager lets request threads and the warm-up thread
     * share one client.
     */
    private static HttpClient createHttpClient() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); //$NON-NLS-1$
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443)); //$NON-NLS-1$
        HttpParams params = new BasicHttpParams();
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
    }
    
    /**
     * Shutting down the connection manager releases its pooled connections; nulling the field and
     * the null check make a second deactivate do nothing.
     */
    @Override
    protected void deactivate() {
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
        
        super.deactivate();
    }
    
    protected IInternalFriendsService getFriendsService() {
        return (IInternalFriendsService) getService(IInternalFriendsService.class);
    }

    /**
     * The id is cleared so that any caller-supplied id is ignored and the friend is created as
     * new. Consumer key, secret and title must be non-blank, and domains are fetched, so a
     * non-internal friend whose location yields no OAuth domains is rejected before it is stored.
     */
    @Override
    public void postNewFriend(IFriendsAdminRestService.ParmsNewFriend params) throws TeamRepositoryException {
        params.id = null;
        
        validateParams(params);

        IFriend friend = createNewFriend(params, true);
        try {
            // Checked I/O and URI errors from the friends service are wrapped so callers only have
            // to handle TeamRepositoryException.
            getFriendsService().addNewFriend(friend);
        }
        catch(java.io.IOException ex) {
            throw new TeamRepositoryException(ex);
        }
        catch(java.net.URISyntaxException ex) {
            throw new TeamRepositoryException(ex);
        }
    }

    /**
     * Only the title is checked and no remote document is fetched, because fetchDomains is false;
     * a given location then just gets an empty domain list.
     */
    @Override
    public StatusDTO postTestNewFriend(IFriendsAdminRestService.ParmsNewFriend params) throws TeamRepositoryException {
        checkNullOrEmpty(TITLE, params.title);

        IFriend friend = createNewFriend(params, false);
        StatusDTO status = DtoFactory.eINSTANCE.createStatusDTO();
        // Any Throwable from the trial add becomes an ERROR status carrying the message and cause
        // instead of propagating; errors from createNewFriend above still throw.
        try {
            getFriendsService().testAddFriend(friend);
            status.setCode(StatusCode.OK_LITERAL);
        }
        catch(Throwable t) {
            status.setCode(StatusCode.ERROR_LITERAL);
            status.setMessage(t.getMessage());
            status.setErrorStatus(t);
        }
        return status;
    }

    /**
     * Looks the existing friend up by id, or by title when no id is given, then fills each field
     * the request left null from that friend before rebuilding it with createNewFriend and
     * replacing it.
     */
    @Override
    public void postUpdateFriend(IFriendsAdminRestService.ParmsNewFriend params) 
            throws IOException, TeamRepositoryException {
        
        FriendsConfig config = getFriendsService().getFriendsConfig();

        IFriend oldFriend = null;
        if (params.id != null) {
            oldFriend = config.getFriendById(params.id);
        }
        else if (params.title != null) {
            oldFriend = config.getFriendMatchForTitle(params.title);
        }
        
        if (oldFriend == null) {
            throw new IllegalArgumentException(
                MessageFormat.format(
                    "No friend with the \"{0}\" ID could be found.", //$NON-NLS-1$
                    params.id));
        }
        
        // For an internal friend (an application), a non-blank location must not be a rootservices
        // document; it is taken as an SCR URL instead.
        String rootServices = (params.rootServices == null) ? null : params.rootServices.trim();
        Model servicesModel = null;
        URI scrURI = null;
        // Confirm that user isn't trying to configure a JFS Application to use a rootservices document.
        if (oldFriend.isInternal()) {
            if (rootServices != null && rootServices.length() != 0) {
                // A discovery-service response gives a null model, so isRootServices is false and
                // the URL is handled as an SCR location.
                servicesModel = getDiscoveryDocumentModel(rootServices);
                boolean isRootServices = servicesModel == null ? false : DiscoveryUtils.isRootServicesModel(servicesModel);
                
                // Filter out root services URL - not allowed in JFS Applications.
                if (isRootServices) {
                    if (servicesModel != null) {
                        servicesModel.close();
                    }
                    throw new TeamRepositoryException(Messages.getClientString("FriendsAdminRestService.RootServicesNotAllowedForApplication")); //$NON-NLS-1$
                }
                
                // Else, given rootservices URL is actually an SCR
                // So convert to URI, set parms.rootservices to null. 
                scrURI = URI.create(rootServices);
                params.rootServices = null;
            }
        }
    
        // Partial updates keep old values: a request carrying only id and a new title keeps the
        // old consumer key, secret and location.
        if (params.id == null)
            params.id = oldFriend.getId();
        if (params.title == null)
            params.title = oldFriend.getTitle();
        if (params.oauthConsumerKey == null)
            params.oauthConsumerKey = oldFriend.getOauthConsumerKey();
        if (params.oauthConsumerSecret == null)
            params.oauthConsumerSecret = oldFriend.getOauthConsumerSecret();
        // The old location is restored only when no SCR URI was just derived; otherwise it would
        // override that SCR URI in createNewFriend.
        if (params.rootServices == null && scrURI == null && oldFriend.getRootServicesLocation() != null)
            params.rootServices = oldFriend.getRootServicesLocation().toString();
        
        // The internal flag always comes from the stored friend, so an update cannot turn a friend
        // into an application or back.
        params.internal = oldFriend.isInternal();

        String hostConsumerKey = null;
        
        // Carry over the host consumer key and SCR location of the existing friend.
        if (oldFriend instanceof IFriendEx){
        	hostConsumerKey = ((IFriendEx)oldFriend).getHostConsumerKey();
            // Use existing scrLocation if none has yet been calculated.
            if (scrURI == null) {
            	scrURI = ((IFriendEx)oldFriend).getScrLocation();
            } 
        }
        
        // Domains are fetched again and the stored trusted flag is kept, as a plain update cannot
        // change trust.
        IFriend newFriend = createNewFriend(params, true, hostConsumerKey, scrURI,
        		oldFriend.isTrustedConsumer(), servicesModel);
        
        getFriendsService().updateFriend(newFriend);
    }

    /**
     * Each check throws IllegalArgumentException naming the first blank field, in the order key,
     * secret, title.
     */
    private void validateParams(IFriendsAdminRestService.ParmsNewFriend params) {
        checkNullOrEmpty(OAUTH_CONSUMER_KEY, params.oauthConsumerKey);
        checkNullOrEmpty(OAUTH_CONSUMER_SECRET, params.oauthConsumerSecret);
        checkNullOrEmpty(TITLE, params.title);
    }

    /**
     * Shorthand for building a friend with no host key, no SCR URI, trust off and no preloaded
     * model.
     */
    private IFriend createNewFriend(
            IFriendsAdminRestService.ParmsNewFriend params,
            boolean fetchDomains) throws TeamRepositoryException {
        return createNewFriend(params, fetchDomains, null, null, false, null);
    }
    
    /**
     * Resolves the friend's location, optionally collects its OAuth domains, then builds the
     * friend. A non-blank rootServices string wins and must parse as a URI; otherwise scrURI is
     * used. With no location at all, domains stay null and nothing is fetched. Title, key and
     * secret are trimmed, so they must be non-null by the time this runs.
     */
    protected IFriend createNewFriend( 
    		IFriendsAdminRestService.ParmsNewFriend params,
            boolean fetchDomains,
            String hostConsumerKey,
            URI scrURI,
            boolean trusted,
            Model servicesModel) throws TeamRepositoryException {
    	
        String trimmedRootServices = (params.rootServices == null) ? null : params.rootServices.trim();
        URI rootServicesURI = null;
        List<String> domains = null;
        
        if (trimmedRootServices != null && trimmedRootServices.length() != 0) {
            try {
                // The strict URI constructor is used so malformed input becomes a
                // TeamRepositoryException rather than an unchecked error.
                rootServicesURI = new URI(trimmedRootServices);
            } 
            catch(URISyntaxException ex) {
                throw new TeamRepositoryException(ex);
            }
        } 
        else {
            // Rely on given scr URI 
            rootServicesURI = scrURI;
        }

        if (rootServicesURI != null) {
            // The fetched model decides the document kind: null means a discovery service, a
            // rootservices model supplies its domain property, and anything else is treated as an
            // SCR.
            if (fetchDomains) {
                boolean isDiscoveryService = false;
                Exception exception = null;
                try {
                    if (servicesModel == null) {
                        servicesModel = getDiscoveryDocumentModel(trimmedRootServices);
                    }
                    
                    if (servicesModel == null) {
                        // Assume the URL belongs to a discovery service
                        domains = getOAuthDomainsFromDiscovery(trimmedRootServices);
                        isDiscoveryService = true;
                    }
                    else if (DiscoveryUtils.isRootServicesModel(servicesModel)) {
                        // Else, user specified an rootservices URL
                        domains = DiscoveryUtils.getRootServicePropertyFromModel(
                            servicesModel, RS_OAUTH_DOMAIN_PROPERTY);
                    }
                    else {
                        // Else, assume an SCR URL specified
                        if (scrURI == null) {
                            // For an SCR the stored location becomes the derived rootservices URL,
                            // while scrURI keeps the SCR address.
                            scrURI = URI.create(trimmedRootServices);
                        }
                        String rootServices = getRootServicesFromSCR(servicesModel, scrURI);
                        rootServicesURI = URI.create(rootServices);
                        domains = DiscoveryUtils.getSCRPropertyFromModel(
                            servicesModel, "http://galbenia.net/xmlns/foundation/1.0/OAuth", SCR_OAUTH_DOMAIN_PROPERTY); 
                        // An SCR without a domain property falls back to the rootservices document
                        // it points to; a failure there is only recorded.
                        if (domains == null || domains.size() == 0) {
                            //  if there's no SCR domain, go look it up in the rootservices document 
                            try {
                                Model rootServicesModel = getDiscoveryDocumentModel(rootServices);
                                if (rootServicesModel != null) {
                                    domains = DiscoveryUtils.getRootServicePropertyFromModel(
                                        rootServicesModel, RS_OAUTH_DOMAIN_PROPERTY);
                                    rootServicesModel.close();
                                }
                            } 
                            catch(TeamRepositoryException ex) {
                                    exception = ex;	
                            }                                                  
                        }
                    }
                }
                catch(Exception ex) {
                    exception = ex;
                }
                finally {
                    if (servicesModel != null) {
                        servicesModel.close();
                    }
                }

                // We do not care about getting the domains if this is an internal application.
                if (!params.internal && (domains == null || domains.size() == 0)) {
                    throw new TeamRepositoryException(
                        NLS.bind(Messages.getClientString("FriendsAdminRestService.FailedToGetOAuthDomains"), trimmedRootServices),
                        exception);
                }
                
                // Checked after the domain test, so an internal friend pointing at a discovery
                // service is rejected even when domains were found.
                if (params.internal && isDiscoveryService) {
                    // Confirm that user isn't trying to configure a JFS Application to talk to a discovery service.
                    // Discovery Services are not allowed in JFS Applications.
                    throw new TeamRepositoryException(Messages.getClientString("FriendsAdminRestService.DiscoveryServiceNotAllowedForApplication")); //$NON-NLS-1$
                }
            } 
            else {
                // If we weren't asked to return a list of domains, initialize with an
                // empty (but non-null) list.
                domains = new ArrayList<String>();
            }
        }
        
        IFriend friend = null;
        
        // The plain factory is used only when there is neither a host consumer key nor an SCR URI;
        // otherwise the extended factory records both.
        if (hostConsumerKey == null && scrURI == null) {
        	friend = IFriendFactory.INSTANCE.createFriend(
        		params.id, params.title.trim(), 
                domains, 
                rootServicesURI, 
                params.oauthConsumerKey.trim(), 
                params.oauthConsumerSecret.trim(), 
                params.internal, 
                trusted);
        } 
        else {
            friend = IFriendFactoryEx.FACTORY.createFriend(
            	params.id, 
            	params.title.trim(), 
                domains, 
                rootServicesURI, 
                scrURI, 
                params.oauthConsumerKey.trim(), 
                params.oauthConsumerSecret.trim(), 
                params.internal, 
                hostConsumerKey,
                trusted);
        }

        return friend;
    }

    /**
     * Delegates directly; the includeInternal flag decides whether applications appear in the
     * list.
     */
    @Override
    public FriendDTO[] getFriends(IFriendsAdminRestService.ParmsGetFriends params) throws TeamRepositoryException, IOException {
        return getFriendsService().getFriends(params.includeInternal);
    }

    /**
     * Detection without warm-up, so folders already matched by a registered internal friend are
     * left out.
     */
    @Override
    public FriendDTO[] getLocallyInstalledApps() throws TeamRepositoryException, IOException {
        return detectLocallyInstalledApps(false);
    }

    /**
     * The application list is built on the calling thread, so detection errors reach the caller;
     * only the SCR fetches run on the new thread, and this method returns without waiting for
     * them.
     */
    @Override
    public void postWarmUpLocallyInstalledApps() throws TeamRepositoryException, IOException {
        IServerDescriptionService serverDescSvc = 
                (IServerDescriptionService)getService(IServerDescriptionService.class);
        
        Thread warmupThread = ThreadHelper.createThread(
                new FetchSCRDocumentRunnable(detectLocallyInstalledApps(true)),
                "jtsAppWarmup", //$NON-NLS-1$
                serverDescSvc);
        warmupThread.start();
    }
    
    /**
     * Maps each direct subfolder of the configuration folder to a context path and lists it as an
     * internal friend unless it is the repository's own context or, outside warm-up, already
     * registered. In warm-up mode the registered friends are not read at all. A missing or empty
     * folder gives an empty array.
     */
    private FriendDTO[] detectLocallyInstalledApps(boolean warmUp) throws TeamRepositoryException, IOException {
        File confDir = getServerConfigDir();
        if (confDir == null)
            return new FriendDTO[0];
        
        String jtsContextPath = UriUtil.trimSlashes(getRepositoryContextRoot());
        String serverRootUrl = getServerRootUrl();
        FriendDTO[] existingFriends = warmUp ? new FriendDTO[0] : getFriendsService().getFriends(true);
        // listFiles returns null when the path is not a readable directory, which is handled like
        // an empty folder.
        File[] children = confDir.listFiles();
        if (children == null || children.length == 0)
            return new FriendDTO[0];
        
        List<FriendDTO> appList = new ArrayList<FriendDTO>();
        for (File child : children) {
            if (child.isDirectory()) {
                // Example: a folder "app.war" holding files gives context path "app" and name
                // "/app"; a chain conf/a/b whose last folder holds files gives "a/b" and name
                // "/a".
                String appContextPath = getContextPathFromFolder(child, confDir);
                // Get the first segment of the app context path as the default app name
                String appName;
                int index = appContextPath.indexOf('/');
                if (index == -1)
                    appName = SLASH + appContextPath;
                else
                    appName = SLASH + appContextPath.substring(0, index);
                
                // Add folders that are not the repository context root and do not already have a matching friend
                if (!jtsContextPath.equals(appContextPath) && !appAlreadyRegistered(appContextPath, existingFriends)) {
                    // The server root URL ends with a slash, so root "R/" and context "a/b" give
                    // the SCR URL "R/a/b/scr".
                    URI scrUri = URI.create(serverRootUrl + appContextPath + SLASH + SCR_SEGMENT);
                    // The SCR URL serves as both locations; keys, domains and host key stay null,
                    // and the entry is internal and untrusted.
                    IFriend friend = IFriendFactoryEx.FACTORY.createFriend(null, 
                            appName,
                            null /* domains */, 
                            scrUri /* rootServicesURI */, 
                            scrUri /* scrURI */,
                            null /* oauthConsumerKey */, 
                            null /* oauthConsumerSecret */, 
                            true /* internal */, 
                            null, false);
                    appList.add(FriendsUtil.createFriendDTO(friend));
                }
            }
        }
        
        return appList.toArray(new FriendDTO[appList.size()]);
    }

    /**
     * The property value must be a URL, such as a file URL, because it is parsed with URL and
     * converted through toURI; null when the property is unset.
     */
    private File getServerConfigDir() throws TeamRepositoryException {
        String confDirPath = System.getProperty("JAZZ_HOME"); //$NON-NLS-1$
        // The JAZZ_HOME might not be set
        if (confDirPath == null)
            return null;
        
        try {
            URL confDirUrl = new URL(confDirPath);
            return new File(confDirUrl.toURI());
        } catch (Exception e) {
            throw new TeamRepositoryException(
                NLS.bind(Messages.getClientString("FriendsAdminRestService.InvalidBaseUrlPropertyValue"), //$NON-NLS-1$
                "JAZZ_HOME", confDirPath), e); //$NON-NLS-1$
        }
    }
    
    /**
     * Cuts the public repository URL at the last occurrence of the context root. For a public URL
     * "X/ctx" and context root "/ctx", the index points at that slash, and index + 1 keeps it,
     * giving "X/".
     */
    private String getServerRootUrl() throws TeamRepositoryException {
        String jtsPublicUrl = getPublicRepositoryURL();
        String jtsContextRoot = getRepositoryContextRoot();
        int index = jtsPublicUrl.lastIndexOf(jtsContextRoot);
        if (index == -1)
            throw new TeamRepositoryException(NLS.bind("The public URI root value \"{0}\" does not with the context root \"{1}\"", jtsPublicUrl,
                jtsContextRoot));
        
        // Return the base URL, including the trailing slash
        return jtsPublicUrl.substring(0, index + 1);
    }

    /**
     * Descends through folders that hold exactly one entry until it reaches a leaf: a folder that
     * is empty or contains at least one file. The leaf path relative to the configuration folder,
     * with backslashes turned to slashes, every ".war" removed and outer slashes trimmed, is the
     * context path. A non-leaf with several subfolders cannot be resolved and throws.
     */
    private String getContextPathFromFolder(File folder, File parent) throws TeamRepositoryException {
        // A leaf node has either no sub-folder or contains files
        // A non-leaf node must have exactly one sub-folder
        boolean isLeaf = false;
        File[] children = folder.listFiles();
        if (children.length != 0) {
            for (File child : children) {
                if (child.isFile()) {
                    isLeaf = true;
                    break;
                }
            }
        }
        else {
            isLeaf = true;
        }
        
        if (isLeaf) {
            String path = folder.getPath().substring(parent.getPath().length());
            path = path.replace("\\", SLASH);
            path = path.replace(".war", EMPTY);
            return UriUtil.trimSlashes(path);
        }
        
        if (children.length != 1)
            throw new TeamRepositoryException(
                NLS.bind(Messages.getClientString("FriendsAdminRestService.CannotDetermineAppContextRoot"), folder.getAbsolutePath()));
        
        return getContextPathFromFolder(children[0], parent);
    }
    
    /**
     * Wrapping the path in slashes stops prefix matches: context "app" is looked for as "/app/",
     * so a friend at ".../app2/scr" does not count. Only internal friends are compared, and
     * unparseable URLs are skipped.
     */
    private boolean appAlreadyRegistered(String contextPath, FriendDTO[] friends) {
        String delimitedContextPath = SLASH + UriUtil.trimSlashes(contextPath) + SLASH;
        for (FriendDTO friend : friends) {
            if (!friend.isInternal())
                continue;
            String rootServicesUrl = friend.getRootServicesURL();
            if (rootServicesUrl != null) {
                try {
                    URI uri = URI.create(rootServicesUrl);
                    String path = uri.getPath();
                    if (path != null && path.contains(delimitedContextPath))
                            return true;
                } catch (Exception e) {
                    ;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Three sources in order: the Application service's rootservices property, then its context
     * root plus "/rootservices", then the SCR URL with its last segment replaced. Example:
     * "R/app/scr" becomes "R/app/rootservices"; a string with no slash gives lastIndexOf -1 and so
     * just "rootservices".
     */
    protected String getRootServicesFromSCR(Model servicesModel, URI scrURI) {
        // First try to use the 'rootservices' property of the first APPLICATION service
        // if there is one
        List<String> services = DiscoveryUtils.getSCRPropertyFromModel(
            servicesModel, "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", SCR_ROOT_SERVICES_PROPERTY);
        if (services != null && services.size() != 0)
            return services.get(0);
        
        // If the APPLICATION service description has the context root, use that to
        // construct the rootservices URL
        services = DiscoveryUtils.getSCRPropertyFromModel(
                servicesModel, "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", SCR_CONTEXT_ROOT_PROPERTY);
        if (services != null && services.size() != 0)
            return UriUtil.trimTrailingSlash(services.get(0)) + SLASH + ROOTSERVICES_SEGMENT;
        
        // Else use the original URL and change the last term to "rootservices"
        String scrLocation = scrURI.toString();
        int index = scrLocation.lastIndexOf(SLASH);
        return scrLocation.substring(0, index + 1) + ROOTSERVICES_SEGMENT;
    }
    
    /**
     * Returns null when there is no model; otherwise reads the registration property from the SCR
     * Application entry, or from the rootservices document, which may be fetched over HTTP.
     */
    protected String getAppRegistrationHandler(Model servicesModel, boolean isRootServices, URI scrURI)
            throws TeamRepositoryException{
        if (servicesModel == null)
            return null;
        
        return getServicePropertyFromModel(servicesModel, scrURI.toString(), REGISTRATION_PROPERTY, 
            "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", REGISTRATION_PROPERTY);
    }
    
    /**
     * Rejects null and whitespace-only values with IllegalArgumentException; the trim is local, so
     * callers trim the value themselves before use.
     */
    protected void checkNullOrEmpty(String fieldName, String value) {
        boolean error = false;
        if (value == null)
            error = true;
        else {
            value = value.trim();
            if (value.length() == 0) 
                error = true;
        }
        if (error) {
            String message = NLS.bind(Messages.getClientString("FriendsAdminRestService.EmptyFieldError"), fieldName); //$NON-NLS-1$
            throw new IllegalArgumentException(message);
        }
    }

    @Override
    public void postDeleteFriend(IFriendsAdminRestService.ParmsTitle params) throws IOException, TeamRepositoryException {
        checkNullOrEmpty(TITLE, params.title);

        // The trimmed title is the key the friends service removes by.
        String title = params.title.trim();
        getFriendsService().removeFriend(title);
    }
    
    /**
     * Needs the admin permission before the argument is checked; returns the request-consumer-key
     * URL from either document kind, or null when it is absent or the document answers 404.
     */
    @Override
    public String getFriendsOAuthInfo(IFriendsAdminRestService.ParamsURL params) throws TeamRepositoryException {
        assertJazzAdmins();
        
        if (params.url == null)
            throw new IllegalArgumentException("The URL argument must not be null"); //$NON-NLS-1$

        String trimmedUrl = params.url.trim();
        if (trimmedUrl.length() == 0)
            throw new IllegalArgumentException("The URL argument must not be empty"); //$NON-NLS-1$
            
        return getPropertyFromDiscoveryDocument(trimmedUrl, RS_OAUTH_REQUEST_CONSUMER_KEY_PROPERTY,
            "http://galbenia.net/xmlns/foundation/1.0/OAuth", SCR_OAUTH_REQUEST_CONSUMER_KEY_PROPERTY);
    }

    /**
     * Throws PermissionDeniedException when the current user lacks the named admin permission.
     */
    private void assertJazzAdmins() throws PermissionDeniedException {
        IPermissionService permissionService = (IPermissionService)getService(IPermissionService.class);
        permissionService.assertPermission("JazzAdmins"); //$NON-NLS-1$
    }

    /**
     * Same checks and lookup as getFriendsOAuthInfo, but for the approval module URL.
     */
    @Override
    public String getFriendsOAuthApprovalModuleUrl(IFriendsAdminRestService.ParamsURL params) throws TeamRepositoryException {
        assertJazzAdmins();
        
        if (params.url == null)
            throw new IllegalArgumentException("The URL argument must not be null"); //$NON-NLS-1$

        String trimmedUrl = params.url.trim();
        if (trimmedUrl.length() == 0)
            throw new IllegalArgumentException("The URL argument must not be empty"); //$NON-NLS-1$
            
        return getPropertyFromDiscoveryDocument(trimmedUrl, RS_OAUTH_APPROVAL_MODULE_PROPERTY,
            "http://galbenia.net/xmlns/foundation/1.0/OAuth", SCR_OAUTH_APPROVAL_MODULE_PROPERTY);
    }
    
    /**
     * Callers whose OAuth consumer key does not belong to an internal friend get null rather than
     * an error, so the lookup cannot be used to probe other friends.
     */
    @Override
    public FriendDTO getFriendMatchForOAuthDomain(IFriendsAdminRestService.ParamsURL params) throws TeamRepositoryException {
        HttpServletRequest request = TeamServiceContext.getCurrent().getHttpServletRequest();
        
        FriendDTO foundFriend = null;
        // Check friend permissions since internal friends comprise JFS applications 
        // and we should not allow applications to leak friend information regarding 
        // other applications!
        if (checkFriend(request)) {
            IFriend oauthFriendMatch = 
                getFriendsService().getFriendsConfig().getFriendMatchForOauthDomain(params.url);
            if (oauthFriendMatch != null) {
                foundFriend = FriendsUtil.createFriendDTO(oauthFriendMatch, true);
            }
        }
        return foundFriend;
    }
    
    /**
     * Reads the consumer key from the OAuth message built from the request; the first friend whose
     * key matches decides, and the result is whether that friend is internal. No match means
     * false.
     */
    private boolean checkFriend(HttpServletRequest request) throws TeamRepositoryException {
        OAuthMessage msg = OAuthServlet.getMessage(request, null);
        String consumerKey = null;
        try {
            consumerKey = msg.getConsumerKey();
        } catch (IOException ex) {
            throw new TeamRepositoryException(ex);
        }

        for (Object item : getFriendsService().getFriendsConfig().getFriends(true)) {
            IFriend friend = (IFriend) item;
            if (friend.getOauthConsumerKey().equals(consumerKey)) {
                return friend.isInternal();
            }
        }
        return false;
    }

    /**
     * Null when no OAuth service resource is found; otherwise every domain property literal is
     * split on commas and appended in order, so one property "a,b" adds two domains.
     */
    private List<String> getOAuthDomainsFromDiscovery(String uri) {
        IServiceResource oauthServiceResource = getOAuthServiceResource(uri);
        if (oauthServiceResource != null) {
            List<String> domains = new ArrayList<String>();
            
            IServiceResourceProperty[] domainProperties = oauthServiceResource
                .getProperties("http://galbenia.net/xmlns/foundation/1.0/oauthDomain");
            for (IServiceResourceProperty property : domainProperties) {
                String oauthDomains = property.getLiteral();
                if (oauthDomains != null)
                    DiscoveryUtils.addCommaSeparatedPropertyValues(domains, oauthDomains);
            }
            return domains;
        }
        else {
            return null;
        }
    }
    
    /**
     * An IOException turns into null, so an unreachable discovery service looks the same as one
     * with no OAuth service.
     */
    private IServiceResource getOAuthServiceResource(String uri)  {
        try {
            IDiscoveryHelper helper = Discovery.getHelper(uri);
            return helper.getService("http://galbenia.net/xmlns/foundation/1.0/OAuth", null);
        }
        catch(IOException ex) {
            return null;
        }
    }

    /**
     * Maps the fetch outcome: a null or empty URI or a discovery-service error response gives
     * null, 404 throws HttpNotFoundException, any other failure throws TeamRepositoryException,
     * and a 200 gives an RDF model that the caller must close.
     */
    protected Model getDiscoveryDocumentModel(String uri) throws TeamRepositoryException, HttpNotFoundException {
        if (uri == null || uri.length() == 0)
            return null;
        
        final HttpGet request = new HttpGet(uri);
        request.addHeader("Accept", "application/rdf+xml");
        // handleResponse may only throw IOException, so the handler returns the exceptions as
        // values and they are rethrown after execute returns.
        ResponseHandler<Object> responseHandler = new ResponseHandler<Object>() {
            @Override
            public Object handleResponse(HttpResponse response) 
                throws IOException {
                
                int status = response.getStatusLine().getStatusCode();
    
                if (status != 200) {
                    // If the header is present, the response comes from a discovery service.
                    // Don't bother doing anything else - just return null
                    if (response.getFirstHeader(DISCOVERY_SERVICE_HEADER) != null)
                        return null;
                    
                    // Else, return a HttpNotFoundException if that was the status code that we got. 
                    if (status == 404)
                        return new HttpNotFoundException();
                }
    
                TeamRepositoryException e = checkHttpResponse(request, response);
                if (e != null)
                    return e;
    
                return RDFEntity.getModel(response);
            }
        };
        
        // Connection failures and timeouts arrive here already wrapped as TeamRepositoryException
        // by executeHttpRequest.
        Object result = executeHttpRequest(request, responseHandler);
        if (result instanceof TeamRepositoryException)
            throw (TeamRepositoryException)result;
        if (result instanceof HttpNotFoundException)
            throw (HttpNotFoundException)result;
        
        return (Model)result;
    }

    /**
     * With a handler, returns whatever it produces. Without one, a 200 returns null and any other
     * status throws the exception built by checkHttpResponse. In both cases an IOException is
     * rethrown with the request URI in the message.
     */
    protected <T> T executeHttpRequest(final HttpUriRequest request, ResponseHandler<T> responseHandler)
            throws TeamRepositoryException {
        if (responseHandler != null) {
            try {
                return httpClient.execute(request, responseHandler);
            } 
            catch (IOException e) {
                String pattern = Messages.getServerString("FriendsAdminRestService.ErrorExecutingHttpRequest"); //$NON-NLS-1$
                String message = NLS.bind(pattern, request.getURI());
                throw new TeamRepositoryException(message, e);
            }
        }
        else {
            ResponseHandler<TeamRepositoryException> defaultResponseHandler = new ResponseHandler<TeamRepositoryException>() {
                @Override
                public TeamRepositoryException handleResponse(final HttpResponse response) throws IOException {
                    return checkHttpResponse(request, response);
                }
            };
            try {
                TeamRepositoryException e = httpClient.execute(request, defaultResponseHandler);
                if (e != null)
                    throw e;
                return null;
            } 
            catch (IOException e) {
                String pattern = Messages.getServerString("FriendsAdminRestService.ErrorExecutingHttpRequest"); //$NON-NLS-1$
                String message = NLS.bind(pattern, request.getURI());
                throw new TeamRepositoryException(message, e);
            }
        }
    }
    
    /**
     * Never throws: returns null for 200, otherwise an exception that prefers a deserialized
     * server error as cause, then the response body text, then just the URI and status.
     */
    protected TeamRepositoryException checkHttpResponse(HttpUriRequest request, HttpResponse response) {
        int status = response.getStatusLine().getStatusCode();
        if (status == 200)
            return null;
    
        try {
            // Buffer the entity so that it can be read more than once
            BufferedHttpEntity entity = response.getEntity() == null ? null : new BufferedHttpEntity(response.getEntity());
            response.setEntity(entity);
        
            Throwable t = deserializeError(response);
            if (t != null) {
                return new TeamRepositoryException(
                    NLS.bind("Request to service {0} failed with status code {1} and the following error", request.getURI(), status), t);
            } else if (response.getEntity() != null) {
                String body = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
                return new TeamRepositoryException(
                    NLS.bind(
                        "Request to service {0} failed with status code {1} and response body:\n{2}", request.getURI(),
                        status, body));
            }
        } 
        // Catch all so that the response handler doesn't exception out
        catch (Exception e) {
            ;
        }
        
        return new TeamRepositoryException(NLS.bind("Request to service {0} failed with status code {1}", request.getURI(), status));
    }

    /**
     * Uses the first media range of Content-Type and decodes an exception only for media types the
     * deserializer factory supports; any failure or missing body gives null.
     */
    private Throwable deserializeError(HttpResponse response) {
        Throwable throwable = null;
        if (response.getEntity() != null) {
            try {
                HttpUtil.MediaType mediaType = null;
                String contentType = HttpParseUtil.getHeaderValue("Content-Type", response);
                if (contentType != null && contentType.length() != 0) {
                    MediaRange[] mediaRanges = MediaRange.parse(contentType);
                    if (mediaRanges.length != 0)
                        mediaType = HttpUtil.MediaType.fromString(mediaRanges[0].getType());
                }
                if (IDeserializer2.FACTORY.isSupportedMediaType(mediaType)) {
                    IDeserializer2 deserializer = IDeserializer2.FACTORY.newInstance(mediaType, null);
                    throwable =
                        deserializer.deserializeException(
                            new InputStreamReader(response.getEntity().getContent()), getClass().getClassLoader(),
                            null);
                }
            } catch (Throwable e) {
                ; // ignore
            }
        }
        return throwable;
    }

    /**
     * A 404 from the document gives null, and the model is closed whatever happens.
     */
    private String getPropertyFromDiscoveryDocument(String discoveryUrl, Property rsProperty,
        String scrServiceType, Property scrProperty) throws TeamRepositoryException {

        Model servicesModel = null;     
        try {        
            servicesModel = getDiscoveryDocumentModel(discoveryUrl);
            return getServicePropertyFromModel(servicesModel, discoveryUrl, rsProperty, scrServiceType, scrProperty);
        }
        catch(HttpNotFoundException ex) {
            return null;
        }
        finally {
            if (servicesModel != null) {
                servicesModel.close();
            }
        }
    }

    /**
     * For an SCR, the first value of the service property wins; failing that, the rootservices URL
     * derived from the SCR is fetched and its property read. A rootservices model is read
     * directly. Missing documents and empty values give null.
     */
    private String getServicePropertyFromModel(Model servicesModel, String discoveryUrl, Property rsProperty,
            String scrServiceType, Property scrProperty) throws TeamRepositoryException {
        boolean isRootServices = DiscoveryUtils.isRootServicesModel(servicesModel);

        if (!isRootServices) {
            // Get the property as a List from the service resource
            List<String> services = DiscoveryUtils.getSCRPropertyFromModel(servicesModel, scrServiceType, scrProperty);
            if (services != null && services.size() != 0)
                return services.get(0);
            
            // Not found, try to find a rootservices property and use that URL 
            String rootServices = getRootServicesFromSCR(servicesModel, URI.create(discoveryUrl));
            Model rootServicesModel = null;
            try {
                rootServicesModel = getDiscoveryDocumentModel(rootServices);
                if (rootServicesModel == null)
                    return null;
                services = DiscoveryUtils.getRootServicePropertyFromModel(rootServicesModel, rsProperty);
                if (services == null || services.size() == 0)
                    return null;
                return services.get(0);
            }
            catch(HttpNotFoundException ex) {
                return null;
            }
            finally {
                if (rootServicesModel != null) {
                    rootServicesModel.close();
                }    
            }
        }
        // Else it's a rootservices document
        else {
            List<String> services = DiscoveryUtils.getRootServicePropertyFromModel(servicesModel, rsProperty);
            if (services == null || services.size() == 0)
                return null;
            return services.get(0);
        }
    }

    /**
     * Needs the admin permission, checks that the URL parses, and requires it to yield a discovery
     * model. It then fetches the single about-service URL named by the Application publisher
     * property and returns its body as text.
     */
    @Override
    public String getAboutServiceContent(IFriendsAdminRestService.ParamsURL params) throws TeamRepositoryException {
        assertJazzAdmins();

        // Validate the parameter is a URL
        if (params.url == null)
            throw new IllegalArgumentException("The url parameter must not be null.");
        final String trimmedURL = params.url.trim();
        
        try {
            new URI(trimmedURL);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("The url parameter must be a valid uri.", e);
        }
        
        Model servicesModel = null;
        try {
            servicesModel = getDiscoveryDocumentModel(trimmedURL);
        } catch (HttpNotFoundException e) {
            ; // null will be checked below
        }
        
        // Confirm the URL yields a discovery document
        if (servicesModel == null)
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("FriendsAdminRestService.NotA_SCR_URL"), trimmedURL));
        
        // Get the application publisher URL from the property
        List<String> applicationPublishers = DiscoveryUtils.getSCRPropertyFromModel(servicesModel,
            "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", PUBLISHER_PROPERTY);
        if (applicationPublishers == null || applicationPublishers.size() == 0) {
            LOG.debug(NLS.bind(Messages.getClientString("FriendsAdminRestService.NoApplicationPublisherInSCR"), trimmedURL));
            return null;
        }
        
        // Confirm we have only one unique URL
        Set<String> aboutServices = new HashSet<String>(applicationPublishers);
        if (aboutServices.size() > 1)
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("FriendsAdminRestService.MultipleApplicationPublishersInSCR"), trimmedURL));

        // Fetch the content from the about service
        final HttpGet request = new HttpGet(aboutServices.iterator().next());
        request.addHeader("Accept", "application/rdf+xml");

        // Each Accept-Language value of the incoming request is forwarded, in order, so the about
        // content comes back in the caller's languages.
        HttpServletRequest currentRequest = TeamServiceContext.getCurrent().getHttpServletRequest();
        if (currentRequest != null) {
            Enumeration acceptLanguages = currentRequest.getHeaders("Accept-Language");
            while (acceptLanguages.hasMoreElements()) 
                request.addHeader("Accept-Language", (String)acceptLanguages.nextElement());
        }
        
        ResponseHandler<Object> responseHandler = new ResponseHandler<Object>() {
            @Override
            public Object handleResponse(HttpResponse response) throws IOException {
                TeamRepositoryException e = checkHttpResponse(request, response);
                if (e != null)
                    return e;
                
                // Get the body as a UTF-8 string
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                response.getEntity().writeTo(output);
                return new String(output.toByteArray(), "UTF-8");
            }
        };

        Object result = executeHttpRequest(request, responseHandler);
        if (result instanceof TeamRepositoryException)
            throw (TeamRepositoryException)result;
        return (String)result;
    }
 
    /*package*/ class FetchSCRDocumentRunnable implements Runnable {

        /**
         * Friends whose SCR URLs are requested once each, in array order.
         */
        private FriendDTO[] friendsToContact = null;
        public FetchSCRDocumentRunnable(FriendDTO[] contactingFriends) {
            friendsToContact = contactingFriends;
        }
        @Override
        public void run() {
            for(FriendDTO friend : friendsToContact) {
                final HttpGet fetchTJFSApp = new HttpGet(friend.getScrURL());
                HttpResponse response = null;
                try {
                    response = httpClient.execute(fetchTJFSApp);
                }
                catch (Throwable t) {
                }
                finally {
                    HttpResponseUtil.finalize(response);
                }
            }
        }
    }
}
