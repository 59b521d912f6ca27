/*
 * Looks up services in a discovery service and reads URLs, literals and titles from the RDF that
 * comes back. Every public lookup goes through getService or getServices, then
 * executeServiceQuery: it builds a "type=" query on serviceURI, sends a GET with the admin client
 * (adding the optional virtual host), turns the response into a Jena model, and keeps only the
 * top-level blank-node resources. The TRS methods merge the 1.0 and 2.0 provider sets. They then
 * name each TRS URL by fetching every application's rootServices document, reading its dcterms
 * title and matching context roots as URL prefixes. serviceURI and vHost are set at construction
 * and read by every query.
 */
package com.ibm.team.jis.lqe.discovery.jts;

import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.team.jis.lqe.auth.oauth10a.OAuthProviderProperties;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.espresso.common.ITRS_2_0_Vocabulary;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.http.HttpErrorHandler;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.http.error.HttpInternalServerErrorException;
import com.ibm.team.jis.lqe.resource.RDFEntity;
import com.ibm.team.jis.lqe.util.UriUtil;
import com.ibm.team.jis.lqe.util.XmlUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Collects a number of specific queries against the JTS discovery service,
 * wrapped in methods. An optional virtual host is applied to the individual queries.
 */
public class JtsDiscoveryHelper implements IDiscoveryHelper {

    private static final Log logger = LogFactory.getLog(JtsDiscoveryHelper.class.getName());

    /**
     * Parameter for service lookup filtering of types.
     */
    private final static String TYPE_PARAM = "type";

    /**
     * Base URL of the discovery service; every query is this value plus "?" plus the query string,
     * and the constructor guarantees it is non-empty.
     */
    private String serviceURI;

    /**
     * When non-null, added to each discovery request through HttpRequestUtil.addVirtualHostParm;
     * the rootServices fetches in this class build their own requests and do not use it.
     */
    private HttpHost vHost = null;

    /**
     * @param uri
     *            the service lookup service URI
     */
    public JtsDiscoveryHelper(String uri) {
        super();

        // Rejected early because a blank base would turn every later query into a bare "?type=..."
        // request.
        if (uri == null || uri.length() == 0) {
            throw new IllegalArgumentException("uri must not be null or empty");
        }

        this.serviceURI = uri;
        logger.debug("Helper for uri=" + uri);
    }

    /**
     * Runs the validating constructor first, so a bad uri fails before vHost is stored; vHost may
     * be null, which means no virtual host.
     */
    public JtsDiscoveryHelper(String uri, HttpHost vHost) {
        this(uri);
        this.vHost = vHost;
    }

    /**
     * Returns the context roots of the discovered SCA applications.
     * 
     * @return a set of context roots
     */
    public Set<String> getAppContextRoots() throws IOException {

        Set<String> contextRoots = new HashSet<String>();

        for (IServiceResource appService : getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", null)) {

            IServiceResourceProperty contextRootProperty = appService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot");

            // A context root shared by several Application resources is kept once, because the
            // result is a set.
            contextRoots.add(contextRootProperty.getLiteral());
        }

        return contextRoots;
    }
    
    /**
     * Returns the SCA Application's context root and RootServices URL mapping; the URL
     * is null for applications without a "rootServices" end point
     * 
     * @return the map of context roots and root services URL
     */
    public Map<String, String> getAppRootServicesMap() throws IOException {

    	// Keyed by context root, so when two applications report the same root the one iterated
    	// later overwrites the earlier entry.
    	Map<String, String> appRootServicesMap = new HashMap<String, String>();

        for (IServiceResource appService : getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", null)) {

        	// get application context root 
            IServiceResourceProperty contextRootProperty = appService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot");
            String contextRoot = contextRootProperty.getLiteral();
            
            // get application rootServices URL
            IServiceResourceProperty rootservicesProperty = appService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/rootServices");
            // An application without rootServices still gets a key, mapped to null, so containsKey
            // is true while get returns null.
            if (rootservicesProperty != null) {
            	appRootServicesMap.put(contextRoot, rootservicesProperty.getResourceURI());
            } else {
            	appRootServicesMap.put(contextRoot, null);
            }
        }

        return appRootServicesMap;
    }

