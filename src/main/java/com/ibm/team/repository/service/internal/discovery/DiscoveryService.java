/*
 * Keeps a registry of service contributions. Each registered application has one stored SCR item
 * holding service descriptions, and each description is an RDF/XML document with a type and a
 * visibility. Updates fetch an application's SCR or root-services document over HTTP using the
 * stored ETag, turn it into one description per service, and save it through ReadWriteRunnable
 * inside a transaction. GET requests look up stored descriptions by type or appId, merge their
 * top-level resources into one RDF model, and answer in RDF/XML or JSON with ETag and
 * Last-Modified checks. The GET, update and removal entry points first pass checkIsJTS, and most
 * also call initMetaData, which registers the JTS's own contributions once per process through a
 * static flag. httpClient is created in activate and shut down in deactivate, so remote fetches
 * only work between those calls.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.hp.hpl.jena.rdf.arp.JenaReader;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.ModelMaker;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.RDFReader;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendEx;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpMethodNotAllowedException;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.client.methods.JfsGet;
import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.http.util.HttpRequestUtil;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.jfs.app.resource.entity.RdfJsonEntity;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.ServiceNotAvailableException;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.internal.discovery.model.DiscoveryFactory;
import com.ibm.team.repository.internal.discovery.model.ServiceContributionResource;
import com.ibm.team.repository.internal.discovery.model.ServiceContributionResourceHandle;
import com.ibm.team.repository.internal.discovery.model.ServiceDescription;
import com.ibm.team.repository.internal.discovery.model.Visibility;
import com.ibm.team.repository.internal.discovery.model.impl.ServiceDescriptionImpl;
import com.ibm.team.repository.internal.discovery.model.query.BaseServiceContributionResourceQueryModel;
import com.ibm.team.repository.migration.internal.service.IHybridApplicationMigrationService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.discovery.IDiscoveryService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.discovery.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;

/**
 *
 * An implementation of IDiscoveryService for the Jazz Team Server.
 *
 */
public class DiscoveryService extends TeamRawService implements IDiscoveryService, IDiscoveryUpdateService, ILocalDiscoveryService {

    /**
     * Set with an empty value on every error response this service writes. updateSCRInfo reads a
     * 400 that carries this header as a sign that the URL it fetched is a discovery service built
     * like this one, not an SCR document.
     */
    private static final String DISCOVERY_SERVICE_HEADER = "X-Jazz-Discovery-Service";
    
    /**
     * Alias given to getPathForServiceAlias to build the path of the JTS's own SCR, used by
     * getJtsPublicSCRUrl, isJtsSCRUrl and getJtsSCR.
     */
    private static final String SCR_SERVICE_ALIAS = "scr"; //$NON-NLS-1$
    
    /**
     * Query parameter names read by performQuery. type may repeat and wins over appId when both
     * are present.
     */
    private static final String PARAM_APPID = "appId"; //$NON-NLS-1$
    private static final String PARAM_SCOPE = "scope"; //$NON-NLS-1$
    private static final String PARAM_TYPE = "type"; //$NON-NLS-1$
    
    /**
     * The only two values scope may take. Any other non-null value gives a 400, and when scope is
     * absent only internal entries are returned.
     */
    private static final String SCOPE_PARAM_INCLUDE_EXTERNAL = "includeExternal"; //$NON-NLS-1$
    private static final String SCOPE_PARAM_INTERNAL = "internal"; //$NON-NLS-1$
    
    /**
     * Used as the base URI for RDF reading and writing and as the URI of the named self node in
     * each description model.
     */
    private static final String EMPTY = ""; //$NON-NLS-1$
    /**
     * The first namespace holds service types and JFS properties in stored descriptions. The
     * second is the root-services JFS namespace, whose properties are moved into the first. The
     * third holds the discovery vocabulary: discovery, scope, service and visibility.
     */
    private static final String NS_URI_JFS_SCR = "http://galbenia.net/xmlns/foundation/1.0/"; //$NON-NLS-1$
    private static final String NS_URI_JFS_RS = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/"; //$NON-NLS-1$
    private static final String NS_URI_JD = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/"; //$NON-NLS-1$
    
    /**
     * Prefixes registered on every model built here through SCR_NS_PREFIX_MAPPING. They only
     * change how serialized output abbreviates names, not the statements.
     */
    private static final String NS_PREFIX_JFS = "jfs"; //$NON-NLS-1$
    private static final String NS_PREFIX_JD = "jd"; //$NON-NLS-1$
    private static final String NS_PREFIX_RDF = "rdf"; //$NON-NLS-1$
    private static final String NS_PREFIX_DC = "dc"; //$NON-NLS-1$
    
	/**
	 * PROP_DISCOVERY on a root-services document points to an application's discovery service.
	 * PROP_SCOPE is written by createServiceDescription. PROP_SERVICE holds a service's endpoint
	 * URI. PROP_VISIBILITY is read into the Visibility field and stripped from query output.
	 */
	private static final Property PROP_DISCOVERY = ResourceFactory.createProperty(NS_URI_JD, "discovery"); //$NON-NLS-1$
	private static final Property PROP_SCOPE = ResourceFactory.createProperty(NS_URI_JD, "scope"); //$NON-NLS-1$
	private static final Property PROP_SERVICE = ResourceFactory.createProperty(NS_URI_JD, "service"); //$NON-NLS-1$
	private static final Property PROP_VISIBILITY = ResourceFactory.createProperty(NS_URI_JD, "visibility"); //$NON-NLS-1$

    /**
     * The discovery type marks descriptions that point to a remote discovery service. The JAuth
     * and OAuth types label the grouped descriptions that collectPropertiesAsServiceResource
     * builds from root-services properties whose local names start with the matching prefix.
     */
    private static final String SERVICE_TYPE_DISCOVERY = NS_URI_JD + "discovery"; //$NON-NLS-1$
    private static final String SERVICE_TYPE_JAUTH = NS_URI_JFS_SCR + "JAuth"; //$NON-NLS-1$
    private static final String SERVICE_TYPE_OAUTH = NS_URI_JFS_SCR + "OAuth"; //$NON-NLS-1$
    private static final String NAME_PREFIX_JAUTH = "jauth"; //$NON-NLS-1$
    private static final String NAME_PREFIX_OAUTH = "oauth"; //$NON-NLS-1$
    
    /**
     * Literal values stored under jd:scope and jd:visibility. Entries whose scope is external are
     * hidden from GET unless scope=includeExternal is given, and createServiceDescription throws
     * on a visibility that matches neither value.
     */
    private static final String SCOPE_VALUE_EXTERNAL = NS_URI_JD + "external"; //$NON-NLS-1$
    private static final String SCOPE_VALUE_INTERNAL = NS_URI_JD + "internal"; //$NON-NLS-1$
    private static final String VISIBILITY_VALUE_PRIVATE = NS_URI_JD + "private"; //$NON-NLS-1$
    private static final String VISIBILITY_VALUE_PUBLIC = NS_URI_JD + "public"; //$NON-NLS-1$
    
    /**
     * App id under which the JTS's own SCR is stored. getAllApplicationIdentifiers leaves it out,
     * and performQuery rewrites local URLs to the public root only for descriptions owned by this
     * id.
     */
    private static final String JTS_APP_ID = "_NGqsgIoFEd-FkvwBkzK3_A"; //$NON-NLS-1$
    
    private static final String MUST_BE_JTS = "The discovery service can only be invoked in the Jazz Team Server"; //$NON-NLS-1$

    /**
     * Thrown from checkIsJTS while the public URI root is unset: as a 503 for HTTP callers and as
     * ServiceNotAvailableException for service callers.
     */
    private static final String DISCOVERY_SERVICE_UNAVAILABLE = "Discovery service unavailable until the public URI root property is set"; //$NON-NLS-1$

    /**
     * System property read by removeServiceContributions. When it is true, that removal skips
     * initMetaData and resets the property to false, so one setting covers exactly one removal.
     */
    private static final String ALLOW_OFFLINE_FRIEND_REMOVAL_PROPERTY = "com.ibm.team.repository.service.internal.discovery.DiscoveryService.allowOfflineFriendRemoval"; //$NON-NLS-1$
    
    /**
     * Properties that addResourcePropertiesToModel drops at every nesting depth when filtered is
     * true. This keeps jd:visibility inside stored descriptions and out of GET responses.
     */
    private static final Set<Property> FILTERED_PROPERTIES = new HashSet<Property>();
    static {
        FILTERED_PROPERTIES.add(PROP_VISIBILITY);
    }
    
    /**
     * Applied to every result and description model. Changing an entry only changes serialized
     * prefixes, not the stored statements.
     */
    private static final Map<String, String> SCR_NS_PREFIX_MAPPING;
    static {
        SCR_NS_PREFIX_MAPPING = new HashMap<String, String>();
        SCR_NS_PREFIX_MAPPING.put(NS_PREFIX_RDF, RDF.getURI());
        SCR_NS_PREFIX_MAPPING.put(NS_PREFIX_DC, DCTerms.getURI());
        SCR_NS_PREFIX_MAPPING.put(NS_PREFIX_JFS, NS_URI_JFS_SCR);
        SCR_NS_PREFIX_MAPPING.put(NS_PREFIX_JD, NS_URI_JD);
    }
    
    /**
     * Media types accepted during content negotiation in performQuery. Each media range is checked
     * against the RDF list before the JSON list.
     */
    private static final List<String> SUPPORTED_RDF_CONTENT_TYPES =
        Arrays.asList(RDFEntity.SUPPORTED_CONTENT_TYPES);
    
