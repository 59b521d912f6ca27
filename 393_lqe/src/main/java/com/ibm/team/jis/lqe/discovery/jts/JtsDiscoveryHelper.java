/*
 * Queries a service-discovery registry over HTTP and turns its RDF/XML answers into application,
 * OAuth, JAuth, user, mailer, home and tracked-resource-set (TRS) information. Every public lookup
 * goes through getServices or getService, which call executeServiceQuery. That method GETs
 * serviceURI with a type query, parses the reply into a Jena model, and keeps only the
 * unreferenced blank-node subjects as service resources. Single-URL getters return the first
 * matching service property or throw an HTTP 500 exception, while TRS lookups build TRSProvider
 * maps keyed by TRS URL. addMissingProviderValues then fills absent TRS types and titles from
 * application context roots and each application's root services document.
 */
package com.ibm.team.jis.lqe.discovery.jts;

import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthProviderProperties;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.RDFModelResponseHandler;
import com.ibm.team.integration.lqe.lib.indexer.common.ILQEVocabulary;
import com.ibm.team.integration.lqe.lib.indexer.common.ITRS_2_0_Vocabulary;
import com.ibm.team.integration.lqe.lib.utils.UriUtil;
import com.ibm.team.integration.lqe.lib.utils.XmlUtil;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.TRSProvider;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.io.InputStream;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Helper for parsing discovery service responses
 */
public class JtsDiscoveryHelper implements IDiscoveryHelper {

	private static final Log logger = LogFactory.getLog(JtsDiscoveryHelper.class.getName());

	/**
	 * Name of the query parameter; buildQuery writes it once for each requested type.
	 */
	private static final String TYPE_PARAM = "type";

	/**
	 * Registry endpoint that executeServiceQuery uses as the base of every request URL; the query
	 * string is appended after a literal '?'.
	 */
	private final String serviceURI;
	/**
	 * Client used for registry queries and for the root services fetches in
	 * addMissingProviderValues; getApplicationNamesForDiscoveredTrs uses a per-user client
	 * instead.
	 */
	private final HttpClient httpClient;

    /**
     * Create a discovery helper for the specified URI
     *
     * @param uri Registry URI
     * @param httpClient HTTP client
     */
	public JtsDiscoveryHelper(String uri, HttpClient httpClient) {
		// Rejects null or empty arguments up front, so later methods use both fields without null
		// checks.
		if (uri == null || uri.length() == 0) {
            throw new IllegalArgumentException("uri must not be null or empty");			
		}

		if (httpClient == null) {
			throw new IllegalArgumentException("httpClient must not be null");
		}
		this.serviceURI = uri;
		this.httpClient = httpClient;

		logger.debug("Helper for uri=" + uri);
	}

    /**
     * Create a discovery helper for the specified URI which uses the admin HTTP client
     *
     * @param uri Registry URI
     */
	public JtsDiscoveryHelper(String uri) {
		// Delegates to the main constructor with the admin client from HttpClientManager, so every
		// registry call made by this instance runs under that client.
		this(uri, HttpClientManager.getAdminHttpClient());
	}

    /**
     * Gets the set of application context roots from the registry
     *
     * @return set of context roots
     * @throws IOException
     */
	public Set<String> getAppContextRoots() throws IOException {
		// A set, so applications that share a context root collapse into one entry.
		Set<String> contextRoots = new HashSet<String>();
		// No extra params are passed, so the registry request runs with the client's default
		// context.
		for (IServiceResource appService : getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", null)) {
			IServiceResourceProperty contextRootProperty = appService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot");
			contextRoots.add(contextRootProperty.getLiteral());
		}
		return contextRoots;
	}

