/*
 * Builds and serves the application's rootservices RDF/XML document, which advertises its query
 * endpoints, its publisher and whoami resources, and its OAuth settings. doGet calls
 * getRootServices, which finds an inbound auth config in one of two places: first the config
 * key-value store, then temporary auth properties from the file configuration held in the servlet
 * context. getRootServices also asks the default dataset provider whether config-scoped endpoints
 * apply. getRootServicesFromConfigs then picks a template by auth type. When it returns null, the
 * request falls back to a partial document that carries only the setup descriptor.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthProviderProperties;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.auth.inbound.AuthConfigHelper;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

/**
 * Stateless apart from the static templates and the logger; every request rebuilds the document
 * from servlet context attributes, so changes to the stored config show up on the next GET.
 */
public class RootServicesServlet extends AbstractServlet {
	private static final Log logger = LogFactory.getLog(RootServicesServlet.class.getName());

	private static final long serialVersionUID = 1L;

	/**
	 * Spliced into slot {1} of JSA_RS or slot {7} of FULL_RS only when the default dataset
	 * provider reports a configuration; {0} is the base URI, which always ends in a slash.
	 */
	private static final String CONFIG_SCOPED_ENDPOINTS =
			"<lqe:variableConfigSparqlEndpoint rdf:resource=\"{0}sparql-variable-config\"/>\n" +
					"<lqe:variableConfigFtsEndpoint rdf:resource=\"{0}fts-variable-config\"/>\n" +
					"<lqe:unversionedSparqlEndpoint rdf:resource=\"{0}sparql-unversioned\"/>\n" +
					"<lqe:unversionedFtsEndpoint rdf:resource=\"{0}fts-unversioned\"/>\n";

	private static final String SETUP_ENDPOINT = "<jfs:setupWizardDescriptor rdf:resource=\"{0}setup-descriptor\"/>";

	/**
	 * Slots are {0} base URI, {1} config-scoped endpoints or empty, {2} OAuth domain (the app root
	 * URL) and {3} setup descriptor or empty. Unlike FULL_RS it carries no OAuth token URLs.
	 */
	private static final String JSA_RS = "<?xml version=\"1.0\"?>\n" +
			"<rdf:Description rdf:about=\"{0}rootservices\"\n" +
			"xmlns:jfs=\"http://galbenia.net/xmlns/prod/jazz/jfs/1.0/\"\n" +
			"xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" +
			"xmlns:jd=\"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/\"\n" +
			"xmlns:fts=\"http://galbenia.net/ns/fts#\"\n" +
			"xmlns:lqe=\"http://galbenia.net/ns/lqe#\"\n" +
			"xmlns:sd=\"http://www.w3.org/ns/sparql-service-description#\"\n" +
			"xmlns:oslc=\"http://open-services.net/ns/core#\"\n" +
			"xmlns:gc=\"http://galbenia.net/ns/gc#\"\n" +
			"xmlns:dc=\"http://purl.org/dc/terms/\">\n" +
			"<jd:service>\n" +
			"<sd:Service>\n" +
			"<fts:endpoint rdf:resource=\"{0}fts\"/>\n" +
			"<sd:endpoint rdf:resource=\"{0}sparql\"/>\n" +
			"{1}" +
			"</sd:Service>\n" +
			"</jd:service>\n" +
			"<jfs:oauthDomain>{2}</jfs:oauthDomain>\n" +
			"<jd:jsaSsoEnabled>true</jd:jsaSsoEnabled>\n" +
			"<gc:sdkConsumer>false</gc:sdkConsumer>\n" +
			"{3}\n" +
			"<oslc:publisher rdf:resource=\"{0}application-about\"/>\n" +
			"<lqe:whoami rdf:resource=\"{0}whoami\"/>\n" +
			"<dc:description>Rootservices resource for Lifecycle Query Engine application</dc:description>\n" +
			"<dc:title>Rootservices resource for Lifecycle Query Engine application</dc:title>\n" +
			"</rdf:Description>";