    private static final List<String> SUPPORTED_JSON_CONTENT_TYPES =
        Arrays.asList(JSONEntity.SUPPORTED_CONTENT_TYPES);
    
    /**
     * Status codes mapped to the exception that ErrorUtils.handleErrorResponse raises for a remote
     * response. Redirects 300–307, client errors 400–417 and server errors 500–505 all become an
     * internal server error, except 503.
     */
    private static final Map<Integer, Class<? extends JfsHttpException>> jfsStatusToExceptionMap;
    static {
        jfsStatusToExceptionMap = new HashMap<Integer, Class<? extends JfsHttpException>>();
        
        // redirections - 300 to 307
        for (int i = 300; i <= 307; i++) {
            jfsStatusToExceptionMap.put(i, HttpInternalServerErrorException.class);
        }
        
        // client errors - 400 to 417
        for (int i = 400; i <= 417; i++) {
            jfsStatusToExceptionMap.put(i, HttpInternalServerErrorException.class);
        }
        
        // server errors - 500 to 505
        for (int i = 500; i <= 505; i++) {
            jfsStatusToExceptionMap.put(i, HttpInternalServerErrorException.class);
        }
        // Must run after the 500–505 loop, which would otherwise leave 503 mapped to the
        // internal-server-error class; with this order a remote 503 stays a 503.
        jfsStatusToExceptionMap.put(503, HttpServiceUnavailableException.class);
    }

    /**
     * These are the namespaces used by Jazz applications.  They define the resource types that are allowed for services
     * on an application that is registered remotely with this registry.
     */
    private static Set<String> ALLOWED_EXTERNAL_APPLICATION_TYPES;
    static {
    	// isAllowedExternalApplication compares each domain identifier by exact string against
    	// these entries, so a trailing '#' must match too.
    	ALLOWED_EXTERNAL_APPLICATION_TYPES = new HashSet<String>();
    	ALLOWED_EXTERNAL_APPLICATION_TYPES.add("http://open-services.net/ns/cm#"); //$NON-NLS-1$
    	ALLOWED_EXTERNAL_APPLICATION_TYPES.add("http://open-services.net/ns/qm#"); //$NON-NLS-1$
    	ALLOWED_EXTERNAL_APPLICATION_TYPES.add("http://open-services.net/ns/rm#"); //$NON-NLS-1$
    	ALLOWED_EXTERNAL_APPLICATION_TYPES.add("http://galbenia.net/application/am"); //$NON-NLS-1$
    	ALLOWED_EXTERNAL_APPLICATION_TYPES.add("http://galbenia.net/ns/pd#"); //$NON-NLS-1$
    }
    
    private static final Log log = LogFactory.getLog(DiscoveryService.class.getName());

    /**
     * Static, so all instances in the process share it. initMetaData sets it only after the JTS
     * contribution update returns without throwing, so a failed attempt is tried again on the next
     * call.
     */
    private static boolean jtsSCRInitialized = false;
    
    /**
     * Created in activate and set to null in deactivate. Every remote fetch, the JTS self fetch
     * and getHttpContext dereference it, so they need an active component.
     */
    private DiscoveryHttpClient httpClient;

    /**
     * Transaction body that saves an SCR as an upsert keyed by app id. If a record for that app
     * exists, its working copy is overwritten; otherwise the new item is stored. Failures are
     * returned, not thrown, so saveSCR can rethrow what runInTransaction hands back.
     */
    private class ReadWriteRunnable implements ITransactionRunnable<TeamRepositoryException> {

        private final ServiceContributionResource scr;
        
        public ReadWriteRunnable(ServiceContributionResource scr) {
            this.scr = scr;
        }

		public TeamRepositoryException run() throws TeamRepositoryException {
            // Re-reads inside the transaction so that a record stored after the caller built scr
            // is updated in place through copySCR, not joined by a second record with the same app
            // id.
            final ServiceContributionResource existingSCR = getSCRForApp(scr.getAppId());
            final ServiceContributionResource scrToSave = (existingSCR == null) ? scr : copySCR(scr, existingSCR);
            
            // The save runs with admin rights, and its returned exception, or null, becomes the
            // result of the outer transaction body.
            return TeamServiceContext.runAsAdmin(new ITransactionRunnable<TeamRepositoryException>() {
                public TeamRepositoryException run() throws TeamRepositoryException {
                    try {
                        itemService().saveItem(scrToSave);
                    } catch (StaleDataException e) {
                        // data was changed concurrently by some other thread; ignore
                    } catch (TeamRepositoryException e) {
                        // Seeing an SCR now, when none existed before, means another thread
                        // created the record first, so the error is dropped. If a record existed
                        // before, or still none exists, the failure is real and is returned.
                        if (existingSCR != null || getSCRForApp(scr.getAppId()) == null) {
                            // SCR object was not just created concurrently by some other thread; return exception
                            return e;
                        }
                        // if we get here, there was a concurrent thread that created an SCR object for the app
                    }
                    
                    return null;
                }
            });
        }
    }

    @Override
    protected void activate() {
        super.activate();
        httpClient = new DiscoveryHttpClient(
                (IOAuthImplicitKeyService) getService(IOAuthImplicitKeyService.class),
                getComponentId());
    }