    /**
     * Gets the application context roots from the registry, and maps them to the app root services associated with them.
     *
     * @return map of context roots to their app root services
     * @throws IOException
     */
    public Map<String, String> getAppRootServicesMap() throws IOException {
        // Keyed by context root; a later application with the same root replaces an earlier one,
        // and an application that lists no root services is stored with a null value.
        Map<String, String> appRootServicesMap = new HashMap<String, String>();
        for (IServiceResource appService : getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", null)) {
			IServiceResourceProperty contextRootProperty = appService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot");
            String contextRoot = contextRootProperty.getLiteral();
            IServiceResourceProperty rootservicesProperty = appService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/rootServices");
            if (rootservicesProperty != null) {
                appRootServicesMap.put(contextRoot, rootservicesProperty.getResourceURI());
            } else {
                appRootServicesMap.put(contextRoot, null);
            }
		}
        
        return appRootServicesMap;
    }
	
    /**
     * Gets the OAuth properties from the registry
     *
     * @return OAuth properties
     * @throws IOException
     */
	public OAuthProviderProperties getOAuthProviderProperties() throws IOException {
		// Picks the first OAuth service that carries all three endpoint properties; services
		// missing any of them are skipped, and if none qualifies the method throws below.
		for (IServiceResource oauthService : getServices("http://galbenia.net/xmlns/foundation/1.0/OAuth", null)) {
			IServiceResourceProperty requestTokenProp = oauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthRequestTokenUrl");
			IServiceResourceProperty accessTokenProp = oauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthAccessTokenUrl");
			IServiceResourceProperty oauthAuthorizationProp = oauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthUserAuthorizationUrl");

			if (requestTokenProp != null && accessTokenProp != null && oauthAuthorizationProp != null) {
				try {
					// The constructor takes request token, user authorization and access token
					// URLs in that order, which differs from the order the properties are read
					// above.
					return new OAuthProviderProperties(UriUtil.normalize(requestTokenProp.getResourceURI()), UriUtil.normalize(oauthAuthorizationProp.getResourceURI()), UriUtil.normalize(accessTokenProp.getResourceURI()));					
				}
				catch (URISyntaxException e) {
					// unlikely
					return new OAuthProviderProperties(requestTokenProp.getResourceURI(), oauthAuthorizationProp.getResourceURI(), accessTokenProp.getResourceURI());
				}
					
			}
		}
		// Reached only when no OAuth service had all three URLs, including when the registry
		// returns no OAuth service at all.
		throw new HttpInternalServerErrorException(Messages.getServerString("JtsDiscoveryHelper.oauth")); //$NON-NLS-1$
	}

    /**
     * Gets the JTS OAuth domain from the registry.
     *
     * @return OAuth provider domain, or null if not specified
     * @throws IOException
     */
    public String getJtsOAuthDomain() throws IOException {
		// Returns the domain of the first OAuth service that declares one; the domain is read as a
		// literal, not a resource, before it is normalized.
		for (IServiceResource oauthService : getServices("http://galbenia.net/xmlns/foundation/1.0/OAuth", null)) {
            IServiceResourceProperty oauthDomainProp = oauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthDomain");
            if (oauthDomainProp != null) {
                try {
                    return UriUtil.normalize(oauthDomainProp.getLiteral());
                } catch (URISyntaxException e) {
                    //unlikely
                    return oauthDomainProp.getLiteral();
                }
            }
        }
        // Null signals that no domain is declared, unlike getOAuthProviderProperties, which
        // throws.
        return null;
    }

    /**
     * Gets the JTS OAuth consumer key request URL from the registry.
     *
     * @return provider's request consumer key URL, or null if not specified
     * @throws IOException
     */
    public String getJtsOAuthRequestConsumerKeyUrl() throws IOException {
		for (IServiceResource oauthService : getServices("http://galbenia.net/xmlns/foundation/1.0/OAuth", null)) {
            IServiceResourceProperty oauthRequestConsumerKeyProp = oauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthRequestConsumerKeyUrl");
            if (oauthRequestConsumerKeyProp != null) {
                try {
                    // The consumer key URL is a resource, so getResourceURI is used; if
                    // normalization fails the raw URI is returned.
                    return UriUtil.normalize(oauthRequestConsumerKeyProp.getResourceURI());
                } catch (URISyntaxException e) {
                    //unlikely
                    return oauthRequestConsumerKeyProp.getResourceURI();
                }
            }
        }
        return null;
    }
    