	// XXX we need to consider our namespaces
	private static final String FULL_RS = "<?xml version=\"1.0\"?>\n" +
			"<rdf:Description rdf:about=\"{0}rootservices\"\n" +
			"xmlns:jfs=\"http://galbenia.net/xmlns/prod/jazz/jfs/1.0/\"\n" +
			"xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" +
			"xmlns:jd=\"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/\"\n" +
			"xmlns:fts=\"http://galbenia.net/ns/fts#\"\n" +
			"xmlns:lqe=\"http://galbenia.net/ns/lqe#\"\n" +
			"xmlns:sd=\"http://www.w3.org/ns/sparql-service-description#\"\n" +
			"xmlns:oslc=\"http://open-services.net/ns/core#\"\n" +
			"xmlns:gc=\"http://galbenia.net/ns/gc#\"\n" +
			"xmlns:dc=\"http://purl.org/dc/terms/\">\n" +
			"<jd:service>\n" +
			"<sd:Service>\n" +
			"<fts:endpoint rdf:resource=\"{0}fts\"/>\n" +
			"<sd:endpoint rdf:resource=\"{0}sparql\"/>\n" +
			"{7}" +
			"</sd:Service>\n" +
			"</jd:service>\n" +
			"<jd:jsaSsoEnabled>true</jd:jsaSsoEnabled>\n" +
			"<gc:sdkConsumer>false</gc:sdkConsumer>\n" +
			"{8}\n" +
			"<oslc:publisher rdf:resource=\"{0}application-about\"/>\n" +
			"<lqe:whoami rdf:resource=\"{0}whoami\"/>\n" +
			"<jfs:oauthRequestTokenUrl rdf:resource=\"{2}\"/>\n" +
			"<jfs:oauthAccessTokenUrl rdf:resource=\"{3}\"/>\n" +
			"<jfs:oauthUserAuthorizationUrl rdf:resource=\"{4}\"/>\n" +
			"<jfs:oauthDomain>{5}</jfs:oauthDomain>\n" +
			"<jfs:oauthRequestConsumerKeyUrl rdf:resource=\"{6}\" />\n" +
			"<dc:description>Rootservices resource for Lifecycle Query Engine application</dc:description>\n" +
			"<dc:title>Rootservices resource for Lifecycle Query Engine application</dc:title>\n" +
			"</rdf:Description>";

	/**
	 * Returned when no usable auth config is available: only the setup
	 * descriptor, publisher and oAuth domain are given.
	 */
	private static final String PARTIAL_RS = "<?xml version=\"1.0\"?>\n" +
			"<rdf:Description rdf:about=\"{0}rootservices\"\n" +
			"xmlns:jfs=\"http://galbenia.net/xmlns/prod/jazz/jfs/1.0/\"\n" +
			"xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" +
			"xmlns:jd=\"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/\"\n" +
			"xmlns:sd=\"http://www.w3.org/ns/sparql-service-description#\"\n" +
			"xmlns:oslc=\"http://open-services.net/ns/core#\"\n" +
			"xmlns:gc=\"http://galbenia.net/ns/gc#\"\n" +
			"xmlns:dc=\"http://purl.org/dc/terms/\">\n" +
			"<jd:jsaSsoEnabled>true</jd:jsaSsoEnabled>\n" +
			"<gc:sdkConsumer>false</gc:sdkConsumer>\n" +
			"{2}\n" +
			"<oslc:publisher rdf:resource=\"{0}application-about\"/>\n" +
			"<jfs:oauthDomain>{1}</jfs:oauthDomain>\n" +
			"<dc:description>Rootservices resource for Lifecycle Query Engine application</dc:description>\n" +
			"<dc:title>Rootservices resource for Lifecycle Query Engine Application</dc:title>\n" +
			"</rdf:Description>";

