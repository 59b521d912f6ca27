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
import com.ibm.team.integration.lqe.lib.utils.XmlUtil;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.TRSProvider;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.UriUtil;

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
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Helper class for JTS Service Discovery API.
 */
public class JtsDiscoveryHelper implements IDiscoveryHelper {
	private static final Log logger = LogFactory.getLog(JtsDiscoveryHelper.class.getName());

	/**
	 * Repeated once per requested type in the discovery query.
	 */
	private static final String TYPE_PARAM = "type";

	private String serviceURI;

	private HttpHost vHost = null;

	/**
	 * Creates an instance for a specific JTS server.
	 * 
	 * @param uri
	 *            The service discovery URI for the JTS server.
	 */
	public JtsDiscoveryHelper(String uri) {
		// The URI is stored as given, and each discovery query is later appended to it directly.
		if (uri == null || uri.length() == 0) {
			throw new IllegalArgumentException("uri must not be null or empty");
		}
		this.serviceURI = uri;

		logger.debug("Helper for uri=" + uri);
	}

	/**
	 * Create helper based on URI and virtual host.
	 * 
	 * @param uri
	 * @param vHost
	 *            virtual host to use in requests. May be null.
	 */
	public JtsDiscoveryHelper(String uri, HttpHost vHost) {
		this(uri);
		// A null vHost leaves discovery requests without the virtual host parameter.
		this.vHost = vHost;
	}

	/**
	 * Get the set of all registered application context roots.
	 * 
	 * @return
	 * @throws IOException
	 */
	public Set<String> getAppContextRoots() throws IOException {
		Set<String> contextRoots = new HashSet<String>();
		for (IServiceResource appService : getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", null)) {
			IServiceResourceProperty contextRootProperty = appService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot");
			// Applications sharing a context root collapse into one entry.
			contextRoots.add(contextRootProperty.getLiteral());
		}

		return contextRoots;
	}