    /**
     * Gets the check authentication URL for JAuth from the registry
     *
     * @return JAuth check authentication URL
     * @throws IOException
     */
	public String getCheckAuthUrl() throws IOException {
		// The first JAuth service with a check-auth URL wins; the URL is returned as listed,
		// without the normalization applied to the OAuth URLs.
		for (IServiceResource jauthService : getServices("http://galbenia.net/xmlns/foundation/1.0/JAuth", null)) {
			IServiceResourceProperty checkAuthProperty = jauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/jauthCheckAuthUrl");
			if (checkAuthProperty != null) {
				return checkAuthProperty.getResourceURI();
			}
		}
		throw new HttpInternalServerErrorException(Messages.getServerString("JtsDiscoveryHelper.jauth")); //$NON-NLS-1$
	}

    /**
     * Gets the URL for the user service from the registry
     *
     * @return URL for user service
     * @throws IOException
     */
	public String getCurrentUserServiceUrl() throws IOException {
		// Same first-match-or-throw pattern as getCheckAuthUrl, reading the generic service
		// property of the current-user service.
		for (IServiceResource currentUserService : getServices("http://galbenia.net/xmlns/foundation/1.0/CurrentUser", null)) {
			IServiceResourceProperty currentUserProperty = currentUserService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service");

			if (currentUserProperty != null) {
				return currentUserProperty.getResourceURI();
			}
		}
		throw new HttpInternalServerErrorException(Messages.getServerString("JtsDiscoveryHelper.user")); //$NON-NLS-1$
	}

    /**
     * Gets the URL for the users service from the registry
     *
     * @return URL for users service
     * @throws IOException
     */
	public String getUsersServiceUrl() throws IOException {
		// Same first-match-or-throw pattern, reading the generic service property of the users
		// service.
		for (IServiceResource usersService : getServices("http://galbenia.net/xmlns/foundation/1.0/Users", null)) {
			IServiceResourceProperty usersProperty = usersService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service");
			if (usersProperty != null) {
				return usersProperty.getResourceURI();
			}
		}
		throw new HttpInternalServerErrorException(Messages.getServerString("JtsDiscoveryHelper.users")); //$NON-NLS-1$
	}