    /**
     * Returns the first OAuth resource that has all three of the request-token, authorization and
     * access-token URLs; resources with only some of them are passed over. It throws
     * HttpInternalServerErrorException when none qualifies, including when the query returns
     * nothing.
     */
    public OAuthProviderProperties getOAuthProviderProperties() throws IOException {
        /*
         * <foundation:OAuth rdf:nodeID="A42446">
         * <oauthRequestTokenUrl rdf:resource="https://localhost:9443/jts/oauth-request-token"/>
         * <oauthUserAuthorizationUrl rdf:resource= "https://localhost:9443/jts/oauth-authorize"/>
         * <oauthAccessTokenUrl rdf:resource="https://localhost:9443/jts/oauth-access-token"/>
         * </foundation:OAuth>
         */
        IServiceResource[] oauthServices = getServices("http://galbenia.net/xmlns/foundation/1.0/OAuth", null);
        IServiceResourceProperty oauthAuthorizationProp, accessTokenProp, requestTokenProp;
        for (IServiceResource oauthService : oauthServices) {
            requestTokenProp = oauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthRequestTokenUrl");
            accessTokenProp = oauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthAccessTokenUrl");
            oauthAuthorizationProp = oauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthUserAuthorizationUrl");
            if (requestTokenProp != null && accessTokenProp != null && oauthAuthorizationProp != null) {
                try {
                    // The constructor takes request-token, authorization, access-token in that
                    // order, which differs from the order the properties were read above.
                    return new OAuthProviderProperties(UriUtil.normalize(requestTokenProp.getResourceURI()),
                        UriUtil.normalize(oauthAuthorizationProp.getResourceURI()),
                        UriUtil.normalize(accessTokenProp.getResourceURI()));
                }
                catch (URISyntaxException e) {
                    // If any one of the three URLs fails normalization, all three are returned
                    // exactly as discovered rather than mixing normalized and raw values.
                    return new OAuthProviderProperties(requestTokenProp.getResourceURI(),
                        oauthAuthorizationProp.getResourceURI(), accessTokenProp.getResourceURI());
                }
            }
        }
        throw new HttpInternalServerErrorException("Failed for discover OAuth Provider's OAuth URLs");
    }

    /**
     * Returns the oauthDomain literal of the first OAuth resource that has one, normalized when it
     * parses as a URI and raw otherwise. Unlike getOAuthProviderProperties it returns null instead
     * of throwing when no resource has the property.
     */
    public String getJtsOAuthDomain() throws IOException {

        IServiceResource[] oauthServices = getServices("http://galbenia.net/xmlns/foundation/1.0/OAuth", null);
        IServiceResourceProperty oauthDomainProp = null;

        for (IServiceResource oauthService : oauthServices) {
            oauthDomainProp = oauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthDomain");
            if (oauthDomainProp != null) {
                try {
                    return UriUtil.normalize(oauthDomainProp.getLiteral());
                }
                catch (URISyntaxException e) {
                    return oauthDomainProp.getLiteral();
                }
            }
        }

        return null;
    }

    /**
     * Same pattern for the oauthRequestConsumerKeyUrl resource URI: first match wins, normalized
     * if possible, null when absent.
     */
    public String getJtsOAuthRequestConsumerKeyUrl() throws IOException {

        IServiceResource[] oauthServices = getServices("http://galbenia.net/xmlns/foundation/1.0/OAuth", null);
        IServiceResourceProperty oauthRequestConsumerKeyProp = null;

        for (IServiceResource oauthService : oauthServices) {
            oauthRequestConsumerKeyProp = oauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthRequestConsumerKeyUrl");
            if (oauthRequestConsumerKeyProp != null) {
                try {
                    return UriUtil.normalize(oauthRequestConsumerKeyProp.getResourceURI());
                }
                catch (URISyntaxException e) {
                    return oauthRequestConsumerKeyProp.getResourceURI();
                }
            }
        }
        return null;
    }

