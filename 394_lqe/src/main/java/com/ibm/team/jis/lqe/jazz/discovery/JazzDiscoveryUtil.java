package com.ibm.team.jis.lqe.jazz.discovery;

import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.team.jis.lqe.espresso.common.ITRS_2_0_Vocabulary;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.http.error.HttpInternalServerErrorException;
import com.ibm.team.jis.lqe.oauth.OAuthProviderProperties;
import com.ibm.team.jis.lqe.util.XmlUtil;

import java.io.IOException;
import java.net.URI;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.configuration.Configuration;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Utility class to query discovery code for well-known services.
 *
 */
public class JazzDiscoveryUtil {
	/**
	 * Retrieves all OAuth domains published in this Jazz application via the discovery service
	 * published at {@code discoveryServiceUrl}.
	 * 
	 * @param config
	 * @param discoveryServiceUrl
	 *
	 * @throws IOException
	 */
	public static List<String> getOAuthDomains(Configuration config, String discoveryServiceUrl)
			throws IOException {
		
		// Null request params use the default refresh interval, so the domains may come from the
		// helper's cache.
		IDiscoveryHelper dh = Discovery.getHelper(config, discoveryServiceUrl);
		
		List<String> domains = new ArrayList<String>();
		IServiceResource[] oauthServices = dh.getServices(
				"http://galbenia.net/xmlns/foundation/1.0/OAuth", null);
		for (IServiceResource oauthService : oauthServices) {
			IServiceResourceProperty[] props = oauthService.getProperties("http://galbenia.net/xmlns/foundation/1.0/oauthDomain");
			for (IServiceResourceProperty prop : props) {
				String domain = prop.getLiteral();
				// Only non-null literal values are collected; other property values are skipped.
				if (domain != null) {
					domains.add(domain);
				}
			}
		}
		
		return domains;

	}

	/**
	 * Retrieves and OAuth Provider's OAuth Provider URLs:
	 * Request Token URL,
	 * User Authorization URL and
	 * Access Token URL 
	 * via the Discovery service published at {@code discoveryServiceUrl}.
	 * 
	 * @param discoveryServiceUrl
	 *
	 * @throws IOException
	 */
	public static OAuthProviderProperties getOAuthProviderProperties(Configuration config, String discoveryServiceUrl)
			throws IOException {
		
		IDiscoveryHelper dh = Discovery.getHelper(config, discoveryServiceUrl);
		
		IServiceResource[] oauthServices = dh.getServices(
				"http://galbenia.net/xmlns/foundation/1.0/OAuth", null);
		for (IServiceResource oauthService : oauthServices) {
			IServiceResourceProperty requestTokenProp = oauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthRequestTokenUrl");
			IServiceResourceProperty accessTokenProp = oauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthAccessTokenUrl");
			IServiceResourceProperty oauthAuthorizationProp = oauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthUserAuthorizationUrl");
			if (requestTokenProp == null || accessTokenProp == null || oauthAuthorizationProp == null) {
				// all three oauth properties needs to be present
				continue;
			}
			// The first service that has all three URLs wins. Note that the argument order is
			// request token, user authorization, access token, which differs from the order the
			// properties are read above.
			return new OAuthProviderProperties(requestTokenProp.getResourceURI(), 
					oauthAuthorizationProp.getResourceURI(), 
					accessTokenProp.getResourceURI());
		}
		
		// This is reached when no OAuth service, or none with all three URLs, was discovered. It
		// is reported as a server error, not as an empty result.
		String detail = "Failed for discover OAuth Provider"+"'"+"s OAuth URLs";
		throw new HttpInternalServerErrorException(detail);
	}