    private boolean contextRootIsPartOfTrs(String contextRoot, String trs) {
        String croot = contextRoot;
        if (!contextRoot.endsWith("/")) { //$NON-NLS-1$
            croot += "/"; //$NON-NLS-1$
        }

        return trs.startsWith(croot);
    }
    /**
     * Sometimes the TRS-based type or title may be missing from the registry. This function fills those data in.
     * @param trsProviders the map of TRS providers, keyed by TRS url.
     */
    private void addMissingProviderValues(Map<String, TRSProvider> trsProviders) throws IOException {
        // do bulk request for applications if they are needed instead of looping and making an http request for each
        
        List<String> needsCRootTrses = new ArrayList<String>(trsProviders.size());
        List<String> needTitleTrses = new ArrayList<String>(trsProviders.size());
        
        // Collects the TRS URLs that need a context root (missing type or title) and those that
        // need a title. A provider missing both is listed twice in needsCRootTrses, which only
        // matters for the any-match tests below.
        for (TRSProvider trsProvider : trsProviders.values()) {
            String type = trsProvider.getType();
            String title = trsProvider.getTitle();
            
            if (type == null || type.isEmpty()) {
                needsCRootTrses.add(trsProvider.getTrsUrl());
            }

            if (title == null || title.isEmpty()) {
                needsCRootTrses.add(trsProvider.getTrsUrl());
                needTitleTrses.add(trsProvider.getTrsUrl());
            }
        }
        
        // needTitleTrses is a subset of needsCRootTrses, so the method returns without any
        // registry request whenever no provider lacks a type or a title.
        if (needsCRootTrses.isEmpty() && needTitleTrses.isEmpty()) {
            return;
        }

        // get context root -> app name data if we need a title
        DiscoveryRequestParams params = new DiscoveryRequestParams();
        // Sets a refresh interval of zero on the params; executeServiceQuery itself reads only
        // their HTTP context.
        params.setCacheRefreshInterval(0);
        Map<String, String> cRootToNameMap = new HashMap<String, String>();
        for (IServiceResource applicationResource : getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", params)) {
            IServiceResourceProperty cRoot = applicationResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot");
            if (cRoot == null) {
                continue;
            }
            
            // Skips applications whose context root covers none of the TRSes that lack data.
            boolean needCRoot = false;
            for (String needsCRootTrs : needsCRootTrses) {
                if (contextRootIsPartOfTrs(cRoot.getLiteral(), needsCRootTrs)) {
                    needCRoot = true;
                    break;
                }
            }

            if (!needCRoot) {
                continue;
            } else {
                // app needed by one (or more) TRSes
                cRootToNameMap.put(cRoot.getLiteral(), null);
            }

            // The null value stored for this root already marks it for type filling. A name is
            // fetched only when some TRS under this root also lacks a title.
            boolean needName = false;
            for (String needsTitleTrs : needTitleTrses) {
                if (contextRootIsPartOfTrs(cRoot.getLiteral(), needsTitleTrs)) {
                    needName = true;
                    break;
                }
            }

            if (!needName) {
                continue;
            }

            // Without a root services URL there is no document to read a title from, so the root
            // keeps a null name.
            IServiceResourceProperty rootServicesProp = applicationResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/rootServices");
            if (rootServicesProp == null) {
                continue;
            }

            // we need this app for a TRS and we don't know its name, do a retrieval of the root services document
            String rootServicesUrl = rootServicesProp.getResourceURI();
            try {
                // The host is split out of the URL so the client can be called with an explicit
                // HttpHost; URI.create throws on a malformed URL, and the outer catch logs that.
                URI reqUri = URI.create(rootServicesUrl);
                HttpHost host = new HttpHost(reqUri.getHost(), reqUri.getPort(), reqUri.getScheme());
                HttpRequest req = new HttpGet(rootServicesUrl);
                req.setHeader("Accept", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$
                HttpEntity httpEntity = null;
                try {
                    // Uses the helper's own client with a fresh context for each fetch.
                    HttpResponse response = httpClient.execute(host, req, new BasicHttpContext());
                    httpEntity = response.getEntity();
                    if (httpEntity != null) {
                        InputStream responseStream = httpEntity.getContent();
                        // get title node. somewhat hacky
                        Document xmlDoc = XmlUtil.parse(responseStream);
                        // Takes the first Dublin Core title element anywhere in the document. If
                        // there is none, item(0) is null and the resulting exception is logged by
                        // the outer catch, which leaves the name null.
                        NodeList titleNodes = xmlDoc.getElementsByTagNameNS(DCTerms.getURI(), DCTerms.title.getLocalName());
                        String name = titleNodes.item(0).getTextContent();
                        // An empty title leaves the root mapped to null.
                        if (name != null && name.length() > 0) {
                            cRootToNameMap.put(cRoot.getLiteral(), name);
                        }
                    }
                } finally {
                    // Consuming the entity releases the connection even when parsing failed;
                    // errors here are only logged.
                    if (httpEntity != null) {
                        try {
                            EntityUtils.consume(httpEntity);
                        } catch (Throwable t) {
                            logger.debug("Failure cleaning httpentity from root services request for " + rootServicesUrl, t); //$NON-NLS-1$
                        }
                    }
                }
            } catch (Throwable e) {
                    // A failure for one application is logged at debug level and the loop moves
                    // on, so one unreachable root services document does not stop the others.
                    logger.debug("Unable to determing app name from " + rootServicesUrl, e); //$NON-NLS-1$
            }
        }

        // Second pass over the providers: a missing type becomes the first matching context root
        // in HashMap iteration order, so the type then holds a context root string rather than a
        // type URI.
        for (TRSProvider trsProvider : trsProviders.values()) {
            String id = trsProvider.getType();
            if (id == null || id.isEmpty()) {
                for (String cRoot : cRootToNameMap.keySet()) {
                	if (contextRootIsPartOfTrs(cRoot, trsProvider.getTrsUrl())) {
	                    trsProvider.setType(cRoot);
	                    break;
                	}
                }
            }
            String title = trsProvider.getTitle();
            // for each app, does it match this provider
            if (title == null || title.isEmpty()) {
                // A missing title takes the name of the first matching root. The loop stops at
                // that root even when its name is null, so the title stays empty in that case.
                for (String cRoot : cRootToNameMap.keySet()) {
                	if (contextRootIsPartOfTrs(cRoot, trsProvider.getTrsUrl())) {
	                    String name = cRootToNameMap.get(cRoot);
	                    if (name != null) {
	                        trsProvider.setTitle(name);
	                    }
	                    break;
                    }
                }
            }
        }
    }

    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.jis.lqe.discovery.IDiscoveryHelper#getPreferredTrackedResourceSetProviders()
     */
    @Override
	public Map<String, TRSProvider> getPreferredTrackedResourceSetProviders() throws IOException {
        
        // Both TRS versions are fetched and completed separately before merging, so the types
        // compared below are already filled where possible.
        Map<String, TRSProvider> trsProviders1 = getTrackedResourceSetProviders_1_0();
        Map<String, TRSProvider> trsProviders2 = getTrackedResourceSetProviders_2_0();
        
        addMissingProviderValues(trsProviders1);
        addMissingProviderValues(trsProviders2);
        
        // iterate through trsProviders1 and see if the provider type exists in 
        // trsProviders2
        for (TRSProvider trs : trsProviders1.values()) {
            // A 1.0 provider is kept only if no 2.0 provider has the same type. Example: 1.0
            // providers of types A and B and a 2.0 provider of type A yield the 2.0 A provider
            // plus the 1.0 B provider.
            boolean hasTrs2 = false;
            for (TRSProvider trs2 : trsProviders2.values()) {
                if (trs2.getType().equals(trs.getType())) {
                    hasTrs2 = true;
                    break;
                }
            }

            if (!hasTrs2) {
                trsProviders2.put(trs.getTrsUrl(), trs);
            }
        }
        
        // Returns the 2.0 map itself, now extended with the surviving 1.0 providers.
        return trsProviders2;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.jis.lqe.discovery.IDiscoveryHelper#getTrackedResourceSetProviders()
     */
    @Override
	public Map<String, TRSProvider> getTrackedResourceSetProviders()
			throws IOException {
		Map<String, TRSProvider> trsProviders = new HashMap<String, TRSProvider>();
		trsProviders.putAll(getTrackedResourceSetProviders_1_0());
		// The 2.0 providers are added second, so a 2.0 provider replaces a 1.0 provider with the
		// same TRS URL; missing values are then filled once over the merged map.
		trsProviders.putAll(getTrackedResourceSetProviders_2_0());
		addMissingProviderValues(trsProviders);
		return trsProviders;
	}

    /*
     * (non-Javadoc)
     * @see com.ibm.team.jis.lqe.discovery.IDiscoveryHelper#isTrsInDiscovery(java.lang.String)
     */
    @Override
	public boolean isTrsInDiscovery(String trsUrl)
			throws IOException {
		// Only key membership matters, so missing values are not filled here; the check is an
		// exact string match on the TRS URL.
		Map<String, TRSProvider> trsProviders = new HashMap<String, TRSProvider>();
		trsProviders.putAll(getTrackedResourceSetProviders_1_0());
		trsProviders.putAll(getTrackedResourceSetProviders_2_0());
		return trsProviders.containsKey(trsUrl);
	}

	/**
	 * The version 1.0 lookup uses literal type and property URIs, while the 2.0 lookup takes them
	 * from ITRS_2_0_Vocabulary.
	 */
	private Map<String, TRSProvider> getTrackedResourceSetProviders_1_0() throws IOException {
		return getTrackedResourceSetProviders(
				"http://galbenia.net/ns/trs#TrackedResourceSetProvider", "http://galbenia.net/ns/trs#trackedResourceSet");						
	}
	
	private Map<String, TRSProvider> getTrackedResourceSetProviders_2_0() throws IOException {
		return getTrackedResourceSetProviders(
				ITRS_2_0_Vocabulary.TRS_RESOURCE.getURI(), ITRS_2_0_Vocabulary.TRS_PROPERTY.getURI());						
	}
	
	/**
	 * Builds providers from every registry service of the given type that carries the given TRS
	 * property; services lacking it are skipped. Results are keyed by TRS URL, so when two
	 * services name the same TRS only the later one remains.
	 */
	private Map<String, TRSProvider> getTrackedResourceSetProviders(
			String type, String propertyName) throws IOException {
		Map<String, TRSProvider> trsProviders = new HashMap<String, TRSProvider>();
		DiscoveryRequestParams params = new DiscoveryRequestParams();
		params.setCacheRefreshInterval(0);		
		for (IServiceResource trsProviderResource : getServices(type, params)) {
			IServiceResourceProperty trsProperty = trsProviderResource.getProperty(propertyName);
			IServiceResourceProperty aclProperty = trsProviderResource.getProperty(ILQEVocabulary.ACCESS_CONTEXT_LIST_PROPERTY.getURI());
			if (trsProperty != null) {
				// The access context list is optional and is passed as null when absent.
				TRSProvider trs = new TRSProvider(trsProperty.getResourceURI(), aclProperty == null ? null : aclProperty.getResourceURI());
				// Title and type are stored both as current and original values.
				// addMissingProviderValues changes only the current ones, so the originals show
				// what the registry itself declared.
				IServiceResourceProperty titleProperty = trsProviderResource.getProperty("http://purl.org/dc/terms/title");
				if (titleProperty != null) {
					trs.setTitle(titleProperty.getLiteral());
					trs.setOriginalTitle(titleProperty.getLiteral());
				}
				IServiceResourceProperty descProperty = trsProviderResource.getProperty("http://purl.org/dc/terms/description");
				if (descProperty != null) {
					trs.setDescription(descProperty.getLiteral());
				}
				IServiceResourceProperty pubProperty = trsProviderResource.getProperty("http://purl.org/dc/terms/publisher");
				if (pubProperty != null) {
					trs.setPublisher(pubProperty.getLiteral());
				}
				// The type is read as a resource URI, whereas title, description and publisher are
				// read as literals.
				IServiceResourceProperty typeProperty = trsProviderResource.getProperty("http://purl.org/dc/terms/type");
				if (typeProperty != null) {
					trs.setType(typeProperty.getResourceURI());
					trs.setOriginalType(typeProperty.getResourceURI());
				}
				
				trsProviders.put(trsProperty.getResourceURI(), trs);
			}
		}
		return trsProviders;
	}
	
    /**
     * Gets the URL for the mailer service from the registry
     *
     * @return URL for mailer service
     * @throws IOException
     */
	public String getMailerServiceUrl() throws IOException {
		// Same first-match-or-throw pattern, for the mailer service URL.
		for (IServiceResource mailerService : getServices("http://galbenia.net/xmlns/foundation/1.0/Mailer", null)) {
			IServiceResourceProperty mailerUrlProperty = mailerService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service");
			if (mailerUrlProperty != null) {
				return mailerUrlProperty.getResourceURI();
			}
		}
		throw new HttpInternalServerErrorException(Messages.getServerString("JtsDiscoveryHelper.mailer")); //$NON-NLS-1$
	}

    /**
     * Gets the URL of the Jazz Team Server home service
     *
     * @return URL for home service
     * @throws IOException
     */
	public String getJtsHomeServiceUrl() throws IOException {
		// Same first-match-or-throw pattern, for the home service URL.
		for (IServiceResource jtsHomeService : getServices("http://galbenia.net/ns/ui/entry#JazzTeamServerHome", null)) {
			IServiceResourceProperty currentUserProperty = jtsHomeService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service");

			if (currentUserProperty != null) {
				return currentUserProperty.getResourceURI();
			}
		}
		throw new HttpInternalServerErrorException(Messages.getServerString("JtsDiscoveryHelper.home")); //$NON-NLS-1$
	}

    /**
     * Gets the JTS context root for the specified root services URL. Note that this only makes a GET for
     * the application context roots. Not the individual app root services.
     * 
     * @param jtsRootServices
     * @return the JTS context root
     * @throws IOException
     */
    public String getJtsServiceRoot(String jtsRootServices) throws IOException {
        // A null argument skips the search and falls through to the exception below. Root services
        // URLs are matched by exact string equality, so any textual difference such as a trailing
        // slash prevents a match.
        if (jtsRootServices != null) {
            for (IServiceResource app : getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", null)) {        
                IServiceResourceProperty rootServicesProperty = app.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/rootServices");
                if (rootServicesProperty != null) {
                    if (jtsRootServices.equals(rootServicesProperty.getResourceURI())) {
                        IServiceResourceProperty appRootProperty = app.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot");
                        if (appRootProperty != null) {
                            return appRootProperty.getLiteral();
                        }
                    }
                }
            } 
        }
        throw new HttpInternalServerErrorException(Messages.getServerString("JtsDiscoveryHelper.root"));
    }

	/**
	 * Returns only the first resource of the flattened query result, or null when the registry
	 * lists none. When several come back, which one is first follows the HashMap grouping in
	 * executeServiceQuery.
	 */
	private IServiceResource getService(String type, DiscoveryRequestParams requestParams) throws IOException {
		IServiceResource[] srs;

		if (type == null || type.length() == 0) {
			throw new IllegalArgumentException("The type argument must not be empty");
		}
		srs = executeServiceQuery(new String[] { type }, requestParams);


		if(srs.length > 0) {
			return  srs[0];
		}
		return null;
	}

	/**
	 * The type must be non-empty because it becomes the only query parameter of the request.
	 */
	private IServiceResource[] getServices(String type, DiscoveryRequestParams requestParams) throws IOException {
		if (type == null || type.length() == 0) {
			throw new IllegalArgumentException("The type argument must not be empty");
		}
		return executeServiceQuery(new String[] { type }, requestParams);
	}

    /**
     * Builds serviceURI?type=<encoded type>, with one type pair per entry, asks for RDF/XML, and
     * lets RDFModelResponseHandler turn the reply into a Jena model. With null params the context
     * is null, and the client uses its default context.
     */
    private IServiceResource[] executeServiceQuery(String[] types, DiscoveryRequestParams requestParams) throws IOException {
		HttpContext context = null;
		if (requestParams != null) {
			context = requestParams.getHttpContext();
		}
		String reqUrl = String.format("%s?%s", serviceURI, buildQuery(types, requestParams)); //$NON-NLS-1$
		HttpGet request = new HttpGet(reqUrl);
		request.addHeader("Accept", "application/rdf+xml");  //$NON-NLS-1$//$NON-NLS-2$ 
        Model model = httpClient.execute(request, new RDFModelResponseHandler(reqUrl), context);
		
        // Resources come back grouped by their type and are flattened here; the order across
        // groups follows HashMap iteration.
        Map<String, List<IServiceResource>> resources = getTopLevelResources(model);
        List<IServiceResource> allResources = new ArrayList<IServiceResource>();
        for (List<IServiceResource> srList : resources.values()) {
        	allResources.addAll(srList);
        }
		return allResources.toArray(new IServiceResource[allResources.size()]);
	}

    /**
     * Treats blank-node subjects that never appear as an object as top-level service resources;
     * blank nodes that do appear as objects are values nested inside those resources. The first
     * pass gathers every blank-node object id, and the second pass keeps the unreferenced blank
     * subjects.
     */
    private Map<String, List<IServiceResource>> getTopLevelResources(Model model) {
		Map<String, List<IServiceResource>> resources = new HashMap<String, List<IServiceResource>>();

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
			}	
			else{
				// URI subjects and nested blank nodes both land here and are dropped.
				logger.debug("Skipping anonymous subject: " + resource.getLocalName());
			}
		}

		return resources;
	}