	/**
	 * Get all root services mapped by application context roots.
	 *
	 *
	 * @return Map<ctxRoot, rootService>
	 * 				May contain null values for rootService if application didn't define it.
	 * 				May be empty if no applications were found.
	 *
	 * @throws IOException
	 */
	public Map<String, String> getAppRootServicesMap() throws IOException {
		Map<String, String> appRootServicesMap = new HashMap<String, String>();

		for (IServiceResource appService : getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", null)) {
			IServiceResourceProperty contextRootProperty = appService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot");
			// A repeated context root keeps the last application's value. A missing rootServices
			// property maps to null, so the key is still present.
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
	 * Get the OAuth provider properties
	 * 
	 * @return
	 * @throws IOException
	 */
	public OAuthProviderProperties getOAuthProviderProperties() throws IOException {
		for (IServiceResource oauthService : getServices("http://galbenia.net/xmlns/foundation/1.0/OAuth", null)) {
			// All three URLs must come from the same OAuth service entry. The first complete entry
			// wins and incomplete ones are passed over.
			IServiceResourceProperty requestTokenProp = oauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthRequestTokenUrl");
			IServiceResourceProperty accessTokenProp = oauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthAccessTokenUrl");
			IServiceResourceProperty oauthAuthorizationProp = oauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthUserAuthorizationUrl");

			if (requestTokenProp != null && accessTokenProp != null && oauthAuthorizationProp != null) {
				try {
					// The constructor takes the request token, authorization, then access token
					// URL, not the order in which they are read above. If normalizing any one of
					// them fails, all three are passed as given.
					return new OAuthProviderProperties(UriUtil.normalize(requestTokenProp.getResourceURI()), UriUtil.normalize(oauthAuthorizationProp.getResourceURI()), UriUtil.normalize(accessTokenProp.getResourceURI()));
				} catch (URISyntaxException ex) {
					return new OAuthProviderProperties(requestTokenProp.getResourceURI(), oauthAuthorizationProp.getResourceURI(), accessTokenProp.getResourceURI());
				}
			}
		}

		throw new HttpInternalServerErrorException(Messages.getServerString("JtsDiscoveryHelper.oauth")); //$NON-NLS-1$
	}

	/**
	 * Get OAuth domain for JTS.
	 * @return
	 * 
	 * @throws IOException
	 */
	public String getJtsOAuthDomain() throws IOException {
		for (IServiceResource oauthService : getServices("http://galbenia.net/xmlns/foundation/1.0/OAuth", null)) {
			IServiceResourceProperty oauthDomainProp = oauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthDomain");
			if (oauthDomainProp != null) {
				try {
					// The domain is read as a literal, not a resource URI. A value that cannot be
					// parsed is returned as is.
					return UriUtil.normalize(oauthDomainProp.getLiteral());
				} catch (URISyntaxException e) {
					return oauthDomainProp.getLiteral();
				}
			}
		}

		// Unlike the lookups that throw, a missing domain yields null.
		return null;
	}

	/**
	 * Get OAuth request consumer key registration url for JTS.
	 * @return
	 * 
	 * @throws IOException
	 */
	public String getJtsOAuthRequestConsumerKeyUrl() throws IOException {
		for (IServiceResource oauthService : getServices("http://galbenia.net/xmlns/foundation/1.0/OAuth", null)) {
			IServiceResourceProperty oauthRequestConsumerKeyProp = oauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthRequestConsumerKeyUrl");
			if (oauthRequestConsumerKeyProp != null) {
				try {
					return UriUtil.normalize(oauthRequestConsumerKeyProp.getResourceURI());
				} catch (URISyntaxException e) {
					return oauthRequestConsumerKeyProp.getResourceURI();
				}
			}
		}

		// A missing consumer key URL yields null rather than an error.
		return null;
	}

	/**
	 * Get the JAuth check authentication URL.
	 * 
	 * @return
	 * @throws IOException
	 */
	public String getCheckAuthUrl() throws IOException {
		for (IServiceResource jauthService : getServices("http://galbenia.net/xmlns/foundation/1.0/JAuth", null)) {
			IServiceResourceProperty checkAuthProperty = jauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/jauthCheckAuthUrl");

			if (checkAuthProperty != null) {
				// Returned as published, without normalization.
				return checkAuthProperty.getResourceURI();
			}
		}

		throw new HttpInternalServerErrorException(Messages.getServerString("JtsDiscoveryHelper.jauth")); //$NON-NLS-1$
	}

	/**
	 * Get the Current-User service URL.
	 * 
	 * @return
	 * @throws IOException
	 */
	public String getCurrentUserServiceUrl() throws IOException {
		for (IServiceResource currentUserService : getServices("http://galbenia.net/xmlns/foundation/1.0/CurrentUser", null)) {
			IServiceResourceProperty currentUserProperty = currentUserService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service");

			if (currentUserProperty != null) {
				return currentUserProperty.getResourceURI();
			}
		}

		throw new HttpInternalServerErrorException(Messages.getServerString("JtsDiscoveryHelper.user")); //$NON-NLS-1$
	}

	/**
	 * Get the Users service URL.
	 * 
	 * @return
	 * @throws IOException
	 */
	public String getUsersServiceUrl() throws IOException {
		for (IServiceResource usersService : getServices("http://galbenia.net/xmlns/foundation/1.0/Users", null)) {
			IServiceResourceProperty usersProperty = usersService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service");

			if (usersProperty != null) {
				return usersProperty.getResourceURI();
			}
		}

		throw new HttpInternalServerErrorException(Messages.getServerString("JtsDiscoveryHelper.users")); //$NON-NLS-1$
	}

	/**
	 * Get a map of resources that need to be indexed. Keys are TRS resource
	 * URIs and values are the TRS providers.
	 * 
	 * @return Map
	 * @throws IOException
	 */
	@Override
	public Map<String, TRSProvider> getTrackedResourceSetProviders() throws IOException {
		Map<String, TRSProvider> trsProviders = new HashMap<String, TRSProvider>();
		trsProviders.putAll(getTrackedResourceSetProviders_1_0());
		// TRS 2.0 entries are added last. For a TRS URI found by both protocols, the 2.0 provider
		// replaces the 1.0 one.
		trsProviders.putAll(getTrackedResourceSetProviders_2_0());
		return trsProviders;
	}

	/**
	 * Get a map of resources that need to be indexed. Keys are TRS resource
	 * URIs and values are acl context resources. But uses the TRS 1.0
	 * discovery protocol.
	 * 
	 * @return Map
	 * @throws IOException
	 */
	public Map<String, TRSProvider> getTrackedResourceSetProviders_1_0() throws IOException {
		Map<String, TRSProvider> trsProviders = new HashMap<String, TRSProvider>();

		DiscoveryRequestParams params = new DiscoveryRequestParams();
		// Bypass the discovery cache.
		params.setCacheRefreshInterval(0);

		IServiceResource[] resources = getServices("http://galbenia.net/ns/trs#TrackedResourceSetProvider", params);
		for (IServiceResource trsProviderResource : resources) {
			IServiceResourceProperty trsProperty = trsProviderResource.getProperty("http://galbenia.net/ns/trs#trackedResourceSet");
			IServiceResourceProperty aclProperty = trsProviderResource.getProperty(ILQEVocabulary.ACCESS_CONTEXT_LIST_PROPERTY.getURI());

			// Providers without a tracked resource set are skipped. A repeated TRS URI keeps the
			// last provider seen.
			if (trsProperty != null) {
				// If there is no access context list we provide it as null.
				trsProviders.put(trsProperty.getResourceURI(), new TRSProvider(trsProperty.getResourceURI(), aclProperty == null ? null : aclProperty.getResourceURI()));
			}
		}

		return trsProviders;
	}

	/**
	 * Get a map of resources that need to be indexed. Keys are TRS resource
	 * URIs and values are acl context resources. But uses the TRS 2.0
	 * discovery protocol.
	 * 
	 * @return Map
	 * @throws IOException
	 */
	public Map<String, TRSProvider> getTrackedResourceSetProviders_2_0() throws IOException {
		Map<String, TRSProvider> trsProviders = new HashMap<String, TRSProvider>();

		DiscoveryRequestParams params = new DiscoveryRequestParams();
		// Bypass the discovery cache.
		params.setCacheRefreshInterval(0);

		IServiceResource[] resources = getServices(ITRS_2_0_Vocabulary.TRS_RESOURCE.getURI(), params);
		for (IServiceResource trsProviderResource : resources) {
			IServiceResourceProperty trsProperty = trsProviderResource.getProperty(ITRS_2_0_Vocabulary.TRS_PROPERTY.getURI());
			IServiceResourceProperty aclProperty = trsProviderResource.getProperty(ILQEVocabulary.ACCESS_CONTEXT_LIST_PROPERTY.getURI());

			if (trsProperty != null) {
				// If there is no access context list we provide it as null.
				trsProviders.put(trsProperty.getResourceURI(), new TRSProvider(trsProperty.getResourceURI(), aclProperty == null ? null : aclProperty.getResourceURI()));
			}
		}

		return trsProviders;
	}

	@Override
	public Map<String, String> getTrsUrlTitleMap() throws IOException {

		Map<String, TRSProvider> trsProviders = getTrackedResourceSetProviders();
		DiscoveryRequestParams params = new DiscoveryRequestParams();
		// Bypass the discovery cache.
		params.setCacheRefreshInterval(0);

		// Sized to the provider count because every provider gets exactly one entry.
		Map<String, String> trsUrlTitleMap = new HashMap<String, String>(trsProviders.size());

		Map<String, String> cRootToNameMap = new HashMap<String, String>();

		// Titles here are fetched with the admin client. Each application that has both a context
		// root and a root services URL costs one extra GET.
		for (IServiceResource applicationResource : getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", params)) {
			IServiceResourceProperty cRoot = applicationResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot");
			if (cRoot != null) {
				IServiceResourceProperty rootServicesProp = applicationResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/rootServices");
				if (rootServicesProp != null) {
					// Now have a cRoot, now we need to read the root services title
					// rootServicesProp appears to be a graph
					// so rather than use generic http client, we will read it differently.

					try {
						String rootServicesUrl = rootServicesProp.getResourceURI();
						URI reqUri = URI.create(rootServicesUrl);
						// A URL without an explicit port gives -1, which HttpHost takes as the
						// scheme's default port. The request line carries the full URL, not just
						// its path.
						HttpHost host = new HttpHost(reqUri.getHost(), reqUri.getPort(), reqUri.getScheme());
						HttpRequest req = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), rootServicesUrl, HttpVersion.HTTP_1_1);
						req.setHeader("Accept", "application/rdf+xml");

						HttpEntity httpEntity = null;
						try {
							HttpResponse response = HttpClientManager.getAdminHttpClient().execute(host, req, new BasicHttpContext());
							httpEntity = response.getEntity();
							if (httpEntity != null) {
								Document xmlDoc = XmlUtil.parse(httpEntity.getContent());
								// We need to get the dcterms:title text for this node.
								NodeList titleNodes = xmlDoc.getElementsByTagNameNS(DCTerms.NS, DCTerms.title.getLocalName());
								// item(0) is the first dcterms:title anywhere in the document. If
								// there is none, item(0) returns null and this line throws. Like
								// any other failure for this application, the exception is
								// swallowed below and its context root stays unnamed.
								String name = titleNodes.item(0).getTextContent();
								if (name != null && name.length() > 0) {
									cRootToNameMap.put(cRoot.getLiteral(), name);
								}
							}
						} finally {
							if (httpEntity != null) {

								try {
									// Consuming the entity releases the connection back to the
									// client. Any failure while doing so is ignored.
									EntityUtils.consume(httpEntity);
								} catch (Throwable t) {
								}
							}
						}

					} catch (Throwable t) {

					}
				}
			}
		}

		// Now the map should contain the cRoot mappings that we want to display
		// So for each
		for (TRSProvider trsProvider : trsProviders.values()) {
			// now look for a cRoot String in the cRootToName Map where the trsUrl starts with the cRoot.
			String name = null;
			// This is a plain string prefix match in HashMap order. If two context roots both
			// prefix the URL, which one supplies the name is unspecified. An unmatched TRS URL is
			// still put in the result, with a null title.
			for (String cRoot : cRootToNameMap.keySet()) {
				if (trsProvider.getTrsUrl().startsWith(cRoot)) {
					name = cRootToNameMap.get(cRoot);
					break;
				}
			}
			trsUrlTitleMap.put(trsProvider.getTrsUrl(), name);
		}

		return trsUrlTitleMap;
	}

