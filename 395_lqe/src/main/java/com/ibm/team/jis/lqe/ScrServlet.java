/*
 * Answers each GET with an RDF/XML discovery description built as a Jena model rather than from a
 * text template. The model holds an application node with publisher, context root and registration
 * links, a node typed as compatible license behavior, and a SPARQL service node listing its query
 * endpoints. It also holds a license key provider node. The four configuration-scoped endpoints
 * are added only when the system property lqe.configScopingEnabled reads true at request time. The
 * finished model is serialized as abbreviated RDF/XML straight to the response output stream.
 */
package com.ibm.team.jis.lqe;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.integration.lqe.lib.dataset.util.IFTSVocabulary;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.indexer.common.ILQEVocabulary;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;

import java.io.IOException;
import java.net.URI;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScrServlet extends AbstractServlet {
    private static final long serialVersionUID = 1L;

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        String appRootUrl = HttpRequestUtil.getAppRootUrl(request);
        // The trailing slash matters for URI.resolve below: resolving application-about against a
        // base ending /lqe replaces the last segment and gives /application-about, while a base
        // ending /lqe/ gives /lqe/application-about.
        URI baseUri = URI.create(appRootUrl.endsWith("/") ? appRootUrl : appRootUrl + "/"); //$NON-NLS-1$ //$NON-NLS-2$

        // A new model is built per request, so no state is shared between requests.
        Model model = ModelUtil.createDefaultModel();
        // Prefixes only control how names are abbreviated in the output; statements use full URIs
        // either way.
        model.setNsPrefix("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");//$NON-NLS-1$ //$NON-NLS-2$
        model.setNsPrefix("jd", "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$ // jd for jazz discovery
        model.setNsPrefix("oslc", "http://open-services.net/ns/core#"); //$NON-NLS-1$ //$NON-NLS-2$
        model.setNsPrefix("sd", "http://www.w3.org/ns/sparql-service-description#"); //$NON-NLS-1$ //$NON-NLS-2$
        model.setNsPrefix("jfs", "http://galbenia.net/xmlns/foundation/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$
        model.setNsPrefix("fts", "http://galbenia.net/ns/fts#"); //$NON-NLS-1$ //$NON-NLS-2$ // fts for full text search
        model.setNsPrefix("jfs3", "http://galbenia.net/xmlns/prod/jazz/jfs/3.0/"); //$NON-NLS-1$ //$NON-NLS-2$
        model.setNsPrefix("lqe", "http://galbenia.net/ns/lqe#"); //$NON-NLS-1$ //$NON-NLS-2$

        //<rdf:type rdf:resource='http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application'/>
        Resource app = model.createResource(
            model.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "Application")); //$NON-NLS-1$ //$NON-NLS-2$
        //<oslc:publisher rdf:resource='http://local/lqe/application-about'/>
        model.add(app,
            model.createProperty("http://open-services.net/ns/core#", "publisher"), //$NON-NLS-1$ //$NON-NLS-2$
            model.createResource(baseUri.resolve(
                "application-about").toString())); //$NON-NLS-1$
        //<jd:contextRoot>http://local/lqe</jd:contextRoot>
        model.add(
            app,
            model.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", //$NON-NLS-1$
                                 "contextRoot"), //$NON-NLS-1$
            appRootUrl);
        //<jd:registration rdf:resource='http://local/lqe/jts-registration'/>
        model.add(
            app,
            model.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "registration"), //$NON-NLS-1$ //$NON-NLS-2$
            model.createResource(baseUri.resolve(
                "jts-registration").toString())); //$NON-NLS-1$

        //<rdf:type rdf:resource='http://galbenia.net/xmlns/foundation/1.0/compatibleLicenseBehavior'/>
        Resource compatibleLicenseBehavior = model.createResource();
        // Like the application and service nodes, this is a blank node. createResource with a type
        // argument, or with none, makes an anonymous resource, and this first statement supplies
        // the rdf:type explicitly. The contextRoot value added above is likewise a plain string
        // literal, not a resource.
        model.add(
            compatibleLicenseBehavior,
            model.createProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "type"), //$NON-NLS-1$ //$NON-NLS-2$
            model.createResource("http://galbenia.net/xmlns/foundation/1.0/compatibleLicenseBehavior")); //$NON-NLS-1$
        //<jfs:id>TRS Consumer-Internal-5.0</jfs:id>
        model.add(
            compatibleLicenseBehavior,
            model.createProperty("http://galbenia.net/xmlns/foundation/1.0/", "id"), //$NON-NLS-1$ //$NON-NLS-2$
            model.createLiteral("TRS Consumer-Internal-5.0")); //$NON-NLS-1$

        //<rdf:type rdf:resource='http://www.w3.org/ns/sparql-service-description#Service'/>
        Resource sdService = model.createResource(
            model.createResource("http://www.w3.org/ns/sparql-service-description#Service")); //$NON-NLS-1$

        //<sd:endpoint rdf:resource='http://local/lqe/sparql'/>
        model.add(
                sdService,
                model.createProperty("http://www.w3.org/ns/sparql-service-description#endpoint"), //$NON-NLS-1$
                model.createResource(appRootUrl + "/sparql")); //$NON-NLS-1$
        //<fts:endpoint rdf:resource='http://local/lqe/fts'/>
        model.add(sdService,
                  IFTSVocabulary.ENDPOINT_PROPERTY,
                  model.createResource(appRootUrl + "/fts")); //$NON-NLS-1$

        // RootServicesServlet reads this property once, at class load, but this read happens on
        // every request, so the two documents can disagree if the property changes while running.
        // The sparql and fts endpoints above, and the four below, are joined to appRootUrl as
        // strings rather than resolved against baseUri.
        boolean isConfigScopingEnabled = Boolean.parseBoolean(System
                .getProperty("lqe.configScopingEnabled")); //$NON-NLS-1$

        // Each format call simply concatenates its parts: appRootUrl, then /sparql or /fts, then
        // /unversioned or /variable-config.
        if (isConfigScopingEnabled) {

            //<lqe:unversionedSparqlEndpoint rdf:resource='http://localhost:8081/lqe/sparql/unversioned'/>
            model.add(
                    sdService,
                    ILQEVocabulary.UNVERSIONED_SPARQL_ENDPOINT_PROPERTY,
                    model.createResource(String.format("%s%s/unversioned", appRootUrl, //$NON-NLS-1$
                        "/sparql"))); //$NON-NLS-1$

            //<lqe:unversionedFtsEndpoint rdf:resource='http://localhost:8081/lqe/fts/unversioned'/>
            model.add(
                    sdService,
                    ILQEVocabulary.UNVERSIONED_FTS_ENDPOINT_PROPERTY,
                    model.createResource(String.format("%s%s/unversioned", appRootUrl, //$NON-NLS-1$
                        "/fts"))); //$NON-NLS-1$

            //<lqe:variableConfigSparqlEndpoint rdf:resource='http://localhost:8081/lqe/sparql/variable-config'/>
            model.add(
                    sdService,
                    ILQEVocabulary.VARIABLE_CONFIG_SPARQL_ENDPOINT_PROPERTY,
                    model.createResource(String.format("%s%s/variable-config", appRootUrl, //$NON-NLS-1$
                        "/sparql"))); //$NON-NLS-1$

            //<lqe:variableConfigFtsEndpoint rdf:resource='http://localhost:8081/lqe/fts/variable-config'/>
            model.add(
                    sdService,
                    ILQEVocabulary.VARIABLE_CONFIG_FTS_ENDPOINT_PROPERTY,
                    model.createResource(String.format("%s%s/variable-config", appRootUrl, //$NON-NLS-1$
                        "/fts"))); //$NON-NLS-1$

        }

        //<rdf:type rdf:resource='http://galbenia.net/xmlns/prod/jazz/jfs/3.0/licenseKeyProvider'/>
        Resource licenseKeyProviderNode = model.createResource();
        // Another blank node. jd:visibility is stored as a string literal although its text is a
        // URI, while jd:service is a resource resolved against baseUri to the license jar path.
        model.add(licenseKeyProviderNode,
            model.createProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#", //$NON-NLS-1$
                "type"), //$NON-NLS-1$
            model.createResource("http://galbenia.net/xmlns/prod/jazz/jfs/3.0/licenseKeyProvider")); //$NON-NLS-1$
        //<jd:visibility>http://galbenia.net/xmlns/prod/jazz/discovery/1.0/public</jd:visibility>
        model.add(licenseKeyProviderNode,
            model.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", //$NON-NLS-1$
                "visibility"), //$NON-NLS-1$
            model.createLiteral("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/public")); //$NON-NLS-1$
        //<jd:service rdf:resource='http://local/lqe/licenses/TRS_Consumer_Internal.jar'/>
        model.add(licenseKeyProviderNode,
            model.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "service"), //$NON-NLS-1$ //$NON-NLS-2$
            model.createResource(baseUri.resolve("licenses/TRS_Consumer_Internal.jar").toString())); //$NON-NLS-1$

        // Status and content type must be set before writing, since output to the stream can
        // commit the response and freeze its headers.
        response.setStatus(HttpServletResponse.SC_OK);
        response.setHeader("Content-Type", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$
        // Any IOException from the stream or writer propagates to the container, as this method
        // has no error handling of its own.
        model.write(response.getOutputStream(), "RDF/XML-ABBREV"); //$NON-NLS-1$
    }

    @Override
    protected String[] getAllowedMethods() {
        // Only GET is listed; a new array is built on each call.
        return new String[] {"GET"}; //$NON-NLS-1$
    }

}