    /**
     * Joins one type=value pair per type with '&', URL-encoding each value; the params do not
     * contribute to the query. Example: types {a, b} give type=a&type=b before encoding.
     */
    private String buildQuery(String[] types, DiscoveryRequestParams params) {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < types.length; i++) {
			if (i > 0) {
				query.append("&"); //$NON-NLS-1$
			}

			query.append(TYPE_PARAM);
			query.append("="); //$NON-NLS-1$
			query.append(UriUtil.encode(types[i]));
		}

		return query.toString();
	}

    /**
     * Maps each TRS URL to a display name taken from the title of the owning application's root
     * services document. The returned list has the same size and order as trsUrls, with null where
     * no application matched or no title was found.
     */
    public List<String> getApplicationNamesForDiscoveredTrs(List<String> trsUrls, Principal principal) throws IOException {
        List<String> names = new ArrayList<String>(trsUrls.size());
        HashMap<String, String> cRootToNameMap = new HashMap<String, String>();
        HttpClient client = null;
        DiscoveryRequestParams params = new DiscoveryRequestParams();
        params.setCacheRefreshInterval(0);
        for (IServiceResource applicationResource : getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", params)) {
            IServiceResourceProperty cRoot = applicationResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot");
            if (cRoot == null) {
                continue;
            }
            IServiceResourceProperty rootServicesProp = applicationResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/rootServices");
            if (rootServicesProp == null) {
                continue;
            }

            try {
                String rootServicesUrl = rootServicesProp.getResourceURI();
                URI reqUri = URI.create(rootServicesUrl);
                HttpHost host = new HttpHost(reqUri.getHost(), reqUri.getPort(), reqUri.getScheme());
                HttpRequest req = new HttpGet(rootServicesUrl);
                req.setHeader("Accept", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$
                if (client == null) {
                    // The user client is created only once an application with both a context root
                    // and a root services URL is found, and it is then reused for every later
                    // fetch.
                    client = HttpClientManager.getUserHttpClient(principal);
                }
                HttpEntity httpEntity = null;
                try {
                    HttpResponse response = client.execute(host, req, new BasicHttpContext());
                    httpEntity = response.getEntity();
                    if (httpEntity != null) {
                        InputStream responseStream = httpEntity.getContent();
                        // get title node. somewhat hacky
                        Document xmlDoc = XmlUtil.parse(responseStream);
                        NodeList titleNodes = xmlDoc.getElementsByTagNameNS(DCTerms.getURI(), DCTerms.title.getLocalName());
                        String name = titleNodes.item(0).getTextContent();
                        if (name != null && name.length() > 0) {
                            cRootToNameMap.put(cRoot.getLiteral(), name);
                        }
                    }
                } finally {
                    if (httpEntity != null) {
                        try {
                            EntityUtils.consume(httpEntity);
                        } catch (Throwable t) {
                            // ignored
                        }
                    }
                }
            } catch (Throwable e) {
                    // ignored, the application gets no name
            }
        }
        
        // Uses a plain prefix test without the trailing slash that contextRootIsPartOfTrs adds,
        // and the first matching root in HashMap order decides the name.
        for (String trsUrl : trsUrls) {
            String name = null;
            for (String cRoot : cRootToNameMap.keySet()) {
                if (trsUrl.startsWith(cRoot)) {
                    name = cRootToNameMap.get(cRoot);
                    break;
                }
            }
            names.add(name);
        }
        return names;
    }

    public String getJfamProxyUrl() throws IOException {
        // Uses only the first JAuth service returned and reads its proxy URL property.
        IServiceResource jAuthResource = getService("http://galbenia.net/xmlns/foundation/1.0/JAuth", null);
        IServiceResourceProperty jauthProxyUrlProp = jAuthResource.getProperty("http://galbenia.net/xmlns/foundation/1.0/jauthProxyUrl");
        return jauthProxyUrlProp.getResourceURI();
    }
}