	/**
	 * Of the supplied list of TRS Urls, compute a list of app names based on
	 * what we can discover from Service Discovery.
	 * Given a list argument looking like:
	 * List { "http://localhost:9080/jts/trs1", "http://localhost:9080/gc/trs2",
	 * "http://localhost:9080/ccm/trs3",
	 * "http://localhost:9080/notkown/trs4", "http://localhost:9080/gc/trs5" };
	 * 
	 * It might return:
	 * List { "Jazz Team Server", "CLV", "CCM", null, "CLV" }
	 * 
	 * @param trsUrls
	 * @param principal
	 * @return
	 * @throws IOException
	 */
	public List<String> getApplicationNamesForDiscoveredTrs(List<String> trsUrls, Principal principal) throws IOException {
		// trsUrls must not be null. The result has one entry per input URL, in the same order,
		// with null where no context root matched.
		List<String> names = new ArrayList<String>(trsUrls.size());
		HashMap<String, String> cRootToNameMap = new HashMap<String, String>();

		HttpClient client = null;
		DiscoveryRequestParams params = new DiscoveryRequestParams();
		// A refresh interval of 0 bypasses the discovery cache, as in the TRS lookups.
		params.setCacheRefreshInterval(0);

		for (IServiceResource applicationResource : getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", params)) {
			IServiceResourceProperty cRoot = applicationResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot");
			if (cRoot != null) {
				IServiceResourceProperty rootServicesProp = applicationResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/rootServices");
				if (rootServicesProp != null) {
					// Now have a cRoot, now we need to read the root services title
					// rootServicesProp appears to be a graph
					// so rather than use generic http client, we will read it
					// differently.

					try {
						String rootServicesUrl = rootServicesProp.getResourceURI();
						URI reqUri = URI.create(rootServicesUrl);
						HttpHost host = new HttpHost(reqUri.getHost(), reqUri.getPort(), reqUri.getScheme());
						HttpRequest req = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), rootServicesUrl, HttpVersion.HTTP_1_1);
						req.setHeader("Accept", "application/rdf+xml");
						// The user client is built at most once, and only if some application has
						// root services to fetch. The title requests then run with the caller's
						// identity rather than the admin client.
						if (client == null) {
							// Create this on-demand
							client = HttpClientManager.getUserHttpClient(principal);
						}
						HttpEntity httpEntity = null;
						try {
							HttpResponse response = client.execute(host, req, new BasicHttpContext());
							httpEntity = response.getEntity();
							if (httpEntity != null) {
								Document xmlDoc = XmlUtil.parse(httpEntity.getContent());
								// We need to get the dcterms:title text for this node.
								NodeList titleNodes = xmlDoc.getElementsByTagNameNS(DCTerms.NS, DCTerms.title.getLocalName());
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
								}
							}
						}
					} catch (Throwable t) {
					}
				}
			}
		}

		// Now the map should contain the cRoot mappings that we want to display
		// So for each
		for (String trsUrl : trsUrls) {
			// now look for a cRoot String in the cRootToName Map where the
			// trsUrl starts with the cRoot.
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

	/**
	 * Discover Jfam login proxy url.
	 * 
	 * @return
	 * @throws IOException
	 */
	public String getJfamProxyUrl() throws IOException {
		// Only the first JAuth service is consulted, unlike the loops above that try each entry in
		// turn.
		IServiceResource jAuthResource = getService("http://galbenia.net/xmlns/foundation/1.0/JAuth", null);
		IServiceResourceProperty jauthProxyUrlProp = jAuthResource.getProperty("http://galbenia.net/xmlns/foundation/1.0/jauthProxyUrl");
		return jauthProxyUrlProp.getResourceURI();
	}

	/**
	 * Discover the mailer service URL.
	 * 
	 * @return
	 * @throws IOException
	 */
	public String getMailerServiceUrl() throws IOException {
		for (IServiceResource mailerService : getServices("http://galbenia.net/xmlns/foundation/1.0/Mailer", null)) {
			// notice the wrong namespace on service prop...
			IServiceResourceProperty mailerUrlProperty = mailerService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service");

			if (mailerUrlProperty != null) {
				return mailerUrlProperty.getResourceURI();
			}
		}

		throw new HttpInternalServerErrorException(Messages.getServerString("JtsDiscoveryHelper.mailer")); //$NON-NLS-1$
	}

	/**
	 * Discover the JazzTeamServerHome service URL.
	 * 
	 * @return
	 * @throws IOException
	 */
	public String getJtsHomeServiceUrl() throws IOException {
		for (IServiceResource jtsHomeService : getServices("http://galbenia.net/ns/ui/entry#JazzTeamServerHome", null)) {
			IServiceResourceProperty currentUserProperty = jtsHomeService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service");

			if (currentUserProperty != null) {
				return currentUserProperty.getResourceURI();
			}
		}

		throw new HttpInternalServerErrorException(Messages.getServerString("JtsDiscoveryHelper.home")); //$NON-NLS-1$
	}

	/**
	 * Get the root of a JTS Service.
	 * 
	 * @param jtsRootServices
	 *            the rootServices value for the service.
	 * @return the context root of the service.
	 * @throws IOException
	 */
	public String getJtsServiceRoot(String jtsRootServices) throws IOException {
		// A null argument ends in the same server error as an unmatched one. The comparison is
		// exact string equality, with no normalization.
		if (jtsRootServices != null) {
			for (IServiceResource app : getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", null)) {
				IServiceResourceProperty rootServicesProperty = app.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/rootServices");

				if (rootServicesProperty != null && jtsRootServices.equals(rootServicesProperty.getResourceURI())) {
					IServiceResourceProperty appRootProperty = app.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot");
					if (appRootProperty != null) {
						return appRootProperty.getLiteral();
					}
				}
			}
		}

		throw new HttpInternalServerErrorException(Messages.getServerString("JtsDiscoveryHelper.root")); //$NON-NLS-1$
	}

	private IServiceResource getService(String type, DiscoveryRequestParams requestParams) throws IOException {
		// Checked here so a blank type never reaches the query string.
		if (type == null || type.length() == 0) {
			throw new IllegalArgumentException("The type argument must not be empty");
		}

		// Only the first result is returned. With none, this yields null.
		IServiceResource[] srs = executeServiceQuery(new String[] { type }, requestParams);
		if (srs.length > 0)
			return srs[0];

		return null;
	}

	private IServiceResource[] getServices(String type, DiscoveryRequestParams requestParams) throws IOException {
		if (type == null || type.length() == 0) {
			throw new IllegalArgumentException("The type argument must not be empty");
		}

		return executeServiceQuery(new String[] { type }, requestParams);
	}

	private IServiceResource[] executeServiceQuery(String[] types, DiscoveryRequestParams requestParams) throws IOException {
		HttpContext context = null;
		// Without params the request runs with a null context.
		if (requestParams != null) {
			context = requestParams.getHttpContext();
		}

		// serviceURI is joined to the query verbatim. For one type the URL reads
		// "<serviceURI>?type=<encoded type URI>".
		String reqUrl = String.format("%s?%s", this.serviceURI, buildQuery(types, requestParams));
		HttpGet request = new HttpGet(reqUrl);
		request.addHeader("Accept", "application/rdf+xml");
		// If a virtual host has been supplied then add it as a request parameter.
		if (null != vHost) {
			HttpRequestUtil.addVirtualHostParm(request, vHost);
		}
		HttpClient adminHttpClient = HttpClientManager.getAdminHttpClient();
		// The admin client is used whatever the caller. The response handler turns the RDF/XML
		// body into a Jena model.
		Model model = adminHttpClient.execute(request, new RDFModelResponseHandler(reqUrl), context);
		// The per-type lists are flattened in HashMap order, so when results span several types
		// their relative order is unspecified. Within one type the order follows the model's
		// subject iteration. A model with no qualifying subjects gives an empty array, not null.
		Map<String, List<IServiceResource>> resources = getTopLevelResources(model);

		List<IServiceResource> allResources = new ArrayList<IServiceResource>();
		for (List<IServiceResource> srList : resources.values()) {
			allResources.addAll(srList);
		}

		return allResources.toArray(new IServiceResource[allResources.size()]);
	}

	/**
	 * The only way to distinguish top level resources is to find the set of
	 * anonymous nodes who are NOT referenced as object(s) in the graph.
	 * 
	 * @param model
	 * @return
	 */
	private Map<String, List<IServiceResource>> getTopLevelResources(Model model) {
		// Only blank-node subjects that never appear as the object of any statement count as
		// top-level services. A service node whose property points at a nested blank node is kept,
		// while the nested node is dropped because it is referenced. The kept nodes are grouped
		// under their type.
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

			// Named (URI) subjects never qualify here, whether or not they are referenced.
			if (resource.isAnon() && !referencedResourceIds.contains(resource.getId())) {
				IServiceResource sr = new ServiceResource(resource);
				List<IServiceResource> srList = resources.get(sr.getType());
				if (srList == null) {
					srList = new ArrayList<IServiceResource>();
					resources.put(sr.getType(), srList);
				}
				srList.add(sr);
			} else {
				logger.debug("Skipping anonymous subject: " + resource.getLocalName());
			}
		}

		return resources;
	}

	private String buildQuery(String[] types, DiscoveryRequestParams params) {

		StringBuilder query = new StringBuilder();
		// Each type becomes its own parameter, joined by '&'. Two types give "type=A&type=B".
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
}