    /**
     * Returns the first jauthCheckAuthUrl found among JAuth resources, without normalization, and
     * throws when none has it.
     */
    public String getCheckAuthUrl() throws IOException {
        IServiceResource[] jauthServices = getServices("http://galbenia.net/xmlns/foundation/1.0/JAuth", null);
        for (IServiceResource jauthService : jauthServices) {
            IServiceResourceProperty checkAuthProperty = jauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/jauthCheckAuthUrl");
            if (checkAuthProperty != null) {
                return checkAuthProperty.getResourceURI();
            }
        }
        throw new HttpInternalServerErrorException("Failed to discover the URL for JAuth Service's Check Authorization URL");
    }

    /**
     * Returns the "service" property of the first CurrentUser resource that carries it; throws
     * when no resource does.
     */
    public String getCurrentUserServiceUrl() throws IOException {
        IServiceResource[] currentUserServices = getServices("http://galbenia.net/xmlns/foundation/1.0/CurrentUser", null);
        for (IServiceResource currentUserService : currentUserServices) {
            IServiceResourceProperty currentUserProperty = currentUserService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service");
            if (currentUserProperty != null) {
                return currentUserProperty.getResourceURI();
            }
        }
        throw new HttpInternalServerErrorException("Failed to discover the URL for the Jazz's Current User Service");
    }