	/**
	 * Only GET is offered, matching the single handler below.
	 */
	@Override
	protected String[] getAllowedMethods() {
		return new String[] { "GET" };
	}

	@Override
	public void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		// Every failure, including JSON errors wrapped as IOException, goes to HttpErrorWriter, so
		// a request never ends half-written by this method.
		try {
			final String rs = getRootServices(request);
			response.setStatus(HttpServletResponse.SC_OK);
			response.setHeader("Content-Type", "application/rdf+xml;charset=UTF-8");
			response.getWriter().write(rs);
		} catch (final Exception e) {
			HttpErrorWriter.writeUnknownExceptionAsError(request, response, e, true);
		}
	}

	/**
	 * Precedence is: a configured store entry, then non-empty temporary properties, then the store
	 * once more. A config that fails AuthConfigHelper.isAuthConfigured is nulled rather than used.
	 */
	private String getRootServices(final HttpServletRequest request) throws IOException {
		final String appRootUrl = HttpRequestUtil.getAppRootUrl(request);
		final URI baseUri = URI.create(appRootUrl.endsWith("/") ? appRootUrl : appRootUrl.concat("/"));

		final ServletContext sc = getServletContext();
		IInboundAuthConfig inboundAuthConfig = null;


		// see if there is auth config in the store
		final IKeyValueStore<ConfigStoreId> configStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		// The store may be absent from the context, in which case only the temporary properties
		// can supply auth.
		if (configStore != null) {
			logger.trace("config store is available");
			try {
				inboundAuthConfig = ConfigUtil.getInboundAuthConfig(configStore);
				if (!AuthConfigHelper.isAuthConfigured(inboundAuthConfig)) {
					logger.trace("config store is available but auth is not configured");
					inboundAuthConfig = null;
				}
			} catch (final JSONException e) {
				// JSON parse failures of the stored config surface as IOException, which doGet
				// turns into an error response.
				throw new IOException(e);
			}
		}

		if (inboundAuthConfig == null) {
			logger.trace("Auth config was not found, looking in temp location");

			// The temporary properties come from the file configuration in the lqe.fileconfig
			// attribute.
			final Map<String, String> tempAuthParams = AuthConfigHelper.getTempAuthProperties((FileConfiguration)sc.getAttribute("lqe.fileconfig"));
			// Non-empty temporary properties win over the second store read and populate a fresh
			// InboundAuthConfig in memory only.
			if (!tempAuthParams.isEmpty()) {
				logger.trace("Getting auth config from temporary location");
				// temporary jfs properties were given. use them.
				// They are not written to the store here.
				inboundAuthConfig = new InboundAuthConfig();
				AuthConfigHelper.populateConfig(inboundAuthConfig, tempAuthParams);

			} else {

				// Reached only when the temporary properties are empty; it repeats the store read
				// under the same not-configured rule.
				logger.trace("Second attempt to get auth config from store");
				// see if there is auth config in the store
				if (configStore != null) {
					logger.trace("config store is available during second attempt");
					try {
						inboundAuthConfig = ConfigUtil.getInboundAuthConfig(configStore);
						if (!AuthConfigHelper.isAuthConfigured(inboundAuthConfig)) {
							logger.trace("auth is not configured during second attempt");
							inboundAuthConfig = null;
						}
					} catch (final JSONException e) {
						throw new IOException(e);
					}
				}
			}
		}

		logger.debug("auth config is " + (inboundAuthConfig == null ? "not available" : "available"));

		@SuppressWarnings("unchecked")
		final Map<String, IDatasetProvider> datasetProviders = (Map<String, IDatasetProvider>) sc.getAttribute("lqe.indexDatasetProviders");
		// Stays false when the providers attribute or its "default" entry is missing, which leaves
		// the config-scoped endpoints out of the document.
		boolean configAware = false;
		if (datasetProviders != null && datasetProviders.containsKey("default")) {
			configAware = datasetProviders.get("default").containsAnyConfiguration();
		}
		// An empty or unsupported auth config makes this return null, which leads to the partial
		// document below.
		final String rs = getRootServicesFromConfigs(
				appRootUrl,
				baseUri,
				(IDiscoveryHelper)sc.getAttribute("lqe.discoveryHelper"),
				inboundAuthConfig,
				MessageFormat.format(SETUP_ENDPOINT, baseUri),
				configAware);
		// A non-null result is a complete document for JTS, JSA or CONTAINER auth.
		if (rs != null) {
			return rs;
		}

		// no usable auth config; give the partial doc with the setup descriptor

		return MessageFormat.format(PARTIAL_RS,
				baseUri,
				appRootUrl,
				MessageFormat.format(SETUP_ENDPOINT, baseUri));
	}

	/**
	 * Returns null for any case it cannot describe in full: no config, unconfigured auth, missing
	 * type, JTS without a discovery service, or an unknown type.
	 */
	private static String getRootServicesFromConfigs(
			final String appRootUrl,
			final URI baseUri,
			IDiscoveryHelper dh,
			final IInboundAuthConfig inboundAuthConfig,
			final String setup,
			final boolean configAware) throws IOException {

		// Checked again here because the method is static and takes its config from the caller.
		if (inboundAuthConfig == null || !AuthConfigHelper.isAuthConfigured(inboundAuthConfig)) {
			return null;
		}

		final String configScopedEndpoints = configAware ? MessageFormat.format(CONFIG_SCOPED_ENDPOINTS, baseUri) : "";

		// The type is read by key from the generic config map and cast; a null type ends the
		// method early.
		final IInboundAuthConfig.AuthType type = (IInboundAuthConfig.AuthType)inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE);

		if (type == null) {
			return null;
		}
		// A JTS type with no root URL does not enter this branch. It falls through to the JSA and
		// CONTAINER checks, matches neither, and ends in null.
		if (type.equals(IInboundAuthConfig.AuthType.JTS) && inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL) != null) {
			if (inboundAuthConfig.get(IInboundAuthConfig.JTS_DISCOVERY_SERVICE) == null) {
				return null;
			}

			// Prefers the helper stored in the servlet context and builds one from the configured
			// discovery service only when none is stored.
			if (dh == null) {
				dh = new JtsDiscoveryHelper((String)inboundAuthConfig.get(IInboundAuthConfig.JTS_DISCOVERY_SERVICE));
			}
			// Both calls need the helper to be a JtsDiscoveryHelper. A different IDiscoveryHelper
			// from the context makes the cast throw, and doGet reports it.
			final OAuthProviderProperties props = ((JtsDiscoveryHelper) dh).getOAuthProviderProperties();

			final String oauthRequestConsumerKeyUrl = ((JtsDiscoveryHelper) dh).getJtsOAuthRequestConsumerKeyUrl();

			// oauth domains: this application and the JTS root url
			final String domains = MessageFormat.format("{0},{1}", appRootUrl, inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL));

			return MessageFormat.format(FULL_RS,
					baseUri,
					baseUri,
					props.requestTokenURL,
					props.accessTokenURL,
					props.userAuthorizationURL,
					domains,
					oauthRequestConsumerKeyUrl,
					configScopedEndpoints,
					setup);

		} else if (type.equals(IInboundAuthConfig.AuthType.JSA)) {
			// Under JSA the OAuth domain is this application's root URL alone, and the setup
			// descriptor is included.
			return MessageFormat.format(JSA_RS, baseUri, configScopedEndpoints, appRootUrl, setup);
		} else if (type.equals(IInboundAuthConfig.AuthType.CONTAINER)) {
			// CONTAINER uses the JSA template with an empty setup slot, so the document advertises
			// no setup descriptor.
			return MessageFormat.format(JSA_RS, baseUri, configScopedEndpoints, appRootUrl, "");
		} else {
			// Any other auth type produces no full document, and the caller sends the partial one
			// instead.
			return null;
		}
	}
}