	/**
	 * Retrieves the URL for the Jazz JAuth Service Check Authorization URL.
	 * via the Discovery service published at {@code discoveryServiceUrl}.
	 * @param config
	 * @param discoveryServiceUrl
	 *
	 * @throws IOException
	 */
	public static String getCheckAuthUrl(Configuration config, String discoveryServiceUrl)
			throws IOException {
		
		IDiscoveryHelper dh = Discovery.getHelper(config, discoveryServiceUrl);
		
		IServiceResource[] jauthServices = dh.getServices(
				"http://galbenia.net/xmlns/foundation/1.0/JAuth", null);
		// The first JAuth service that publishes a check-auth URL is used.
		for (IServiceResource jauthService : jauthServices) {
			IServiceResourceProperty checkAuthProperty = jauthService.getProperty("http://galbenia.net/xmlns/foundation/1.0/jauthCheckAuthUrl");
			if (checkAuthProperty != null) {
				return checkAuthProperty.getResourceURI();
			}
		}
		
		String detail = "Failed to discover the URL for JAuth Service"+"'"+"s Check Authorization URL";
		throw new HttpInternalServerErrorException(detail);
	}

	/**
	 * Retrieves the URL for the Jazz's Current User Service.
	 * via the Discovery service published at {@code discoveryServiceUrl}.
	 * 
	 * @param discoveryServiceUrl
	 *
	 * @throws IOException
	 */
	public static String getCurrentUserServiceUrl(Configuration config, String discoveryServiceUrl)
			throws IOException {
		
		IDiscoveryHelper dh = Discovery.getHelper(config, discoveryServiceUrl);
		
		IServiceResource[] currentUserServices = dh.getServices(
				"http://galbenia.net/xmlns/foundation/1.0/CurrentUser", null);
		for (IServiceResource currentUserService : currentUserServices) {
			IServiceResourceProperty currentUserProperty = currentUserService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service");
			if (currentUserProperty != null) {
				return currentUserProperty.getResourceURI();
			}
		}
		
		String detail = "Failed to discover the URL for the Jazz"+"'"+"s Current User Service";
		throw new HttpInternalServerErrorException(detail);
	}

	/**
	 * Retrieves the URLs for the TRS's published by provided Discovery Service.
	 * @param config
	 * @param discoveryServiceUrl
	 *
	 * @throws IOException
	 */
	public static Set<String> getTrackedResourceSets(Configuration config, String discoveryServiceUrl) throws IOException {
		// A set merges URLs published under both TRS versions, so a URL listed by both appears
		// once.
		Set<String> trsUrls = new HashSet<String>();
		IDiscoveryHelper dh = Discovery.getHelper(config, discoveryServiceUrl);
		// Get TRS feeds based on TRS 1.0 specification
		trsUrls.addAll(getTrackedResourceSets_1_0(dh));
		// Get TRS feed URLs published by Services as per TRS 2.0 specification
		trsUrls.addAll(getTrackedResourceSets_2_0(dh));
		return trsUrls;
	}

	/**
	 * Retrieves the URLs for the TRS's published by provided Discovery Service based on TRS 1.0 specification.
	 * @param dh
	 *
	 * @throws IOException
	 */
	public static Set<String> getTrackedResourceSets_1_0(IDiscoveryHelper dh) throws IOException {
		Set<String> trsUrls = new HashSet<String>();
		DiscoveryRequestParams params = new DiscoveryRequestParams();
		// With interval 0 the helper treats any cached entry as expired, so TRS lists are always
		// fetched fresh from the service.
		params.setCacheRefreshInterval(0); // set cache to zero
		IServiceResource[] resources = dh.getServices("http://galbenia.net/ns/trs#TrackedResourceSetProvider", params);
		for (IServiceResource trsProviderResource : resources) {
			for (IServiceResourceProperty trsProperty : trsProviderResource.getProperties("http://galbenia.net/ns/trs#trackedResourceSet")) {
				trsUrls.add(trsProperty.getResourceURI());
			}
		}
		return trsUrls;
	}
	
