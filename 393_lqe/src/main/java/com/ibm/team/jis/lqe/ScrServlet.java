/*
 * Answers GET with an RDF/XML service discovery document that is built in an in-memory Jena model.
 * It reads the application state, the optional file configuration and the index dataset providers
 * from servlet context attributes, and it builds every advertised URL from the request's
 * application root. It always adds the application resource, logout handler, license, whoami
 * service and license key provider. The home menu, admin menu and SPARQL/FTS service are added
 * only when the configuration does not hide them. The extra shapes, unversioned and
 * variable-config endpoints are added only once the application is ready and the matching datasets
 * exist.
 */
package com.ibm.team.jis.lqe;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.util.IFTSVocabulary;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.indexer.common.ILQEVocabulary;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.FileConfiguration;

/**
 * Serves the service discovery document describing this application's services.
 */
public class ScrServlet extends AbstractServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Relative path segments that are appended to the raw application root with "%s/%s", so
	 * SPARQL_PATH advertises root/sparql and FTS_PATH advertises root/fts.
	 */
	private static final String WEB_PATH = "web";
	private static final String SPARQL_PATH = "sparql";
	private static final String SPARQL_UNVERSIONED_PATH = "sparql-unversioned";
	private static final String SPARQL_VARIABLE_CONFIG_PATH = "sparql-variable-config";
	private static final String FTS_PATH = "fts";
	private static final String FTS_UNVERSIONED_PATH = "fts-unversioned";
	private static final String FTS_VARIABLE_CONFIG_PATH = "fts-variable-config";

	/**
	 * Called when a GET is made to the service catalog
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Get the servlet context
		ServletContext servletContext = getServletContext();

		// Get current state of the application
		Constants.AppState appState = (Constants.AppState) servletContext
				.getAttribute("lqe.appState");
		// Get the context root URL
		String appRootUrl = HttpRequestUtil.getAppRootUrl(request);
		// URI.resolve replaces the last path segment of a base that lacks a trailing slash. With a
		// root ending in /lqe, resolving "home-menu" would yield /home-menu and lose lqe; with
		// /lqe/ it yields /lqe/home-menu.
		String baseUrl = appRootUrl.endsWith("/") ? appRootUrl : appRootUrl.concat("/");
		URI baseURI = URI.create(baseUrl);

		Model rdf = ModelUtil.createDefaultModel();
		// These prefixes only shorten the names in the serialized RDF/XML; they add no triples, so
		// removing one changes how the output looks but not what it states.
		rdf.setNsPrefix("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
		rdf.setNsPrefix("jd", "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/");
		rdf.setNsPrefix("oslc", "http://open-services.net/ns/core#");
		rdf.setNsPrefix("sd", "http://www.w3.org/ns/sparql-service-description#");
		rdf.setNsPrefix("jfs", "http://galbenia.net/xmlns/foundation/1.0/");
		rdf.setNsPrefix("fts", "http://galbenia.net/ns/fts#");
		rdf.setNsPrefix("jfs3", "http://galbenia.net/xmlns/prod/jazz/jfs/3.0/");
		rdf.setNsPrefix("lqe", "http://galbenia.net/ns/lqe#");
		rdf.setNsPrefix("ju", "http://galbenia.net/ns/ui#");
		rdf.setNsPrefix("merge", "http://galbenia.net/ns/lqe/merge/");
		rdf.setNsPrefix("gc", "http://galbenia.net/ns/gc#");

		boolean sdkConsumer = false;

		final boolean isLinkIndexProvider  = ConfigUtil.isLinkIndexProvider(servletContext);

		// Passing a class to createResource makes a blank node whose rdf:type is that class; the
		// application properties below hang off this node.
		Resource app = rdf.createResource(rdf.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "Application"));
		if (isLinkIndexProvider) {
			// The property is added only when the flag is true, so a present linkIndexProvider
			// literal is always true and its absence means false.
			app.addProperty(rdf.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "linkIndexProvider"), rdf.createTypedLiteral(isLinkIndexProvider));
		}
		// Publisher and registration are resolved against baseURI, so they land under the root,
		// for example root/application-about and root/jts-registration.
		app.addProperty(rdf.createProperty("http://open-services.net/ns/core#", "publisher"), rdf.createResource(baseURI.resolve("application-about").toString()));
		app.addProperty(rdf.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "contextRoot"), appRootUrl);
		app.addProperty(rdf.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "registration"), rdf.createResource(baseURI.resolve("jts-registration").toString()));
		// Both flags are published as typed boolean literals; jsaSsoEnabled is the constant true
		// and sdkConsumer carries the local value, which is false here.
		app.addProperty(rdf.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "jsaSsoEnabled"), rdf.createTypedLiteral(true));
		app.addProperty(rdf.createProperty("http://galbenia.net/ns/gc#", "sdkConsumer"), rdf.createTypedLiteral(sdkConsumer));

		// logout
		Resource logoutHandler = rdf.createResource();
		// Each of the blank nodes below gets an explicit rdf:type triple instead of the
		// typed-createResource form used for the application.
		logoutHandler.addProperty(rdf.createProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "type"), rdf.createResource("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/jsaSsoLogoutHandler"));
		// Visibility is emitted as a plain string literal, not a resource, although its text has
		// the form of a URI.
		logoutHandler.addProperty(rdf.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "visibility"), rdf.createLiteral("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/public"));
		// Built by string formatting rather than resolution, so the logout service is root/web.
		logoutHandler.addProperty(rdf.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "service"), rdf.createResource(String.format("%s/%s", appRootUrl, WEB_PATH)));

		// License
		Resource license = rdf.createResource();
		license.addProperty(rdf.createProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "type"), rdf.createResource("http://galbenia.net/xmlns/foundation/1.0/compatibleLicenseBehavior"));
		// The license entry carries a fixed identifier literal and no service URL.
		license.addProperty(rdf.createProperty("http://galbenia.net/xmlns/foundation/1.0/", "id"), rdf.createLiteral("TRS Consumer-Internal-6.0"));

		// whoami Service
		Resource service = rdf.createResource();
		service.addProperty(rdf.createProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "type"), rdf.createResource("http://galbenia.net/ns/lqe#Service"));
		service.addProperty(rdf.createProperty("http://galbenia.net/ns/lqe#", "whoami"), rdf.createResource(String.format("%s/whoami",appRootUrl)));

		// The attribute may be absent; a null configuration is treated as "not hidden" in the next
		// check.
		FileConfiguration fileConfig =
				(FileConfiguration)servletContext.getAttribute("lqe.fileconfig");

		// Hiding requires all three conditions: a configuration exists, it has the key, and the
		// key reads true. Any other case keeps the menus and query endpoints.
		boolean hideServiceDiscover = (fileConfig != null && fileConfig.containsKey("lqe.hideServiceDiscover") && fileConfig.getBoolean("lqe.hideServiceDiscover"));
		if (!hideServiceDiscover) {
			// home menu
			Resource homeMenu =
					rdf.createResource(rdf.createProperty("http://galbenia.net/ns/ui#", "HomeMenu"));
			homeMenu.addProperty(rdf.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "contextRoot"), appRootUrl);
			homeMenu.addProperty(rdf.createProperty("http://open-services.net/ns/core#", "publisher"),
								 rdf.createResource(baseURI.resolve("application-about").toString()));

			homeMenu.addProperty(rdf.createProperty("http://galbenia.net/ns/ui#", "defaultIcon"),
					rdf.createResource(baseURI.resolve("resources/images/LQE_bann16.png").toString()));
			// Dropping the last character removes the trailing '#' from the ui namespace, so the
			// section resource is the namespace base followed by /menuSection#related.
			homeMenu.addProperty(rdf.createProperty("http://galbenia.net/ns/ui#", "menuSection"),
					rdf.createResource("http://galbenia.net/ns/ui#".substring(0,"http://galbenia.net/ns/ui#".length()-1)+"/menuSection#related"));
			homeMenu.addProperty(rdf.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "service"),
					rdf.createResource(baseURI.resolve("home-menu").toString()));

			// The admin home entry repeats the publisher and context root that the application and
			// home menu also carry.
			Resource adminMenu =
					rdf.createResource(rdf.createProperty("http://galbenia.net/xmlns/foundation/1.0/", "AdminHome"));
			adminMenu.addProperty(rdf.createProperty("http://open-services.net/ns/core#", "publisher"),
								  rdf.createResource(baseURI.resolve("application-about").toString()));
			adminMenu.addProperty(rdf.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "contextRoot"), appRootUrl);
			adminMenu.addProperty(rdf.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "service"), rdf.createResource(baseURI.resolve("admin-home").toString()));

			// SPARQL and FTS Service
			Resource sd = rdf.createResource(rdf.createResource("http://www.w3.org/ns/sparql-service-description#Service"));
			// The SPARQL and FTS endpoints are always listed whenever the service node exists,
			// independent of application state.
			sd.addProperty(rdf.createProperty("http://www.w3.org/ns/sparql-service-description#endpoint"), rdf.createResource(String.format("%s/%s",appRootUrl,SPARQL_PATH)));
			sd.addProperty(IFTSVocabulary.ENDPOINT_PROPERTY, rdf.createResource(String.format("%s/%s",appRootUrl,FTS_PATH)));
			// A missing state attribute reads as null and fails this comparison, so before
			// readiness only the two base endpoints are advertised.
			if (appState == Constants.AppState.READY_FOR_BUSINESS) {
				@SuppressWarnings("unchecked")
				Map<String, IDatasetProvider> datasets =
						(Map<String, IDatasetProvider>)servletContext.getAttribute("lqe.indexDatasetProviders");

				// The shapes endpoint is nested under the SPARQL path as root/sparql/shapes and is
				// listed only if a provider keyed "shapes" is registered.
				if (datasets != null && datasets.containsKey("shapes")) {
					sd.addProperty(ILQEVocabulary.SHAPE_ENDPOINT_PROPERTY, rdf.createResource(String.format("%s/%s",appRootUrl,SPARQL_PATH+"/shapes")));
				}

				// The four unversioned and variable-config endpoints are advertised together, only
				// when the "default" provider exists and reports at least one configuration.
				if (datasets != null && datasets.containsKey("default") && datasets.get("default").containsAnyConfiguration()) {
					sd.addProperty(ILQEVocabulary.UNVERSIONED_SPARQL_ENDPOINT_PROPERTY, rdf.createResource(String.format("%s/%s", appRootUrl, SPARQL_UNVERSIONED_PATH)));
					sd.addProperty(ILQEVocabulary.UNVERSIONED_FTS_ENDPOINT_PROPERTY, rdf.createResource(String.format("%s/%s", appRootUrl, FTS_UNVERSIONED_PATH)));
					sd.addProperty(ILQEVocabulary.VARIABLE_CONFIG_SPARQL_ENDPOINT_PROPERTY, rdf.createResource(String.format("%s/%s", appRootUrl, SPARQL_VARIABLE_CONFIG_PATH)));
					sd.addProperty(ILQEVocabulary.VARIABLE_CONFIG_FTS_ENDPOINT_PROPERTY, rdf.createResource(String.format("%s/%s", appRootUrl, FTS_VARIABLE_CONFIG_PATH)));
				}
			}
		}
		// license key provider
		Resource licenseProvider =
				rdf.createResource();
		// The license key provider sits outside the hide check, so it is always part of the
		// document.
		licenseProvider.addProperty(rdf.createProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "type"), rdf.createResource("http://galbenia.net/xmlns/prod/jazz/jfs/3.0/licenseKeyProvider"));
		licenseProvider.addProperty(rdf.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "visibility"), rdf.createLiteral("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/public"));
		// The license jar URL is resolved against baseURI, giving
		// root/licenses/TRS_Consumer_Internal.jar.
		licenseProvider.addProperty(rdf.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "service"), rdf.createResource(baseURI.resolve("licenses/TRS_Consumer_Internal.jar").toString()));

		// Status and content type are set before anything is written to the output stream, since
		// headers cannot change once the body starts.
		response.setStatus(HttpServletResponse.SC_OK);
		response.setHeader("Content-Type", "application/rdf+xml");

		// The abbreviated RDF/XML writer uses the namespace prefixes declared above for element
		// and attribute names.
		rdf.write(response.getOutputStream(), "RDF/XML-ABBREV");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.AbstractServlet#getAllowedMethods()
	 */
	@Override
	protected String[] getAllowedMethods() {
		// Only GET is reported as allowed for this servlet.
		return new String[] { "GET" };
	}
}