    @Override
    protected void deactivate() {
        // Shuts down the connection manager to release its connections before the superclass is
        // deactivated. The null check lets deactivate run even if activate never created a client.
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
        super.deactivate();
    }
    
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Any exception, including a JfsHttpException with its own status, becomes an error
        // response through serializeError. A false from checkIsJTS means a redirect has already
        // been written, so nothing more is sent.
        try {
            if (!checkIsJTS(request, response)) {
                return;
            }
            HttpContext context = getHttpContext();
            initMetaData(context);
            performQuery(request, response, context);
        } catch (Exception e) {
            serializeError(request, response, e);
        }
    }
    
    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // POST and DELETE always answer 405 through the same error path, so those responses also
        // carry the discovery service header.
        try {
            throw new HttpMethodNotAllowedException();
        } catch (Exception e) {
            serializeError(request, response, e);
        }
    }
    
    public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            throw new HttpMethodNotAllowedException();
        } catch (Exception e) {
            serializeError(request, response, e);
        }
    }
    
    @Override
    public void updateServiceContributions(String scrUrl, String appId, String appName,
            boolean isInternal, boolean refresh)
            throws TeamRepositoryException {
        // Order of checks: argument, then the admin role outside the try so permission failures
        // pass through unwrapped, then the JTS check. Every later failure, including those from
        // checkIsJTS, is wrapped in one exception that names appId and scrUrl.
        if (scrUrl == null || scrUrl.length() == 0) {
            throw new IllegalArgumentException("The scrUrl argument must not be empty"); //$NON-NLS-1$
        }

        checkUserHasJazzAdminsRole();
        
        try {
            if (!checkIsJTS(null, null)) {
                return;
            }

            HttpContext context = getHttpContext();
            initMetaData(context);

            updateSCRInfo(scrUrl, appId, appName, isInternal, refresh, context);
        } catch (Exception e) {
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("DiscoveryService.ErrorUpdatingSCR"), appId, new Object[] { scrUrl }), e); //$NON-NLS-1$
        }
    }
    
    @Override
    public void updateServiceContributionsForApplication(String consumerKey, boolean refresh)
            throws TeamRepositoryException {
        // Unlike updateServiceContributions, this path takes its URL, id, title and internal flag
        // from the friend record found by consumer key. An unknown key returns silently.
        if (consumerKey == null || consumerKey.length() == 0) {
            throw new IllegalArgumentException("The consumerKey argument must not be empty"); //$NON-NLS-1$
        }
        
        IFriend friend = null;
        try {
            if (!checkIsJTS(null, null)) {
                return;
            }
            
            IInternalFriendsService friendService = internalFriendsService();
            friend = friendService.getFriendByHostConsumerKey(consumerKey);
            if (friend == null) {
                return;
            }
        } catch (JfsHttpException e) {
            throw new TeamRepositoryException("Error updating service contributions for the JTS", e);
        }
        
        URI scrUrl;
        // A friend that exposes an SCR location is fetched from there, any other friend from its
        // root-services location; if the URL is null, nothing is updated.
        if (friend instanceof IFriendEx) {
            scrUrl = ((IFriendEx) friend).getScrLocation();
        } else {
            scrUrl = friend.getRootServicesLocation();
        }
        
        if (scrUrl == null) {
            return;
        }
        
        try {
            HttpContext context = getHttpContext();
            initMetaData(context);
    
            updateSCRInfo(scrUrl.toString(), friend.getId(), friend.getTitle(), friend.isInternal(), refresh, context);
        } catch (Exception e) {
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("DiscoveryService.ErrorUpdatingSCR"), friend.getId(), new Object[] { scrUrl }), e); //$NON-NLS-1$
        }
    }
    
    @Override
    public void updateJtsServiceContributions(boolean refresh) throws TeamRepositoryException {
        // Calls initJazzServiceContributions directly instead of initMetaData, so the JTS record
        // is fetched again even after the one-time initialization, and jtsSCRInitialized is left
        // unchanged.
        checkUserHasJazzAdminsRole();
        try {
            if (!checkIsJTS(null, null)) {
                return;
            }
        } catch (JfsHttpException e) {
            throw new TeamRepositoryException("Error updating service contributions for the JTS", e);
        }
        initJazzServiceContributions(getHttpContext(), refresh);
    }
    
    @Override
    public void removeServiceContributions(String appId) throws TeamRepositoryException {
        if (appId == null || appId.length() == 0) {
            throw new IllegalArgumentException("The appId argument must not be empty"); //$NON-NLS-1$
        }

        checkUserHasJazzAdminsRole();
        
        try {
            if (!checkIsJTS(null, null)) {
                return;
            }

            // Decides whether to make sure the JTS's own record exists before removing. The
            // one-shot system property skips it. A missing hybrid migration service, or a JTS that
            // is not being turned into an app, runs it. While such a transformation is in progress
            // it is skipped.
            IHybridApplicationMigrationService hybridService = (IHybridApplicationMigrationService) getService(IHybridApplicationMigrationService.class);
            boolean doInitMetaData = false;
			if (Boolean.getBoolean(ALLOW_OFFLINE_FRIEND_REMOVAL_PROPERTY)) {
            	doInitMetaData = false;
                // the property only applies to a single removal
                System.setProperty(ALLOW_OFFLINE_FRIEND_REMOVAL_PROPERTY, Boolean.FALSE.toString());
            } else if (hybridService == null) {
            	log.info("IHybridApplicationMigrationService is null"); //$NON-NLS-1$
            	doInitMetaData = true;
            } else if (!hybridService.isTransformingJTSToApp()) {
            	log.info("JTS is not transforming into app"); //$NON-NLS-1$
            	doInitMetaData = true;
            }

            if (doInitMetaData) {
            	log.info("calling initMetaData"); //$NON-NLS-1$
                initMetaData(getHttpContext());
            }
            
            // Removing an app id that has no record is a no-op.
            removeSCRInfo(appId);
        } catch (Exception e) {
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("DiscoveryService.ErrorRemovingSCR"), appId), e); //$NON-NLS-1$
        }
    }

    @Override
    public String[] getAllApplicationIdentifiers() throws TeamRepositoryException {
        // Records with a null app id and the JTS's own record are left out, so the array lists
        // only registered applications.
        List<ServiceContributionResource> scrs = getAllSCRs();
        List<String> appIdList = new ArrayList<String>(scrs.size());
        for (ServiceContributionResource scr : scrs) {
            String appId = scr.getAppId(); 
            if (appId != null && ! JTS_APP_ID.equals(appId)) {
                appIdList.add(appId);
            }
        }
        return appIdList.toArray(new String[appIdList.size()]);
    }
    
    protected void serializeError(HttpServletRequest request,
            HttpServletResponse response, Exception e) throws IOException {
        
        // The header and status are set before the committed check, so they are attempted even
        // when no body can follow. A JfsHttpException keeps its own status code; any other
        // exception becomes 500.
        response.setHeader(DISCOVERY_SERVICE_HEADER, EMPTY);
        
        if (e instanceof JfsHttpException) {
            response.setStatus(((JfsHttpException) e).getStatusCode());
        } else {
            response.setStatus(500);
        }
        if (response.isCommitted())
            return;

        // Rebuild the Accept header from all of its values, joined with commas
        
        StringBuilder acceptable = new StringBuilder();
        // Each Accept value is trimmed, loses one trailing comma, and is joined with commas. For
        // example, headers "text/html," and "application/json" give "text/html,application/json",
        // which picks the format of the error report.
        Enumeration<String> ehdrs = request.getHeaders("Accept"); //$NON-NLS-1$
        while (ehdrs.hasMoreElements()) {
            String value = ehdrs.nextElement().trim();
            if (value.endsWith(",")) //$NON-NLS-1$ 
                value = value.substring(0, value.length() - 1);
            if (acceptable.length() > 0)
                acceptable.append(",");  //$NON-NLS-1$
            acceptable.append(value);
        }
        
        StringEntity entity = ErrorUtils.createErrorReportEntity(e, acceptable.toString());
        response.setHeader("Content-Type", entity.getContentType().getValue() + //$NON-NLS-1$
                "; charset=" + "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
        OutputStream os = null;
        try {
            // The stream comes from the server's negotiation for this request, and the finally
            // block closes it even if writing fails.
            os = ServerHttpUtil.negotiateOutputStream(request, response);
            entity.writeTo(os);
        } finally {
            if (os != null)
                os.close();
        }
    }
    
    /**
     * Check that we are running locally inside the JTS
     * @return true if running in the JTS, false if the request was redirected to the JTS discovery service
     * @throws HttpBadRequestException
     */
    
    private boolean checkIsJTS(HttpServletRequest request, HttpServletResponse response)
        throws JfsHttpException, TeamRepositoryException {
        // Local handling applies to a server that provides core integration services, or to an
        // application in transition mode. Even then, the public URI root must be set.
        if (serverDescriptionService().providesCoreIntegrationServices() || AppModeUtil.isTransitionModeApplication()) {
        	// The JTS, or an application in transition mode
            if (serverDescriptionService().getPublicUriRoot() == null) {
                if (response != null) {
                    throw new HttpServiceUnavailableException(DISCOVERY_SERVICE_UNAVAILABLE); 
                } else {
                    throw new ServiceNotAvailableException(DISCOVERY_SERVICE_UNAVAILABLE); 
                }
            }
            return true;
        }
        
        // Only a servlet GET on any other server is redirected, with 301, to the configured JTS
        // discovery service, keeping the query string: a request with "?type=T" goes to the JTS
        // discovery URL plus "?type=T".
        if (request != null && response != null) {
            String method = request.getMethod();
            if (method.equals(HttpConstants.HttpMethod.GET.name())) {
                String jtsDiscoveryService = serverDescriptionService().getJazzTeamServerDiscoveryService();
                if (jtsDiscoveryService != null) {
                    response.setStatus(301);
                    StringBuilder location = new StringBuilder(jtsDiscoveryService);
                    String query = request.getQueryString();
                    if (query != null && query.length() != 0) {
                        location.append("?").append(query); //$NON-NLS-1$
                    }
                    // Removes carriage returns and line feeds from the Location value, which
                    // includes the request's query string, so the header value stays on one line.
                    response.setHeader("Location", location.toString().replaceAll("[\\n\\r]", "")); //$NON-NLS-1$
                    return false;
                }
            }
        }

        // Every remaining case fails: with 400 for HTTP callers, or with a TeamRepositoryException
        // when called as a service without a response.
        if (response != null) {
            throw new HttpBadRequestException(MUST_BE_JTS); 
        } else {
            throw new TeamRepositoryException(MUST_BE_JTS);
        }
    }

    private void performQuery(HttpServletRequest request,
            HttpServletResponse response, HttpContext context) throws IOException, NoSuchAlgorithmException, TeamRepositoryException {
        List<ServiceDescription> serviceDescriptions = null;

        // Type mode wins when both parameters are present. An appId without a stored record gives
        // an empty but otherwise normal response; giving neither parameter is a 400.
        String[] typeParams = request.getParameterValues(PARAM_TYPE);
        String appIdParam = request.getParameter(PARAM_APPID);
        if (typeParams != null && typeParams.length != 0) {
            // Type mode
            serviceDescriptions = getServicesForTypes(typeParams);
        } else if (appIdParam != null && appIdParam.length() != 0) {
            // App ID mode
            ServiceContributionResource scr = getSCRForApp(appIdParam);
            if (scr != null) {
                serviceDescriptions = scr.getServices();
            } else {
                serviceDescriptions = Collections.emptyList();
            }
        } else {
            throw new HttpBadRequestException(Messages.getClientString("DiscoveryService.MissingServiceTypeParam")); //$NON-NLS-1$
        }

        // Scope is checked after the lookup, so an invalid scope still gives a 400 before any
        // output is built.
        boolean includeExternal = false;
        String scope = request.getParameter(PARAM_SCOPE);
        if (scope != null) {
            if (scope.equals(SCOPE_PARAM_INCLUDE_EXTERNAL)) {
                includeExternal = true;
            } else if (!scope.equals(SCOPE_PARAM_INTERNAL)) {
                throw new HttpBadRequestException(
                        NLS.bind(Messages.getClientString("DiscoveryService.InvalidScopeParameter"),
                            PARAM_SCOPE, new Object[] { SCOPE_PARAM_INTERNAL, SCOPE_PARAM_INCLUDE_EXTERNAL }));
            }
        }
        
        // Result model: each contributing top-level resource is copied into it as a fresh blank
        // node, so stored self-node URIs never appear in the output.
        Model model = ModelFactory.createMemModelMaker().createFreshModel();
        model.setNsPrefixes(SCR_NS_PREFIX_MAPPING);
        
        // The SHA digest gets each contributing description's UUID once for every top-level
        // resource it emits, and its Base64 form becomes the ETag. The tag therefore depends on
        // which descriptions contribute and in what order; Last-Modified follows the newest
        // modified date among their SCRs.
        MessageDigest digest = MessageDigest.getInstance("SHA"); //$NON-NLS-1$
        Date modified = null;
        for (ServiceDescription serviceDescription : serviceDescriptions) {
            // The owning SCR is reached through the description's container. Its app id and name
            // control URL conversion and the publisher statement.
            ServiceContributionResource scr =
                (ServiceContributionResource) ((ServiceDescriptionImpl) serviceDescription).eContainer();
            boolean isJtsService = scr.getAppId() != null && scr.getAppId().equals(JTS_APP_ID);
            
            Model scrModel = contentToModel(serviceDescription.getContent());
            
            // Blank nodes used as objects are nested values. Collecting them first lets the
            // subject loop skip them, so only top-level resources are copied, and nested ones
            // arrive through recursion in addResourcePropertiesToModel.
            Set<AnonId> referencedResourceIds = new HashSet<AnonId>();
            NodeIterator nodeIter = scrModel.listObjects();
            while (nodeIter.hasNext()) {
                RDFNode object = nodeIter.nextNode();
                if (object.isAnon()) {
                    referencedResourceIds.add(object.asResource().getId());
                }
            }
            
            ResIterator resIter = scrModel.listSubjects();
            while (resIter.hasNext()) {
                Resource scrResource = resIter.nextResource();
                if (scrResource.isAnon() && referencedResourceIds.contains(scrResource.getId())) {
                    continue;
                }

                // Only the first jd:scope statement of a resource is examined. A literal equal to
                // the external value hides the resource unless scope=includeExternal was given.
                if (!includeExternal) {
                    StmtIterator stmtIter = scrResource.listProperties(PROP_SCOPE);
                    if (stmtIter.hasNext()) {
                        Statement stmt = stmtIter.nextStatement();
                        RDFNode object = stmt.getObject();
                        if (object.isLiteral() &&
                                ((Literal) object.as(Literal.class)).getString().equals(SCOPE_VALUE_EXTERNAL)) {
                            continue;
                        }
                    }
                }
                
                // Copy the top-level resource into the result model as an anonymous resource
                Resource newResource = addResourcePropertiesToModel(model, scrResource, true /* anonymous */, true /* filtered */, isJtsService);
                // The stored application name, when non-empty, is attached as dc:publisher to each
                // emitted resource.
                if (scr.getAppName() != null && scr.getAppName().length() != 0) {
                    model.add(newResource, DCTerms.publisher, scr.getAppName());
                }

                digest.update(serviceDescription.getInternalId().getUuidValue().getBytes("UTF-8")); //$NON-NLS-1$
                // Tracks the newest modification date among contributing SCRs. With no
                // contributions it stays null and is replaced below by the current time.
                if (modified == null || scr.modified().after(modified)) {
                    modified = scr.modified();
                }
            }
        }

        // The first media range whose type is in the RDF or JSON list wins, in header order. Any
        // exception during negotiation, or no match, falls back to RDF/XML; for example,
        // "text/html, application/json" yields application/json.
        String contentType = null;
        String acceptHeaderValue = request.getHeader("Accept"); //$NON-NLS-1$
        try {
        	MediaRange[] acceptableMediaTypes = MediaRange.parse(acceptHeaderValue);
        	if (!acceptableMediaTypes[0].equals("*/*")) { //$NON-NLS-1$
        		for (MediaRange mediaRange : acceptableMediaTypes) {
        			if (SUPPORTED_RDF_CONTENT_TYPES.contains(mediaRange.getType())) {
        				contentType = mediaRange.getType();
        				break;
        			} else if (SUPPORTED_JSON_CONTENT_TYPES.contains(mediaRange.getType())) {
        				contentType = mediaRange.getType();
        				break;
        			}
        		}
        	} else {
        		contentType = "application/rdf+xml"; //$NON-NLS-1$
        	}
		} catch (Exception e) {
		}
		if (contentType == null) {
			contentType = "application/rdf+xml"; //$NON-NLS-1$
		}
		
        response.setContentType(contentType);
        response.setCharacterEncoding("UTF-8"); //$NON-NLS-1$

        // Both validators are set on the response before the conditional check, so a precondition
        // answer still carries the current ETag and Last-Modified.
        byte[] digestBytes = digest.digest();
        String digestString = new String(Base64.encode(digestBytes), "UTF-8"); //$NON-NLS-1$
        response.setHeader("ETag", String.format("\"%s\"", digestString)); //$NON-NLS-1$ //$NON-NLS-2$
        if (modified == null) {
            modified = new Date();
        }
        response.setHeader("Last-Modified", DateUtil.formatTimeRFC822(modified)); //$NON-NLS-1$
        
        // If the conditional headers, compared against the computed ETag and date, produce an
        // exception, only its status is sent through sendError, and the model is never serialized.
        JfsHttpException preconditionException = HttpRequestUtil.checkConditionalExecution(getHeaders(request), true,
        		true, digestString, modified);
        if (preconditionException != null) {
        	response.sendError(preconditionException.getStatusCode());
        	return;
        }

        // The body is serialized as a string in the negotiated format and written as UTF-8 bytes,
        // matching the declared character encoding.
        String content = getModelContent(model, contentType);
        model.close();
        OutputStream os = null;
        try {
            os = ServerHttpUtil.negotiateOutputStream(request, response);
            os.write(content.getBytes("UTF-8")); //$NON-NLS-1$
        } finally {
            if (os != null)
                os.close();
        }
    }

    private void performRemoteDiscoveryQueries(String queryString, Model model,
            MessageDigest digest, HttpContext context) throws IOException,
            URISyntaxException, TeamRepositoryException {

        // Sends the query string to each stored discovery service whose URL does not start with
        // one of this server's own roots. For each one it adds the remote ETag to the digest, sets
        // every jd:scope object to the external value and merges the statements into model. An
        // IOException is logged with the request URI and rethrown, stopping later services; the
        // response is released in finally either way.
        List<String> services = getRemoteDiscoveryServices(context);

        for (String service : services) {
            if (service.startsWith(getLocalServerURL()) ||
                    service.startsWith(getPublicRepositoryURL()) ||
                    service.startsWith(getRequestRepositoryURL())) {
                continue;
            }

            // Perform the query
            String requestUri = service + '?' + queryString;
            JfsGet request = new JfsGet(
                    requestUri, "application/rdf+xml"); //$NON-NLS-1$
                                
            // Invoke the remote service with a GET request
            HttpResponse response = null;
            Model remoteModel = null;
            try {
                response = httpClient.execute(request, context);
                ErrorUtils.handleErrorResponse(response, jfsStatusToExceptionMap);
                
                String eTag = HttpParseUtil.getHeaderValue("ETag", response); //$NON-NLS-1$
                if (eTag != null) {
                    digest.update(eTag.getBytes("UTF-8")); //$NON-NLS-1$
                }
                
                remoteModel = RDFEntity.getModel(response);
                List<Statement> stmts = remoteModel.listStatements(null, PROP_SCOPE, (RDFNode) null).toList();
                for (Statement stmt : stmts) {
                    stmt.changeObject(SCOPE_VALUE_EXTERNAL);
                }
                
                model.add(remoteModel);
                remoteModel.close();
            } catch (IOException e) {
                log.error(NLS.bind(Messages.getClientString("DiscoveryService.ErrorQueryingRemoteDiscoveryService"), //$NON-NLS-1$
                        requestUri), e);
                throw e;
            } finally {
                HttpResponseUtil.finalize(response);
                response = null;
            }
        }
    }

    private void updateSCRInfo(String scrUrl, String appId, String appName, boolean isInternal,
            boolean refresh, HttpContext context)
    throws URISyntaxException, IOException, TeamRepositoryException {
        Model appModel = null;
        HttpResponse response = null;
        boolean isRemoteDiscoveryService = false;
        
        // A URL for this JTS's SCR, given by public, request or local root, is rewritten to the
        // public URL, the fixed app id and the generated name. This keeps the JTS in one record
        // whichever address was used.
        if (isJtsSCRUrl(scrUrl)) {
            scrUrl = getJtsPublicSCRUrl();
            appId = JTS_APP_ID;
            appName = getJtsApplicationName();
        }
        
        ServiceContributionResource scr = getSCRForApp(appId);
        String lastAppName = scr == null ? null : scr.getAppName();
        // The stored ETag is sent as a validator, so an unchanged remote can answer 304 without a
        // body.
        String eTag = scr == null ? null : scr.getEtag();
        
        // Traces: new "A" against stored "B" gives true; "A" against none gives true; null against
        // stored "B" gives true; null against none gives false. Blank names count as absent.
        boolean appNameChanged = false;
        if (appName != null && appName.trim().length() != 0) {
            if (lastAppName == null || lastAppName.trim().length() == 0) {
                appNameChanged = true;
            } else {
                appNameChanged = !appName.equals(lastAppName);
            }
        } else {
            // The application name is not provided
            // If we had a name before then there is a change - otherwise there is no change
            appNameChanged = lastAppName != null && lastAppName.trim().length() != 0;
        }
        
        try {
            if (isJtsSCRUrl(scrUrl)) {
                // The JTS self fetch goes through getJtsSCR to the local address; every other URL
                // goes through httpClient.getResource with the stored ETag.
                response = getJtsSCR(context, eTag);
            } else {
                response = httpClient.getResource(scrUrl, eTag, context);
            }
            int status = response.getStatusLine().getStatusCode();
            
            // A 304 with an unchanged name ends here without saving anything; refresh has no
            // effect in this case.
            if (status == 304 && !appNameChanged) {
                return;
            }
        
            // A 400 carrying the discovery header means scrUrl is a discovery service, so no model
            // is read and a pointer record is built below instead.
            if (status == 400 &&
                    response.containsHeader(DISCOVERY_SERVICE_HEADER)) {
                isRemoteDiscoveryService = true;
            } else {
                
                // A 304 reaches this point only when the name changed; it skips error mapping and
                // never has its body parsed.
                if (status != 304) {
                    ErrorUtils.handleErrorResponse(response, jfsStatusToExceptionMap);
                }
                
                // The response's ETag replaces the stored one and is what gets saved. If the
                // response carries none, the saved record has a null tag, and a stored non-empty
                // tag counts as a change.
                String lastETag = eTag;
                eTag = HttpParseUtil.getHeaderValue("ETag", response); //$NON-NLS-1$
                boolean eTagChanged;
                if (eTag == null || eTag.trim().length() == 0) {
                    // eTag is null or empty string
                    // If there was a non-null, non-empty value before then there is a change
                    eTagChanged = lastETag != null && lastETag.trim().length() != 0;
                } else {
                    if (lastETag == null || lastETag.trim().length() == 0) {
                        // There was no last eTag but now we have one -> change
                        eTagChanged = true;
                    } else {
                        eTagChanged = !eTag.equals(lastETag);
                    }
                }
                
                // The body is parsed only when refresh is set or the name or ETag changed, and
                // never for a 304. For example, a 200 with the same ETag and name and refresh
                // false returns without reading the body or saving.
                if (refresh || appNameChanged || eTagChanged) {
                    if (status != 304) {
                        appModel = RDFEntity.getModel(response);
                    }
                } else {
                    return;
                }
            }
        } finally {
            // The response is released on every path, including the early returns above.
            HttpResponseUtil.finalize(response);
            response = null;
        }
        
        // An internal application may not register a discovery service URL. An external one gets a
        // one-description pointer record, rebuilt only when discoveryServiceSCRNeedsUpdate finds
        // the stored record differs.
        if (isRemoteDiscoveryService) {
            if (isInternal) {
                throw new HttpBadRequestException(Messages.getClientString("DiscoveryService.CannotRegisterApplicationWithDiscoveryServiceURL")); //$NON-NLS-1$
            }
            
            if (discoveryServiceSCRNeedsUpdate(scrUrl, scr)) {
                scr = createSCRForRemoteDiscoveryService(scrUrl, appId, appName, eTag);
            }
        } else if (appModel != null) {
        	// An external application whose model names none of the allowed domains is skipped
        	// silently: nothing is stored and any existing record stays.
        	if (!isInternal && !isAllowedExternalApplication(appModel)) {
        		return;
        	}

            // A root-services document becomes descriptions built from its properties; anything
            // else is treated as an SCR document of typed blank-node resources.
            boolean isRootServices = DiscoveryUtils.isRootServicesModel(appModel);
            if (isRootServices) {
                scr = createSCRFromRootServicesModel(appModel, scrUrl, appId, eTag, appName, isInternal, context);
            } else {
                scr = createSCRFromSCRModel(appModel, scrUrl, appId, eTag, appName, isInternal, context);
            }
        } else if (appNameChanged && scr != null) {
            scr = (ServiceContributionResource) scr.getWorkingCopy();
            scr.setAppName(appName);
            // scr will be saved below if it is a working copy
        }

        // Only working-copy records go to saveSCR, which merges into any existing record for the
        // same app id inside a transaction.
        if (scr != null && scr.isWorkingCopy()) {
            saveSCR(scr);
        }
    }

    private boolean isAllowedExternalApplication(Model model) {
    	// Returns true as soon as one domain identifier of the application resource is in the
    	// allowed set. A model without an application resource is never allowed.
    	Resource applicationResource = DiscoveryUtils.getApplicationResource(model);
		if (applicationResource != null) {
			for (String domainIdentifier : DiscoveryUtils.getApplicationDomainIdentifiers(applicationResource)) {
				if (ALLOWED_EXTERNAL_APPLICATION_TYPES.contains(domainIdentifier)) {
					return true;
				}
			}
		}
		return false;
	}

	private void removeSCRInfo(String appId) throws TeamRepositoryException {
        // Deletes the first record found for appId, if any; deleteSCR also ignores a record that
        // has already gone.
        ServiceContributionResource scr = getSCRForApp(appId);
        if (scr != null) {
            deleteSCR(scr);
        }
    }

    private boolean discoveryServiceSCRNeedsUpdate(String serviceUri,
            ServiceContributionResource scr) throws TeamRepositoryException {
        // Returns false only when the stored record has exactly one description, whose model has
        // exactly one subject with exactly one rdf:type equal to the discovery type and exactly
        // one URI-valued jd:service equal to serviceUri. Any other shape, or no record, asks for a
        // rebuild.
        if (scr == null || scr.getServices().size() != 1) {
            return true;
        }
        
        ServiceDescription serviceDescription = (ServiceDescription) scr.getServices().get(0);
        Model scrModel = contentToModel(serviceDescription.getContent());
        
        List<Resource> resources = scrModel.listSubjects().toList();
        if (resources.size() != 1) {
            return true;
        }
        
        List<Statement> statements = resources.get(0).listProperties(RDF.type).toList();
        if (statements.size() != 1) {
            return true;
        }
        
        RDFNode object = statements.get(0).getObject();
        if (!object.isURIResource()) {
            return true;
        }
        
        String uri = ((Resource) object.as(Resource.class)).getURI();
        if (uri != null && uri.equals(NS_URI_JD + "discovery")) { //$NON-NLS-1$
            statements = resources.get(0).listProperties(PROP_SERVICE).toList();
            if (statements.size() != 1) {
                return true;
            }
            object = statements.get(0).getObject();
            if (!object.isURIResource()) {
                return true;
            }
            uri = ((Resource) object.as(Resource.class)).getURI();
            if (uri != null && uri.equals(serviceUri)) {
                return false;
            }
            return true;
        }
        return true;
    }
    
    private HttpContext getHttpContext() {
        // Dereferences httpClient, so every caller needs activate to have run.
        return httpClient.getHttpContext("ADMIN"); //$NON-NLS-1$
    }

    /**
     * Copies every value of every request header into an HttpClient header.
     */
    @SuppressWarnings("unchecked")
    protected Header[] getHeaders(HttpServletRequest request) {
    	List<Header> headers = new ArrayList<Header>();
    	Enumeration<String> headerNames = request.getHeaderNames();
    	while (headerNames.hasMoreElements()) {
    		String headerName = headerNames.nextElement();
    		// A header sent several times yields one entry per value, in the order the servlet
    		// container returns them.
    		Enumeration<String> headerValues = request.getHeaders(headerName);
        	while (headerValues.hasMoreElements()) {
        		String headerValue = headerValues.nextElement();
        		headers.add(new BasicHeader(headerName, headerValue));
        	}
    	}
		return headers.toArray(new Header[headers.size()]);
	}

    private void initMetaData(HttpContext context) throws TeamRepositoryException {
        // After one call succeeds, later calls skip the network fetch for the rest of the process;
        // updateJtsServiceContributions is the way to fetch again.
        if (jtsSCRInitialized ) {
            return;
        }
        
        initJazzServiceContributions(context, false);
        
        jtsSCRInitialized = true;
    }
    
    private void initJazzServiceContributions(HttpContext context, boolean refresh) throws TeamRepositoryException {
        String jtsSCRUrl = getJtsPublicSCRUrl();
        try {
            // The JTS is always registered as internal. A TeamRepositoryException passes through
            // unchanged; any other failure is wrapped with the SCR URL.
            updateSCRInfo(jtsSCRUrl, JTS_APP_ID, getJtsApplicationName(), true, refresh, context);
        } catch (TeamRepositoryException e) {
            throw(e);
        } catch (Exception e) {
            throw new TeamRepositoryException(NLS.bind("Error updating service contributions for the JTS from {0}", jtsSCRUrl), e); //$NON-NLS-1$
        }
    }
    
    private ServiceContributionResource createSCRFromSCRModel(Model appSCRModel,
            String url, String appId, String eTag, String appName, boolean isInternal, HttpContext context)
            throws TeamRepositoryException {
        // Builds a new, unsaved record. Each top-level, typed blank-node subject becomes one
        // description with its own model; URI subjects and untyped subjects are logged and
        // skipped.
        ServiceContributionResource scr =
            (ServiceContributionResource)  ServiceContributionResource.ITEM_TYPE.createItem();
        scr.setUrl(url);
        scr.setAppId(appId);
        scr.setAppName(appName);
        scr.setEtag(eTag);
        scr.setExternal(! isInternal);

        List serviceDescriptions = scr.getServices();

        Set<AnonId> referencedResourceIds = new HashSet<AnonId>();
        NodeIterator nodeIter = appSCRModel.listObjects();
        while (nodeIter.hasNext()) {
            RDFNode object = nodeIter.nextNode();
            if (object.isAnon()) {
                referencedResourceIds.add(object.asResource().getId());
            }
        }
        
        ModelMaker mm = ModelFactory.createMemModelMaker();

        ResIterator resIter = appSCRModel.listSubjects();
        while (resIter.hasNext()) {
            Resource appResource = resIter.nextResource();
            // Named resources are not taken as services; only blank-node subjects can become
            // descriptions.
            if (appResource.getURI() != null) {
                // Ignored a URI resource
                log.warn(MessageFormat.format(
                        Messages.getClientString("DiscoveryService.IgnoredURIResource"), //$NON-NLS-1$
                        appResource.getURI()));
                continue;
            }
            
            // Check if this is the object of a statement - if so, we already processed it
            if (referencedResourceIds.contains(appResource.getId())) {
                continue;
            }

            // Resources without an rdf:type are ignored
            if (!appResource.hasProperty(RDF.type)) {
                log.warn(MessageFormat.format(
                        Messages.getClientString("DiscoveryService.IgnoredResourceWithoutTypeProperty"), //$NON-NLS-1$
                        appResource.getURI()));
                continue;
            }

            Model scrModel = mm.createFreshModel();
            scrModel.setNsPrefixes(SCR_NS_PREFIX_MAPPING);
            // The copy gets a named self node, not a blank one, because createServiceDescription
            // needs a URI subject to find the top-level resource. Filtering and URL conversion are
            // left for query time.
            addResourcePropertiesToModel(scrModel, appResource, false /* anonymous */,
                    false /* filtered */, false /* convertJtsUrls */);

            serviceDescriptions.add(createServiceDescription(scrModel, isInternal));
            scrModel.close();
        }
        
        return scr;
    }

    private Resource addResourcePropertiesToModel(Model model, Resource resource,
            boolean anonymous, boolean filtered, boolean convertJtsUrls) {
        // Roots are trimmed of a trailing slash so getJtsServicePropertyValue can match at a slash
        // boundary. They are recomputed on every call, including recursive ones.
        String jtsPublicUrl = UriUtil.trimTrailingSlash(getPublicRepositoryURL());
        String[] jtsOtherUrls = new String[] { 
                UriUtil.trimTrailingSlash(getLocalServerURL()), 
                UriUtil.trimTrailingSlash(getRequestRepositoryURL()) };

        // Copies every statement of resource onto a new subject in model, recursing into
        // blank-node objects so nested structures come over whole with fresh blank nodes. The new
        // subject is blank when anonymous is true and named otherwise, and it is returned so
        // callers can add more statements to it.
        Resource scrResource = anonymous ?
            ResourceFactory.createResource() : ResourceFactory.createResource(EMPTY);
        StmtIterator stmtIter = resource.listProperties();
        while (stmtIter.hasNext()) {
            Statement stmt = stmtIter.nextStatement();
            Property property = stmt.getPredicate();
            RDFNode object = stmt.getObject();

            if (filtered && FILTERED_PROPERTIES.contains(property)) {
                continue;
            }
            
            // URL conversion happens before the blank-node check, so it only rewrites literal and
            // URI values; blank nodes pass through and are converted inside the recursion.
            if (convertJtsUrls) {
                object = getJtsServicePropertyValue(object, jtsOtherUrls, jtsPublicUrl);
            }
            
            if (object.isAnon()) {
                object = addResourcePropertiesToModel(model, object.asResource(),
                        true /* anonymous */, filtered, convertJtsUrls);
            }
            
            model.add(scrResource, property, object);
        }

        return scrResource;
    }
    
    private ServiceContributionResource createSCRFromRootServicesModel(
            Model rootServicesModel, String url, String appId, String eTag, String appName,
            boolean isInternal, HttpContext context) throws IOException, TeamRepositoryException {
    	String title = appName;
    	if (title == null) {
	        StmtIterator stmtIter = rootServicesModel.listStatements(null,
	            DCTerms.title, (RDFNode) null);
	        if (stmtIter.hasNext()) {
	            RDFNode value = stmtIter.nextStatement().getObject();
	            if (value.isLiteral()) {
	                title = ((Literal) value.as(Literal.class)).getLexicalForm();
	            }
	        }
    	}
        
        ServiceContributionResource scr =
            (ServiceContributionResource)  ServiceContributionResource.ITEM_TYPE.createItem();
        scr.setUrl(url);
        scr.setAppId(appId);
        scr.setAppName(appName);
        scr.setEtag(eTag);
        scr.setExternal( ! isInternal);

        List serviceDescriptions = scr.getServices();

        // External applications only: the first jd:discovery statement, if present, decides the
        // whole record. A URI value gives a record with just a discovery pointer; any other value
        // is a 500.
        if  (! isInternal) {
            // If a discovery service is listed in the root services, then
            // we do not want to do anything with the contents of the root services
            // model because the application provides more detailed data through the
            // discovery service
            StmtIterator stmtIter = rootServicesModel.listStatements(null,
                    PROP_DISCOVERY, (RDFNode) null);
            
            if (stmtIter.hasNext()) {
                RDFNode value = stmtIter.nextStatement().getObject();
                if (value.isURIResource()) {
                    Resource serviceResource = (Resource) value.as(Resource.class);
                    serviceDescriptions.add(
                        createRemoteDiscoveryServiceDescription(serviceResource.getURI(), isInternal));
                } else {
                    throw new HttpInternalServerErrorException(
                            NLS.bind(Messages.getClientString("DiscoveryService.InvalidDiscoveryServiceEntry"),  //$NON-NLS-1$
                            PROP_DISCOVERY.getURI()));
                }
                
                return scr;
            }
        }

        // JAuth and OAuth properties are each gathered into one combined description rather than
        // one per property.
        Model scrModel;
        
        // Check for JAuth resources on the rootservices model
        scrModel = collectPropertiesAsServiceResource(rootServicesModel,
                SERVICE_TYPE_JAUTH, NS_URI_JFS_RS, NAME_PREFIX_JAUTH);
        if (scrModel != null) {
            serviceDescriptions.add(createServiceDescription(scrModel, isInternal));
            scrModel.close();
        }

        // Check for OAuth resources on the rootservices model
        scrModel = collectPropertiesAsServiceResource(rootServicesModel,
                SERVICE_TYPE_OAUTH, NS_URI_JFS_RS, NAME_PREFIX_OAUTH);
        if (scrModel != null) {
            serviceDescriptions.add(createServiceDescription(scrModel, isInternal));
            scrModel.close();
        }

        ModelMaker mm = ModelFactory.createMemModelMaker();

        StmtIterator stmtIter = rootServicesModel.listStatements();
        while (stmtIter.hasNext()) {
            Statement stmt = stmtIter.nextStatement();
            Property property = stmt.getPredicate();
            RDFNode object = stmt.getObject();
            
            // Prefix matching here is by local name in any namespace, while
            // collectPropertiesAsServiceResource also requires the root-services namespace.
            String propertyName = property.getLocalName();
            if (propertyName.startsWith(NAME_PREFIX_JAUTH) ||
                    propertyName.startsWith(NAME_PREFIX_OAUTH)) {
                // Already handled above
                continue;
            }
            
            // Every other statement with a URI object becomes a one-service description;
            // statements with literal or blank-node objects are ignored.
            if (object.isURIResource()) {
                Resource serviceResource = (Resource) object.as(Resource.class);
                
                if (property.equals(PROP_DISCOVERY)) {
                    // Discovery entries do not become services here
                    continue;
                }

                scrModel = mm.createFreshModel();
                scrModel.setNsPrefixes(SCR_NS_PREFIX_MAPPING);
                
                // The service type is the property's namespace, with the root-services namespace
                // replaced by the SCR namespace, followed by its local name with the first letter
                // upper-cased. For example, local name "fooService" in the root-services namespace
                // gives the SCR namespace plus "FooService".
                StringBuilder serviceType = new StringBuilder();
                if (property.getNameSpace().equals(NS_URI_JFS_RS)) {
                    // Fix namespace for services under http://galbenia.net/xmlns/prod/jazz/jfs/1.0/
                    serviceType.append(NS_URI_JFS_SCR);
                } else {
                    serviceType.append(property.getNameSpace());
                }
                
                if (Character.isLowerCase(property.getLocalName().charAt(0))) {
                    serviceType.append(Character.toUpperCase(property.getLocalName().charAt(0)));
                    serviceType.append(property.getLocalName().substring(1));
                } else {
                    serviceType.append(property.getLocalName());
                }
                
                Resource selfNode = scrModel.createResource(EMPTY);
                scrModel.add(ResourceFactory.createStatement(
                        selfNode, RDF.type, scrModel.createResource(serviceType.toString())));
                scrModel.add(ResourceFactory.createStatement(
                        selfNode, PROP_SERVICE, scrModel.createResource(serviceResource.getURI())));
                
                serviceDescriptions.add(createServiceDescription(scrModel, isInternal));
                scrModel.close();
            }
        }
        
        return scr;
    }

    private Model collectPropertiesAsServiceResource(Model sourceModel,
            String serviceType, String nsUri, String namePrefix) {
        // Gathers every statement whose predicate is in nsUri and whose local name starts with
        // namePrefix onto one named self node typed serviceType. It returns null when nothing
        // matches, so callers add no description, and otherwise returns a model the caller must
        // close. The type statement is added once per match, but a model stores each statement
        // once.
        Model serviceModel = null;
        Resource serviceResource = null;
        
        StmtIterator stmtIter = sourceModel.listStatements();
        while (stmtIter.hasNext()) {
            Statement stmt = stmtIter.nextStatement();
            Property property = stmt.getPredicate();
            RDFNode object = stmt.getObject();
            
            if (property.getNameSpace().equals(nsUri) &&
                    property.getLocalName().startsWith(namePrefix)) {
                if (serviceModel == null) {
                	serviceModel = ModelFactory.createMemModelMaker().createFreshModel();
                	serviceModel.setNsPrefixes(SCR_NS_PREFIX_MAPPING);
                	serviceResource = serviceModel.createResource(EMPTY);
                }

                serviceModel.add(ResourceFactory.createStatement(
                        serviceResource, RDF.type, serviceModel.createResource(serviceType)));

                // Root services JFS properties are moved to the JFS SCR namespace
                if (property.getNameSpace().equals(NS_URI_JFS_RS)) {
                    property = ResourceFactory.createProperty(NS_URI_JFS_SCR, property.getLocalName());
                }
                serviceModel.add(ResourceFactory.createStatement(serviceResource, property, object));
            }
        }

        return serviceModel;
    }

    private ServiceContributionResource createSCRForRemoteDiscoveryService(
            String serviceUri, String appId, String appName, String eTag) throws TeamRepositoryException {
        // The pointer record is always external, and its description is built with isInternal
        // false, so its scope is external as well.
        ServiceContributionResource scr =
            (ServiceContributionResource) ServiceContributionResource.ITEM_TYPE.createItem();
        scr.setUrl(serviceUri);
        scr.setAppId(appId);
        scr.setAppName(appName);
        scr.setEtag(eTag);
        scr.setExternal(true);

        List serviceDescriptions = scr.getServices();
        serviceDescriptions.add(
            createRemoteDiscoveryServiceDescription(serviceUri, false));
        
        return scr;
    }

    private ServiceDescription createRemoteDiscoveryServiceDescription(String serviceUri, boolean isInternal) throws TeamRepositoryException {
        // The single named self node, typed as discovery and linked by jd:service to serviceUri,
        // is exactly the shape discoveryServiceSCRNeedsUpdate accepts as current.
        ModelMaker mm = ModelFactory.createMemModelMaker();
        Model scrModel = mm.createFreshModel();
        scrModel.setNsPrefixes(SCR_NS_PREFIX_MAPPING);
        Resource selfNode = scrModel.createResource(EMPTY);
        scrModel.add(ResourceFactory.createStatement(
            selfNode, RDF.type, scrModel.createResource(SERVICE_TYPE_DISCOVERY)));
        scrModel.add(ResourceFactory.createStatement(
            selfNode, PROP_SERVICE, scrModel.createResource(serviceUri)));
        
        ServiceDescription serviceDescription = createServiceDescription(scrModel, isInternal);
        
        scrModel.close();
        return serviceDescription;
    }
    
    private String getJtsPublicSCRUrl() {
        // Public repository root followed by the path for the SCR alias; updateSCRInfo stores the
        // JTS record under this URL.
        StringBuilder scrUrl = new StringBuilder(String.valueOf(getPublicRepositoryURL()));
        String scrPath = getPathForServiceAlias(SCR_SERVICE_ALIAS);
        scrUrl.append(scrPath);
        
        return scrUrl.toString();
    }

    private boolean isJtsSCRUrl(String url) {
        // Compares the whole URL by exact string with each of the public, request and local roots
        // plus the SCR path. There is no normalization, so a different trailing slash or case does
        // not match; url must not be null.
        String scrPath = getPathForServiceAlias(SCR_SERVICE_ALIAS);
        
        String jtsRootUrl = getPublicRepositoryURL();
        if (jtsRootUrl != null && url.equals(jtsRootUrl + scrPath)) {
            return true;
        }

        jtsRootUrl = getRequestRepositoryURL();
        if (jtsRootUrl != null && url.equals(jtsRootUrl + scrPath)) {
            return true;
        }

        jtsRootUrl = getLocalServerURL();
        if (jtsRootUrl != null && url.equals(jtsRootUrl + scrPath)) {
            return true;
        }
        
        return false;
    }
    
    private RDFNode getJtsServicePropertyValue(RDFNode object, String[] nonPublicUrls, String publicUrl) {
        // Calculate the replacement URL for URLs that point to one of the local server addresses
        
        String value;
        // Only literal and URI values are candidates; blank nodes are returned unchanged.
        if (object.isLiteral()) {
            value = object.asLiteral().getString();
        } else if (object.isURIResource()) {
            value = object.asResource().getURI();
        } else {
            return object;
        }
        
        String rootUrl = null;
        String path = null;
        // A root matches only when the value equals it or continues with '/'. With local root L
        // and public root P, L+"/scr" becomes P+"/scr", while L+"x" is left unchanged. A later
        // match in the array overrides an earlier one.
        for (int i = 0; i < nonPublicUrls.length; i++) {
            if (value.startsWith(nonPublicUrls[i])) {
                if (value.length() == nonPublicUrls[i].length()) {
                    rootUrl = nonPublicUrls[i];
                    path = EMPTY;
                } else if (value.charAt(nonPublicUrls[i].length()) == '/') {
                    rootUrl = nonPublicUrls[i];
                    path = value.substring(nonPublicUrls[i].length());
                }
            }
        }

        // Values already under the public root are returned unchanged. A rewritten literal stays a
        // plain literal and a rewritten URI stays a URI resource.
        if (rootUrl == null) {
            // This is not a URL rooted at the JTS URL
            return object;
        } else if (rootUrl.equals(publicUrl)) {
            // There is no change in the property value
            return object;
        } else {
            String newValue = publicUrl + path;
            if (object.isLiteral()) {
                return ResourceFactory.createPlainLiteral(newValue);
            }

            return ResourceFactory.createResource(newValue);
        }
    }

    private String getJtsApplicationName() {
        // Without a public URI root a fixed generic name is used. Otherwise the name is the
        // authority plus the path without its trailing slash: host "h:9443" with path "/jts/"
        // gives "h:9443/jts".
        String jtsPublicURI = getPublicRepositoryURL();
        if (jtsPublicURI == null) {
            // The public URI root is not set; use a generic name
            return "Jazz Team Server"; //$NON-NLS-1$
        }
        
        URI uri = URI.create(jtsPublicURI);
        StringBuilder name = new StringBuilder(uri.getAuthority());
        String contextPath = uri.getPath();
        if (contextPath != null) {
            name.append(UriUtil.trimTrailingSlash(contextPath));
        }
        return name.toString();
    }

    private HttpResponse getJtsSCR(HttpContext context, String eTag)
            throws IOException, URISyntaxException {
        // The JTS's own SCR is fetched from the local server URL when known, otherwise from the
        // public one. The public URL is added as a virtual-host parameter, and the stored ETag is
        // sent as If-None-Match.
        String repoUrl = getLocalServerURL();
        if (repoUrl == null) {
            repoUrl = getPublicRepositoryURL();
        }

        String scrUrl = repoUrl + getPathForServiceAlias(SCR_SERVICE_ALIAS);
        JfsGet request = new JfsGet(scrUrl, "application/rdf+xml"); //$NON-NLS-1$
        if (eTag != null) {
            request.setHeader("If-None-Match", eTag); //$NON-NLS-1$
        }

        HttpRequestUtil.addVirtualHostParm(request, getPublicRepositoryURL());
        return httpClient.execute(request, context);
    }
    
    private List<ServiceContributionResource> getAllSCRs() throws TeamRepositoryException {
        List<ServiceContributionResource> scrList = new ArrayList<ServiceContributionResource>();
        
        BaseServiceContributionResourceQueryModel.ServiceContributionResourceQueryModel qm =
            BaseServiceContributionResourceQueryModel.ServiceContributionResourceQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(qm);

        // Fetches every record. When the query finds no handles, it returns the empty list without
        // a fetch.
        IItemQueryResult result = queryService().queryItems(query, IQueryService.EMPTY_PARAMETERS);
        IItemHandle[] handles = result.toHandleArray();
        if (handles.length == 0) {
            return scrList;
        }
        
        IItem[] items = itemService().fetchItems(handles, IRepositoryItemService.COMPLETE);
        for (IItem item : items) {
            scrList.add((ServiceContributionResource) item);
        }
        
        return scrList;
    }
    
    private ServiceContributionResource getSCRForApp(final String appId) throws TeamRepositoryException {
        BaseServiceContributionResourceQueryModel.ServiceContributionResourceQueryModel qm =
            BaseServiceContributionResourceQueryModel.ServiceContributionResourceQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(qm);
        IStringInputArg stringArg = query.newStringArg();
        query.filter(qm.appId()._eq(stringArg));
                
        // Only the first matching handle is fetched. Null means no record, and other records with
        // the same appId are ignored.
        IItemQueryResult result = queryService().queryItems(query, new Object[] { appId });
        IItemHandle[] handles = result.toHandleArray();
        if (handles.length == 0) {
            return null;
        }
        
        return (ServiceContributionResource) itemService().fetchItem(handles[0], IRepositoryItemService.COMPLETE);
    }

    
    /**
     * Retrieve the service urls from a description content.
     * 
     * @param descriptionContent
     * @return
     * @throws TeamRepositoryException
     */
    private List<String> getServiceFromDescriptionContent(String descriptionContent) throws TeamRepositoryException {
        Model scrModel = contentToModel(descriptionContent);
        List<String> result = new ArrayList<String>(1);
        // Collects every URI-valued jd:service across all subjects; literal values are skipped, so
        // one description may give zero or several URLs.
        ResIterator resIter = scrModel.listSubjects();
        while (resIter.hasNext()) {
            Resource resource = resIter.nextResource();
            StmtIterator stmtIter = resource.listProperties(PROP_SERVICE);

            while (stmtIter.hasNext()) {
                Statement stmt = stmtIter.nextStatement();
                RDFNode object = stmt.getObject();
                if (object.isURIResource()) {
                    String uri = ((Resource) object.as(Resource.class)).getURI();
                    result.add(uri);
                }
            }
        }
        
        return result;
    }

    @Override
    public List<String> getServiceURLsForTypes(String[] types)
            throws TeamRepositoryException {
        // Only a null array is rejected; each matching description adds its service URLs in the
        // order getServicesForTypes returns them.
        if (types == null) {
            throw new IllegalArgumentException("types should not be null");  //$NON-NLS-1$
        }
        
        List<ServiceDescription> descriptions = getServicesForTypes(types);
        List<String> result = new ArrayList<String>(descriptions.size());
        for (ServiceDescription description : descriptions) {
            String descriptionContent = description.getContent();
            result.addAll(getServiceFromDescriptionContent(descriptionContent));
        }
        return result;
    }

    private List<ServiceDescription> getServicesForTypes(final String[] types)
            throws TeamRepositoryException {
        // The query only narrows to records holding any description of the given types, with
        // distinct so each record appears once. A matched record may also hold descriptions of
        // other types, so each one is checked again by binary search in a sorted copy, which
        // leaves the caller's array untouched.
        List<ServiceDescription> serviceDescriptions =
            new ArrayList<ServiceDescription>();

        BaseServiceContributionResourceQueryModel.ServiceContributionResourceQueryModel qm =
            BaseServiceContributionResourceQueryModel.ServiceContributionResourceQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(qm);
        IStringInputArg[] stringArgs = new IStringInputArg[types.length];
        Object[] typeArgs = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            stringArgs[i] = query.newStringArg();
            typeArgs[i] = types[i];
        }
        query.filter(qm.services().type()._in(stringArgs)).distinct();

        IItemQueryResult result = queryService().queryItems(query, typeArgs);
        IItemHandle[] handles = result.toHandleArray();
        if (handles.length == 0) {
            return serviceDescriptions;
        }

        String[] sortedTypes = new String[types.length];
        System.arraycopy(types, 0, sortedTypes, 0, types.length);
        Arrays.sort(sortedTypes);

        IItem[] items = itemService().fetchItems(handles, IRepositoryItemService.COMPLETE);
        for (int i = 0; i < items.length; i++) {
            ServiceContributionResource scr = (ServiceContributionResource) items[i];
            for (Iterator iterator = scr.getServices().iterator(); iterator.hasNext();) {
                ServiceDescription serviceDescription = (ServiceDescription) iterator.next();
                if (Arrays.binarySearch(sortedTypes, serviceDescription.getType()) >= 0) {
                    serviceDescriptions.add(serviceDescription);
                }
            }
        }

        return serviceDescriptions;
    }
    
    private void saveSCR(ServiceContributionResource scr) throws TeamRepositoryException {
        // The runnable reports failures by return value, so a non-null result is rethrown here to
        // reach the caller.
        final ReadWriteRunnable runnable = new ReadWriteRunnable(scr);
        TeamRepositoryException e = runInTransaction(false, runnable);
        if (e != null) {
            throw e;
        }
    }

    private ServiceContributionResource copySCR(ServiceContributionResource source,
            ServiceContributionResource dest) {
        // Keeps dest's identity by copying every field of source onto dest's working copy. The
        // description list is replaced as a whole with source's descriptions.
        ServiceContributionResource latestSCR = (ServiceContributionResource) dest.getWorkingCopy();
        
        latestSCR.setAppId(source.getAppId());
        latestSCR.setAppName(source.getAppName());
        latestSCR.setEtag(source.getEtag());
        latestSCR.setExternal(source.isExternal());
        latestSCR.setLastModified(source.getLastModified());
        latestSCR.setUrl(source.getUrl());

        List serviceDescriptions = latestSCR.getServices();
        serviceDescriptions.clear();
        serviceDescriptions.addAll(source.getServices());

        return latestSCR;
    }
    
    private void deleteSCR(ServiceContributionResourceHandle scrHandle) throws TeamRepositoryException {
        // A record that is already gone counts as removed, so a removal that races with another is
        // not an error.
        try {
            itemService().deleteItem(scrHandle);
        } catch (ItemNotFoundException e) {
            // Ignore
        }
    }

    private ServiceDescription createServiceDescription(Model scrModel, boolean isInternal)
            throws TeamRepositoryException {
        // Takes the first URI subject as the self node and its first rdf:type as the description's
        // type. Visibility defaults to private, and an unknown visibility value throws.
        Resource selfNode = null;

        ResIterator resIter = scrModel.listSubjects();
        while (resIter.hasNext()) {
            Resource resource = resIter.nextResource();
            if (resource.isURIResource()) {
                selfNode = resource;
                break;
            }
        }

        if (selfNode == null) {
            throw new InternalRepositoryException(
                    "Invalid model for SCR: no top-level, non-anonymous resource"); //$NON-NLS-1$
        }
        
        String type;
        
        StmtIterator stmtIter = selfNode.listProperties(RDF.type);
        if (stmtIter.hasNext()) {
            Statement stmt = stmtIter.nextStatement();
            type = stmt.getObject().asResource().getURI();
        } else {
            throw new InternalRepositoryException("Invalid service description - no rdf:type property"); //$NON-NLS-1$
        }

        Visibility visibility = Visibility.PRIVATE_LITERAL;
        stmtIter = selfNode.listProperties(PROP_VISIBILITY);
        if (stmtIter.hasNext()) {
            Statement stmt = stmtIter.nextStatement();
            String value = stmt.getObject().asLiteral().getString();
            if (value.equals(VISIBILITY_VALUE_PRIVATE)) {
                visibility = Visibility.PRIVATE_LITERAL;
            } else if (value.equals(VISIBILITY_VALUE_PUBLIC)) {
                visibility = Visibility.PUBLIC_LITERAL;
            } else {
                throw new InternalRepositoryException(NLS.bind("Invalid value for jd:visibility: \"{0}\"", value)); //$NON-NLS-1$
            }
        }
        
        // Adds the scope statement to the caller's model before serializing it, so the stored
        // content always carries an internal or external scope; callers close the model
        // afterwards.
        String scope = isInternal ? SCOPE_VALUE_INTERNAL : SCOPE_VALUE_EXTERNAL;
        scrModel.add(ResourceFactory.createStatement(selfNode, PROP_SCOPE,
                ResourceFactory.createPlainLiteral(scope)));
        
        ServiceDescription serviceDescription = DiscoveryFactory.eINSTANCE.createServiceDescription();
        serviceDescription.setType(type);
        // Stored content is always RDF/XML, whatever format a later query asks for.
        serviceDescription.setContent(getModelContent(scrModel, "application/rdf+xml")); //$NON-NLS-1$
        serviceDescription.setVisibility(visibility);
        
        return serviceDescription;
    }
    
    private List<String> getRemoteDiscoveryServices(HttpContext context) throws TeamRepositoryException {
        // One entry per stored discovery description, taken from its jd:service value; an entry is
        // null when a description has no such property.
        List<ServiceDescription> discoveryServices = getServicesForTypes(new String[] { SERVICE_TYPE_DISCOVERY });
        
        List<String> serviceUris = new ArrayList<String>(discoveryServices.size());
        for (ServiceDescription service : discoveryServices) {
            serviceUris.add(getRdfProperty(PROP_SERVICE, contentToModel(service.getContent())));
        }
        
        return serviceUris;
    }

    private String getRdfProperty(Property property, Model model)
            throws TeamRepositoryException {
        
        // Zero values give null and more than one throws. A literal gives its lexical form, a URI
        // resource gives its URI, and a blank node throws.
        List<RDFNode> nodes = model.listObjectsOfProperty(property).toList();
        if (nodes.size() == 0) {
            // Property is absent from model
            return null;
        }
        
        if (nodes.size() != 1) {
            throw new InternalRepositoryException(NLS.bind("Found more than one value for property {0} in RDF model", property.getURI()));  //$NON-NLS-1$
        }

        RDFNode value = nodes.get(0);
        if (value.isLiteral()) {
            return ((Literal) value.as(Literal.class)).getLexicalForm();
        } else if (value.isURIResource()) {
            return ((Resource) value.as(Resource.class)).getURI();
        } else {
            throw new InternalRepositoryException(
                    NLS.bind("Unexpected type of value for property {0} in RDF model", property.getURI()));  //$NON-NLS-1$
        }
    }

    private String getModelContent(Model model, String contentType)
            throws TeamRepositoryException {
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        // Anything matching application/rdf+xml is written with the abbreviated RDF/XML writer,
        // with an XML declaration and with URIs the writer would otherwise reject allowed. Every
        // other type goes through RdfJsonEntity.
        if (HttpParseUtil.isMimeTypeMatchesContentType(contentType, "application/rdf+xml", null)) { //$NON-NLS-1$
            RDFWriter writer = model.getWriter( "RDF/XML-ABBREV"); //$NON-NLS-1$
            writer.setProperty("allowBadURIs", Boolean.TRUE); //$NON-NLS-1$
            writer.setProperty("showXmlDeclaration", Boolean.TRUE); //$NON-NLS-1$
            writer.write(model, baos, EMPTY);
        } else {
            try {
                HttpEntity entity = new RdfJsonEntity(model, EMPTY, contentType, null);
                entity.writeTo(baos);
            } catch (IOException e) {
                throw new InternalRepositoryException(e);
            }
        }
        
        try {
            return baos.toString("UTF-8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            // This cannot happen
            return baos.toString();
        }
    }
    
    private Model contentToModel(String content) throws TeamRepositoryException {
        // Reads RDF/XML content into a fresh model with an empty base. The empty-base warning is
        // silenced only when the reader is a JenaReader.
        Model model = ModelFactory.createMemModelMaker().createFreshModel();
        RDFReader reader = model.getReader("RDF/XML-ABBREV"); //$NON-NLS-1$
        
        // Suppresses extra messages from Jena:
        if (reader instanceof JenaReader) {
            reader.setProperty("WARN_RESOLVING_URI_AGAINST_EMPTY_BASE", "EM_IGNORE"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes("UTF-8")); //$NON-NLS-1$
            reader.read(model, is, EMPTY);
        } catch (UnsupportedEncodingException e) {
            throw new InternalRepositoryException(e);
        }
        
        return model;
    }
    
    private void checkUserHasJazzAdminsRole() throws PermissionDeniedException {
        // Asserts the administrators permission named in the call; denial surfaces as
        // PermissionDeniedException.
        permissionService().assertPermission("JazzAdmins"); //$NON-NLS-1$
    }

    private IServerDescriptionService serverDescriptionService() {
        // Services are looked up on every call rather than held in fields, so they are only
        // reachable while the component is active.
        return (IServerDescriptionService) getService(IServerDescriptionService.class);
    }
    
    private IRepositoryItemService itemService() {
        return (IRepositoryItemService) getService(IRepositoryItemService.class);
    }
    
    private IPermissionService permissionService() {
        return (IPermissionService) getService(IPermissionService.class);
    }
    
    private IServerQueryService queryService() {
        return (IServerQueryService) getService(IServerQueryService.class);
    }
    
    private IInternalFriendsService internalFriendsService() {
    	return (IInternalFriendsService) getService(IInternalFriendsService.class);
    }
}