	/**
	 * Retrieves the URLs for the TRS's published by Services, as per TRS 2.0 specification
	 * @param dh
	 *
	 * @throws IOException
	 */
	public static Set<String> getTrackedResourceSets_2_0(IDiscoveryHelper dh) throws IOException {
		Set<String> trsUrls = new HashSet<String>();
		DiscoveryRequestParams params = new DiscoveryRequestParams();
		// The zero interval is needed here for the same reason: TRS lists must not be served from
		// cache.
		params.setCacheRefreshInterval(0); // set cache to zero
		IServiceResource[] resources = 
				dh.getServices(ITRS_2_0_Vocabulary.TRS_RESOURCE.getURI(), params);
		for (IServiceResource trsProviderResource : resources) {
			for (IServiceResourceProperty trsProperty : 
				trsProviderResource.getProperties(ITRS_2_0_Vocabulary.TRS_PROPERTY.getURI())) {
				trsUrls.add(trsProperty.getResourceURI());
			}
		}
		return trsUrls;
	}

	/**
	 * Retrieves the names for the applications hosting any of the specified TRS's published by the provided Discovery service.
	 * @param trsUrls
	 *
	 * @throws IOException
	 */
	public static List<String> getApplicationNamesForDiscoveredTrs(
			Configuration config, List<String> trsUrls, String discoveryServiceUrl, Principal p) throws IOException {
		// The result holds one name per input URL, in input order, with null where no application
		// matched.
		final List<String> names = new ArrayList<String>(trsUrls.size());
		
		HashMap<String, String> cRootToNameMap = new HashMap<String, String>();
		IDiscoveryHelper dh = Discovery.getHelper(config, discoveryServiceUrl);
		// The user client is created lazily, only when an application with both a context root and
		// root services is found.
		HttpClient client = null;
		DiscoveryRequestParams params = new DiscoveryRequestParams();
		// Application lists are fetched fresh here, bypassing cached discovery results.
		params.setCacheRefreshInterval(0); // set cache to zero
		for (IServiceResource applicationResource : 
			dh.getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", params)) {
			IServiceResourceProperty cRoot = applicationResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot");
			if (cRoot == null) {
				continue;
			}
			IServiceResourceProperty rootServicesProp = applicationResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/rootServices");
			if (rootServicesProp == null) {
				continue;
			}
			// Any failure fetching or parsing one application's root services is swallowed. That
			// application then has no name, and the remaining applications are still tried.
			try{
				String rootServicesUrl = rootServicesProp.getResourceURI();
				URI reqUri = URI.create(rootServicesUrl);
				// A URL without an explicit port gives -1, which HttpHost takes as the scheme's
				// default port.
				HttpHost host = new HttpHost(reqUri.getHost(), reqUri.getPort(), reqUri.getScheme());
				HttpRequest req = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), rootServicesUrl, HttpVersion.HTTP_1_1);
				req.setHeader("Accept", "application/rdf+xml");  //$NON-NLS-1$//$NON-NLS-2$
				
				if (client == null) {
					client = HttpClientManager.getUserHttpClient(config, p);
				}
				
				HttpEntity httpEntity = null;
				try {
					HttpResponse response = client.execute(host, req, new BasicHttpContext());
					httpEntity = response.getEntity();
	
					if (httpEntity != null) {
						Document xmlDoc = XmlUtil.parse(httpEntity.getContent());
						// The application name is taken from the first dc:title element in the
						// root services document.
						NodeList titleNodes = xmlDoc.getElementsByTagNameNS(DCTerms.NS, DCTerms.title.getLocalName());
						String name = titleNodes.item(0).getTextContent();
						if (name != null && name.length() > 0) {
							cRootToNameMap.put(cRoot.getLiteral(), name);
						}
					}
				} finally {
					if (httpEntity != null) {
						try {
							// Consuming the entity releases the underlying connection for reuse.
							// Failures here are ignored so they cannot mask the outcome of the
							// request.
							EntityUtils.consume(httpEntity);
						} catch (Throwable e) {
							// ignore
						}
					}
				}
			} catch (Throwable e) {
				// ignore
			}
		}

		for (String trsUrl : trsUrls) {
			String name = null;
			for (String cRoot : cRootToNameMap.keySet()) {
				// Matching is by string prefix against the context root literal. When several
				// roots prefix the same URL, the one used depends on HashMap iteration order.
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
	 * Retrieves the JFAM Proxy Servlet URL 
	 * via the Jazz Discovery Service published at <code>discoveryServiceURI</code>
	 * @param config
	 * 
	 * @param discoveryServiceUrl
	 *
	 * @throws IOException
	 */
	public static String getJfamProxyUrl(Configuration config, String discoveryServiceUrl) throws IOException {
		IDiscoveryHelper dh = Discovery.getHelper(config, discoveryServiceUrl);
		
		// Only the first JAuth service returned is consulted.
		IServiceResource jAuthResource = dh.getService("http://galbenia.net/xmlns/foundation/1.0/JAuth", null);
		IServiceResourceProperty jauthProxyUrlProp = jAuthResource.getProperty("http://galbenia.net/xmlns/foundation/1.0/jauthProxyUrl");
		return jauthProxyUrlProp.getResourceURI();
	}

	/**
	 * Retrieves the URL for the JT Server Mailer Service.
	 * via the Discovery service published at {@code discoveryServiceUrl}.
	 * 
	 * @param discoveryServiceUrl
	 * @throws IOException
	 */
	public static String getMailerServiceUrl(Configuration config, String discoveryServiceUrl)
			throws IOException {
		
		IDiscoveryHelper dh = Discovery.getHelper(config, discoveryServiceUrl);
		
		IServiceResource[] mailerServices = dh.getServices(
				"http://galbenia.net/xmlns/foundation/1.0/Mailer", null);
		for (IServiceResource mailerService : mailerServices) {
			IServiceResourceProperty mailerUrlProperty = mailerService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service");
			if (mailerUrlProperty != null) {
				return mailerUrlProperty.getResourceURI();
			}
		}
		
		String detail = "Failed to discover the URL for the JTS Mailer Service";
		throw new HttpInternalServerErrorException(detail);
	}

	/**
	 * Retrieves the URL for the JTS Home Page Service.
	 * via the Discovery service published at {@code discoveryServiceUrl}.
	 * @param config
	 * 
	 * @param discoveryServiceUrl
	 * @throws IOException
	 */
	public static String getJTSHomeServiceUrl(Configuration config, String discoveryServiceUrl)
			throws IOException {
		
		IDiscoveryHelper dh = Discovery.getHelper(config, discoveryServiceUrl);
		
		IServiceResource[] jtsHomeServices = dh.getServices(
				"http://galbenia.net/ns/ui/entry#JazzTeamServerHome", null);
		// Services without the service property are skipped. The error below is thrown only if
		// none has it.
		for (IServiceResource jtsHomeService : jtsHomeServices) {
			IServiceResourceProperty currentUserProperty = jtsHomeService.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service");
			if (currentUserProperty != null) {
				return currentUserProperty.getResourceURI();
			}
		}
		
		String detail = "Failed to discover the URL for the JTS Home Service";
		throw new HttpInternalServerErrorException(detail);
	}

	/**
	 * Retrieves the JTS Service Root URL for the specified Root Services URI
	 * via the Jazz Discovery Service published at <code>discoveryServiceURI</code>
	 * 
	 * @param config
	 * @param discoveryServiceUrl
	 * @param jtsRootServices
	 *
	 * @throws IOException
	 */
	public static String getJTSServiceRoot(Configuration config, String discoveryServiceUrl, String jtsRootServices) throws IOException {
		// Null arguments skip discovery and end in the same error as a failed lookup.
		if (discoveryServiceUrl != null && jtsRootServices != null) {
			IDiscoveryHelper dh = Discovery.getHelper(config, discoveryServiceUrl);
			IServiceResource[] applications = dh.getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", null);
			for (IServiceResource app: applications) {
				IServiceResourceProperty rootServicesProperty = app.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/rootServices");
				// Root services URLs are compared by exact string equality, so a trailing slash or
				// a case difference does not match.
				if (rootServicesProperty != null && jtsRootServices.equals(rootServicesProperty.getResourceURI())) {
					IServiceResourceProperty appRootProperty = app.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot");
					if (appRootProperty != null) {
						// The returned value is the context root literal of the matching
						// application.
						return appRootProperty.getLiteral();
					}
				}
			}
		}
		
		String detail = "Failed to discover the URL for the JTS Service Root";
		throw new HttpInternalServerErrorException(detail);
	}
}