    @Override
    public Map<String, String> getTrsUrlTitleMap() throws IOException {
        /*
         * from the output of the discovery services the TRS is not clearly mapped to some
         * SCA service root, so the context roots are matched against the TRS urls
         */

        // get TRS url list
        Set<String> trsUrls = getTrackedResourceSets();
        // do not use any caching of discovery call
        DiscoveryRequestParams params = new DiscoveryRequestParams();
        // These params go only to the Application query below; getTrackedResourceSets builds its
        // own params for the TRS queries.
        params.setCacheRefreshInterval(0);
        
        // Every discovered TRS URL becomes a key, so the map size equals trsUrls.size(); unnamed
        // URLs map to null.
        Map<String, String> trsUrlTitleMap = new HashMap<String, String>(trsUrls.size());
        // Context-root literal to title; it only gets applications whose rootServices was fetched
        // and parsed and whose title is non-empty.
        Map<String, String> cRootToNameMap = new HashMap<String, String>();

        // for each SCA application root (context root), get the rootServices content
        for (IServiceResource applicationResource : getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", params)) {

            // Applications without a contextRoot have nothing to match against TRS URLs, so they
            // are skipped without fetching anything.
            IServiceResourceProperty cRoot = applicationResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot");

            if (cRoot != null) {
                IServiceResourceProperty rootServicesProp = applicationResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/rootServices");
                if (rootServicesProp != null) {

                    // get response for rootservices, if possible
                    try {
                        String rootServicesUrl = rootServicesProp.getResourceURI();
                        URI reqUri = URI.create(rootServicesUrl);
                        // Target host comes from the rootServices URL itself; a URL without an
                        // explicit port gives -1, which HttpClient treats as the scheme's default.
                        HttpHost host = new HttpHost(reqUri.getHost(), reqUri.getPort(), reqUri.getScheme());
                        HttpRequest req = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), rootServicesUrl, HttpVersion.HTTP_1_1);
                        req.setHeader("Accept", "application/rdf+xml");
                        HttpEntity httpEntity = null;
                        try {

                        	// Uses the admin client and a fresh context, with no virtual host,
                        	// unlike the discovery queries.
                        	HttpResponse response = HttpClientManager.getAdminHttpClient().execute(host, req, new BasicHttpContext());
                            httpEntity = response.getEntity();

                            if (httpEntity != null) {
                                // check for dct:title in the response content, assign to the current
                                // rootServices in the loop, if found
                                Document xmlDoc = XmlUtil.parse(httpEntity.getContent());
                                // Only the first dcterms:title in document order is used. A
                                // document with no such element makes item(0) null, and the
                                // resulting exception is caught below, so that application simply
                                // gets no name.
                                NodeList titleNodes = xmlDoc.getElementsByTagNameNS("http://purl.org/dc/terms/", DCTerms.title.getLocalName());
                                String name = titleNodes.item(0).getTextContent();
                                // An empty title is not stored, so the context root stays unnamed;
                                // a repeated context root keeps the last title stored.
                                if (name!=null && name.length()>0){
                                	cRootToNameMap.put(cRoot.getLiteral(), name);
                                }
                            }
                        }
                        finally {
                            // The entity is drained whether parsing succeeded or failed so its
                            // connection can be released. Consume errors are swallowed so they
                            // cannot replace an exception from the try block.
                            if (httpEntity != null) {
                                try {
                                    EntityUtils.consume(httpEntity);
                                }
                                catch (Throwable t) {
                                    // ignore consume failures
                                }
                            }
                        }
                    }
                    catch (Throwable t) {
                        // Any failure for one application (bad URI, I/O, parse, missing title)
                        // only skips that application; the rest are still fetched.
                        continue;
                    }
                }
            }
        }

        // for each SCA application root (context root) and its name, if any,
        // place the provider name in the respective TRS url
        // if the value of a TRS url is null, it means the name is not discovered
        // for the current TRS URI yet
        for (String trsUrl : trsUrls) {
        	String name=null;
        	for (String cRoot:cRootToNameMap.keySet()){
        		if (trsUrl.startsWith(cRoot)){
        			name = cRootToNameMap.get(cRoot);
        			break;
        		}
        	}
        	// null is stored when no context root prefixes this URL.
        	trsUrlTitleMap.put(trsUrl, name);
        }
        return trsUrlTitleMap;
    }

    /**
     * Union of both TRS vocabularies; a URL advertised under both versions appears once. Each call
     * makes two uncached discovery queries.
     */
    public Set<String> getTrackedResourceSets() throws IOException {
        Set<String> trsUrls = new HashSet<String>();
        trsUrls.addAll(getTrackedResourceSets_1_0());
        trsUrls.addAll(getTrackedResourceSets_2_0());
        return trsUrls;
    }

    /**
     * Collects every trackedResourceSet property of every 1.0 provider, not just the first, so one
     * provider may contribute several URLs.
     */
    public Set<String> getTrackedResourceSets_1_0() throws IOException {
        Set<String> trsUrls = new HashSet<String>();

        /*
         * Bypass disco cache.
         */
        DiscoveryRequestParams params = new DiscoveryRequestParams();
        params.setCacheRefreshInterval(0);

        IServiceResource[] resources = getServices("http://galbenia.net/ns/trs#TrackedResourceSetProvider", params);
        for (IServiceResource trsProviderResource : resources) {
            for (IServiceResourceProperty trsProperty : trsProviderResource.getProperties("http://galbenia.net/ns/trs#trackedResourceSet")) {
                trsUrls.add(trsProperty.getResourceURI());
            }
        }

        return trsUrls;
    }

    /**
     * Same collection as the 1.0 variant, but the type and property URIs come from
     * ITRS_2_0_Vocabulary.
     */
    public Set<String> getTrackedResourceSets_2_0() throws IOException {
        Set<String> trsUrls = new HashSet<String>();

        /*
         * Bypass disco cache.
         */
        DiscoveryRequestParams params = new DiscoveryRequestParams();
        params.setCacheRefreshInterval(0);

        IServiceResource[] resources = getServices(ITRS_2_0_Vocabulary.TRS_RESOURCE.getURI(), params);
        for (IServiceResource trsProviderResource : resources) {
            for (IServiceResourceProperty trsProperty : trsProviderResource.getProperties(
                ITRS_2_0_Vocabulary.TRS_PROPERTY.getURI())) {
                trsUrls.add(trsProperty.getResourceURI());
            }
        }

        return trsUrls;
    }

    /**
     * Works like getTrsUrlTitleMap, but the TRS URLs come from the caller and rootServices is read
     * as principal p. It returns a list parallel to trsUrls: entry i is the title for
     * trsUrls.get(i), or null. Duplicate input URLs give duplicate entries, and a null list throws
     * NullPointerException at size().
     */
    public List<String> getApplicationNamesForDiscoveredTrs(List<String> trsUrls, Principal p) throws IOException{
        List<String> names = new ArrayList<String>(trsUrls.size());
        
        // populate context root -> name map
        HashMap<String, String> cRootToNameMap = new HashMap<String, String>();
        // Created lazily inside the try below, so no user client is obtained when no application
        // has rootServices. If obtaining it fails, that application is skipped and the next one
        // tries again, since client is still null.
        HttpClient client = null;
        
        DiscoveryRequestParams params = new DiscoveryRequestParams();
        params.setCacheRefreshInterval(0);
        
        // for each SCA application root (context root), get the rootServices content
        for (IServiceResource applicationResource : getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", params)) {

            IServiceResourceProperty cRoot = applicationResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot");

            if (cRoot != null) {
                IServiceResourceProperty rootServicesProp = applicationResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/rootServices");
                if (rootServicesProp != null) {

                    // get response for rootservices, if possible
                    try {
                        String rootServicesUrl = rootServicesProp.getResourceURI();
                        URI reqUri = URI.create(rootServicesUrl);
                        HttpHost host = new HttpHost(reqUri.getHost(), reqUri.getPort(), reqUri.getScheme());
                        HttpRequest req = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), rootServicesUrl, HttpVersion.HTTP_1_1);
                        req.setHeader("Accept", "application/rdf+xml");
                        if (client ==null){
                            client = HttpClientManager.getUserHttpClient(p);
                        }
                        HttpEntity httpEntity = null;
                        try {

                            // Executed with the principal's client, so the rootServices content is
                            // the one that user is allowed to read.
                            HttpResponse response = client.execute(host, req, new BasicHttpContext());
                            httpEntity = response.getEntity();

                            if (httpEntity != null) {
                                // check for dct:title in the response content, assign to the current
                                // rootServices in the loop, if found
                                Document xmlDoc = XmlUtil.parse(httpEntity.getContent());
                                NodeList titleNodes = xmlDoc.getElementsByTagNameNS("http://purl.org/dc/terms/", DCTerms.title.getLocalName());
                                // Same first-title rule as getTrsUrlTitleMap; a missing title
                                // element ends in the catch below and leaves the context root
                                // unnamed.
                                String name = titleNodes.item(0).getTextContent();
                                if (name!=null && name.length()>0){
                                    cRootToNameMap.put(cRoot.getLiteral(), name);
                                }
                            }
                        }
                        finally {
                            if (httpEntity != null) {
                                try {
                                    EntityUtils.consume(httpEntity);
                                }
                                catch (Throwable t) {
                                    // ignore consume failures
                                }
                            }
                        }
                    }
                    catch (Throwable t) {
                        // Skips only this application; names for the others are still collected.
                        continue;
                    }
                }
            }
        }

        // for each SCA application root (context root) and its name, if any,
        // place the context root name in the respective TRS url
        // if the value of a TRS url is null, it means there is no name discovered
        for (String trsUrl : trsUrls) {
            String name = null;
            for (String cRoot:cRootToNameMap.keySet()){
                if (trsUrl.startsWith(cRoot)){
                    name = cRootToNameMap.get(cRoot);
                    break;
                }
            }
            // Added in input order, so positions stay aligned with trsUrls even when no name is
            // found.
            names.add(name);
        }
        return names;
    }


    /**
     * Reads jauthProxyUrl only from the single resource getService returns first, and has no
     * not-found branch of its own, unlike the other lookups here.
     */
    public String getJfamProxyUrl() throws IOException {
        IServiceResource jAuthResource = getService("http://galbenia.net/xmlns/foundation/1.0/JAuth", null);
        IServiceResourceProperty jauthProxyUrlProp = jAuthResource.getProperty("http://galbenia.net/xmlns/foundation/1.0/jauthProxyUrl");
        return jauthProxyUrlProp.getResourceURI();
    }

    /**
     * First Mailer resource carrying a "service" property wins; throws when none has it.
     */
    public String getMailerServiceUrl() throws IOException {
        IServiceResource[] mailerServices = getServices("http://galbenia.net/xmlns/foundation/1.0/Mailer", null);
        for (IServiceResource mailerService : mailerServices) {
            IServiceResourceProperty mailerUrlProperty = mailerService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service");
            if (mailerUrlProperty != null) {
                return mailerUrlProperty.getResourceURI();
            }
        }
        throw new HttpInternalServerErrorException("Failed to discover the URL for the JTS Mailer Service");
    }

    /**
     * First JazzTeamServerHome resource carrying a "service" property wins; throws when none has
     * it.
     */
    public String getJtsHomeServiceUrl() throws IOException {
        IServiceResource[] jtsHomeServices = getServices("http://galbenia.net/ns/ui/entry#JazzTeamServerHome", null);
        for (IServiceResource jtsHomeService : jtsHomeServices) {
            IServiceResourceProperty currentUserProperty = jtsHomeService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service");
            if (currentUserProperty != null) {
                return currentUserProperty.getResourceURI();
            }
        }
        throw new HttpInternalServerErrorException("Failed to discover the URL for the JTS Home Service");
    }

    /**
     * Finds the Application whose rootServices URI equals the argument as an exact string and
     * returns its contextRoot literal. A trailing-slash difference, for example, means no match. A
     * matching application without contextRoot is passed over and the search goes on; a null
     * argument or no match throws.
     */
    public String getJtsServiceRoot(String jtsRootServices) throws IOException {
        if (jtsRootServices != null) {
            IServiceResource[] applications = getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", null);
            for (IServiceResource app : applications) {
                IServiceResourceProperty rootServicesProperty = app.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/rootServices");
                if (rootServicesProperty != null && jtsRootServices.equals(rootServicesProperty.getResourceURI())) {
                    IServiceResourceProperty appRootProperty = app.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot");
                    if (appRootProperty != null) {
                        return appRootProperty.getLiteral();
                    }
                }

            }
        }
        throw new HttpInternalServerErrorException("Failed to discover the URL for the JTS Service Root");
    }

    /**
     * Query the discovery service for a single resource matching the specified parameters.
     * 
     * @param type
     *            the type of service resource to lookup
     * @param params
     *            optional parameters
     * @return return the resource entity child as an anonymous resource
     * @throws IOException
     */
    private IServiceResource getService(String type, DiscoveryRequestParams params)
        throws IOException {

        // Same empty-type check as getServices, since an empty type would produce "type=" and
        // query without a filter value.
        if (type == null || type.length() == 0) {
            throw new IllegalArgumentException("The type argument must not be empty");
        }


        IServiceResource[] results = executeServiceQuery(new String[] { type }, params);
        // The first element of the flattened result, whose order follows the type grouping in
        // executeServiceQuery; null when nothing matched.
        return results.length > 0 ? results[0] : null;
    }

    /**
     * Queries the discovery service for child resources of the specified type.
     * 
     * @param type
     *            the type of service resources to lookup
     * @return a collection of matching resource
     * @throws IOException
     */
    private IServiceResource[] getServices(String type, DiscoveryRequestParams params)
        throws IOException {

        if (type == null || type.length() == 0) {
            throw new IllegalArgumentException("The type argument must not be empty");
        }

        return executeServiceQuery(new String[] { type }, params);
    }

    /**
     * Queries the discovery service for child resources of the specified types.
     * 
     * @param types
     *            the types of service resources to lookup
     */
    private IServiceResource[] executeServiceQuery(String[] types, DiscoveryRequestParams params)
        throws IOException {
        // The HTTP context is the only thing taken from params here; with null params the client
        // runs with its default context.
        HttpContext context = null;
        if (params != null) {
            context = params.getHttpContext();
        }
        String query = buildQuery(types, params);
        HttpGet request = new HttpGet(serviceURI + "?" + query);
        request.addHeader("Accept", "application/rdf+xml");
        if (this.vHost != null) {
            HttpRequestUtil.addVirtualHostParm(request, vHost);
        }
        // Non-200 responses are handed to HttpErrorHandler before any model is read; see the
        // handler below.
        ServiceQueryResponseHandler responseHandler = new ServiceQueryResponseHandler();

        HttpClient adminHttpClient = HttpClientManager.getAdminHttpClient();
        Model model = (Model) adminHttpClient.execute(request, responseHandler, context);
        // Resources are grouped by type and then flattened, so the order across types follows
        // HashMap iteration and is not fixed.
        Map<String, List<IServiceResource>> resources = getTopLevelResources(model);
        List<IServiceResource> allResources = new ArrayList<IServiceResource>();
        for (List<IServiceResource> srList : resources.values()) {
            allResources.addAll(srList);
        }
        return allResources.toArray(new IServiceResource[allResources.size()]);
    }

    /**
     * Returns top level resources of the discovery response.
     * 
     * @param model
     * @return top-level resources
     */
    private Map<String, List<IServiceResource>> getTopLevelResources(
        Model model) {
        // Top-level means a blank-node subject that never appears as the object of any statement.
        // For example, if _:a has a property whose value is blank node _:b, only _:a is returned.
        // The first pass collects every blank-node object; the second keeps blank subjects not in
        // that set.
        Map<String, List<IServiceResource>> resources = new HashMap<String, List<IServiceResource>>();
        // resources that we are going to exclude from the list
        Set<AnonId> referencedResourceIds = new HashSet<AnonId>();
        NodeIterator nodeIter = model.listObjects();
        while (nodeIter.hasNext()) {
            RDFNode object = nodeIter.nextNode();
            if (object.isAnon()) {
                referencedResourceIds.add(object.asResource().getId());
            }
        }
        ResIterator resIter = model.listSubjects();
        while (resIter.hasNext()) {
            Resource resource = resIter.nextResource();
            if (resource.isAnon() && !referencedResourceIds.contains(resource.getId())) {
                IServiceResource sr = new ServiceResource(resource);
                List<IServiceResource> srList = resources.get(sr.getType());
                if (srList == null) {
                    srList = new ArrayList<IServiceResource>();
                    resources.put(sr.getType(), srList);
                }
                srList.add(sr);
            } else {
                // Both URI-named subjects and blank nodes referenced by another statement reach
                // this branch and are left out.
                logger.debug("Skipping anonymous subject: " + resource.getLocalName());
            }
        }
        return resources;
    }

    /**
     * Produces query string from the query parameters.
     * 
     * @param types
     *            the types of resources for lookup.
     * <p>
     *            Context is not supported for the JTS discovery operations
     * @return the query URL; never null.
     */
    private String buildQuery(String[] types, DiscoveryRequestParams params) {
        // Each type becomes type=<encoded type>, joined with "&": types {A, B} give
        // "type=A&type=B" with each value encoded, and an empty array gives "". Callers in this
        // class always pass a single type.
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < types.length; i++) {
            if (i > 0) {
                query.append("&");
            }
            query.append(TYPE_PARAM);
            query.append("=");
            query.append(UriUtil.encode(types[i]));
        }
        return query.toString();
    }

    /**
     * Converts the service response to an RDF model.
     * 
     */
    private class ServiceQueryResponseHandler implements ResponseHandler<Model> {
        @Override
        public Model handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            // A 200 response is parsed straight into a model. Any other status goes through
            // HttpErrorHandler.responseToException first, and the model is read only if that call
            // returns.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return RDFEntity.getModel(response);
            }
            else {
                HttpErrorHandler.responseToException(response, null);
                return RDFEntity.getModel(response);
            }
        }
    }
}
